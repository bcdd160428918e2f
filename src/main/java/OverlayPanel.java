/*
 * Holds and draws the heads-up display: other code posts events through setters (messages, hit
 * numbers, popups, experience, title cards, transitions), tick counts each timer down once per
 * call, and paint draws whatever is still live. The timers are plain tick counters, so how long
 * something shows depends on how often tick is called. Message texts load on first lookup into a
 * static table that every instance shares. Several calls read or write GameView's static state,
 * and the inner SubMenu paints a full-screen menu page from the shared inventory and log.
 */
import javax.microedition.lcdui.Graphics;
import engine.core.Panel;
import engine.core.io.DataFile;
import engine.world.Board;
import engine.world.Cell;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public class OverlayPanel extends Panel {
   Game game;

   Inventory inventory = new Inventory();
   SubMenu subMenu = new SubMenu();

   private static Hashtable messages;
   int message;
   private int messageTicks;
   private boolean messageBoxed;

   // hit numbers: damage, critical, x, y (map pixels), ticks left
   private int[][] hits = new int[8][5];
   /**
    * Set to -1 when no target is chosen; paintHud then skips the enemy bar.
    */
   private int targetIndex = -1;
   private int popupKind, popupX, popupY, popupValue, popupTicks;
   private int experience;
   private int transitionTicks;
   private int event, eventTicks;
   private int unlocked;
   /**
    * Filled by addLog; SubMenu draws only the newest entry.
    */
   private Vector log = new Vector();
   private int page;
   // the challenge stages' record
   private int[] records = new int[5];
   /**
    * Cycles through 0 to records.length - 1 via advance.
    */
   private int slotIndex;
   private boolean done;

   public OverlayPanel(int x, int y, int w, int h, Game game) {
      super(x, y, w, h);
      this.game = game;
   }

   public void reset() {
      this.game = null;
      this.dispose();
   }

   public void paintAt(Graphics g, int col, int row) {
      byte tile = this.tileAt(col, row);
      // The tile is marked before the switch, so each visited cell is marked whatever its value.
      this.markTile(col, row);
      switch (tile) {
         default:
            return;
      }
   }

   public void handlePointer(Graphics g, int col, int row) {
      byte tile = this.tileAt(col, row);
      this.markTile(col, row);
      switch (tile) {
         default:
            return;
      }
   }

   // the text of a message id, from /messages.txt ("id text" a line)
   static String text(int id) {
      // The table is built once: if reading fails it stays empty or partly filled, and later
      // lookups return an empty string because messages is already non-null.
      if (messages == null) {
         messages = new Hashtable();
         try {
            String all = DataFile.readText("/messages.txt");
            // Walks line by line: end is the next newline or the end of the text, and start moves
            // just past it; for example the line "12 abc" stores key 12 with text "abc".
            for (int start = 0, end; start < all.length(); start = end + 1) {
               end = all.indexOf('\n', start);
               if (end < 0) {
                  end = all.length();
               }
               String line = all.substring(start, end).trim();
               int space = line.indexOf(' ');
               // Lines without a space after a non-empty id are skipped; a later line with the
               // same id replaces the earlier text.
               if (space > 0) {
                  messages.put(new Integer(Integer.parseInt(line.substring(0, space))), line.substring(space + 1));
               }
            }
         } catch (IOException e) {
         }
      }
      String s = (String) messages.get(new Integer(id));
      // Unknown ids give an empty string, never null.
      return s == null ? "" : s;
   }

   // shows message id for a while, in a box when boxed; message 0 is empty
   public void showMessage(boolean boxed, int id) {
      this.message = id;
      this.messageBoxed = boxed;
      // Lasts 30 calls of tick; a new call replaces the current message and restarts its timer.
      this.messageTicks = 30;
   }

   // hides the message shown now
   public void clearMessage() {
      this.messageTicks = 0;
   }

   // object i of the layer is inside the view
   public boolean isInView(int group, int i, Cell cell) {
      int x = cell.getX(i) - Board.getViewX();
      int y = cell.getY(i) - Board.getViewY();
      // Compares screen coordinates after subtracting the view origin; the vertical range reaches
      // 16 pixels below the screen bottom.
      return x >= 0 && x < Game.screenWidth && y >= 0 && y < Game.screenHeight + 16;
   }

   // shows the damage over object i
   public void applyHit(int damage, int critical, int i, int group, Cell cell) {
      // Takes the first free slot, one whose ticks are 0; with all eight in use the hit is
      // dropped. The number starts at the object's y minus its hit height, and tick lifts it one
      // pixel per tick for 12 ticks.
      for (int k = 0; k < this.hits.length; k++) {
         if (this.hits[k][4] == 0) {
            this.hits[k][0] = damage;
            this.hits[k][1] = critical;
            this.hits[k][2] = cell.getX(i);
            this.hits[k][3] = cell.getY(i) - cell.getHitHeight(i);
            this.hits[k][4] = 12;
            return;
         }
      }
   }

   public void clearHits() {
      for (int k = 0; k < this.hits.length; k++) {
         this.hits[k][4] = 0;
      }
   }

   // picks the enemy whose health bar shows
   public void setTarget(boolean on, int i) {
      this.targetIndex = on ? i : -1;
   }

   // adds experience: every 100 points raise the hero's level
   public void addExperience(int v) {
      // The remainder carries over: at 80, adding 250 gives 330, so the loop raises the level
      // three times and leaves 30; each pass calls showMessage, so only one message 117 is left
      // showing.
      this.experience += v;
      while (this.experience >= 100) {
         this.experience -= 100;
         GameView.setLevel(GameView.getLevel() + 1);
         this.showMessage(true, 117);
      }
   }

   // an achievement
   public void setPhase(int n) {
      // Shows boxed message 140 plus n.
      this.showMessage(true, 140 + n);
   }

   // 1: item v got, 2: money +v
   public void showPopup(int kind, int x, int y, int v) {
      this.popupKind = kind;
      this.popupX = x;
      this.popupY = y;
      this.popupValue = v;
      // Lasts 20 ticks; paint lifts the text one pixel for each elapsed tick.
      this.popupTicks = 20;
   }

   public void startTransition(boolean on, int ticks) {
      // tick clears the flag when the count reaches zero; a count of 0 leaves the flag as set,
      // since tick only counts down positive values.
      GameView.transitionActive = on;
      this.transitionTicks = ticks;
   }

   // a title card; scripts wait while it runs
   public void startEvent(int n) {
      this.event = n;
      // Lasts 40 ticks; when tick brings it to zero, endEvent runs and also unlocks GameView.
      this.eventTicks = 40;
   }

   public boolean isEventRunning() {
      return this.eventTicks > 0;
   }

   public void endEvent() {
      this.eventTicks = 0;
      GameView.setLocked(false);
   }

   public void setLocked(boolean b) {
      GameView.setLocked(b);
   }

   public void unlockLevel(int n) {
      // Bit n marks level n; Java's int shift uses only the low five bits of n.
      this.unlocked |= 1 << n;
      this.showMessage(true, 116);
   }

   public void addLog(String text) {
      this.log.addElement(text);
   }

   public void setPage(int n) {
      this.page = n;
   }

   public void setSlot(int stage, int v) {
      // stage must lie in 0 to 4, the size of records, or the array access throws.
      this.records[stage] = v;
   }

   public int getSlotIndex() {
      return this.slotIndex;
   }

   public void advance() {
      // Wraps: from 4 it returns to 0.
      this.slotIndex = (this.slotIndex + 1) % this.records.length;
   }

   public boolean isEmpty() {
      for (int k = 0; k < this.records.length; k++) {
         if (this.records[k] != 0) {
            return false;
         }
      }
      return true;
   }

   public void setDone(boolean b) {
      this.done = b;
   }

   // one tick of the HUD's timers
   public void tick() {
      // Each timer stops at zero; a running hit number moves up one pixel per tick.
      if (this.messageTicks > 0) {
         this.messageTicks--;
      }
      if (this.popupTicks > 0) {
         this.popupTicks--;
      }
      for (int k = 0; k < this.hits.length; k++) {
         if (this.hits[k][4] > 0) {
            this.hits[k][4]--;
            this.hits[k][3]--;
         }
      }
      // The pre-decrement clears the flag exactly on the tick that reaches zero.
      if (this.transitionTicks > 0 && --this.transitionTicks == 0) {
         GameView.transitionActive = false;
      }
      if (this.eventTicks > 0 && --this.eventTicks == 0) {
         this.endEvent();
      }
   }

   // health, energy, money, the target's health, hit numbers, popups and the message (while the HUD shows), the title card and the fade
   public void paint(Graphics g) {
      int w = Game.screenWidth;
      int fh = Game.font.getHeight();
      g.setFont(Game.font);
      if (GameView.isHudVisible()) {
         this.paintHud(g, w, fh);
      }
      // The title card shows message 150 plus the event number on a black band two font heights
      // tall, centred vertically.
      if (this.eventTicks > 0) {
         g.setColor(0);
         g.fillRect(0, Game.screenHeight / 2 - fh, w, fh * 2);
         g.setColor(0xFFD700);
         g.drawString(text(150 + this.event), w / 2, Game.screenHeight / 2 - fh / 2, Graphics.TOP | Graphics.HCENTER);
      }
      if (GameView.transitionActive) {
         // the fade closes in from the edges
         int edge = (Game.screenHeight / 2) * (20 - Math.min(20, this.transitionTicks)) / 20;
         g.setColor(0);
         g.fillRect(0, 0, w, edge);
         g.fillRect(0, Game.screenHeight - edge, w, edge);
      }
   }

   private void paintHud(Graphics g, int w, int fh) {
      bar(g, 2, 2, GameView.getHealth(), GameView.getMaxHealth(), 0xE02020);
      bar(g, 2, 9, GameView.getEnergy(), GameView.getMaxEnergy(), 0x2060E0);
      g.setColor(0xFFFFFF);
      g.drawString("Lv" + GameView.getLevel() + " $" + this.inventory.getMoney(), w - 2, 1, Graphics.TOP | Graphics.RIGHT);
      if (GameView.getCooldown() > 0) {
         g.setColor(0xFFFF00);
         // The cooldown strip is 2 pixels wide per unit.
         g.fillRect(2, 16, GameView.getCooldown() * 2, 2);
      }
      // The target bar shows only while the chosen enemy is not removed; its current and maximum
      // values are RouteTable step values 0 and 1 for group 1.
      if (this.targetIndex >= 0 && !this.game.enemies.isRemoved(this.targetIndex)) {
         bar(g, w - 52, fh + 2, RouteTable.getStepValue(1, this.targetIndex, 0), RouteTable.getStepValue(1, this.targetIndex, 1), 0xE0A020);
      }
      for (int k = 0; k < this.hits.length; k++) {
         if (this.hits[k][4] > 0) {
            g.setColor(this.hits[k][1] != 0 ? 0xFFFF00 : 0xFFFFFF);
            // Hit positions are map pixels, so the view origin is subtracted when drawing;
            // critical hits are yellow.
            g.drawString("" + this.hits[k][0], this.hits[k][2] - Board.getViewX(), this.hits[k][3] - Board.getViewY(), Graphics.BOTTOM | Graphics.HCENTER);
         }
      }
      if (this.popupTicks > 0) {
         g.setColor(0x80FF80);
         // Kind 1 names item text 200 plus the value; any other kind shows money.
         String s = this.popupKind == 1 ? "获得" + text(200 + this.popupValue) : "金钱+" + this.popupValue;
         // The popup position is drawn without the view offset and rises by 20 minus popupTicks
         // pixels.
         g.drawString(s, this.popupX, this.popupY - (20 - this.popupTicks), Graphics.BOTTOM | Graphics.HCENTER);
      }
      // Message 0 is never drawn, even while its timer runs.
      if (this.messageTicks > 0 && this.message != 0) {
         String s = text(this.message);
         int y = Game.screenHeight / 3;
         if (this.messageBoxed) {
            g.setColor(0x202040);
            g.fillRect(4, y - 2, w - 8, fh + 4);
         }
         g.setColor(0xFFFFFF);
         g.drawString(s, w / 2, y, Graphics.TOP | Graphics.HCENTER);
      }
   }

   private static void bar(Graphics g, int x, int y, int v, int max, int colour) {
      g.setColor(0x404040);
      g.fillRect(x, y, 50, 5);
      g.setColor(colour);
      // Fill width is 50 * v / max with v clamped at 0: v 30 and max 120 give 12 pixels; a max of
      // 0 or less draws no fill.
      g.fillRect(x, y, max > 0 ? 50 * Math.max(0, v) / max : 0, 5);
   }

   /** The in-game menu page shown in mode 5: its title, the items held, the money and the story log. */
   class SubMenu {
      int page;

      void open(int n) {
         this.page = n;
      }

      void paint(Graphics g) {
         int fh = Game.font.getHeight();
         g.setColor(0x101030);
         g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
         g.setColor(0xFFFFFF);
         // The title is message 160 plus the page.
         g.drawString(text(160 + this.page), Game.screenWidth / 2, 4, Graphics.TOP | Graphics.HCENTER);
         int y = 8 + fh;
         // Only item ids 0 to 15 with a positive count get a line, each one font height lower; the
         // money line comes right after the last.
         for (int id = 0; id < 16; id++) {
            if (inventory.getCount(id) > 0) {
               g.drawString(text(200 + id) + " x" + inventory.getCount(id), 8, y, Graphics.TOP | Graphics.LEFT);
               y += fh;
            }
         }
         g.drawString("金钱：" + inventory.getMoney(), 8, y, Graphics.TOP | Graphics.LEFT);
         if (log.size() > 0) {
            // The newest log entry sits one line below the money.
            g.drawString((String) log.elementAt(log.size() - 1), 8, y + fh, Graphics.TOP | Graphics.LEFT);
         }
         Game.drawSoftKeys(g, (byte)-1, (byte)1, 0xFFFFFF);
      }
   }
}
