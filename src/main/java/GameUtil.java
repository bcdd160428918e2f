/*
 * Static integer helpers: absolute value, a centre-based rectangle test, fixed-point scaling,
 * random steps drawn from Game.random, resource image loading, and drawing a number string with
 * digit images placed by alignment bit flags.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import engine.core.io.ImageLoader;
import engine.world.Entity;

/** The game's helpers: shared geometry and rendering functions. */
public class GameUtil extends Entity {
    

	public static final byte DIGIT_0 = '0';
	public static final byte DIGIT_1 = '1';
	public static final byte DIGIT_2 = '2';
	public static final byte DIGIT_3 = '3';
	public static final byte DIGIT_4 = '4';
	public static final byte DIGIT_5 = '5';
	public static final byte DIGIT_6 = '6';
	public static final byte DIGIT_7 = '7';
	public static final byte DIGIT_8 = '8';
	public static final byte DIGIT_9 = '9';

	public static final byte STAR_CHAR = '*';
	public static final byte HASH_CHAR = '#';

	public static final byte FLAG_ONE = 0x01;
	public static final byte VALUE_SIX = 6;
	public static final byte FLAG_TWO = 0x02;
	public static final byte VALUE_FIVE = 5;
	public static final byte VALUE_EIGHT = 8;

	public static final byte VALUE_ZERO = 0;
	public static final byte VALUE_THREE = 3;
	public static final byte VALUE_FOUR = 4;
	public static final byte VALUE_FIVE_ALT = 5;

	static final boolean DEBUG_ENABLED = true;

	public static final byte NEG_SIX = -6;
	public static final byte NEG_SEVEN = -7;
	public static final byte NEG_SIX_ALT = -6;
	public static final byte NEG_SEVEN_ALT = -7;
	public static final boolean LOG_ENABLED = false;

	// direction / alignment flags
	static byte ALIGN_LEFT = FLAG_ONE;
	static byte ALIGN_RIGHT = FLAG_TWO;
	static byte ALIGN_TOP = 0x04;
	static byte ALIGN_BOTTOM = 0x08;
	/**
	 * The centre flags are the union of the edge flags: 3 = LEFT|RIGHT and 12 = TOP|BOTTOM.
	 */
	static byte ALIGN_CENTER_X = 3;
	static byte ALIGN_CENTER_Y = 12;

	// absolute value helper
	public static int abs(int value)
	{
        // For Integer.MIN_VALUE the negation overflows and the result stays negative.
        return value >= 0 ? value : -value;
	}

	// AABB intersection — returns true if the box centres are closer than the half sizes
	public static boolean rectsIntersect(int ax, int ay, int aw, int ah, int bx, int by, int bw, int bh)
	{
		// Boxes meet only when both centre distances are strictly below the half-sum of the sizes.
		// For x 0 and 10, both 10 wide, the centres are 5 and 15 and the distance is 10, which is
		// not below 10, so touching edges do not count.
		int cx1 = ax + (aw >> 1);
		int cy1 = ay + (ah >> 1);
		int cx2 = bx + (bw >> 1);
		int cy2 = by + (bh >> 1);

		int dx = abs(cx1 - cx2);
		int dy = abs(cy1 - cy2);

		int hw = abs((aw + bw) >> 1);
		int hh = abs((ah + bh) >> 1);

		if (dx < hw && dy < hh)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	// computes value = ((delta * 1000 / range) * factor) / 1000
	public static int scale(int delta, int range, int factor)
	{
		// The ratio is kept in thousandths for integer math: delta 3, range 4 and factor 100 give
		// 3000/4 = 750, then 75000/1000 = 75. delta times 1000 must fit in an int.
		if (range == 0 || delta == 0)
		{
			return 0;
		}
		return (((delta * 1000) / range) * factor) / 1000;
	}

	// move value by a random step no larger than the distance to target
	public static int approach(int value, int target)
	{
		if (value == target)
		{
			return value;
		}
		// The step's sign is dropped, so a step of 0 to distance-1 is added: value 10 and target
		// 14 give 10 to 13.
		int delta = random(Math.abs(target - value));
		return value + abs(delta);
	}

	// random value whose magnitude is below n; the sign follows nextInt()
	public static int random(int n)
	{
		if (n == 0)
		{
			return 0;
		}
		else
		{
			// Java's remainder takes the sign of the dividend, so the result lies between -(|n|-1)
			// and |n|-1; zero is answered first to avoid dividing by it.
			return Game.random.nextInt() % n;
		}
	}

	// load image "/<name>.dat", null on failure
	public static Image loadImage(String name)
	{
		try
		{
			// Only IOException yields null, so callers must check the result.
			return ImageLoader.load("/" + name + ".dat");
		}
		catch (IOException ignored)
		{
		}
		return null;
	}

	// render string as sequence of digit images, '/' uses image 10
	static void drawNumber(Graphics g, Image[] digits, String string, int x, int y, int alignment, int type)
	{
        int this_dx = 0;
        int len = string.length();
        int width = digits[type].getWidth();
        int x1 = width * len;
        int y1 = digits[type].getHeight();
        int x2 = x, y2 = y;

        // Centre is tested first because its mask contains the edge bit: with width 8, "12/30"
        // centred at x 100 spans 40 pixels and starts at 80.
        if((alignment & ALIGN_CENTER_X) == ALIGN_CENTER_X) {
            x2 -= x1 / 2;
        } else if((alignment & ALIGN_RIGHT) == ALIGN_RIGHT) {
            x2 -= x1;
        }

        if((alignment & ALIGN_CENTER_Y) == ALIGN_CENTER_Y) {
            y2 -= y1 / 2;
        } else if((alignment & ALIGN_BOTTOM) == ALIGN_BOTTOM) {
            y2 -= y1;
        }

		for(int i = 0; i < len; i++) {
            int image = 0;
            if(string.substring(i, i + 1).equals("/")) {
                image = 10;
            } else {
                // digits needs, starting at index type, the images 0 to 9 followed by the slash;
                // any other character makes parseInt throw.
                image = Integer.parseInt(string.substring(i, i + 1));
            }
			g.drawImage(digits[type + image], x2, y2, 0);
			x2 += width;
		}
	}
}
