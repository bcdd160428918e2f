/*
 * Drives the game from its own thread: run() asks for a repaint about every 60 ms, and paint()
 * both updates and draws, so one paint call is one frame. A screen switch requested through
 * setScreen takes effect at the start of the next paint, and entering play builds the overlay and
 * loads a level through GameView. During play each frame runs every layer and moves the camera
 * onto the focused object. It then draws the board, the layers, screen effects, the script, the
 * overlay and the dialog. Key events go to the menu or, during play, to the dialog, a treasure or
 * the hero.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import engine.world.Board;
import engine.world.Cell;
import game.logic.rules.Rulebook;

/** The canvas and its frame loop: the menu, then the level's layers, script and HUD. */
public class Game extends Canvas implements Runnable {

	static final int tileSize = 16;
	/**
	 * Screen ids: next holds the requested screen and paint copies it into screen, so setScreen
	 * only takes effect on the following frame.
	 */
	static final byte SCREEN_MENU = 1, SCREEN_PLAY = 3;

	static int screenWidth, screenHeight;
	static int homeY;
	static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	static boolean soundOn;
	static String[] links = {"http://localhost/games", "localhost/games"};
	static Random random = new Random();
	/**
	 * Indexed by drawSoftKeys' left and right arguments; a negative index draws nothing on that
	 * side.
	 */
	private static final String[] SOFT_KEYS = {"确定", "返回", "是", "否"};

	/**
	 * Set by the constructor so that the static setScreen can reach the one canvas.
	 */
	private static Game instance;

	boolean showMoreGames = true;
	MenuPanel panel;
	TextBox textBox = new TextBox();
	TextBox dialog = new TextBox();
	OverlayPanel overlay;
	MissionRunner runner;

	// the layers, by group number
	InteractiveTiles npcs;
	EnemyAi enemies;
	DragHandler wave;
	BattleScreen hero;
	ActionRules effects;
	/**
	 * The index in this array is the group number (0 npcs, 1 enemies, 2 wave, 3 hero, 4 effects);
	 * map files and GameView.focusKind index it.
	 */
	Cell[] layers;

	MenuScreen menu;
	private byte screen, next;
	private boolean running;
	/**
	 * Both count down once per tick(); while above zero they force the shake or the white flash.
	 */
	private int frame, shakeTicks, flashTicks;

	public Game(CMidlet midlet) {
		instance = this;
		GameView.game = this;
		// Full screen mode is set before the size is read, so the width and height cover the whole
		// display.
		setFullScreenMode(true);
		screenWidth = getWidth();
		screenHeight = getHeight();
		homeY = screenHeight - 12;
		GameView.homeX = screenWidth - 12;
		GameView.targetY = 44;
		GameView.offsetX = screenWidth / 2;
		GameView.offsetY = screenHeight / 2;

		// Each setup sizes the layer's object pool and picks its animation file by group: 16 npcs,
		// 12 enemies, 2 wave objects and 48 effects.
		panel = new MenuPanel(this);
		npcs = new InteractiveTiles(true, this);
		npcs.setup(16, RouteTable.KIND_NONE);
		enemies = new EnemyAi(true, this);
		enemies.setup(12, RouteTable.KIND_ONE);
		wave = new DragHandler(true, this);
		wave.setup(2, RouteTable.KIND_TWO);
		hero = new BattleScreen(this);
		effects = new ActionRules(true, this);
		effects.setup(48, (byte)4);
		layers = new Cell[] {npcs, enemies, wave, hero, effects};
		RouteTable.init(5);
		// Route slots are reserved for group 1 (one per enemy) and group 3 (one); jumpTo refreshes
		// these same two groups.
		RouteTable.allocateSlots(1, enemies.getCount());
		RouteTable.allocateSlots(3, 1);
		runner = new MissionRunner(this);

		// Starting with both on the menu means the first paint does not call startPlay.
		screen = next = SCREEN_MENU;
		menu = new MenuScreen();
		menu.init(this, midlet, new DialogScreens());
	}

	static void setScreen(byte s) {
		instance.next = s;
	}

	void start() {
		running = true;
		new Thread(this).start();
	}

