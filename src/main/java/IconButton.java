/*
 * A TextItem with an optional image stacked above its text; the two short constructors pass no
 * label, default layout and plain appearance, handing the text over as altText.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;

/**
 * A text under an icon; with Item.BUTTON appearance and a command it is a
 * button.
 */
public class IconButton extends TextItem {

	protected Image image;

	public IconButton(String text, Image image) {
		this(null, image, Item.LAYOUT_DEFAULT, text, Item.PLAIN, null);
	}

	public IconButton(String text, Image image, Style style) {
		this(null, image, Item.LAYOUT_DEFAULT, text, Item.PLAIN, style);
	}

	public IconButton(String label, Image image, int layout, String altText,
			int appearance, Style style) {
		super(label, altText, appearance, style);
		this.image = image;
		this.layout = layout;
	}

	public void setImage(Image image) {
		this.image = image;
		repaint();
	}

	/**
	 * Adds the image's height to the text's and widens to the image when it is wider: a 40-pixel
	 * image over 30-pixel text gives width 40.
	 */
	protected void updateSize(int screenWidth, int screenHeight) {
		super.updateSize(screenWidth, screenHeight);
		if (image != null) {
			width = Math.max(width, image.getWidth());
			height += image.getHeight();
		}
	}

	public void paint(int x, int y, int left, int right, Graphics g) {
		if (image != null) {
			// The image is centred between left and right rather than placed at x; the text then
			// draws below it.
			g.drawImage(image, left + (right - left) / 2, y,
					Graphics.TOP | Graphics.HCENTER);
			y += image.getHeight();
		}
		super.paint(x, y, left, right, g);
	}
}
