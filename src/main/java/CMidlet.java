/*
 * Builds, shows and starts the game canvas once, on the first startApp; quit stops it through
 * destroyApp before ending the MIDlet.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** The start: shows the game's canvas. */
public class CMidlet extends MIDlet {

	private Game game;

	protected void startApp() {
		// A resume after a pause reuses the running game.
		if(game == null) {
			game = new Game(this);
			Display.getDisplay(this).setCurrent(game);
			game.start();
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		if(game != null) {
			game.stop();
		}
	}

	public void quit() {
		destroyApp(true);
		notifyDestroyed();
	}
}
