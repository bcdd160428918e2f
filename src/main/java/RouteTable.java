/*
 * Loads a binary resource into three static tables. Nodes are keyed by type and variant, and each
 * holds a value list plus indexes into the groups and variants; groups hold short triples, and
 * variants hold per-step frame and kind pairs. Per-entity slot arrays mirror a Cell's objects: a
 * refresh matches each object to a node, copies its values and sets a starting step, and the
 * applySlot calls turn a step and mode into the object's frame state and flipped flag. Calls must
 * go init, then allocateSlots per entity, then a refresh, then apply or lookups. Box overlap tests
 * sit here too.
 */
import java.io.IOException;

import engine.core.io.DataFile;
import engine.world.Cell;

/** The node, group and variant tables of the data file, and the objects' slot state. */
public class RouteTable {

	private static int[] slotCounts;
	/**
	 * slots[entity][object]: state[0] holds the step, state[1] the mode and state[3] the matched
	 * node index, while values is a private copy of the node's values.
	 */
	private static Waypoint[][] slots;
	private static int sizeLimit;

	private static int nodeTotal;
	private static Tile[] nodes;

	private static int groupTotal;
	private static ArcGroup[] groups;

	private static int stepTotal;
	private static int variantTotal;
	private static Variant[] variants;
	
	private static final byte NEWLINE = 0x0A;
	private static final String DATA_PATH = "/rdataj.bin";
	public static final byte KIND_NONE = 0;
	public static final byte KIND_ONE = 1;
	public static final byte KIND_TWO = 2;
	public static final byte KIND_THREE = 3;
	public static final byte FLAG_BIT1 = 1;
	public static final byte FLAG_BIT2 = 2;
	public static final byte FLAG_BIT4 = 4;
	public static final byte FLAG_BIT8 = 8;
	public static final byte STATE_0 = 0;
	public static final byte STATE_1 = 1;
	public static final byte STATE_2 = 2;
	public static final byte MODE_0 = 0;
	public static final byte MODE_1 = 1;
	public static final byte MODE_2 = 2;
	public static final byte MODE_3 = 3;
	public static final byte SLOT_0 = 0;
	public static final byte SLOT_1 = 1;
	public static final byte SLOT_2 = 2;
	public static final byte SLOT_3 = 3;

	/**
	 * limit bounds the entity index. An unreadable data file is swallowed, leaving the tables as
	 * they were, which is null on a first run.
	 */
	public static void init(int limit) {

		sizeLimit = limit;

		slotCounts = new int[sizeLimit];
		slots = new Waypoint[sizeLimit][];

		for (int idx = 0; idx < sizeLimit; idx++) {
			slotCounts[idx] = 0;
			slots[idx] = null;
		}
		try {
			loadFile(DATA_PATH);
		} catch(IOException ex) {
		}
	}
	
	/**
	 * The tables follow the 7-byte header back to back and must be read in this order; with a
	 * wrong header nothing is read.
	 */
	public static void loadFile(String path) throws IOException {

		byte[] bytes = new byte[7];
		DataFile file = new DataFile(path);

		file.getStream().read(bytes, 0, 7);
		// header "SEROLE\n"
		if((bytes[0] == 'S') && (bytes[1] == 'E') && (bytes[2] == 'R') && (bytes[3] == 'O') && (bytes[4] == 'L') && (bytes[5] == 'E') && (bytes[6] == NEWLINE))
		{
			readNodes(file);
			readGroups(file);
			readVariants(file);
		}
		file.close();
	}

