package engine.script.play;

import java.io.IOException;

import engine.core.io.DataFile;

/** A text script, one op a line: op arg arg ... (ints, or strings in double quotes). */
public class ScriptPlayer {

	private MissionListener listener;
	private boolean visible;

	private int[] ops = new int[16];
	private Object[][] args = new Object[16][];
	private int count;
	private int pos;

	// args of the op being run (they stay readable if the op clears the script)
	private Object[] running;
	// bumped whenever the script is cleared or replaced
	private int generation;
	private int frame;

	public ScriptPlayer(MissionListener listener, boolean visible, int a, int b, int c) {
		this.listener = listener;
		this.visible = visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void release() {
		clear();
		ops = new int[16];
		args = new Object[16][];
	}

	public void load(String path) throws IOException {
		String text = DataFile.readText(path);
		clear();
		append(text);
	}

	public void open(String path) {
		try {
			load(path);
		} catch(IOException ex) {
		}
	}

	public void show(String text) {
		clear();
		append(text);
	}

	public void append(String text) {
		int start = 0;
		int len = text.length();
		while(start < len) {
			int end = text.indexOf('\n', start);
			if(end < 0) {
				end = len;
			}
			parseLine(text.substring(start, end));
			start = end + 1;
		}
	}

	public void clear() {
		for(int idx = 0; idx < count; idx++) {
			args[idx] = null;
		}
		count = 0;
		pos = 0;
		generation++;
	}

	public boolean isRunning() {
		return pos < count;
	}

	/** Runs this frame: the current op, then the tick. */
	public void draw() {
		if(pos < count) {
			int gen = generation;
			running = args[pos];
			boolean done = listener.executeOp(ops[pos]);
			running = null;
			// a new script keeps its first line
			if(done && gen == generation) {
				pos++;
			}
		}
		listener.onTick(frame++);
	}

	public int argInt(int i) {
		Object arg = argAt(i);
		if(arg instanceof Integer) {
			return ((Integer) arg).intValue();
		}
		return 0;
	}

	public String argString(int i) {
		Object arg = argAt(i);
		if(arg == null) {
			return "";
		}
		return arg.toString();
	}

	public int intAt(int i) {
		return argInt(i);
	}

	public String stringAt(int i) {
		return argString(i);
	}

	private Object argAt(int i) {
		Object[] cur = running;
		if(cur == null && pos < count) {
			cur = args[pos];
		}
		if(cur == null || i < 0 || i >= cur.length) {
			return null;
		}
		return cur[i];
	}

	/** Adds one line: blank lines, lines starting with ';' and lines without an int op are skipped. */
	private void parseLine(String line) {
		line = line.trim();
		if(line.length() == 0 || line.charAt(0) == ';') {
			return;
		}
		Object[] tokens = new Object[8];
		int total = 0;
		int len = line.length();
		int idx = 0;
		while(idx < len) {
			char ch = line.charAt(idx);
			if(ch <= ' ') {
				idx++;
				continue;
			}
			Object token;
			if(ch == '"') {
				// quoted string, up to the next quote
				int end = line.indexOf('"', idx + 1);
				if(end < 0) {
					end = len;
				}
				token = line.substring(idx + 1, end);
				idx = end + 1;
			} else {
				int start = idx;
				while(idx < len && line.charAt(idx) > ' ') {
					idx++;
				}
				String word = line.substring(start, idx);
				try {
					token = new Integer(Integer.parseInt(word));
				} catch(NumberFormatException ex) {
					token = word;
				}
			}
			if(total == tokens.length) {
				Object[] more = new Object[total * 2];
				System.arraycopy(tokens, 0, more, 0, total);
				tokens = more;
			}
			tokens[total++] = token;
		}
		if(!(tokens[0] instanceof Integer)) {
			return;
		}
		if(count == ops.length) {
			int[] moreOps = new int[count * 2];
			Object[][] moreArgs = new Object[count * 2][];
			System.arraycopy(ops, 0, moreOps, 0, count);
			System.arraycopy(args, 0, moreArgs, 0, count);
			ops = moreOps;
			args = moreArgs;
		}
		Object[] lineArgs = new Object[total - 1];
		System.arraycopy(tokens, 1, lineArgs, 0, total - 1);
		ops[count] = ((Integer) tokens[0]).intValue();
		args[count] = lineArgs;
		count++;
	}
}
