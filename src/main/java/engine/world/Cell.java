/*
 * Keeps one layer's objects in a fixed pool of parallel arrays indexed by slot, where a removed
 * flag marks a free slot. setup sizes the pool and loads the layer's animations once; spawn fills
 * the first free slot, and setState binds a slot to the animation keyed by its type and state.
 * Each tick, run copies the current frame's motion into moving objects and calls the subclass's
 * takeTurn, which uses animate to move the object and step its frames. When an animation wraps,
 * startTurn lets the subclass choose what comes next. The hit and attack boxes come from the
 * current frame and are mirrored for objects facing left.
 */
package engine.world;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import engine.core.io.DataFile;
import engine.core.io.ImageLoader;

/**
 * A sprite layer: a pool of objects in parallel arrays, each playing an animation
 * keyed by (type, state). The animation file /anim<group>.txt lists, for each animation,
 * "type state motion frameCount" and then a line a frame:
 * "ticks hitX hitY hitW hitH attackX attackY attackW attackH dx dy" (boxes relative to the feet).
 */
public abstract class Cell {

	// frame fields
	private static final int DURATION = 0, HIT = 1, ATTACK = 5, MOTION_X = 9, MOTION_Y = 10;

	/**
	 * When false, paint draws nothing, but run still updates the objects.
	 */
	private final boolean painted;
	private int count;
	/**
	 * Picks /anim<group>.txt and the image names /img/<group>_<type>.dat.
	 */
	private byte group;

	private int[] x, y;
	private byte[] dx, dy;
	private short[] type;
	/**
	 * fresh is 1 on the tick a new frame begins; charge is what invincibleTime returns and spawn
	 * resets to 0.
	 */
	private byte[] state, frame, tick, fresh, category, target, charge;
	private short[] value;
	private boolean[] flipped, removed, finished, moving;
	/**
	 * Each slot's current list of frames, shared with the animation table, or null when its type
	 * and state have no animation.
	 */
	private short[][][] animOf;

	// the layer's animations
	private Hashtable animations;
	/**
	 * Indexed by animation number like frames; true when the frames' dx and dy drive the object.
	 */
	private boolean[] motion;
	private short[][][] frames;
	/**
	 * Caches one image per type; Boolean.FALSE marks a type whose image failed to load, so it is
	 * not tried again.
	 */
	private Hashtable images = new Hashtable();

	public Cell(boolean painted) {
		this.painted = painted;
	}

	public abstract void onPause();

	public abstract void onResume();

	public abstract void onReset();

	public abstract void takeTurn(int i);

	public abstract void startTurn(int i);

	/**
	 * Every slot starts removed; calling setup again reallocates the arrays and so clears every
	 * object, but keeps the animations already loaded.
	 */
	public void setup(int count, byte group) {
		this.count = count;
		this.group = group;
		x = new int[count];
		y = new int[count];
		dx = new byte[count];
		dy = new byte[count];
		type = new short[count];
		state = new byte[count];
		frame = new byte[count];
		tick = new byte[count];
		fresh = new byte[count];
		category = new byte[count];
		target = new byte[count];
		charge = new byte[count];
		value = new short[count];
		flipped = new boolean[count];
		removed = new boolean[count];
		finished = new boolean[count];
		moving = new boolean[count];
		animOf = new short[count][][];
		for(int i = 0; i < count; i++) {
			removed[i] = true;
		}
		if(animations == null) {
			loadAnimations("/anim" + group + ".txt");
		}
	}

	private void loadAnimations(String path) {
		animations = new Hashtable();
		try {
			DataFile file = new DataFile(path);
			int total = file.readNumber();
			motion = new boolean[total];
			frames = new short[total][][];
			for(int a = 0; a < total; a++) {
				// The key is type << 8 | state, the same formula setState uses: type 17 in state
				// 16 gives 17 * 256 + 16 = 4368.
				int key = (file.readNumber() << 8) | file.readNumber();
				motion[a] = file.readNumber() != 0;
				// Each frame holds 11 numbers, in the order the field constants index.
				frames[a] = new short[file.readNumber()][11];
				for(int f = 0; f < frames[a].length; f++) {
					for(int k = 0; k < 11; k++) {
						frames[a][f][k] = (short) file.readNumber();
					}
				}
				animations.put(new Integer(key), new Integer(a));
			}
			// After a read error the table keeps the animations read so far; other objects get
			// null frames.
			file.close();
		} catch(IOException e) {
		}
	}