	/**
	 * Each record is a key, a short type, then bytes for variant, variant index, group index and
	 * value count, followed by that many ints.
	 */
	private static void readNodes(DataFile file) throws IOException {
		nodeTotal = file.readByte();
		if(nodeTotal > 0) {
			nodes = new Tile[nodeTotal];
			for(int idx = 0; idx < nodeTotal; idx++) {
				nodes[idx] = new Tile();
				nodes[idx].key = file.readKey();
				nodes[idx].type = file.readShort();
				nodes[idx].variant = file.readByte();
				nodes[idx].variantIndex = file.readByte();
				nodes[idx].groupIndex = file.readByte();
				nodes[idx].valueCount = file.readByte();
				nodes[idx].values = new int[nodes[idx].valueCount];
				for (int slot = 0; slot < nodes[idx].valueCount; slot++) {
					nodes[idx].values[slot] = file.readInt();
				}
			}
		}
	}

	/**
	 * Triples are stored flat, so triple n starts at index 3n.
	 */
	private static void readGroups(DataFile file) throws IOException {
		groupTotal = file.readByte();

		if(groupTotal > 0) {
			groups = new ArcGroup[groupTotal];
			for(int idx = 0; idx < groupTotal; idx++) {
				groups[idx] = new ArcGroup();
				groups[idx].count = file.readByte();
				if(groups[idx].count > 0) {
					int count = groups[idx].count * 3;
					groups[idx].points = new int[count];
					for(int k = 0; k < count; k++) {
						groups[idx].points[k] = file.readShort();
					}
				}
			}
		}
	}
	
	/**
	 * Every variant has the same step count, and each step is a frame byte followed by a kind
	 * byte; both totals must be positive for anything to be allocated.
	 */
	private static void readVariants(DataFile file) throws IOException {
		stepTotal = file.readByte();
		variantTotal = file.readByte();
		if(stepTotal > 0 && variantTotal > 0) {
			variants = new Variant[variantTotal];
			for(int idx = 0; idx < variantTotal; idx++) {
				variants[idx] = new Variant();
				variants[idx].frames = new int[stepTotal];
				variants[idx].kinds = new int[stepTotal];
				for(int step = 0; step < stepTotal; step++) {
					variants[idx].frames[step] = file.readByte();
					variants[idx].kinds[step] = file.readByte();
				}
			}
		}
	}
	
	/**
	 * init must run again before any slot or node lookup.
	 */
	public static void clear() {
		slotCounts = null;
		slots = null;
		nodes = null;
		groups = null;
		variants = null;
	}

	/**
	 * The first argument is the entity index; the slots start without values until a refresh
	 * matches them to nodes.
	 */
	public static void allocateSlots(int group, int count) {
		slotCounts[group] = count;
		slots[group] = new Waypoint[count];
		for(int idx = 0; idx < slotCounts[group]; idx++) {
			slots[group][idx] = new Waypoint();
			slots[group][idx].valueCount = 0;
			slots[group][idx].values = null;
		}
	}

	/**
	 * The first node matching both type and variant wins; the result is -1 when none matches.
	 */
	private static int findNode(int type, int id) {
		for(int idx = 0; idx < nodeTotal; idx++) {
			if(nodes[idx].type == type &&
				nodes[idx].variant == id) {
				return idx;
			}
		}
		return -1;
	}

	/**
	 * The node at state[3] must exist, since its variant gives this step's base frame and kind.
	 * Nothing happens when step and mode equal the stored ones, whatever force says.
	 */
	private static void applySlotCore(Cell cell, int entity, int group, int step, int mode, boolean force) {
		boolean flag, skip = false;
		int kind = variants[nodes[slots[entity][group].state[3]].variantIndex].kinds[step];
		int index = variants[nodes[slots[entity][group].state[3]].variantIndex].frames[step];
		if(slots[entity][group].state[0] != step || slots[entity][group].state[1] != mode) {
			slots[entity][group].state[0] = step;
			slots[entity][group].state[1] = mode;
			// Kind 0 adds 1 in mode 1 and 2 in modes 2 and 3, and flips in mode 2: base 5 in mode
			// 2 gives 7, flipped. Kind 2 flips only in mode 2. Kind 1 flips in mode 2 and keeps
			// the current flip in modes 0 and 1; every other case clears the flip.
			if(kind == 0) {
				if(mode == 1) {
					index++;
				} else if(mode == 2) {
					skip = true;
					index += 2;
				} else if(mode == 3) {
					index += 2;
				}
			} else if(kind == 2) {
				if(mode == 2) {
					skip = true;
				}
			} else if(kind == 1) {
				if(mode == 2) {
					skip = true;
				} else if(mode == 0 || mode == 1) {
					skip = cell.isFlipped(group);
				}
			}
			// Without force, the state is written only when the frame differs.
			if(force || index != cell.getState(group)) {
				cell.setState(group, index, 0);
			}
			flag = skip;
			cell.setFlipped(group, flag);
		}
	}
	
