/*
 * Static state shared by the canvas, the layers and the rules: the hero's stats, HUD and effect
 * flags, dialog and script flags, the selection and the held-key bits. jumpTo loads a level: it
 * frees every layer slot and reads /map<index>.txt for the board, the hero's position and the
 * objects. It then resets the layers, points the camera at the hero, runs /level<index>.txt in
 * script mode and saves the index. game must be set (the Game constructor does so) before jumpTo
 * or onGround is called.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

import engine.core.io.DataFile;
import engine.world.Board;
import engine.world.Cell;

/** The state the rules read, and level control. */
public class GameView {

	static Game game;

	static int levelIndex;
	/**
	 * Play mode: 0 right after a level loads, 4 when the hero takes keys and dialogs sit at the
	 * bottom, 5 paused with the sub menu.
	 */
	static int mode;
	/**
	 * When true, starting play resumes the saved level instead of level 1.
	 */
	static boolean continueSaved;
	static boolean transitionActive;

	/**
	 * The camera's focus: an index into game.layers and an object slot in it; a negative
	 * focusIndex means nothing has focus.
	 */
	static int focusKind = 3, focusIndex;
	/**
	 * Set once by the Game constructor: offsetX and offsetY to the screen centre, homeX 12 px from
	 * the right edge, targetY to 44.
	 */
	static int offsetX, offsetY, homeX, targetY;

	static int speaker = -1;
	static Image speakerImage;
	static int chapter, storyState, storyStep;

	private static int energy, maxEnergy, health, maxHealth;
	private static int level, difficulty;
	/**
	 * -1 means nothing is selected.
	 */
	private static int selection = -1;
	private static int cooldown;
	private static int enemiesLeft, kills, score;
	private static boolean flash, fade, busy, locked, shaking, finished, focusLocked;
	private static boolean talking, inputEnabled = true, hudVisible = true, cameraLocked, scriptMode;
	// keys held: 1 left or right, 2 up
	static int held;

	// a new game: full health and energy, level 1
	static void reset() {
		maxEnergy = energy = 200;
		maxHealth = health = 300;
		level = 1;
		kills = 0;
		cooldown = 0;
	}

	// loads the level's map and objects, places the hero, resets the layers, runs its script and saves it
	static void jumpTo(int index) {
		// The hero's stats, kills and score carry over between levels; only reset() restores them.
		levelIndex = index;
		mode = 0;
		selection = -1;
		enemiesLeft = 0;
		finished = flash = fade = locked = shaking = talking = cameraLocked = false;
		inputEnabled = hudVisible = true;
		focusKind = 3;
		focusIndex = 0;
		Cell[] layers = game.layers;
		// Freeing every slot lets spawn fill each pool from slot 0, so the hero lands in slot 0,
		// which focusIndex 0 and onGround rely on.
		for(int l = 0; l < layers.length; l++) {
			for(int i = 0; i < layers[l].getCount(); i++) {
				layers[l].setRemoved(i, true);
			}
		}
		try {
			// Board.load consumes "cols rows" and the tiles; the same file then gives the hero's x
			// and y, an object count and one record per object.
			DataFile file = new DataFile("/map" + index + ".txt");
			Board.load(file, Game.screenWidth, Game.screenHeight);
			// The hero is spawned as type 200 in state 4 at the position read from the map.
			game.hero.spawn(file.readNumber(), file.readNumber(), (short)200, (byte)0, (byte)0, false, "null", (byte)0, (byte)0, (byte)4, (short)0);
			// objects: layer type x y flipped category target state value
			for(int n = file.readNumber(); n > 0; n--) {
				Cell layer = layers[file.readNumber()];
				short type = (short) file.readNumber();
				int x = file.readNumber(), y = file.readNumber();
				// When the pool is full, spawn returns -1 and the object is dropped, but its
				// numbers have already been read, so the file stays in step.
				layer.spawn(x, y, type, (byte)0, (byte)0, file.readNumber() != 0, "null", (byte) file.readNumber(), (byte) file.readNumber(), (byte) file.readNumber(), (short) file.readNumber());
				if(layer == game.enemies) {
					enemiesLeft++;
				}
			}
			file.close();
		} catch(IOException e) {
			// A read error ends the loading of objects, but the rest of jumpTo still runs.
			e.printStackTrace();
		}
		// The routes are refreshed only after every object is spawned, for the two groups whose
		// slots the Game constructor reserved.
		RouteTable.refreshAll(game.hero, 3);
		RouteTable.refreshAll(game.enemies, 1);
		for(int l = 0; l < layers.length; l++) {
			layers[l].onReset();
		}
		Board.follow(game.hero.getX(0), game.hero.getY(0));
		setScriptMode(true);
		game.runner.loadScript("/level" + index + ".txt");
		// The index is written as one byte to record 1 of store 1, the record that startPlay reads
		// for Continue.
		SaveStore.writeRecord((byte)1, 1, new byte[] {(byte) index});
	}