	public int getCount() {
		return count;
	}

	// one tick of every live object: frame motion, then the layer's rules (which animate)
	public void run() {
		for(int i = 0; i < count; i++) {
			if(!removed[i]) {
				// For moving objects each tick overwrites dx and dy with the frame's motion,
				// negated when flipped; other objects keep what spawn or setOffset gave them.
				short[] f = currentFrame(i);
				if(f != null && moving[i]) {
					setOffset(i, (byte) (flipped[i] ? -f[MOTION_X] : f[MOTION_X]), (byte) f[MOTION_Y]);
				}
				takeTurn(i);
			}
		}
	}

	// adds the motion to the position and steps the animation
	public void animate(int i) {
		x[i] += dx[i];
		y[i] += dy[i];
		fresh[i] = 0;
		short[] f = currentFrame(i);
		// With no animation, every call counts as a finished cycle; a frame of duration 3 lasts
		// three calls, as tick goes 1, 2, then reaches 3 and moves on.
		if(f == null || ++tick[i] >= f[DURATION]) {
			tick[i] = 0;
			fresh[i] = 1;
			// The null check comes first so animOf[i].length is never read for a slot with no
			// animation; startTurn runs after the reset, so a setState inside it wins.
			if(f == null || ++frame[i] >= animOf[i].length) {
				frame[i] = 0;
				finished[i] = true;
				startTurn(i);
			}
		}
	}

