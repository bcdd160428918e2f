/*
 * Drives scripted sequences through the per-frame game loop and checks their effects on dialogs,
 * inventory, saves, NPCs, camera and hero input. Each test boots a fresh Game through Host. Most
 * feed script text to run, which starts the runner, forces script mode and steps frames until
 * script mode drops, the player stops or the frame budget runs out. Assertions then read the state
 * left in GameView, Rulebook, SaveStore and RouteTable.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import engine.world.Board;
import game.logic.rules.Rulebook;
import org.junit.Test;

/** Scripts, quests and levels, through MissionRunner as Game runs it each frame. */
public class ScriptTest {

	/**
	 * Replaced at the start of every test; run and the assertions read whichever game the test
	 * built last.
	 */
	private Game game;

	// runs the lines as a script, answering dialogs, until it ends or n frames pass
	private void run(String lines, int n) {
		game.runner.showText(lines);
		// Script mode is switched on after the text is loaded, so the loop's first check sees it
		// true; a script that clears it ends the loop early.
		GameView.setScriptMode(true);
		for(int k = 0; k < n && GameView.isScriptMode() && game.runner.player.isRunning(); k++) {
			Host.frame(game);
		}
	}

	@Test
	public void levelOneOpensWithItsStoryThenHandsOverToPlay() throws Exception {
		game = Host.boot();
		Game.setScreen(Game.SCREEN_PLAY);
		Host.frames(game, 50);
		assertEquals(0, GameView.mode);
		assertTrue(GameView.isDialogShowing());
		assertNotNull(GameView.speakerImage);
		game.keyPressed(53);
		Host.frames(game, 6);
		int smith = game.npcs.indexOf((short)9);
		assertEquals(124, game.npcs.getX(smith));
		assertTrue(game.npcs.isFlipped(smith));
		// The 300-frame bound stops the test from hanging if the story never leaves script mode,
		// and each dialog met on the way is answered with the same key.
		for(int n = 0; n < 300 && GameView.isScriptMode(); n++) {
			Host.frame(game);
			if(GameView.isDialogShowing()) {
				game.keyPressed(53);
			}
		}
		assertEquals(4, GameView.mode);
		assertEquals(1, Rulebook.count());
	}

	@Test
	public void levelTwoStartedHoldingItsPotionsEndsOnTheNextPickup() throws Exception {
		game = Host.play(false);
		// Holding the potions before level 2 starts is what lets one pickup move quest progress
		// straight from 1 to 3.
		game.overlay.inventory.addItem(2, 2);
		GameView.jumpTo(2);
		Host.story(game);
		assertEquals(1, Rulebook.progressOf(1));
		game.effects.spawn(game.hero.getX(0), 191, (short)17, (byte)0, (byte)0, false, "null", (byte)0, (byte)0, (byte)2, (short)0);
		Host.frame(game);
		assertEquals(3, Rulebook.progressOf(1));
		assertTrue(GameView.isScriptMode());
		assertTrue(GameView.isFinished());
	}

	@Test
	public void rewardsGiveItemsAndCappedMoneyAndSwitchTheMenuPage() throws Exception {
		game = Host.play(false);
		// Starting at 999500 leaves room for only 499 more, so the reward must stop at the 999999
		// asserted below.
		game.overlay.inventory.setMoney(999500);
		run("26 4\n26 25\n26 29", 10);
		assertEquals(5, game.overlay.inventory.getCount(0));
		assertEquals(999999, game.overlay.inventory.getMoney());
		assertEquals(78, game.overlay.message);
		assertEquals(5, GameView.mode);
		game.keyPressed(-7);
		assertEquals(4, GameView.mode);
	}

	@Test
	public void jumpingToLevelTwoSavesItForContinue() throws Exception {
		game = Host.play(false);
		run("14 2", 3);
		assertEquals(2, GameView.levelIndex);
		// The first value of record 1 holds the saved level index, which Host.play(true) then
		// brings back.
		assertEquals(2, SaveStore.readRecord((byte)1, 1)[0]);
		game = Host.play(true);
		assertEquals(2, GameView.levelIndex);
	}

	@Test
	public void aWaitOnAnNpcEndsOnceItsAnimationHasRun() throws Exception {
		game = Host.playAlone();
		int smith = game.npcs.indexOf((short)9);
		// The first line embeds the NPC's state read just before, so the script refers to the
		// state it is in now; the dialog can only appear once the wait has ended.
		run("3 0 9 " + game.npcs.getState(smith) + " 0 1\n22 0 9\n2 1 \"...\"", 100);
		assertTrue(GameView.isDialogShowing());
	}

	@Test
	public void opsSwitchTheHudTheCameraAndTheHeroInput() throws Exception {
		game = Host.playAlone();
		run("10 0\n11 1", 3);
		assertFalse(GameView.isHudVisible());
		int view = Board.getViewX();
		game.hero.setPosition(0, 600, 191);
		Host.frames(game, 2);
		// An unchanged view after moving the hero to 600 shows the camera stayed put.
		assertEquals(view, Board.getViewX());
		run("11 0\n2 1 \"...\"", 3);
		game.keyPressed(54);
		assertFalse(GameView.isDialogShowing());
		// With hero input switched over, the key neither closed the dialog nor put the hero into
		// step 5.
		assertFalse(RouteTable.getSlot(3, 0, 0) == 5);
		game.keyPressed(54);
		Host.frames(game, 4);
		assertTrue(game.hero.getX(0) > 600);
	}
}
