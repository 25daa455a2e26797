import javax.microedition.lcdui.Graphics;

/**
 * A border drawn around a screen or an item: a round rectangle line.
 */
public class Outline {

	protected int color, width, arcWidth, arcHeight;

	/**
	 * Leaves every field at 0, so paint draws nothing until a subclass sets width and colour.
	 */
	protected Outline() {
	}

	public Outline(int color, int width, int arcWidth, int arcHeight) {
		this.color = color;
		this.width = width;
		this.arcWidth = arcWidth;
		this.arcHeight = arcHeight;
	}

	public void paint(int x, int y, int w, int h, Graphics g) {
		g.setColor(color);
		for (int i = 0; i < width; i++) {
			// drawRoundRect covers w + 1 by h + 1 pixels, so ring i lies i pixels inside the area;
			// width 2 on w 10 draws x..x+9 and x+1..x+8.
			g.drawRoundRect(x + i, y + i, w - 1 - 2 * i, h - 1 - 2 * i,
					arcWidth, arcHeight);
		}
	}
}
