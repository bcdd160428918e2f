/*
 * Drives the hero on level 1 with no enemies or effects left, by pressing keys into Game and
 * painting frames, then reads position, facing, step, energy and the overlay message. place puts
 * the hero at a spot in step 4 and runs one frame, step reads the hero's current step, and each
 * test starts standing at x 700, y 191.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The hero's moves on level 1, through BattleScreen as Game joins it (keys into Game, frames run). */
public class HeroTest {

	private Game game;

	@Before
	public void setUp() throws Exception {
		game = Host.playAlone();
		place(700, 191);
	}

	private void place(int x, int y) {
		game.hero.setPosition(0, x, y);
		RouteTable.applySlot(game.hero, 3, 0, (byte)4);
		Host.frame(game);
	}

	private void tap(int key) {
		// Press and release both happen before any frame, so the game sees a single tap.
		game.keyPressed(key);
		game.keyReleased(key);
	}

	private int step() {
		return RouteTable.getSlot(3, 0, 0);
	}

	@Test
	public void walkingMovesAndTurnsTheHero() {
		// Holding key 54 for 10 frames walks right past 720 unflipped, releasing brings back step
		// 4, and key 52 walks left and flips the hero.
		game.keyPressed(54);
		Host.frames(game, 10);
		assertTrue(game.hero.getX(0) > 720);
		assertFalse(game.hero.isFlipped(0));
		game.keyReleased(54);
		Host.frame(game);
		assertEquals(4, step());
		int x = game.hero.getX(0);
		game.keyPressed(52);
		Host.frames(game, 10);
		assertTrue(game.hero.isFlipped(0));
		assertTrue(game.hero.getX(0) < x);
	}

	@Test
	public void jumpRisesFallsAndLandsAndTurnsInTheAir() {
		// Four frames after the tap the hero is in step 7 above ground level 191; a tap of 52 in
		// the air flips it at once, before any frame runs.
		tap(50);
		Host.frames(game, 4);
		assertEquals(7, step());
		assertTrue(game.hero.getY(0) < 191);
		tap(52);
		assertTrue(game.hero.isFlipped(0));
		Host.frames(game, 20);
		assertEquals(191, game.hero.getY(0));
		assertEquals(4, step());
	}

	@Test
	public void crouchingTwiceOnAPlatformDropsThroughIt() {
		// The platform top is at y 159: the first crouch gives step 19, the second drops the hero
		// through to the ground at 191.
		place(480, 159);
		tap(56);
		Host.frame(game);
		assertEquals(19, step());
		tap(56);
		Host.frames(game, 10);
		assertEquals(191, game.hero.getY(0));
	}

	@Test
	public void attackRunsTheComboAndNeedsEnergy() {
		tap(53);
		Host.frame(game);
		assertEquals(12, step());
		game.keyPressed(53);
		Host.frames(game, 8);
		assertEquals(13, step());
		game.keyReleased(53);
		Host.frames(game, 20);
		assertEquals(4, step());
		// With no energy the attack key leaves the hero in step 4 and shows message 38, the same
		// message a skill gets below when energy is short.
		GameView.setEnergy(0);
		tap(53);
		Host.frame(game);
		assertEquals(4, step());
		assertEquals(38, game.overlay.message);
	}

	@Test
	public void skillsCostEnergyStartTheCooldownAndCheckLevelAndEnergy() {
		// Key 55 costs 20 energy, 200 to 180, and spawns the wave; during the cooldown key 57
		// shows 115, afterwards keys 57, 42 and 35 show 130, 131 and 132 at this level.
		tap(55);
		Host.frames(game, 2);
		assertEquals(15, step());
		assertEquals(180, GameView.getEnergy());
		assertFalse(game.wave.isRemoved(0));
		Host.frames(game, 10);
		tap(57);
		assertEquals(115, game.overlay.message);
		Host.frames(game, 30);
		tap(57);
		assertEquals(130, game.overlay.message);
		tap(42);
		assertEquals(131, game.overlay.message);
		tap(35);
		assertEquals(132, game.overlay.message);
		// At level 10 key 42 with 60 energy is refused with 38, while key 35 with 150 runs, costs
		// 100 and starts a fade.
		GameView.setLevel(10);
		GameView.setEnergy(60);
		tap(42);
		assertEquals(38, game.overlay.message);
		GameView.setEnergy(150);
		tap(35);
		Host.frames(game, 2);
		assertEquals(18, step());
		assertEquals(50, GameView.getEnergy());
		assertTrue(GameView.isFading());
	}

	@Test
	public void potionsRestoreUpToTheMaximumAndAreUsedUp() {
		game.overlay.inventory.addItem(0, 1);
		game.overlay.inventory.addItem(3, 1);
		// At full health item 0 is refused with message 20; from 250 it restores to 300 and is
		// used up, and item 3 lifts energy from 150 to 200.
		tap(49);
		assertEquals(20, game.overlay.message);
		GameView.setHealth(250);
		GameView.setEnergy(150);
		tap(49);
		assertEquals(300, GameView.getHealth());
		assertEquals(19, game.overlay.message);
		assertEquals(0, game.overlay.inventory.getCount(0));
		tap(51);
		assertEquals(200, GameView.getEnergy());
		tap(51);
		assertEquals(0, game.overlay.inventory.getCount(3));
	}
}
