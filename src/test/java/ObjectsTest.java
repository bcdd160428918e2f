/*
 * Checks level 1's objects by moving the hero to each and acting: the marker over an NPC, a crate,
 * a treasure, a stone tied to quest 0, a spring, a teleporter, a gate, pickups and screen effects.
 * Host.playAlone clears enemies and effects, and setUp then sets one enemy left so the gate stays
 * shut until a test says otherwise. Objects are looked up in game.npcs by short id, with -1
 * meaning gone, and in effect layers through find. Host.rolls pins random rolls, so tearDown puts
 * back a real Random.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import engine.world.Board;
import engine.world.Cell;
import game.logic.rules.Rulebook;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Level 1's objects, pickups and screen effects, through the layers as Game joins them. */
public class ObjectsTest {

	private Game game;

	@Before
	public void setUp() throws Exception {
		game = Host.playAlone();
		GameView.setEnemiesLeft(1);
	}

	@After
	public void tearDown() {
		Game.random = new Random();
	}

	private void place(int x, int y, int step) {
		game.hero.setPosition(0, x, y);
		game.hero.setFlipped(0, false);
		// The hero is placed unflipped in the given step.
		RouteTable.applySlotPair(game.hero, 3, 0, (byte) step, (byte)3);
	}

	private void blow(int x) {
		// One tap of key 53 from x on the ground, with 10 frames for the blow to play out.
		place(x, 191, 4);
		game.keyPressed(53);
		game.keyReleased(53);
		Host.frames(game, 10);
	}

	private static int find(Cell layer, int type, int state) {
		for(int k = 0; k < layer.getCount(); k++) {
			// A negative state matches any state; the first live match is returned, or -1 when
			// there is none.
			if(!layer.isRemoved(k) && layer.getType(k) == type && (state < 0 || layer.getState(k) == state)) {
				return k;
			}
		}
		return -1;
	}

	@Test
	public void standingOnAnNpcShowsItsMarkerUntilTheHeroLeaves() {
		// Standing at 100 selects NPC 1 and shows an effect 202 in state 2; at 60 the selection is
		// -1 and no 202 effect is left.
		place(100, 191, 4);
		Host.frames(game, 2);
		assertEquals(game.npcs.indexOf((short)1), GameView.getSelection());
		assertTrue(find(game.effects, 202, 2) >= 0);
		place(60, 191, 4);
		Host.frames(game, 2);
		assertEquals(-1, GameView.getSelection());
		assertEquals(-1, find(game.effects, 202, -1));
	}

	@Test
	public void blowsBreakTheCrateClearItsTilesAndMayDropLoot() {
		Host.rolls(5);
		// The first blow leaves crate 3 standing; the second removes it, empties the tile at (200,
		// 170) and, with rolls of 5, leaves a loot effect 17 in state 0.
		blow(180);
		assertTrue(game.npcs.indexOf((short)3) >= 0);
		blow(180);
		Host.frames(game, 6);
		assertEquals(-1, game.npcs.indexOf((short)3));
		assertEquals(0, Board.getTile(200, 170));
		assertTrue(find(game.effects, 17, 0) >= 0);
	}

	@Test
	public void fiveAtTheTreasureOpensItItSparklesAndDrops() {
		Host.rolls(5);
		int held = game.overlay.inventory.getCount(5);
		place(264, 191, 4);
		Host.frames(game, 2);
		game.keyPressed(53);
		game.keyReleased(53);
		// At the treasure key 53 starts no attack: the hero stays in step 4 while the treasure
		// opens.
		assertEquals(4, RouteTable.getSlot(3, 0, 0));
		Host.frames(game, 17);
		assertEquals(-1, game.npcs.indexOf((short)4));
		assertTrue(find(game.effects, 206, -1) >= 0);
		// the drop lands at the hero's feet and is picked up
		assertEquals(held + 1, game.overlay.inventory.getCount(5));
	}