	// plays the level's sequence n (6 ends a quest)
	static void startSequence(int n) {
		finished = true;
		setScriptMode(true);
		// Sequence 6 on level 12, for example, loads /seq6_12.txt.
		game.runner.loadScript("/seq" + n + "_" + levelIndex + ".txt");
	}

	static void releaseAssets() {
		speakerImage = null;
	}

	static int currentStage() {
		return levelIndex;
	}

	static int getState() {
		return mode;
	}

	static int getEnergy() {
		return energy;
	}

	static void setEnergy(int v) {
		energy = v;
	}

	static int getMaxEnergy() {
		return maxEnergy;
	}

	static int getHealth() {
		return health;
	}

	static void setHealth(int v) {
		health = v;
	}

	static int getMaxHealth() {
		return maxHealth;
	}

	static int getLevel() {
		return level;
	}

	static void setLevel(int v) {
		level = v;
	}

	static int getDifficulty() {
		return difficulty;
	}

	// the hero's blow and its critical chance in percent grow with the level
	static int getDamageBonus() {
		// At level 3 this gives 20 + 3 * 5 = 35.
		return 20 + level * 5;
	}

	static int getDefenseBonus() {
		// At level 3 this gives 13.
		return 10 + level;
	}

	static int getCooldown() {
		return cooldown;
	}

	static void startRest(int ticks) {
		cooldown = ticks;
	}

	// one tick of the skill cooldown
	static void rest() {
		// The cooldown stops at zero instead of going negative.
		if(cooldown > 0) {
			cooldown--;
		}
	}

	static int getSelection() {
		return selection;
	}

	static void setSelection(int v) {
		selection = v;
	}

	static int getEnemiesLeft() {
		return enemiesLeft;
	}

	static void setEnemiesLeft(int v) {
		enemiesLeft = v;
	}

	static int getKills() {
		return kills;
	}

	static void setKills(int v) {
		kills = v;
	}

	static int getScore() {
		return score;
	}

	static void setScore(int v) {
		score = v;
	}

	// the challenge stages
	static boolean isEnhanced() {
		// Stages 45 to 65, both included.
		return levelIndex >= 45 && levelIndex <= 65;
	}

	static void setFlash(boolean b) {
		flash = b;
	}

	static boolean isFlashing() {
		return flash;
	}

	static void setFade(boolean b) {
		fade = b;
	}

	static boolean isFading() {
		return fade;
	}

	static void setBusy(boolean b) {
		busy = b;
	}

	static boolean isBusy() {
		return busy;
	}

	static void setLocked(boolean b) {
		locked = b;
	}

	static boolean isLocked() {
		return locked;
	}

	static void setShaking(boolean b) {
		shaking = b;
	}

	static boolean isShaking() {
		return shaking;
	}

	static boolean isFinished() {
		return finished;
	}

	static void setFocusLocked(boolean b) {
		focusLocked = b;
	}

	static void setTalking(boolean b) {
		talking = b;
	}

	static boolean isDialogShowing() {
		return talking;
	}

	// during play the dialog is a box at the bottom, with no portrait
	static boolean isBottomDialog() {
		return mode == 4;
	}

	static void setInputEnabled(boolean b) {
		inputEnabled = b;
	}

	static boolean isInputEnabled() {
		return inputEnabled;
	}

	static void setHudVisible(boolean b) {
		hudVisible = b;
	}

	static boolean isHudVisible() {
		return hudVisible;
	}

	static void setCameraLocked(boolean b) {
		cameraLocked = b;
	}

	static boolean isCameraLocked() {
		return cameraLocked;
	}

	static void setScriptMode(boolean b) {
		scriptMode = b;
	}

	static boolean isScriptMode() {
		return scriptMode;
	}

	// a dialog or a script holds the game
	static boolean isFull() {
		return talking || scriptMode;
	}

	static int getPage() {
		return chapter;
	}

	// a left or right key is held
	static boolean isSideKeyHeld() {
		return (held & 1) != 0;
	}

	// the up key is held
	static boolean isUpKeyHeld() {
		return (held & 2) != 0;
	}

	// non-zero while the hero stands on ground
	static int onGround() {
		Cell hero = game.hero;
		// Probes one pixel below the feet at the left and right edges of the hit box; with x 100,
		// offset -6 and width 12 it tests x 94 and 106.
		int left = hero.getX(0) + hero.getHitOffsetX(0);
		int right = left + hero.getHitWidth(0);
		int y = hero.getY(0) + 1;
		return isGround(Board.getTile(left, y)) || isGround(Board.getTile(right, y)) ? 1 : 0;
	}

	private static boolean isGround(int tile) {
		// Tiles 0 and 55 do not hold the hero; off the map Board.getTile returns 1, so the hero
		// counts as grounded there.
		return tile != 0 && tile != 55;
	}
}
