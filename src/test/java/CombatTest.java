/*
 * Checks enemy and combat behaviour on a level reached through Host.play, by staging one-on-one
 * fights and asserting on health, steps, energy and effects. duel strips the level down to one
 * enemy and the hero, health and effect read the results back, and Host.rolls pins the random
 * rolls so damage comes out as fixed numbers. Game.random is static, so tearDown must put back a
 * real Random or a pinned roll would carry into later tests.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Enemies and combat on the shipped levels, through EnemyAi as Game joins it. */
public class CombatTest {

	private Game game;

	@Before
	public void setUp() throws Exception {
		game = Host.play(false);
	}

	@After
	public void tearDown() {
		Game.random = new Random();
	}


	// only enemy i is left, idle, at x; the hero stands at hx facing it
	private void duel(int i, int x, int hx) {
		// Every other enemy is marked removed, so only enemy i can act or be hit.
		for(int k = 0; k < game.enemies.getCount(); k++) {
			game.enemies.setRemoved(k, k != i);
		}
		game.enemies.setPosition(i, x, 191);
		RouteTable.applySlotPair(game.enemies, 1, i, (byte)4, (byte)2);
		game.hero.setPosition(0, hx, 191);
		// The hero's second byte is 3 when it stands left of the enemy (hx < x), else 2.
		RouteTable.applySlotPair(game.hero, 3, 0, (byte)4, (byte)(hx < x ? 3 : 2));
	}

	private int health(int i) {
		return RouteTable.getStepValue(1, i, 0);
	}

	private boolean effect(int type) {
		for(int k = 0; k < game.effects.getCount(); k++) {
			// Only live effects count, since removed entries can still sit in the layer.
			if(!game.effects.isRemoved(k) && game.effects.getType(k) == type) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void enemiesWaitBeyondTheViewAndFightInIt() {
		// With the hero 820 pixels away, 60 frames leave the enemy exactly at 860; once the hero
		// moves to 820 the loop waits up to 400 frames for an effect of type 13.
		duel(4, 860, 40);
		Host.frames(game, 60);
		assertEquals(860, game.enemies.getX(4));
		game.hero.setPosition(0, 820, 191);
		for(int n = 0; n < 400 && !effect(13); n++) {
			Host.frame(game);
		}
		assertTrue(effect(13));
	}

	@Test
	public void aBlowDamagesTheEnemyAndCostsEnergyButNotOnLevel14() {
		// With every roll 99 a blow takes 44 of the 120 health and costs one energy point, 200 to
		// 199; on level 14 the same blow takes 88, twice as much, and energy stays 199.
		Host.rolls(99);
		duel(0, 620, 600);
		game.keyPressed(53);
		Host.frames(game, 4);
		assertEquals(120 - 44, health(0));
		assertEquals(6, RouteTable.getSlot(1, 0, 0));
		assertEquals(199, GameView.getEnergy());
		// Releasing the key and waiting 20 frames lets the first blow finish before the second
		// duel.
		game.keyReleased(53);
		Host.frames(game, 20);
		duel(0, 620, 600);
		GameView.levelIndex = 14;
		game.keyPressed(53);
		Host.frames(game, 4);
		assertEquals(120 - 88, health(0));
		assertEquals(199, GameView.getEnergy());
	}

	@Test
	public void aDeadEnemyIsRemovedDropsLootAndCounts() throws Exception {
		game = Host.play(true);
		GameView.jumpTo(2);
		Host.frames(game, 2);
		duel(0, 270, 250);
		// The enemy is left with 1 health so one blow kills it; the kill takes enemiesLeft from 1
		// to 0 and kills from 99 to 100, and in mode 4 the message becomes 141.
		RouteTable.setStepValue(1, 0, 0, 1);
		GameView.setEnemiesLeft(1);
		GameView.setKills(99);
		GameView.mode = 4;
		game.keyPressed(53);
		Host.frames(game, 4);
		assertTrue(game.enemies.isRemoved(0));
		assertTrue(effect(17));
		assertEquals(0, GameView.getEnemiesLeft());
		assertEquals(100, GameView.getKills());
		assertEquals(141, game.overlay.message);
	}

	@Test
	public void anEnemyBlowHurtsTheHeroWhoIsThenInvincible() {
		duel(0, 620, 600);
		RouteTable.applySlotPair(game.enemies, 1, 0, (byte)12, (byte)2);
		// Frames run until the hero's invincible time starts, at most 20 of them.
		for(int n = 0; n < 20 && game.hero.invincibleTime(0) == 0; n++) {
			Host.frame(game);
		}
		assertTrue(GameView.getHealth() < 300);
		assertEquals(6, RouteTable.getSlot(3, 0, 0));
		assertTrue(game.hero.invincibleTime(0) >= 19);
		int health = GameView.getHealth();
		// With levelIndex 0 the second enemy blow leaves the kept health unchanged, as
		// executeAttack also shows in damageFollowsTheModeAndTheStage.
		GameView.levelIndex = 0;
		Host.frames(game, 20);
		RouteTable.applySlotPair(game.enemies, 1, 0, (byte)12, (byte)2);
		Host.frames(game, 10);
		assertEquals(health, GameView.getHealth());
	}

	@Test
	public void theFlashHitsEnemiesOnScreenAndTheWaveHitsWhatItPasses() {
		Host.rolls(99);
		duel(0, 640, 600);
		GameView.setFlash(true);
		EnemyAi.flashStrikeTick = 3;
		Host.frames(game, 4);
		// The flash takes 41, the amount of mode 3 below, and the wave from key 55 takes 49, the
		// amount of mode 1.
		assertEquals(120 - 41, health(0));
		GameView.setFlash(false);
		game.keyPressed(55);
		Host.frames(game, 6);
		assertEquals(120 - 41 - 49, health(0));
	}

	@Test
	public void damageFollowsTheModeAndTheStage() {
		// The hero stands at 200, far from the enemy at 620, so only the direct executeAttack
		// calls change the enemy's health.
		duel(0, 620, 200);
		int[] expected = {44, 49, 56, 41, 44};
		Host.rolls(99);
		for(int mode = 0; mode < 5; mode++) {
			RouteTable.setStepValue(1, 0, 0, 100);
			game.enemies.executeAttack(1, 0, mode);
			assertEquals(100 - expected[mode], health(0));
		}
		// A roll of 5 instead of 99 raises the mode 0 damage from 44 to 65.
		Host.rolls(5);
		RouteTable.setStepValue(1, 0, 0, 100);
		game.enemies.executeAttack(1, 0, 0);
		assertEquals(100 - 65, health(0));
		GameView.levelIndex = 0;
		game.enemies.executeAttack(1, 0, 0);
		assertEquals(100 - 65, health(0));
	}
}
