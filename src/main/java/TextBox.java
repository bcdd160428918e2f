/*
 * Splits text into lines that fit a pixel width in Game.font, then shows linesPerPage of them at a
 * time, starting from the current page. paint draws nothing until setText has run. clear empties
 * the box so needsText reports true and the caller refills it. Page moves stop at the first and
 * last page.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// Text wrapped to a width and shown a page at a time; "#r" breaks a line.
public class TextBox {

	private String[] lines;
	private int linesPerPage;
	private int page;
	private int pageCount;
	private int color;

	public void setText(String text, int width, int height, boolean unused, int unused2, int color) {
		Vector list = new Vector();
		StringBuffer line = new StringBuffer();
		int lineWidth = 0;
		int len = text.length();
		int idx = 0;

		while(idx < len) {
			char ch = text.charAt(idx);
			// A "#r" pair ends the line even when it is empty, so "#r#r" leaves a blank line.
			if(ch == '#' && idx + 1 < len && text.charAt(idx + 1) == 'r') {
				list.addElement(line.toString());
				line.setLength(0);
				lineWidth = 0;
				idx += 2;
				continue;
			}
			int charWidth = Game.font.charWidth(ch);
			// wrap per character, but keep at least one character a line
			if(lineWidth + charWidth > width && line.length() > 0) {
				list.addElement(line.toString());
				line.setLength(0);
				lineWidth = 0;
			}
			line.append(ch);
			lineWidth += charWidth;
			idx++;
		}
		if(line.length() > 0) {
			list.addElement(line.toString());
		}

		lines = new String[list.size()];
		list.copyInto(lines);
		// Lines per page is the height divided by the font height, at least 1; for example, 100 px
		// with a 12 px font gives 8 lines, and 17 lines make 3 pages.
		linesPerPage = height / Game.font.getHeight();
		if(linesPerPage < 1) {
			linesPerPage = 1;
		}
		pageCount = (lines.length + linesPerPage - 1) / linesPerPage;
		// Empty text still counts as one page, so the counter reads 1 / 1.
		if(pageCount < 1) {
			pageCount = 1;
		}
		page = 0;
		this.color = color;
	}

	public boolean needsText() {
		return lines == null;
	}

	public void paint(Graphics g, int x, int y) {
		if(lines == null) {
			return;
		}
		g.setFont(Game.font);
		g.setColor(color);
		int lineHeight = Game.font.getHeight();
		int first = page * linesPerPage;
		for(int idx = first; idx < first + linesPerPage && idx < lines.length; idx++) {
			g.drawString(lines[idx], x, y + (idx - first) * lineHeight, Graphics.TOP | Graphics.LEFT);
		}
	}

	public int getPageCount() {
		return pageCount;
	}

	// 1-based, for "n / m"
	public int getPage() {
		return page + 1;
	}

	public void nextPage() {
		if(page < pageCount - 1) {
			page++;
		}
	}

	public void prevPage() {
		if(page > 0) {
			page--;
		}
	}

	public boolean hasNextPage() {
		return page < pageCount - 1;
	}

	public void clear() {
		lines = null;
		page = 0;
		pageCount = 0;
	}

	// y where a full-width dialog box's text starts
	public int getLineY() {
		return Game.screenHeight - 3 * Game.font.getHeight() - 10;
	}

}