	@Test
	public void theStoneTakesAHitABlowUnlocksItsLevelAndEndsTheQuest() {
		// the treasure already opened by the player, its drop no energy potion
		Host.rolls(5);
		place(264, 191, 4);
		Host.frames(game, 2);
		game.keyPressed(53);
		Host.frames(game, 20);
		// Each of the three blows at 896 is preceded by a check that stone 7 still stands; after
		// the third it is gone, quest 0 is marked 3, and the story that follows moves play to
		// level 2.
		for(int n = 0; n < 3; n++) {
			assertTrue(game.npcs.indexOf((short)7) >= 0);
			blow(896);
		}
		Host.frames(game, 4);
		assertEquals(-1, game.npcs.indexOf((short)7));
		assertEquals(3, Rulebook.progressOf(0));
		assertTrue(GameView.isScriptMode());
		Host.story(game);
		assertEquals(2, GameView.levelIndex);
		assertEquals(10, game.overlay.inventory.getCount(3));
	}

	@Test
	public void landingOnTheSpringBouncesTheHeroUp() {
		// Dropped onto the spring at y 170 in step 8, the hero is in step 10 after four frames and
		// above y 150 four frames later.
		place(152, 170, 8);
		Host.frames(game, 4);
		assertEquals(10, RouteTable.getSlot(3, 0, 0));
		Host.frames(game, 4);
		assertTrue(game.hero.getY(0) < 150);
	}

	@Test
	public void jumpingIntoTheTeleporterMovesTheHeroToItsPairForAFifthOfTheEnergy() {
		place(520, 191, 4);
		Host.frame(game);
		assertEquals(520, game.hero.getX(0));
		game.keyPressed(50);
		// The jump at 520 carries the hero to x 990 or beyond, and energy drops from 200 to 160, a
		// fifth of 200 being 40.
		Host.frames(game, 6);
		assertTrue(game.hero.getX(0) >= 990);
		assertEquals(160, GameView.getEnergy());
	}

	@Test
	public void theGateOpensOnceNoEnemyIsLeft() {
		// The gate, NPC 8, stays for 10 frames while one enemy is left and is gone 12 frames after
		// the count reaches 0.
		Host.frames(game, 10);
		assertTrue(game.npcs.indexOf((short)8) >= 0);
		GameView.setEnemiesLeft(0);
		Host.frames(game, 12);
		assertEquals(-1, game.npcs.indexOf((short)8));
	}

	@Test
	public void pickupsFillTheInventoryAndMoneyIsCapped() {
		place(700, 191, 4);
		// The pickup spawned with 6 ends as one item 6, and the one with 20 and 50 adds money,
		// 999990 plus 50 capped at 999999; after one frame no type 17 effect is left.
		game.effects.spawn(700, 191, (short)17, (byte)0, (byte)0, false, "null", (byte)0, (byte)0, (byte)6, (short)0);
		game.overlay.inventory.setMoney(999990);
		game.effects.spawn(700, 191, (short)17, (byte)0, (byte)0, false, "null", (byte)0, (byte)0, (byte)20, (short)50);
		Host.frame(game);
		assertEquals(1, game.overlay.inventory.getCount(6));
		assertEquals(999999, game.overlay.inventory.getMoney());
		assertEquals(-1, find(game.effects, 17, -1));
		// Quest 1 is started as RulebookTest's start does it; a pickup spawned with 2, the item
		// that quest asks for, then leaves an effect 17 in state 21.
		Rulebook.open(1, (byte)1);
		Rulebook.load("/mission.dat", 1);
		Rulebook.prepare(1);
		game.effects.spawn(700, 191, (short)17, (byte)0, (byte)0, false, "null", (byte)0, (byte)0, (byte)2, (short)0);
		Host.frame(game);
		assertTrue(find(game.effects, 17, 21) >= 0);
	}

	@Test
	public void screenEffectsEndAndTheWaveLeavesTheScreen() {
		place(700, 191, 4);
		// Effect 200 turns the flash on after one frame; within 24 more frames the flash is off,
		// both effects are removed and the wave has left.
		int flash = game.effects.spawn(700, 100, (short)200, (byte)0, (byte)0, false, "null", (byte)0, (byte)0, (byte)19, (short)0);
		game.effects.spawn(700, 100, (short)201, (byte)0, (byte)0, false, "null", (byte)0, (byte)0, (byte)1, (short)0);
		game.wave.spawn(700, 191, (short)200, (byte)0, (byte)0, false, "null", (byte)0, (byte)0, (byte)16, (short)0);
		Host.frame(game);
		assertTrue(GameView.isFlashing());
		Host.frames(game, 24);
		assertFalse(GameView.isFlashing());
		assertTrue(game.effects.isRemoved(flash));
		assertEquals(-1, find(game.effects, 201, -1));
		assertTrue(game.wave.isRemoved(0));
	}
}
