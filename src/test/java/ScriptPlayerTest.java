/*
 * Tests ScriptPlayer by acting as its MissionListener: executeOp logs each op it receives and
 * returns result, which decides whether draw moves on, and onTick checks that frames arrive
 * numbered from 0. Ops 0 and 14 clear or replace the script from inside an op.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import engine.script.play.MissionListener;
import engine.script.play.ScriptPlayer;
import org.junit.Test;

public class ScriptPlayerTest implements MissionListener {

	private ScriptPlayer player = new ScriptPlayer(this, false, 3, 5, 5);
	private StringBuffer log = new StringBuffer();
	private boolean result;
	private int ticks;

	public boolean executeOp(int op) {
		log.append(op).append(' ');
		if(op == 0) {
			player.clear();
			// Inside op 0, after clear, argInt(0) still reads the op's own argument, 9.
			log.append(player.argInt(0)).append(' ');
		} else if(op == 14) {
			player.show("7 1\n8");
			// After show inside op 14, argInt(0) still reads 2, the argument of the op running.
			log.append(player.argInt(0)).append(' ');
		}
		return result;
	}

	public void onTick(int frame) {
		assertEquals(ticks++, frame);
	}

	@Test
	public void parsesIntsAndQuotedStrings() {
		// The line starting with a semicolon and the blank line are skipped, so op 5 comes first
		// with -3 as argument 0, and a quoted string keeps its inner spaces.
		player.show("; note\n\n  5 -3 \"你好 世界\" 7 \"a b\"\n2");
		assertTrue(player.isRunning());
		assertEquals(-3, player.argInt(0));
		assertEquals(-3, player.intAt(0));
		assertEquals("你好 世界", player.argString(1));
		assertEquals("你好 世界", player.stringAt(1));
		assertEquals(7, player.intAt(2));
		assertEquals("a b", player.stringAt(3));
		player.append("9 4");
		result = true;
		player.draw();
		player.draw();
		player.draw();
		assertEquals("5 2 9 ", log.toString());
	}

	@Test
	public void drawAdvancesOnlyOnTrue() {
		player.show("1\n2");
		player.draw();
		player.draw();
		result = true;
		player.draw();
		player.draw();
		assertFalse(player.isRunning());
		// This fifth draw runs no op but still ticks, so ticks ends at 5.
		player.draw();
		assertEquals("1 1 1 2 ", log.toString());
		assertEquals(5, ticks);
	}

	@Test
	public void opMayClearOrReplaceTheScript() throws Exception {
		result = true;
		// op 0 clears, its argument stays readable
		player.show("0 9\n3");
		player.draw();
		assertFalse(player.isRunning());
		assertEquals("0 9 ", log.toString());

		// op 14 loads a new script: its first line is not skipped
		player.show("14 2\n3");
		player.draw();
		// Once draw returns, argInt(0) reads 1 from the new first line, and the next draw runs its
		// op 7.
		assertEquals(1, player.argInt(0));
		player.draw();
		assertEquals("0 9 14 2 7 ", log.toString());

		try {
			player.load("/no-such-script");
			fail();
		} catch(java.io.IOException ex) {
		}
		// open on a path with no resource returns without throwing, unlike load.
		player.open("/no-such-script");
	}
}