	public void paint(Graphics g, int viewX, int viewY) {
		if(!painted) {
			return;
		}
		for(int i = 0; i < count; i++) {
			if(!removed[i]) {
				Image img = imageOf(type[i]);
				if(img != null) {
					// Anchors the image's bottom centre one pixel below the object's feet,
					// mirrored when it faces left.
					g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), flipped[i] ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE,
							x[i] - viewX, y[i] - viewY + 1, Graphics.HCENTER | Graphics.BOTTOM);
				}
			}
		}
	}

	// placeholder art: one image a type, /img/<group>_<type>.dat
	private Image imageOf(short t) {
		Integer key = new Integer(t);
		if(!images.containsKey(key)) {
			try {
				images.put(key, ImageLoader.load("/img/" + group + "_" + t + ".dat"));
			} catch(IOException e) {
				images.put(key, Boolean.FALSE);
			}
		}
		Object img = images.get(key);
		return img instanceof Image ? (Image) img : null;
	}

	public int spawn(int px, int py, short t, byte mx, byte my, boolean flip, String name, byte cat, byte tgt, byte st, short val) {
		// Takes the first free slot and returns it, or -1 when the pool is full; setState resets
		// the frame, tick and finished flag.
		for(int i = 0; i < count; i++) {
			if(removed[i]) {
				removed[i] = false;
				x[i] = px;
				y[i] = py;
				type[i] = t;
				dx[i] = mx;
				dy[i] = my;
				flipped[i] = flip;
				category[i] = cat;
				target[i] = tgt;
				value[i] = val;
				charge[i] = 0;
				setState(i, st, 0);
				return i;
			}
		}
		return -1;
	}

	/**
	 * Finds a live object by its value field, not by its slot.
	 */
	public int indexOf(short id) {
		for(int i = 0; i < count; i++) {
			if(!removed[i] && value[i] == id) {
				return i;
			}
		}
		return -1;
	}

	private short[] currentFrame(int i) {
		return animOf[i] == null ? null : animOf[i][frame[i]];
	}

	private short box(int i, int field) {
		short[] f = currentFrame(i);
		return f == null ? 0 : f[field];
	}

	// a box's x offset, mirrored when the object faces left
	private int boxX(int i, int field) {
		// Mirrors the box around the feet: an offset of 2 and width of 10 cover 2..12 facing right
		// and -12..-2 when flipped.
		return flipped[i] ? -(box(i, field) + box(i, field + 2)) : box(i, field);
	}

	public int getX(int i) {
		return x[i];
	}

	public int getY(int i) {
		return y[i];
	}

	public void setX(int i, int v) {
		x[i] = v;
	}

	public void setY(int i, int v) {
		y[i] = v;
	}

	public void setPosition(int i, int px, int py) {
		x[i] = px;
		y[i] = py;
	}

	public short getType(int i) {
		return type[i];
	}

	// the category doubles as the variant that RouteTable's nodes are keyed on
	public byte getVariant(int i) {
		return category[i];
	}

	public int getState(int i) {
		return state[i];
	}

	public void setState(int i, int st, int f) {
		state[i] = (byte) st;
		// The starting frame f is stored as given, and moving is set only for animations flagged
		// with motion.
		Integer a = (Integer) animations.get(new Integer((type[i] << 8) | st));
		animOf[i] = a == null ? null : frames[a.intValue()];
		moving[i] = a != null && motion[a.intValue()];
		frame[i] = (byte) f;
		tick[i] = 0;
		fresh[i] = 1;
		finished[i] = false;
	}

	public boolean isRemoved(int i) {
		return removed[i];
	}

	public void setRemoved(int i, boolean b) {
		removed[i] = b;
	}

	public byte getCategory(int i) {
		return category[i];
	}

	public void setCategory(int i, byte v) {
		category[i] = v;
	}

	public byte getTarget(int i) {
		return target[i];
	}

	/**
	 * Writes the target array that getTarget and countOf read.
	 */
	public void setCount(int i, byte v) {
		target[i] = v;
	}

	public short getValue(int i) {
		return value[i];
	}

	public int getDx(int i) {
		return dx[i];
	}

	public int getDy(int i) {
		return dy[i];
	}

	public void setOffset(int i, byte mx, byte my) {
		dx[i] = mx;
		dy[i] = my;
	}

	public int getHitOffsetX(int i) {
		return boxX(i, HIT);
	}

	public int getHitOffsetY(int i) {
		return box(i, HIT + 1);
	}

	public short getHitWidth(int i) {
		return box(i, HIT + 2);
	}

	public short getHitHeight(int i) {
		return box(i, HIT + 3);
	}

	public int getBodyOffsetX(int i) {
		return boxX(i, ATTACK);
	}

	public int getBodyOffsetY(int i) {
		return box(i, ATTACK + 1);
	}

	public short getBodyWidth(int i) {
		return box(i, ATTACK + 2);
	}

	public short getBodyHeight(int i) {
		return box(i, ATTACK + 3);
	}

	public boolean isFlipped(int i) {
		return flipped[i];
	}

	public void setFlipped(int i, boolean b) {
		flipped[i] = b;
	}

	// non-zero on the tick a new frame starts
	public int isNewFrame(int i) {
		return fresh[i];
	}

	public int frameIndex(int i) {
		return frame[i];
	}

	public boolean isFinished(int i) {
		return finished[i];
	}

	public int invincibleTime(int i) {
		return charge[i];
	}

	public void setCharge(int i, byte v) {
		charge[i] = v;
	}

	// other spellings used by the layers
	public int cellX(int i) {
		return getX(i);
	}

	public int cellY(int i) {
		return getY(i);
	}

	public void moveTo(int i, int px, int py) {
		setPosition(i, px, py);
	}

	public short kindOf(int i) {
		return getType(i);
	}

	public int stateOf(int i) {
		return getState(i);
	}

	public void changeState(int i, int st, int f) {
		setState(i, st, f);
	}

	/**
	 * The aliases below forward to the members above; offsetX through heightOf give the hit box,
	 * not the attack box.
	 */
	public void markDone(int i, boolean b) {
		setRemoved(i, b);
	}

	public byte levelOf(int i) {
		return getCategory(i);
	}

	public byte countOf(int i) {
		return getTarget(i);
	}

	public int getSpeedX(int i) {
		return getDx(i);
	}

	public int getSpeedY(int i) {
		return getDy(i);
	}

	public void setSpeed(int i, byte mx, byte my) {
		setOffset(i, mx, my);
	}

	public int offsetX(int i) {
		return getHitOffsetX(i);
	}

	public int offsetY(int i) {
		return getHitOffsetY(i);
	}

	public short widthOf(int i) {
		return getHitWidth(i);
	}

	public short heightOf(int i) {
		return getHitHeight(i);
	}
}