	/**
	 * applySlot keeps the stored mode and applySlotPair sets both. applySlotAt keeps the stored
	 * step and writes the state only when the frame changes.
	 */
	public static void applySlot(Cell cell, int entity, int group, byte step) {
		applySlotCore(cell, entity, group, step, slots[entity][group].state[1], true);
	}

	public static void applySlotPair(Cell cell, int entity, int group, byte step, byte mode) {
		applySlotCore(cell, entity, group, step, mode, true);
	}

	public static void applySlotAt(Cell cell, byte entity, int group, byte mode) {
		applySlotCore(cell, entity, group, slots[entity][group].state[0], mode, false);
	}

	public static int getSlot(int entity, int group, int index) {
		return slots[entity][group].state[index];
	}

	/**
	 * Removed objects only lose their values. Live ones restart at step 4 and mode 0 and, when a
	 * node matches, copy its values. Storing mode 0 before applying mode 1 makes the change check
	 * pass, so the frame is always written.
	 */
	public static void refreshAll(Cell cell, int entity) {
		for(int idx = 0; idx < slotCounts[entity]; idx++) {
			slots[entity][idx].values = null;
			slots[entity][idx].valueCount = 0;
			if(!cell.isRemoved(idx)) {
				slots[entity][idx].state[0] = 4;
				slots[entity][idx].state[1] = 0;
				slots[entity][idx].state[3] = (byte) findNode(cell.getType(idx), cell.getVariant(idx));
				// With no node, state[3] stays -1 and the slot is not applied, so later applySlot
				// calls must skip it.
				if(slots[entity][idx].state[3] == -1) {
					slots[entity][idx].valueCount = 0;
				} else {
					slots[entity][idx].valueCount = nodes[slots[entity][idx].state[3]].valueCount;
					if(slots[entity][idx].valueCount > 0) {
						int count = slots[entity][idx].valueCount;
						slots[entity][idx].values = new int[count];
						for(int k = 0; k < count; k++) {
							slots[entity][idx].values[k] = nodes[slots[entity][idx].state[3]].values[k];
						}
					}
					applySlotPair(cell, entity, idx, (byte) 4, (byte) 1);
				}
			}
		}
	}

	/**
	 * Performs the same reset for one object, whether it is removed or not; values is a fresh
	 * copy, so setStepValue never reaches the node table.
	 */
	public static void refreshOne(Cell cell, int entity, int group) {
		slots[entity][group].values = null;
		slots[entity][group].valueCount = 0;
		slots[entity][group].state[0] = 4;
		slots[entity][group].state[1] = 0;
		slots[entity][group].state[3] = findNode(cell.getType(group), cell.getVariant(group));
		
		if(slots[entity][group].state[3] == -1) {
			if(slots[entity][group].valueCount > 0) {
				slots[entity][group].values = null;
			}
			slots[entity][group].valueCount = 0;
		} else {
			slots[entity][group].valueCount = nodes[slots[entity][group].state[3]].valueCount;
			if(slots[entity][group].valueCount > 0) {
				int count = slots[entity][group].valueCount;
				if(slots[entity][group].values == null) {
					slots[entity][group].values = new int[count];
				}
				for(int k = 0; k < count; k++) {
					slots[entity][group].values[k] = nodes[slots[entity][group].state[3]].values[k];
				}
			}
			applySlotPair(cell, entity, group, (byte) 4, (byte) 1);
		}
	}

