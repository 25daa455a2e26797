/*
 * Resolves a colour either as a stored value or, in display mode, as a colour specifier looked up
 * through Styles.display, caching the result after the first lookup.
 */
import javax.microedition.lcdui.Display;

public class ColorValue {

	private int colorCode;

	private boolean useDisplay;

	private transient Integer cachedColor;

	public ColorValue(int colorCode, boolean useDisplay) {
		this.colorCode = colorCode;
		this.useDisplay = useDisplay;
	}

	public Integer getCachedColor() {
		if (cachedColor == null) {
			cachedColor = new Integer(resolveColor());
		}
		return cachedColor;
	}

	/**
	 * -1 is returned as is even in display mode, and a lookup with no display set throws
	 * IllegalStateException.
	 */
	public int resolveColor() {
		if (!useDisplay) {
			return colorCode;

		} else if (colorCode == -1) {

			return -1;
		} else {
			Display display = Styles.display;

			if (display == null) {
				throw new IllegalStateException();
			} else {
				return display.getColor(colorCode);
			}
		}
	}

	public String toString() {
		try {
			return Integer.toHexString(resolveColor());

		} catch (IllegalStateException ex) {
			return super.toString();
		}
	}

	public ColorValue() {
	}
}
