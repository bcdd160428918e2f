/*
 * Paints full-screen black prompts in white text and maps keys to their answers: the sound
 * question at start, a two-step exit confirmation and a page naming the more-games address. The
 * left soft key, the second left key and OK mean yes; the right soft key means no. The static
 * exitStep is shared by paintExit and handleExitKey. Both link paths go through openLink, which
 * asks the platform to open links[0], while links[1] is the text shown.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;

// The sound prompt at start, the exit prompts and the "more games" page.
public class DialogScreens {

	public boolean finished;
	public static int exitStep;

	public void paintStart(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
		g.setFont(Game.font);
		g.setColor(0xFFFFFF);
		g.drawString("是否开启声音?", Game.screenWidth / 2, Game.screenHeight / 2, Graphics.BOTTOM | Graphics.HCENTER);
		Game.drawSoftKeys(g, (byte) 2, (byte) 3, 0xFFFFFF);
	}

	// returns the sound flag chosen; other keys keep the current one
	public boolean handleStartKey(int keyCode, int leftKey, int rightKey, int okKey, int leftKey2, boolean current) {
		// Any of the three yes keys turns sound on, and finished tells the caller the prompt has
		// been answered.
		if(keyCode == leftKey || keyCode == okKey || keyCode == leftKey2) {
			finished = true;
			return true;
		} else if(keyCode == rightKey) {
			finished = true;
			return false;
		}
		return current;
	}

	public void release() {
	}

	// step 0: quit?  step 1: visit the more-games link?
	public static void paintExit(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
		g.setFont(Game.font);
		g.setColor(0xFFFFFF);
		if(exitStep == 0) {
			g.drawString("是否退出游戏", Game.screenWidth / 2, Game.screenHeight / 2, Graphics.BOTTOM | Graphics.HCENTER);
		} else {
			g.drawString("更多精彩游戏，是否访问?", Game.screenWidth / 2, Game.screenHeight / 2, Graphics.BOTTOM | Graphics.HCENTER);
			g.drawString(Game.links[1], Game.screenWidth / 2, Game.screenHeight / 2 + 4, Graphics.TOP | Graphics.HCENTER);
		}
		Game.drawSoftKeys(g, (byte) 2, (byte) 3, 0xFFFFFF);
	}

	public static void handleExitKey(int keyCode, int leftKey, int rightKey, int leftKey2, int okKey, CMidlet midlet) {
		boolean yes = keyCode == leftKey || keyCode == leftKey2 || keyCode == okKey;
		// In step 0 only a yes key moves on to step 1, while no and any other key leave the prompt
		// as it is.
		if(exitStep == 0) {
			if(yes) {
				exitStep = 1;
			}
		} else if(yes) {
			// From step 1 the game ends whether or not the link opened, so a failed request still
			// quits.
			openLink(midlet);
			midlet.quit();
		} else if(keyCode == rightKey) {
			midlet.quit();
		}
	}

	public static void paintLink(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
		g.setFont(Game.font);
		g.setColor(0xFFFFFF);
		g.drawString("更多游戏", Game.screenWidth / 2, 10, Graphics.TOP | Graphics.HCENTER);
		g.fillRect(Game.screenWidth / 2 - 40, 40, 80, 2);
		g.drawString("请访问：" + Game.links[1], Game.screenWidth / 2, Game.screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
		Game.drawSoftKeys(g, (byte) 2, (byte) 3, 0xFFFFFF);
	}

	public static void handleLinkKey(int keyCode, int leftKey, int rightKey, int leftKey2, int okKey, CMidlet midlet) {
		if(keyCode == leftKey || keyCode == leftKey2 || keyCode == okKey) {
			// true: the MIDlet must end before the link can open
			if(openLink(midlet)) {
				midlet.quit();
			}
		}
	}

	private static boolean openLink(CMidlet midlet) {
		try {
			// A ConnectionNotFoundException from the platform is swallowed and reported as false,
			// so the caller keeps running.
			return midlet.platformRequest(Game.links[0]);
		} catch(ConnectionNotFoundException ex) {
		}
		return false;
	}

}