	void stop() {
		running = false;
	}

	public void run() {
		while(running) {
			long start = System.currentTimeMillis();
			repaint();
			// serviceRepaints waits for paint to finish, so spent includes the whole frame; a 25
			// ms frame sleeps 35 ms, and one slower than 50 ms still sleeps 10.
			serviceRepaints();
			long spent = System.currentTimeMillis() - start;
			try {
				Thread.sleep(Math.max(10, 60 - spent));
			} catch(InterruptedException e) {
			}
		}
	}

	// starts the level: a new game, or the saved level for Continue
	private void startPlay() {
		// Read before the menu is released; the level index is the first byte of record 1 in store
		// 1, which readRecord returns as {-1} when nothing is saved.
		boolean saved = GameView.continueSaved;
		menu.release();
		menu = null;
		GameView.reset();
		Rulebook.clear();
		overlay = new OverlayPanel(0, 0, screenWidth, screenHeight, this);
		GameView.jumpTo(saved ? SaveStore.readRecord((byte)1, 1)[0] : 1);
	}

	// one frame of play
	void tick() {
		frame++;
		// While paused in mode 5 only the frame counter advances; paint then draws only the
		// overlay's sub menu.
		if(GameView.mode == 5) {
			return;
		}
		// Layers run in array order, so the hero (3) acts after the npcs, enemies and wave, and
		// before the effects.
		for(int l = 0; l < layers.length; l++) {
			layers[l].run();
		}
		GameView.rest();
		overlay.tick();
		// The camera follows unless it is locked, nothing has focus (index -1) or the focused
		// object has been removed.
		if(!GameView.isCameraLocked() && GameView.focusIndex >= 0 && !layers[GameView.focusKind].isRemoved(GameView.focusIndex)) {
			Board.follow(layers[GameView.focusKind].getX(GameView.focusIndex), layers[GameView.focusKind].getY(GameView.focusIndex));
		}
		if(shakeTicks > 0) {
			shakeTicks--;
		}
		if(flashTicks > 0) {
			flashTicks--;
		}
	}

	void shake(int ticks) {
		shakeTicks = ticks;
	}

	void startFlash(int ticks) {
		flashTicks = ticks;
	}

