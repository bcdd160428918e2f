/*
 * Divides a rectangle into 16 px cells, rounding partial cells up, and keeps a tile id and a mark
 * per cell in row-major arrays; subclasses paint and handle pointer input per cell.
 */
package engine.core;

import javax.microedition.lcdui.Graphics;

/** A screen region split into 16 px cells, each with a tile id and a mark. */
public abstract class Panel {

	protected int x, y, width, height;
	private int cols;
	private byte[] tiles;
	private boolean[] marks;

	public Panel(int x, int y, int w, int h) {
		this.x = x;
		this.y = y;
		this.width = w;
		this.height = h;
		// For example, a width of 40 gives 3 columns.
		cols = (w + 15) / 16;
		tiles = new byte[cols * ((h + 15) / 16)];
		marks = new boolean[tiles.length];
	}

	public byte tileAt(int col, int row) {
		return tiles[row * cols + col];
	}

	public void markTile(int col, int row) {
		marks[row * cols + col] = true;
	}

	public void dispose() {
		tiles = null;
		marks = null;
	}

	public abstract void paintAt(Graphics g, int col, int row);

	public abstract void handlePointer(Graphics g, int col, int row);
}
