package game.logic.rules;

import java.io.IOException;

import engine.core.io.DataFile;

/** The quest book: quests read from the mission file, the open list (quest 0 is the current one) and their progress. */
public class Rulebook {

	/** What apply() reads: the inventory implements it (a default-package class can't be named here). */
	public interface Counter {
		int getCount(int itemId);
	}

	private static final byte KIND_KILL = 0;
	private static final byte KIND_COLLECT = 1;
	private static final byte PROGRESS_NONE = 0;
	private static final byte PROGRESS_DONE = 3;

	/**
	 * Quest ids index the per-id arrays and must be 0 to 31; open, prepare and load don't check.
	 */
	private static final int MAX_QUESTS = 32;

	// by quest id
	private static byte[] progress;
	private static byte[] kinds;
	private static int[][] items;
	private static int[][] needs;
	private static int[][] counts;
	private static int[] rewardItems;
	private static int[] rewardCounts;

	// open quests, current first
	private static int[] openIds;
	private static int openTotal;

	static {
		// The arrays exist before any other call.
		clear();
	}

	public static void clear() {
		progress = new byte[MAX_QUESTS];
		kinds = new byte[MAX_QUESTS];
		items = new int[MAX_QUESTS][];
		needs = new int[MAX_QUESTS][];
		counts = new int[MAX_QUESTS][];
		rewardItems = new int[MAX_QUESTS];
		rewardCounts = new int[MAX_QUESTS];
		openIds = new int[MAX_QUESTS];
		openTotal = 0;
		for(int id = 0; id < MAX_QUESTS; id++) {
			// Empty arrays keep the loops below working for a quest never loaded.
			items[id] = new int[0];
			needs[id] = new int[0];
			counts[id] = new int[0];
		}
	}

	public static int count() {
		return openTotal;
	}

	public static int questId(int i) {
		if(i < 0 || i >= openTotal) {
			return -1;
		}
		return openIds[i];
	}

	public static byte progressOf(int id) {
		if(id < 0 || id >= MAX_QUESTS) {
			return PROGRESS_NONE;
		}
		return progress[id];
	}

	/**
	 * These getters take a position in the open list, not a quest id.
	 */
	public static int statusOf(int i) {
		return kinds[openIds[i]];
	}

	public static int getItemCount(int i) {
		return items[openIds[i]].length;
	}

	public static int getItem(int i, int k) {
		return items[openIds[i]][k];
	}

	public static int rewardItem(int i) {
		return rewardItems[openIds[i]];
	}

	public static int rewardCount(int i) {
		return rewardCounts[openIds[i]];
	}

	public static void open(int slot, byte status) {
		progress[slot] = status;
	}

	/** Makes quest slot the current one, with its counts at zero. */
	public static void prepare(int slot) {
		// Dropping first keeps each id listed once, so the open list never outgrows its 32
		// entries.
		drop(slot);
		for(int idx = openTotal; idx > 0; idx--) {
			openIds[idx] = openIds[idx - 1];
		}
		openIds[0] = slot;
		openTotal++;
		// The current quest's counts start again from zero.
		counts[slot] = new int[items[slot].length];
	}

	public static void consume(int i) {
		// Takes a position in the open list; later entries shift down one.
		for(int idx = i; idx < openTotal - 1; idx++) {
			openIds[idx] = openIds[idx + 1];
		}
		openTotal--;
	}

	/** A kill of an enemy kind or a destroyed object type. */
	public static void recordKill(int kind) {
		add(KIND_KILL, kind);
	}

	public static void collect(int item) {
		add(KIND_COLLECT, item);
	}

	/** A collect quest recounts what the inventory holds; it ends on the next counted pickup. */
	public static void apply(Counter inventory) {
		int id = current(KIND_COLLECT);
		if(id < 0) {
			return;
		}
		for(int k = 0; k < items[id].length; k++) {
			counts[id][k] = Math.min(inventory.getCount(items[id][k]), needs[id][k]);
		}
	}

	/** Reads quest slot from the mission file: a quest a line, "id kind n (item need)*n rewardItem rewardCount". */
	public static void load(String path, int slot) {
		DataFile file = null;
		try {
			file = new DataFile(path);
			// Every line read overwrites the slot's arrays; the loop stops after the line whose id
			// equals slot, so that line's data stays.
			for(int id = -1; id != slot;) {
				id = file.readNumber();
				kinds[slot] = (byte) file.readNumber();
				int n = file.readNumber();
				items[slot] = new int[n];
				needs[slot] = new int[n];
				counts[slot] = new int[n];
				for(int k = 0; k < n; k++) {
					items[slot][k] = file.readNumber();
					needs[slot][k] = file.readNumber();
				}
				rewardItems[slot] = file.readNumber();
				rewardCounts[slot] = file.readNumber();
			}
		} catch(IOException ex) {
		} finally {
			if(file != null) {
				file.close();
			}
		}
	}

	private static void drop(int slot) {
		for(int idx = 0; idx < openTotal; idx++) {
			if(openIds[idx] == slot) {
				consume(idx);
				return;
			}
		}
	}

	/** The current quest's id when it is of this kind and not done, else -1. */
	private static int current(byte kind) {
		if(openTotal == 0) {
			return -1;
		}
		int id = openIds[0];
		// Only the front quest counts, and only while it isn't done.
		if(kinds[id] != kind || progress[id] == PROGRESS_DONE) {
			return -1;
		}
		return id;
	}

	private static void add(byte kind, int value) {
		int id = current(kind);
		if(id < 0) {
			return;
		}
		for(int k = 0; k < items[id].length; k++) {
			// Counts stop at the need; if an item appears twice in the list, both entries count.
			if(items[id][k] == value && counts[id][k] < needs[id][k]) {
				counts[id][k]++;
			}
		}
		check(id);
	}

	private static void check(int id) {
		// A quest with no items is never marked done here.
		if(items[id].length == 0) {
			return;
		}
		for(int k = 0; k < items[id].length; k++) {
			if(counts[id][k] < needs[id][k]) {
				return;
			}
		}
		progress[id] = PROGRESS_DONE;
	}
}
