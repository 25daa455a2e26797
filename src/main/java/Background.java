import javax.microedition.lcdui.Graphics;

/**
 * Paints behind a screen or an item: this one fills its area with one colour.
 */
public class Background {

	protected ColorValue color;

	protected Background() {
	}

	public Background(ColorValue color) {
		this.color = color;
	}

	public void paint(int x, int y, int width, int height, Graphics g) {
		// The colour is resolved on every paint, not kept from construction.
		g.setColor(color.resolveColor());
		g.fillRect(x, y, width, height);
	}
}