	protected void paint(Graphics g) {
		if(next != screen) {
			screen = next;
			if(screen == SCREEN_PLAY) {
				startPlay();
			}
		}
		g.setFont(font);
		if(screen == SCREEN_MENU) {
			menu.paint(g);
			return;
		}
		tick();
		if(GameView.mode == 5) {
			overlay.subMenu.paint(g);
			return;
		}
		// The horizontal jitter applies only to the board and the layers; it is undone before the
		// effects and the HUD are drawn.
		int sx = shakeTicks > 0 || GameView.isShaking() ? GameUtil.random(4) : 0;
		g.translate(sx, 0);
		Board.paint(g);
		for(int l = 0; l < layers.length; l++) {
			layers[l].paint(g, Board.getViewX(), Board.getViewY());
		}
		g.translate(-sx, 0);
		// flashTicks paints white on every frame, while the GameView flash flag paints only on
		// even frames, so it blinks.
		if(flashTicks > 0 || (GameView.isFlashing() && (frame & 1) == 0)) {
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, screenWidth, screenHeight);
		}
		if(GameView.isFading()) {
			// the fade darkens every other line
			g.setColor(0);
			// Starting at frame & 1 darkens the odd lines on one frame and the even lines on the
			// next.
			for(int y = frame & 1; y < screenHeight; y += 2) {
				g.drawLine(0, y, screenWidth, y);
			}
		}
		if(GameView.isScriptMode()) {
			runner.paint(g);
		}
		overlay.paint(g);
		if(GameView.isDialogShowing()) {
			paintDialog(g);
		}
	}

	// the dialog box: at the bottom during play, else at the top with the speaker's portrait
	private void paintDialog(Graphics g) {
		// The bottom box starts 4 px above the dialog text's line y and runs to the screen's foot;
		// the top box is 48 px high.
		int top = GameView.isBottomDialog() ? dialog.getLineY() - 4 : 0;
		int height = GameView.isBottomDialog() ? screenHeight - top : 48;
		g.setColor(0x000040);
		g.fillRect(0, top, screenWidth, height);
		g.setColor(0xFFFFFF);
		g.drawRect(0, top, screenWidth - 1, height - 1);
		int x = 20;
		if(GameView.speakerImage != null) {
			g.drawImage(GameView.speakerImage, 2, top + 2, Graphics.TOP | Graphics.LEFT);
			// Top dialogs start their text 4 px right of the portrait; bottom dialogs always start
			// it at x 20.
			x = GameView.speakerImage.getWidth() + 4;
		}
		dialog.paint(g, GameView.isBottomDialog() ? 20 : x, top + 4);
	}

	static void drawSoftKeys(Graphics g, byte left, byte right, int color) {
		g.setColor(color);
		g.setFont(font);
		if(left >= 0) {
			g.drawString(SOFT_KEYS[left], 2, screenHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
		}
		if(right >= 0) {
			g.drawString(SOFT_KEYS[right], screenWidth - 2, screenHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);
		}
	}

	// digits, '*', '#' and the soft keys pass as they come; other keys as their game action
	int mapKey(int keyCode) {
		// Number keys pass through raw while the arrow keys become game actions, so checks such as
		// 53 or FIRE must test both forms.
		if((keyCode >= 48 && keyCode <= 57) || keyCode == 42 || keyCode == 35 || keyCode == -6 || keyCode == -7) {
			return keyCode;
		}
		return getGameAction(keyCode);
	}

	// the held bits GameView reads: 1 left or right, 2 up
	private static int heldBit(int k) {
		// 52, 54 and 50 are the keys 4, 6 and 2, which match the LEFT, RIGHT and UP actions.
		if(k == 52 || k == LEFT || k == 54 || k == RIGHT) {
			return 1;
		}
		return k == 50 || k == UP ? 2 : 0;
	}

	protected void keyPressed(int keyCode) {
		int k = mapKey(keyCode);
		if(screen == SCREEN_MENU) {
			menu.handleKey(k);
			return;
		}
		// The held bits are updated before the mode checks, so they keep track of keys during
		// dialogs and pauses too.
		GameView.held |= heldBit(k);
		if(GameView.mode == 5) {
			// The right soft key (-7) leaves the pause for mode 4, the mode in which the hero
			// takes keys.
			if(k == -7) {
				GameView.mode = 4;
			}
		} else if(GameView.isDialogShowing()) {
			// Any key turns the page; after the last page the dialog closes and input is given
			// back.
			if(dialog.hasNextPage()) {
				dialog.nextPage();
			} else {
				dialog.clear();
				GameView.setTalking(false);
				GameView.setInputEnabled(true);
			}
		} else if(GameView.mode == 4 && GameView.isInputEnabled()) {
			// 5 at a shut treasure opens it (16 -> 17 full, 18 -> 19 empty) instead of striking
			int sel = GameView.getSelection();
			// Only npcs objects of type 17 qualify; the key is consumed here and the selection
			// cleared, so the hero never sees it.
			if((k == 53 || k == FIRE) && sel != -1 && npcs.getType(sel) == 17 && (npcs.getState(sel) == 16 || npcs.getState(sel) == 18)) {
				npcs.setState(sel, npcs.getState(sel) + 1, 0);
				GameView.setSelection(-1);
				return;
			}
			hero.keyPressed(k);
		}
	}

	protected void keyReleased(int keyCode) {
		int k = mapKey(keyCode);
		if(screen == SCREEN_MENU) {
			menu.onKeyReleased(k);
			return;
		}
		// Left and right share bit 1, so releasing either one clears it.
		GameView.held &= ~heldBit(k);
		if(GameView.mode == 4) {
			hero.keyReleased(k);
		}
	}

	protected void hideNotify() {
		// Pause and resume are passed on to every layer in array order.
		for(int l = 0; l < layers.length; l++) {
			layers[l].onPause();
		}
	}

	protected void showNotify() {
		for(int l = 0; l < layers.length; l++) {
			layers[l].onResume();
		}
	}
}
