/*
 * Exercises the menu screen's states by sending keys into Game and painting a frame after each,
 * reading MenuScreen's private state byte by reflection. Each test gets a fresh MenuScreen whose
 * midlet records quit instead of ending, and the record store save1 is deleted first so continue
 * finds no save unless a test writes one.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

/** The menu's jobs, through MenuScreen as Game drives it (keys into Game, frames painted). */
public class MenuTest {

	private Game game;
	private boolean quit;

	@Before
	public void setUp() throws Exception {
		game = Host.boot();
		newMenu();
		try {
			// Deleting a store that does not exist throws, which is ignored here.
			RecordStore.deleteRecordStore("save1");
		} catch(Exception e) {
		}
	}

	private void newMenu() {
		game.menu = new MenuScreen();
		game.menu.init(game, new CMidlet() {
			public void quit() {
				quit = true;
			}
		}, new DialogScreens());
	}

	private int state() throws Exception {
		Field f = MenuScreen.class.getDeclaredField("state");
		f.setAccessible(true);
		// The field holds a Byte, so its int value is compared with plain numbers.
		return ((Byte) f.get(game.menu)).intValue();
	}

	private void keys(int... codes) {
		for(int i = 0; i < codes.length; i++) {
			game.keyPressed(codes[i]);
			Host.frame(game);
		}
	}

	// picks the menu entry that shows image n (3 new game ... 9 exit)
	private void choose(int entry) {
		// Images 3 to 9 map to menu indexes: with more games shown the index is entry minus 3,
		// without it entries after image 5 move up one more, so image 6 is index 3 with it and 2
		// without.
		while(game.menu.menuIndex != (game.showMoreGames ? entry - 3 : entry - (entry > 5 ? 4 : 3))) {
			keys(54);
		}
		keys(53);
	}

	@Test
	public void startAsksForSoundThenShowsTitleThenMenu() throws Exception {
		// firstLaunch is static and is set to true before a new MenuScreen is built, so the menu
		// starts in state 0 with the sound question.
		Field first = MenuScreen.class.getDeclaredField("firstLaunch");
		first.setAccessible(true);
		first.set(null, Boolean.TRUE);
		newMenu();
		assertEquals(0, state());
		keys(-7);
		assertFalse(Game.soundOn);
		assertEquals(2, state());
		keys(42);
		assertEquals(3, state());
	}

	@Test
	public void menuEntriesCycleBothWaysAndWrap() {
		// From index 0, key 52 wraps to the last entry, 6, and two presses of 54 wrap through 0 to
		// 1, so seven entries are shown.
		keys(52);
		assertEquals(6, game.menu.menuIndex);
		keys(54, 54);
		assertEquals(1, game.menu.menuIndex);
	}

	@Test
	public void newGameAsksFirstThenStartsLevelOne() throws Exception {
		choose(3);
		assertEquals(10, state());
		keys(-7);
		assertEquals(3, state());
		// Back in state 3 the new game entry is still selected, so 53 and then -6 start level 1 in
		// script mode.
		keys(53, -6);
		Host.frame(game);
		assertEquals(1, GameView.levelIndex);
		assertTrue(GameView.isScriptMode());
	}

	@Test
	public void continueWithoutSaveShowsNoSaveAndWithSaveStartsItsLevel() throws Exception {
		choose(4);
		assertEquals(9, state());
		keys(-7);
		assertEquals(3, state());
		// A record written before continue is chosen again makes it start level 2 instead of the
		// no-save state 9.
		SaveStore.writeRecord((byte)1, 1, new byte[] {2});
		keys(53);
		Host.frame(game);
		assertEquals(2, GameView.levelIndex);
	}

	@Test
	public void soundPanelTogglesAndReturns() throws Exception {
		Game.soundOn = false;
		choose(6);
		assertEquals(4, state());
		keys(-6);
		assertTrue(Game.soundOn);
		keys(-7);
		assertEquals(3, state());
	}

	@Test
	public void helpTopicsWrapAndShowPagedText() throws Exception {
		choose(7);
		assertEquals(15, state());
		keys(50);
		assertEquals(2, game.panel.choice);
		keys(56, 53);
		assertEquals(5, state());
		assertTrue(game.textBox.getPageCount() > 1);
		keys(56);
		assertEquals(2, game.textBox.getPage());
		keys(50, -7);
		assertEquals(15, state());
		keys(-7);
		assertEquals(3, state());
	}

	@Test
	public void aboutShowsTheStudioTextAndReturns() throws Exception {
		choose(8);
		assertEquals(6, state());
		assertFalse(game.textBox.needsText());
		keys(-7);
		assertEquals(3, state());
	}

	@Test
	public void moreGamesShowsTheLinkPageOnlyWhenEnabled() throws Exception {
		choose(5);
		assertEquals(7, state());
		keys(-6, -7);
		assertEquals(3, state());
		// With more games turned off a new menu has six entries, so key 52 wraps from 0 to 5.
		game.showMoreGames = false;
		newMenu();
		keys(52);
		assertEquals(5, game.menu.menuIndex);
	}

	@Test
	public void exitAsksTwiceThenEndsTheMidlet() throws Exception {
		choose(9);
		assertEquals(11, state());
		// The first confirm leads to state 12 with exitStep 1; the next key ends the midlet
		// through quit.
		keys(-6);
		assertEquals(12, state());
		assertEquals(1, DialogScreens.exitStep);
		keys(-7);
		assertTrue(quit);
	}
}
