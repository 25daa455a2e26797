/*
 * Holds the spacing, layout flags, font, background and border that a screen or item is drawn
 * with, plus the extra attribute keys and values as given. The font colour is either a fixed int
 * or comes from a ColorValue. getFontColor resolves it on first use into a cache, which clearCache
 * empties.
 */
import javax.microedition.lcdui.Font;

/**
 * The look of a screen or an item: margins, paddings, layout, font and its colour, background
 * and border, plus extra attributes kept by key.
 */
public class Style {

	/**
	 * The shared base that styles name as their extra attribute 209.
	 */
	public static final Style base = new Style(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, null, Font.getDefaultFont(), null, null, null, null);

	public String name;

	public int marginTop, marginBottom, marginLeft, marginRight;
	public int paddingTop, paddingBottom, paddingLeft, paddingRight;
	public int paddingVertical, paddingHorizontal;
	public int layout;
	public Font font;
	public Background background;
	public Outline border;
	/**
	 * Both arrays are kept as passed in, not copied, and may be null, as in base.
	 */
	protected short[] attributeKeys;
	protected Object[] attributeValues;

	private int fontColor;
	private ColorValue fontColorValue;
	/**
	 * -1 means not yet resolved; getFontColor fills it and clearCache sets it back.
	 */
	private int cachedColor = -1;

	public Style(int marginTop, int marginBottom, int marginLeft,
			int marginRight, int paddingTop, int paddingBottom,
			int paddingLeft, int paddingRight, int paddingVertical,
			int paddingHorizontal, int layout, int fontColor,
			ColorValue fontColorValue, Font font, Background background,
			Outline border, short[] attributeKeys, Object[] attributeValues) {
		this.marginLeft = marginLeft;
		this.marginRight = marginRight;
		this.marginTop = marginTop;
		this.marginBottom = marginBottom;
		this.paddingLeft = paddingLeft;
		this.paddingRight = paddingRight;
		this.paddingTop = paddingTop;
		this.paddingBottom = paddingBottom;
		this.paddingVertical = paddingVertical;
		this.paddingHorizontal = paddingHorizontal;
		this.layout = layout;
		this.fontColor = fontColor;
		this.fontColorValue = fontColorValue;
		// A null font falls back to the platform default, so styles built here always have a font
		// to measure and draw with.
		this.font = font != null ? font : Font.getDefaultFont();
		this.background = background;
		this.border = border;
		this.attributeKeys = attributeKeys;
		this.attributeValues = attributeValues;
	}

	/**
	 * Passes a null ColorValue, so getFontColor returns the int fontColor given here.
	 */
	public Style(int marginTop, int marginBottom, int marginLeft,
			int marginRight, int paddingTop, int paddingBottom,
			int paddingLeft, int paddingRight, int paddingVertical,
			int paddingHorizontal, int layout, int fontColor, Font font,
			Background background, Outline border, short[] attributeKeys,
			Object[] attributeValues) {
		this(marginTop, marginBottom, marginLeft, marginRight, paddingTop,
				paddingBottom, paddingLeft, paddingRight, paddingVertical,
				paddingHorizontal, layout, fontColor, null, font, background,
				border, attributeKeys, attributeValues);
	}

	/**
	 * The font colour, from the ColorValue when there is one; resolved once until clearCache.
	 */
	public int getFontColor() {
		if (cachedColor == -1) {
			// A ColorValue takes precedence over the int. For example, with fontColor 0 and a
			// ColorValue present, the ColorValue's cached colour is returned, and it keeps being
			// returned even if the ColorValue changes.
			cachedColor = fontColorValue == null ? fontColor
					: fontColorValue.getCachedColor().intValue();
		}
		return cachedColor;
	}

	/**
	 * Call after the ColorValue's colour changes; the next getFontColor reads it again.
	 */
	public void clearCache() {
		cachedColor = -1;
	}
}
