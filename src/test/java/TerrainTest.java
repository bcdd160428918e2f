/*
 * Checks how the hero's movement meets level 1's terrain: walls, slopes, ledges, ceilings and
 * platforms. Each test places the hero, forces its step through RouteTable, holds one key for a
 * set number of frames through move, then checks the resulting position and step.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** BattleScreen.resolveMove's branches, on level 1's map (the hero as the moving object). */
public class TerrainTest {

	private Game game;

	@Before
	public void setUp() throws Exception {
		// A fresh game for every test keeps positions and steps from carrying over.
		game = Host.playAlone();
	}

	// places the hero at (x, y) in step s, holds key for the frames, releases it
	private void move(int x, int y, int s, int key, int frames) {
		game.hero.setPosition(0, x, y);
		// Forcing the step first makes each move begin from a known state, such as step 8 for a
		// fall.
		RouteTable.applySlot(game.hero, 3, 0, (byte) s);
		game.keyPressed(key);
		Host.frames(game, frames);
		// Releasing the key keeps it from acting on later frames, such as the four extra frames in
		// the ledge test.
		game.keyReleased(key);
	}

	@Test
	public void aWallStopsTheWalk() {
		move(550, 207, 4, 54, 12);
		assertEquals(568, game.hero.getX(0));
	}

	@Test
	public void aSlopeCarriesTheHeroUp() {
		move(270, 191, 4, 54, 12);
		assertEquals(175, game.hero.getY(0));
		assertTrue(game.hero.getX(0) > 300);
	}

	@Test
	public void walkingOffALedgeFallsAndLands() {
		move(520, 191, 4, 54, 6);
		assertEquals(8, RouteTable.getSlot(3, 0, 0));
		Host.frames(game, 4);
		assertEquals(207, game.hero.getY(0));
	}

	@Test
	public void aCeilingStopsTheRise() {
		move(416, 191, 4, 50, 1);
		assertEquals(191, game.hero.getY(0));
		assertEquals(11, RouteTable.getSlot(3, 0, 0));
	}

	@Test
	public void fallingLandsOnGroundAndOnPlatforms() {
		move(700, 150, 8, 48, 8);
		assertEquals(191, game.hero.getY(0));
		assertEquals(4, RouteTable.getSlot(3, 0, 0));
		// The second drop stops at 159, above the ground level of 191, which shows it landed on a
		// platform.
		move(480, 130, 8, 48, 8);
		assertEquals(159, game.hero.getY(0));
	}
}
