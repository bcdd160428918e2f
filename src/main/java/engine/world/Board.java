package engine.world;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import engine.core.io.DataFile;

/**
 * The level's tile map and the view (camera) over it. A map is text: "cols rows",
 * then the tiles row by row. Tiles are 16 px: 0 empty, 1 solid, 2 and 4 slopes,
 * 3 platform, 55 passable.
 */
public class Board {

	public static final int SIZE = 16;

	private static byte[][] tiles;
	private static int cols, rows;
	private static int viewX, viewY, viewWidth, viewHeight;

	// placeholder colours of the tile kinds (the tile art is missing)
	private static final int[] COLOURS = {0, 0x8B5A2B, 0x6B8E23, 0xC0A060, 0x6B8E23};

	// reads the map's tiles; the file goes on with what the caller reads next
	public static void load(DataFile file, int width, int height) throws IOException {
		viewWidth = width;
		viewHeight = height;
		cols = file.readNumber();
		rows = file.readNumber();
		// Row-major, in the order the file lists the tiles.
		tiles = new byte[rows][cols];
		for(int r = 0; r < rows; r++) {
			for(int c = 0; c < cols; c++) {
				tiles[r][c] = (byte) file.readNumber();
			}
		}
		viewX = 0;
		viewY = 0;
	}

	// the tile under a pixel; outside the map the board is solid
	public static int getTile(int x, int y) {
		// Negative coordinates are checked here because integer division would round them toward
		// zero, into row or column 0.
		if(x < 0 || y < 0 || x >= cols * SIZE || y >= rows * SIZE) {
			return 1;
		}
		return tiles[y / SIZE][x / SIZE];
	}

	public static int tileRowOf(long y) {
		return (int) (y / SIZE);
	}

	// the column of a pixel
	public static int columnOf(int x) {
		// No bounds check: pixels -15 to -1 give column 0 as well.
		return x / SIZE;
	}

	public static void setCell(int row, int col, byte v) {
		// Writes outside the map are ignored.
		if(row >= 0 && col >= 0 && row < rows && col < cols) {
			tiles[row][col] = v;
		}
	}

	// {column, row} of the cell under a pixel
	public static short[] cellAt(int x, int y) {
		return new short[] {(short) (x / SIZE), (short) (y / SIZE)};
	}

	public static int getBottom() {
		return rows * SIZE;
	}

	public static int getViewX() {
		return viewX;
	}

	public static int getViewY() {
		return viewY;
	}

	// right edge of the view
	public static int limitX() {
		return viewX + viewWidth;
	}

	public static void centerOn(int col, int row, int size) {
		lookAt(col * size + size / 2, row * size + size / 2);
	}

	// keeps the focus a little below the view's centre, inside the map
	public static void follow(int x, int y) {
		// With a 320 px view the centre aims 53 px above the focus, so the focus sits below the
		// centre.
		lookAt(x, y - viewHeight / 6);
	}

	private static void lookAt(int x, int y) {
		// min, then max: a map narrower than the view pins the view at 0. A 20-column map (320 px)
		// with a 240 px view keeps viewX between 0 and 80.
		viewX = Math.max(0, Math.min(x - viewWidth / 2, cols * SIZE - viewWidth));
		viewY = Math.max(0, Math.min(y - viewHeight / 2, rows * SIZE - viewHeight));
	}

	public static void paint(Graphics g) {
		g.setColor(0x87CEEB);
		g.fillRect(0, 0, viewWidth, viewHeight);
		// One row and one column past the view cover partly visible tiles; the rows and cols
		// bounds stop at the map edge.
		for(int r = viewY / SIZE; r <= (viewY + viewHeight) / SIZE && r < rows; r++) {
			for(int c = viewX / SIZE; c <= (viewX + viewWidth) / SIZE && c < cols; c++) {
				int t = tiles[r][c];
				// Only kinds 1 to 4 are drawn; 55 and any other value leave the sky showing.
				if(t > 0 && t < COLOURS.length) {
					g.setColor(COLOURS[t]);
					int px = c * SIZE - viewX, py = r * SIZE - viewY;
					if(t == 2) {
						// Tile 2 fills the lower right half, rising to the right; tile 4 fills the
						// lower left, rising to the left.
						g.fillTriangle(px, py + SIZE, px + SIZE, py + SIZE, px + SIZE, py);
					} else if(t == 4) {
						g.fillTriangle(px, py, px, py + SIZE, px + SIZE, py + SIZE);
					} else {
						// A platform is drawn as a 4 px strip along the tile's top.
						g.fillRect(px, py, SIZE, t == 3 ? 4 : SIZE);
					}
				}
			}
		}
	}
}
