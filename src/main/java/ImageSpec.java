/*
 * A background that fills its area unless the colour is -1, then draws an image loaded on the
 * first paint and kept; when loading fails, only the fill is painted and the load is tried again
 * on the next paint.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A background image, placed by its anchor and offset; a colour of -1 leaves the area unfilled.
 */
public class ImageSpec extends Background {

	protected int fill, anchor, offsetX, offsetY;
	protected String url;
	private Image image;

	public ImageSpec(int fill, String url, int anchor, int offsetX, int offsetY) {
		this.fill = fill;
		this.url = url;
		this.anchor = anchor;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}

	public void paint(int x, int y, int width, int height, Graphics g) {
		if (fill != -1) {
			g.setColor(fill);
			g.fillRect(x, y, width, height);
		}
		if (image == null) {
			try {
				image = Styles.loadImage(url, this, true);
			} catch (IOException e) {
				return;
			}
		}
		// The anchor picks the reference point in the area: with HCENTER and a width of 100, ix is
		// x + offsetX + 50, and drawImage centres the image on it.
		int ix = x + offsetX, iy = y + offsetY;
		if ((anchor & Graphics.HCENTER) != 0) {
			ix += width / 2;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			ix += width;
		}
		if ((anchor & Graphics.VCENTER) != 0) {
			iy += height / 2;
		} else if ((anchor & Graphics.BOTTOM) != 0) {
			iy += height;
		}
		g.drawImage(image, ix, iy, anchor);
	}
}
