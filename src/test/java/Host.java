import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import javax.microedition.lcdui.Image;

import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/** Test helper: MicroEmulator's headless device (memory record stores), and a Game driven frame by frame. */
class Host {

	static Image screen;

	static Game boot() throws Exception {
		// The emulator is set up once per JVM; screen doubles as the done-flag.
		if(screen == null) {
			Headless headless = new Headless();
			// The field is private, so reflection reaches it to pass "--rms memory": record stores
			// live only in memory.
			Field field = Headless.class.getDeclaredField("emulator");
			field.setAccessible(true);
			((Common) field.get(headless)).initParams(new ArrayList(Arrays.asList(new String[] {"--rms", "memory"})),
					new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
			// A 176×220 image; every frame paints into it.
			screen = Image.createImage(176, 220);
		}
		return new Game(null);
	}

	// a game in level 1 (or the saved level), its story played through to play mode
	static Game play(boolean saved) throws Exception {
		Game game = boot();
		GameView.continueSaved = saved;
		Game.setScreen(Game.SCREEN_PLAY);
		frame(game);
		story(game);
		return game;
	}

	// runs the level's story, answering dialogs, until it hands over to play
	static void story(Game game) {
		// Bounded at 2000 frames; each dialog is answered with key 53 so the story can move on.
		for(int n = 0; n < 2000 && GameView.isScriptMode(); n++) {
			frame(game);
			if(GameView.isDialogShowing()) {
				game.keyPressed(53);
			}
		}
	}

	// level 1 in play with no enemy (nor a shot of one) left on it
	static Game playAlone() throws Exception {
		Game game = play(false);
		for(int i = 0; i < game.enemies.getCount(); i++) {
			game.enemies.setRemoved(i, true);
		}
		for(int i = 0; i < game.effects.getCount(); i++) {
			game.effects.setRemoved(i, true);
		}
		return game;
	}

	// every random roll gives n (until the test sets Game.random back)
	static void rolls(final int n) {
		// Only the no-argument nextInt is fixed; other Random methods still vary.
		Game.random = new Random() {
			public int nextInt() {
				return n;
			}
		};
	}

	static void frame(Game game) {
		// The game advances one frame per paint call.
		game.paint(screen.getGraphics());
	}

	static void frames(Game game, int n) {
		for(int i = 0; i < n; i++) {
			frame(game);
		}
	}
}