	/**
	 * Doubled coordinates avoid halving, and the test is inclusive. Positions 0 and 10, both size
	 * 10, give |0 - 20 + 0| = 20 ≤ 20, so touching spans count, unlike GameUtil.rectsIntersect.
	 */
	public static boolean isNear(int pos, int size, int otherPos, int otherSize) {
		return GameUtil.abs(((pos << 1) - (otherPos << 1)) + size - otherSize) <= (size + otherSize);
	}

	public static boolean overlaps(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		return isNear(x1, w1, x2, w2) && isNear(y1, h1, y2, h2);
	}

	/** Inclusive-min / exclusive-max range check. */
	public static boolean inRange(int value, int min, int max) {
		return value >= min && value < max;
	}

	/** Point-in-rectangle test using half-open bounds checking. */
	public static boolean inBox(int x, int y, int boxX, int boxY, int boxW, int boxH) {
		// A box at 10 with width 5 covers 10 through 14.
		return inRange(x, boxX, boxX + boxW) && inRange(y, boxY, boxY + boxH);
	}

	/**
	 * Each flag picks the hit box (true) or the body box (false), with that box's offset added to
	 * the object's position.
	 */
	public static boolean boxesOverlap(Cell cellA, int nodeA, boolean flipA, Cell cellB, int nodeB, boolean flipB) {
		int posAX, posAY;
		short sizeAW, sizeAH;
		int posBX, posBY;
		short sizeBW, sizeBH;
		
		if(flipA) {
			posAX = cellA.getX(nodeA) + cellA.getHitOffsetX(nodeA);
			posAY = cellA.getY(nodeA) + cellA.getHitOffsetY(nodeA);
			sizeAW = cellA.getHitWidth(nodeA);
			sizeAH = cellA.getHitHeight(nodeA);
		} else {
			posAX = cellA.getX(nodeA) + cellA.getBodyOffsetX(nodeA);
			posAY = cellA.getY(nodeA) + cellA.getBodyOffsetY(nodeA);
			sizeAW = cellA.getBodyWidth(nodeA);
			sizeAH = cellA.getBodyHeight(nodeA);
		}

		if(flipB) {
			posBX = cellB.getX(nodeB) + cellB.getHitOffsetX(nodeB);
			posBY = cellB.getY(nodeB) + cellB.getHitOffsetY(nodeB);
			sizeBW = cellB.getHitWidth(nodeB);
			sizeBH = cellB.getHitHeight(nodeB);
		} else {
			posBX = cellB.getX(nodeB) + cellB.getBodyOffsetX(nodeB);
			posBY = cellB.getY(nodeB) + cellB.getBodyOffsetY(nodeB);
			sizeBW = cellB.getBodyWidth(nodeB);
			sizeBH = cellB.getBodyHeight(nodeB);
		}
		
		return overlaps(posAX, posAY, sizeAW, sizeAH, posBX, posBY, sizeBW, sizeBH);
	}

	/**
	 * This is valid only after a refresh found a node with values, and index must be below
	 * valueCount.
	 */
	public static int getStepValue(int entity, int group, int index) {
		return slots[entity][group].values[index];
	}

	public static void setStepValue(int entity, int group, int index, int value) {
		slots[entity][group].values[index] = value;
	}

	public static int getGroupSize(int entity, int group) {
		return groups[nodes[slots[entity][group].state[3]].groupIndex].count;
	}

	/**
	 * offset picks the triple and index 0 to 2 picks its member: offset 2 with index 1 reads
	 * points[7].
	 */
	public static int getGroupValue(int entity, int group, int offset, int index) {
		return groups[nodes[slots[entity][group].state[3]].groupIndex].points[(offset * 3) + index];
	}

	/**
	 * Reads the node table itself, so changes made with setStepValue are not seen here.
	 */
	public static int getNodeValue(int entity, int node, int index) {
		return nodes[slots[entity][node].state[3]].values[index];
	}

}
