/*
 * Lays out and draws a label followed by wrapped text. updateSize takes the alignment from the
 * style's and the item's layout flags together, rewraps the text to the given width, and grows the
 * item's width and height to fit. paint draws the label through FormItem and then each line below
 * it, placed at x, centred, or flush right between left and right.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Item;

/**
 * A label and a text, the text wrapped to the item's width; with Item.BUTTON appearance and a
 * command it is a button.
 */
public class TextItem extends FormItem {

	protected String text;
	protected int caretColor;
	protected boolean centered, rightAligned;
	/**
	 * Rebuilt only by updateSize; paint draws the lines of the last layout.
	 */
	private Vector lines = new Vector();

	public TextItem(String label, String text) {
		this(label, text, Item.PLAIN, null);
	}

	public TextItem(String label, String text, Style style) {
		this(label, text, Item.PLAIN, style);
	}

	public TextItem(String label, String text, int appearance) {
		this(label, text, appearance, null);
	}

	public TextItem(String label, String text, int appearance, Style style) {
		this.label = label;
		this.text = text;
		this.appearance = appearance;
		if (style != null) {
			setStyle(style);
		}
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		setItemText(text);
	}

	/**
	 * Sets the shown text; subclasses' setText decides what that is.
	 */
	protected void setItemText(String text) {
		this.text = text;
		repaint();
	}

	protected String getTypeName() {
		return appearance == Item.BUTTON ? "button" : "p";
	}

	public void setStyle(Style style) {
		super.setStyle(style);
		// Copies the style's colour now; a later colour change reaches caretColor only through
		// another setStyle.
		caretColor = style.getFontColor();
	}

	public int getLineHeight() {
		return font.getHeight();
	}

	protected void updateSize(int screenWidth, int screenHeight) {
		super.updateSize(screenWidth, screenHeight);
		// In MIDP, LAYOUT_CENTER is LAYOUT_LEFT | LAYOUT_RIGHT, so this mask keeps the horizontal
		// bits, and the flags of style and item are combined. For example, a style with
		// LAYOUT_RIGHT (2) and an item with LAYOUT_LEFT (1) give 3, which is centred. Only 2 gives
		// right alignment; 1 or 0 leaves the text at x.
		int align = (style.layout | layout) & Item.LAYOUT_CENTER;
		centered = align == Item.LAYOUT_CENTER;
		rightAligned = align == Item.LAYOUT_RIGHT;
		// Cleared first because wrap only appends.
		lines.removeAllElements();
		if (text != null) {
			wrap(text, screenWidth);
		}
		for (int i = 0; i < lines.size(); i++) {
			// Width becomes the widest line's width if that exceeds what FormItem computed; it
			// never shrinks.
			width = Math.max(width, font.stringWidth((String) lines.elementAt(i)));
		}
		height += lines.size() * getLineHeight();
	}

	/**
	 * Breaks the text at line breaks, and between words where a line would pass maxWidth.
	 */
	private void wrap(String s, int maxWidth) {
		// Using <= makes text ending in a newline yield a final empty line, and empty text yield
		// one empty line. For example, "a\n" gives "a" and "".
		int start = 0;
		while (start <= s.length()) {
			int end = s.indexOf('\n', start);
			if (end < 0) {
				end = s.length();
			}
			String line = s.substring(start, end);
			// Only lines that are too wide and contain a space after position 0 are split. A
			// single long word is kept whole, even though it is wider than maxWidth.
			while (font.stringWidth(line) > maxWidth && line.indexOf(' ') > 0) {
				int cut = line.lastIndexOf(' ');
				// Steps back one space at a time until the head fits. For example, with words 20
				// wide, a space 5 wide and maxWidth 50, "aa bb cc" (70) cuts at the second space,
				// giving "aa bb" (45) and "cc".
				while (cut > 0 && font.stringWidth(line.substring(0, cut)) > maxWidth) {
					cut = line.lastIndexOf(' ', cut - 1);
				}
				if (cut <= 0) {
					// When no head fits, the line is cut at the first space so each pass shortens
					// it; that head is then wider than maxWidth.
					cut = line.indexOf(' ');
				}
				lines.addElement(line.substring(0, cut));
				// Drops the single space at the cut; any further spaces start the next line.
				line = line.substring(cut + 1);
			}
			lines.addElement(line);
			start = end + 1;
		}
	}

	public void paint(int x, int y, int left, int right, Graphics g) {
		super.paint(x, y, left, right, g);
		// The text lines start below the label's height.
		y += labelHeight();
		for (int i = 0; i < lines.size(); i++) {
			String line = (String) lines.elementAt(i);
			int lx = x;
			if (centered) {
				lx = left + (right - left - font.stringWidth(line)) / 2;
			} else if (rightAligned) {
				lx = right - font.stringWidth(line);
			}
			g.drawString(line, lx, y, Graphics.TOP | Graphics.LEFT);
			y += getLineHeight();
		}
	}
}
