import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuScreen {
   /**
    * Slot 0 is the full-screen background, slot 1 the title-screen image, slot 2 the image drawn
    * on both sides of the current item, and slots 3 to 9 the menu entries themselves.
    */
   Image[] menuImages;

   Image logoImage;

   Image musicOnImage;
   Image musicOffImage;

   Image bottomImage;

   /**
    * Counts splash phases in drawIntro; each phase lasts until frameCounter passes 45.
    */
   private byte introPhase;
   private final boolean debugMode;

   public byte menuIndex;

   /**
    * Each value is both an index into menuImages and the action code that handleMenuKey switches
    * on, so a new entry needs an image in that slot and a matching case.
    */
   private byte[] menuItems;

   private boolean bounceDown;

   /**
    * Swings between 0 and -3 through updateBounce and lifts the title image by that many pixels.
    */
   public int bounceOffset;

   /**
    * Carries the choice made during the start sequence; handleStartKey returns its new value and
    * paint copies it into Game.soundOn once the sequence is finished.
    */
   boolean savedFlag;

   boolean needsInit;

   /**
    * Values 0 to 15 select the paint and key cases; the named constant fields below are not what
    * these switches compare against.
    */
   private byte state;

   private int frameCounter;

   private final byte stateInitial;
   private final byte stateMainMenu;
   private final byte stateMenuItems;
   private final byte stateMoreGames;
   private final byte stateGamePanel;
   private final byte stateIntroPanel;
   private final byte stateAbout;
   private final byte stateEmpty;
   private final byte stateNoArchive;
   private final byte stateRestartPrompt;
   private final byte stateDialog;
   private final byte stateCopyright;
   private final byte stateSavePanel;
   private final byte stateUnused;
   private final byte stateExitPrompt;
   private final byte stateGameOver;

   private Game game;
   private CMidlet midlet;
   private DialogScreens dialogScreens;

   /**
    * Set true by the static initializer and cleared by the first constructor, so only the first
    * MenuScreen created begins at the start sequence.
    */
   private static boolean firstLaunch;

   public void init(Game g, CMidlet m, DialogScreens ds) {
      this.game = g;
      this.midlet = m;
      this.dialogScreens = ds;

      // menuItems values run up to 9, so this array must hold ten slots.
      this.menuImages = new Image[10];

      this.menuImages[0] = GameUtil.loadImage("img/menu");
      this.menuImages[1] = GameUtil.loadImage("img/main");
      this.menuImages[2] = GameUtil.loadImage("img/j");
      this.menuImages[3] = GameUtil.loadImage("img/0");
      this.menuImages[4] = GameUtil.loadImage("img/1");
      this.menuImages[5] = GameUtil.loadImage("img/more");
      this.menuImages[6] = GameUtil.loadImage("img/3");
      this.menuImages[7] = GameUtil.loadImage("img/4");
      this.menuImages[8] = GameUtil.loadImage("img/5");
      this.menuImages[9] = GameUtil.loadImage("img/6");

      this.bottomImage = GameUtil.loadImage("img/main2");

      // item 5 is the "more games" entry, only listed when enabled
      if (this.game.showMoreGames) {
         this.menuItems = new byte[]{3, 4, 5, 6, 7, 8, 9};
      } else {
         this.menuItems = new byte[]{3, 4, 6, 7, 8, 9};
      }

      // Clears any earlier continue request so that a fresh menu visit starts a new game unless
      // Continue is chosen.
      GameView.continueSaved = false;
      this.game.panel.reset();
   }

   public void release() {
      this.game = null;
      this.dialogScreens = null;
      this.midlet = null;

      this.menuImages = null;
      this.menuItems = null;
      this.bottomImage = null;

      // After this, init must run again before paint, since the images and menuItems are now null.
      GameView.releaseAssets();
   }

   private void drawIntro(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);

      // The logo stays for about 46 calls; then it is dropped so that it can be garbage-collected,
      // and the phase advances.
      if (++this.frameCounter > 45) {
         this.logoImage = null;
         this.frameCounter = 0;
         ++this.introPhase;
      }

      g.setColor(0);
      g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);

      if (this.introPhase == 0) {
         if (this.logoImage == null) {
            this.logoImage = GameUtil.loadImage("img/sphinx");
         }

         // Anchor 3 (HCENTER|VCENTER) centres the logo on the screen.
         g.drawImage(this.logoImage, Game.screenWidth / 2, Game.screenHeight / 2, 3);
      } else {
         this.state = 1;
      }
   }

   /**
    * Starting at 0 going up, the offset runs -1, -2, -3, then turns and runs -2, -1, 0 and turns
    * again, which gives a 6-frame bob.
    */
   public void updateBounce() {
      if (this.bounceDown) {
         if (++this.bounceOffset >= 0) {
            this.bounceDown = false;
         }
      } else if (--this.bounceOffset <= -3) {
         this.bounceDown = true;
      }
   }

   private void drawMusicIcons(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);

      if (this.musicOnImage == null) {
         this.musicOnImage = GameUtil.loadImage("img/music0");
      }

      if (this.musicOffImage == null) {
         this.musicOffImage = GameUtil.loadImage("img/music1");
      }

      // Anchor 33 (HCENTER|BOTTOM) puts this image just above the centre line and anchor 17
      // (HCENTER|TOP) puts the next one just below it.
      g.drawImage(this.musicOnImage, Game.screenWidth / 2, Game.screenHeight / 2, 33);
      g.drawImage(this.musicOffImage, Game.screenWidth / 2, Game.screenHeight / 2, 17);
      g.setColor(16777215);
      Game.drawSoftKeys(g, (byte)2, (byte)3, 16777215);
   }

   private void drawMainMenu(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
      g.drawImage(this.menuImages[0], 0, 0, 0);
      g.drawImage(this.menuImages[1], Game.screenWidth / 2, Game.screenHeight - 20 + this.bounceOffset, 33);
      // Called once per paint, so the bob speed follows the frame rate.
      this.updateBounce();
      g.drawImage(this.bottomImage, Game.screenWidth / 2, Game.screenHeight - 2, 33);
   }

   private void drawMenuItems(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
      g.drawImage(this.menuImages[0], 0, 0, 0);
      // The selected entry is centred 40 pixels above the bottom; menuIndex must stay within
      // menuItems, which handleMenuKey ensures by wrapping.
      g.drawImage(this.menuImages[this.menuItems[this.menuIndex]], Game.screenWidth / 2, Game.screenHeight - 40, 17);
      // Image 2 sits right-anchored (anchor 24, RIGHT|TOP) 40 pixels left of centre, and the next
      // line draws it mirrored 40 pixels right of centre.
      g.drawImage(this.menuImages[2], Game.screenWidth / 2 - 40, Game.screenHeight - 40, 24);
      drawImageRegion(this.menuImages[2], g, 2, Game.screenWidth / 2 + 40, Game.screenHeight - 40);
      g.drawImage(this.bottomImage, Game.screenWidth / 2, Game.screenHeight - 2, 33);
   }

   /**
    * Draws the whole image through drawRegion so that a transform can be applied; transform 2 is
    * Sprite.TRANS_MIRROR, and anchor 0 is treated as TOP|LEFT.
    */
   public static void drawImageRegion(Image img, Graphics g, int transform, int x, int y) {
      g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, 0);
   }

   private void drawMoreGames(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
      g.setColor(16777215);
      g.drawString("更多游戏", Game.screenWidth >> 1, 10, 17);
      g.fillRect((Game.screenWidth >> 1) - 40, 40, 80, 2);
      g.drawString("请访问：" + Game.links[1], Game.screenWidth >> 1, Game.screenHeight >> 1, 17);
      Game.drawSoftKeys(g, (byte)2, (byte)3, 16777215);
   }

   private void drawGamePanel(Graphics g) {
      this.game.panel.paintGamePanel(g);
   }

   private void drawSavePanel(Graphics g) {
      this.game.panel.paintSavePanel(g);
   }

   private void drawAbout(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
      g.setColor(255, 255, 255);
      g.drawString("游戏关于", Game.screenWidth >> 1, 10, 17);
      int footerY;
      String aboutText;
      // The text is laid out only when the box asks for it; this avoids re-splitting into pages on
      // every frame and keeps the current page.
      if (this.game.textBox.needsText()) {
         aboutText = "";
         // Leaves room for a footer and one font line; for example, with a 320-pixel screen and a
         // 16-pixel font, footerY is 274 and the box is 264 pixels tall.
         footerY = Game.screenHeight - 30;
         footerY -= Game.font.getHeight();
         // "#r" marks a line break in the text box
         this.game.textBox.setText("开发商#r星河游戏工作室#r邮箱：support@ studio.example#r客服电话：000-00000000#r#r"
               + "星河游戏工作室为霹雳豪侠的软件著作权人", Game.screenWidth - 16, footerY - 10, false, 0, 16777215);
      }

      this.game.textBox.paint(g, 8, 10 + Game.font.getHeight());
      // The page counter appears only when the text overflows one page.
      if (this.game.textBox.getPageCount() > 1) {
         g.drawString(this.game.textBox.getPage() + " / " + this.game.textBox.getPageCount(), Game.screenWidth / 2, Game.screenHeight - 25, 17);
      }

      Game.drawSoftKeys(g, (byte)-1, (byte)1, 16777215);
   }

   private void drawBlank(Graphics g) {
   }

   private void drawRestartPrompt(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
      g.setColor(16777215);
      g.drawString("重新开始游戏将", Game.screenWidth / 2, Game.screenHeight / 2, 33);
      g.drawString("覆盖存档是否继续", Game.screenWidth / 2, Game.screenHeight / 2, 17);
      Game.drawSoftKeys(g, (byte)2, (byte)3, 16777215);
   }

   private void drawPlaceholder(Graphics g) {
   }

   public void drawExitPrompt(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
      g.setColor(16777215);
      g.drawString("是否退出游戏", Game.screenWidth / 2, Game.screenHeight / 2, 33);
      Game.drawSoftKeys(g, (byte)2, (byte)3, 16777215);
   }

   private void drawNoArchive(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
      g.setColor(16777215);
      g.drawString("无存档", Game.screenWidth / 2, Game.screenHeight / 2, 33);
      Game.drawSoftKeys(g, (byte)-1, (byte)1, 16777215);
   }

   private void handleMenuKey(int keyCode) {
      switch (keyCode) {
         case 2:
         case 52:
            // menuIndex is a byte, so it wraps by hand: with six items, going back from 0 lands on
            // 5, and going forward from 5 returns to 0.
            if (--this.menuIndex < 0) {
               this.menuIndex = (byte)(this.menuItems.length - 1);
            }
            break;
         case 5:
         case 54:
            if (++this.menuIndex >= this.menuItems.length) {
               this.menuIndex = 0;
            }
            break;
         case -6:
         case 8:
         case 53:
            // Keys -6, 8 and 53 activate the current entry, and the action depends on the entry's
            // image number rather than on its position.
            switch (this.menuItems[this.menuIndex]) {
               case 0:
                  this.state = 7;
                  break;
               case 3:
                  this.state = 10;
                  this.game.textBox.clear();
                  break;
               case 4:
                  // A first byte of -1 in record 1 is read as "no save", which leads to the
                  // no-save screen instead of continuing.
                  byte[] rs = SaveStore.readRecord((byte)1, 1);
                  if (rs[0] == -1) {
                     this.state = 9;
                  } else {
                     GameView.continueSaved = true;
                     this.game.textBox.clear();
                     // Screen 3 is also where confirming a restart leads; the continueSaved flag
                     // set above is the only difference between the two paths.
                     Game.setScreen((byte)3);
                  }

                  rs = null;
               case 1:
               case 2:
               default:
                  break;
               case 5:
                  this.state = 7;
                  break;
               case 6:
                  this.state = 4;
                  break;
               case 7:
                  this.state = 15;
                  this.game.textBox.clear();
                  break;
               case 8:
                  this.state = 6;
                  this.game.textBox.clear();
                  break;
               case 9:
                  this.state = 11;
            }
      }
   }

   public void handleKey(int keyCode) {
      switch (this.state) {
         case 0:
            // The start sequence's own handler interprets keys and returns the updated flag.
            this.savedFlag = this.dialogScreens.handleStartKey(keyCode, -6, -7, 53, -6, this.savedFlag);
            break;
         case 2:
            // Any key leaves the title screen; the cursor then starts on entry 1 when a save
            // exists and on entry 0 otherwise.
            this.state = 3;
            byte[] rs = SaveStore.readRecord((byte)1, 1);
            if (rs[0] == -1) {
               this.menuIndex = 0;
            } else {
               this.menuIndex = 1;
            }

            rs = null;
         // The title-screen case falls through to here, so it ends without further work.
         case 1:
         default:
            break;
         case 3:
            this.handleMenuKey(keyCode);
            break;
         case 4:
            if (keyCode == -7) {
               this.state = 3;
            } else if (keyCode == -6) {
               // The left soft key toggles sound in place, and the right soft key returns to the
               // menu.
               Game.soundOn = !Game.soundOn;
            }
            break;
         case 5:
            if (keyCode == -7) {
               // The save panel returns to the choice list it was opened from, not to the menu.
               this.state = 15;
            } else if (keyCode != 50 && keyCode != 1) {
               if (keyCode == 56 || keyCode == 6) {
                  this.game.textBox.nextPage();
               }
            } else {
               this.game.textBox.prevPage();
            }
            break;
         case 6:
            if (keyCode == -7) {
               this.state = 3;
            } else if (keyCode != 50 && keyCode != 1) {
               if (keyCode == 56 || keyCode == 6) {
                  this.game.textBox.nextPage();
               }
            } else {
               this.game.textBox.prevPage();
            }
            break;
         case 7:
            if (keyCode == -7) {
               this.state = 3;
            } else if (keyCode == -6) {
               // Only the left soft key reaches this call, so its comparisons against the other
               // codes passed in never match here.
               DialogScreens.handleLinkKey(keyCode, -6, -7, -6, 53, this.midlet);
            }
            break;
         case 9:
            if (keyCode == -7) {
               this.state = 3;
            }
            break;
         case 10:
            if (keyCode == -6) {
               this.game.textBox.clear();
               Game.setScreen((byte)3);
            } else if (keyCode == -7) {
               this.state = 3;
               this.game.textBox.clear();
            }
            break;
         case 11:
            if (keyCode == -6) {
               // Confirming goes to a second exit step; on that step, the right soft key quits at
               // once.
               DialogScreens.exitStep = 1;
               this.state = 12;
            } else if (keyCode == -7) {
               this.state = 3;
            }
            break;
         case 12:
            if (keyCode == -6) {
               DialogScreens.handleExitKey(keyCode, -6, -7, -6, 53, this.midlet);
            } else if (keyCode == -7) {
               this.midlet.quit();
            }
            break;
         case 14:
            this.handleDialogKey(keyCode);
            break;
         case 15:
            this.handleNavKey(keyCode);
      }
   }

   void handleNavKey(int keyCode) {
      // The choice cycles through the values 0, 1 and 2 with wrap-around, so going up from 0 gives
      // 2.
      if (this.game.panel.isUpKey(keyCode)) {
         if (--this.game.panel.choice < 0) {
            this.game.panel.choice = 2;
         }
      } else if (this.game.panel.isDownKey(keyCode)) {
         if (++this.game.panel.choice > 2) {
            this.game.panel.choice = 0;
         }
      } else if (this.game.panel.isBackKey(keyCode)) {
         this.state = 3;
      } else if (this.game.panel.isOkKey(keyCode)) {
         this.game.textBox.clear();
         // The text box is cleared so that the save panel lays out fresh text for the new choice.
         this.state = 5;
      }
   }

   public void onKeyReleased(int keyCode) {
   }

   public MenuScreen() {
      this.debugMode = false;
      this.savedFlag = false;
      this.needsInit = true;
      this.state = 0;
      this.frameCounter = 0;
      this.stateInitial = 0;
      this.stateMainMenu = 1;
      this.stateMenuItems = 2;
      this.stateMoreGames = 3;
      this.stateGamePanel = 4;
      this.stateIntroPanel = 5;
      this.stateAbout = 6;
      this.stateEmpty = 7;
      this.stateNoArchive = 8;
      this.stateRestartPrompt = 9;
      this.stateDialog = 10;
      this.stateCopyright = 11;
      this.stateSavePanel = 12;
      this.stateUnused = 13;
      this.stateExitPrompt = 14;
      this.stateGameOver = 15;
      // Only the first construction shows the start sequence; the constructor's own state = 0
      // assignment above is overridden here.
      if (firstLaunch) {
         this.state = 0;
         firstLaunch = false;
      } else {
         this.state = 3;
      }
   }

   public void paint(Graphics g) {
      switch (this.state) {
         case 0:
            this.dialogScreens.paintStart(g);
            // Once the sequence finishes, dialogScreens is released and nulled, so state 0 must
            // not be entered again without a new DialogScreens.
            if (this.dialogScreens.finished) {
               Game.soundOn = this.savedFlag;
               this.dialogScreens.release();
               this.dialogScreens = null;
               this.state = 2;
            }
            break;
         case 1:
         default:
            break;
         case 2:
            this.drawMainMenu(g);
            break;
         case 3:
            this.drawMenuItems(g);
            break;
         case 4:
            this.drawGamePanel(g);
            break;
         case 5:
            this.drawSavePanel(g);
            break;
         case 6:
            this.drawAbout(g);
            break;
         case 7:
            DialogScreens.paintLink(g);
            break;
         case 8:
            this.drawBlank(g);
            break;
         case 9:
            this.drawNoArchive(g);
            break;
         case 10:
            this.drawRestartPrompt(g);
            break;
         case 11:
            DialogScreens.paintExit(g);
            break;
         case 12:
            DialogScreens.paintExit(g);
            break;
         case 13:
            this.drawPlaceholder(g);
            break;
         case 14:
            this.drawCopyright(g);
            break;
         case 15:
            // The choice panel reads game.panel.choice, which handleNavKey keeps in the range 0 to
            // 2.
            this.game.panel.paintChoice(g);
      }

      // This runs on every paint whatever the state, so drawIntro's count advances here as well as
      // inside that method.
      ++this.frameCounter;
   }

   public void drawCopyright(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
      g.setColor(16777215);
      g.drawString("版权声明", Game.screenWidth >> 1, 10, 17);
      String aboutText = "您正在使用的应用程序由星河游戏工作室开发，并拥有其全部知识产权和版权。此应用程序为演示版本，只提供于合作伙伴演示使用，任何未经本公司授权的传播和使用行为，本公司都将追究其相关的法律责任。";
      if (this.game.textBox.needsText()) {
         // The height is rounded down to a multiple of 25; for example, a 320-pixel screen gives
         // (320 - 50) / 25 * 25 = 250.
         this.game.textBox.setText(aboutText, Game.screenWidth - 20, (Game.screenHeight - 50) / 25 * 25, false, 0, 16777215);
      }

      this.game.textBox.paint(g, 10, 30);
      if (this.game.textBox.getPageCount() > 1) {
         g.drawString(this.game.textBox.getPage() + " / " + this.game.textBox.getPageCount(), Game.screenWidth / 2, Game.screenHeight - 25, 17);
      }

      Game.drawSoftKeys(g, (byte)2, (byte)3, 16777215);
   }

   public void handleDialogKey(int keyCode) {
      // Same paging keys as the text panels; keys -6, 8 and 53 close the dialog, and the right
      // soft key quits the application.
      if (keyCode != 50 && keyCode != 1) {
         if (keyCode != 56 && keyCode != 6) {
            if (keyCode != -6 && keyCode != 8 && keyCode != 53) {
               if (keyCode == -7) {
                  this.midlet.quit();
               }
            } else {
               // Clearing the text box makes the next text screen lay out its own text instead of
               // reusing these pages.
               this.state = 1;
               this.game.textBox.clear();
            }
         } else {
            this.game.textBox.nextPage();
         }
      } else {
         this.game.textBox.prevPage();
      }
   }

   static {
      // Read and cleared by the constructor, so this is true only until the first MenuScreen
      // exists.
      firstLaunch = true;
   }
}
