/**
 * An empty field of a fixed least size.
 */
public class TextEntry extends FormItem {

	public TextEntry(int minWidth, int minHeight) {
		this.minWidth = minWidth;
		this.minHeight = minHeight;
	}

	public void setFlags(int layout) {
		this.layout = layout;
	}

	protected void updateSize(int screenWidth, int screenHeight) {
		super.updateSize(screenWidth, screenHeight);
		// The size computed by FormItem grows to at least the minimum; a larger computed width or
		// height stays.
		width = Math.max(width, minWidth);
		height = Math.max(height, minHeight);
	}
}
