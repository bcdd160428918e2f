import javax.microedition.lcdui.Graphics;
import engine.core.Panel;

public class OverlayPanel extends Panel {
   Game game;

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
}
