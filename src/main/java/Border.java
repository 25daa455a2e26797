/*
 * Paints a rounded panel in two passes: a round rectangle in the border colour over the whole
 * area, then the fill colour inset by borderWidth on every side, so a rim borderWidth wide shows;
 * width 100 and borderWidth 2 give an inner rectangle 96 wide at x + 2.
 */
import javax.microedition.lcdui.Graphics;

/**
 * A background of a filled round rectangle with a border line around it.
 */
public class Border extends Background {

	protected int fill, arcWidth, arcHeight, borderColor, borderWidth;

	public Border(int fill, int arcWidth, int arcHeight, int borderColor,
			int borderWidth) {
		this.fill = fill;
		this.arcWidth = arcWidth;
		this.arcHeight = arcHeight;
		this.borderColor = borderColor;
		this.borderWidth = borderWidth;
	}

	public void paint(int x, int y, int width, int height, Graphics g) {
		g.setColor(borderColor);
		g.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
		g.setColor(fill);
		g.fillRoundRect(x + borderWidth, y + borderWidth, width - 2
				* borderWidth, height - 2 * borderWidth, arcWidth, arcHeight);
	}
}
