import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A screen's items, stacked top to bottom: their layout, scrolling, focus and drawing.
 */
public class Panel {

	protected ScreenBase screen;
	protected Vector items = new Vector();
	/**
	 * -1 means no item has the focus, and getFocused then returns null.
	 */
	protected int focusIndex = -1;
	protected int scrollY;
	/**
	 * tops[i] is item i's top within the content, margins included, and tops[size] is the content
	 * height, so item i spans tops[i] to tops[i + 1].
	 */
	private int[] tops = new int[0];
	private int contentHeight;
	private int viewHeight;

	public Panel(ScreenBase screen) {
		this.screen = screen;
	}

	public void add(FormItem item) {
		item.screen = screen;
		items.addElement(item);
		screen.repaint();
	}

	public FormItem getFocused() {
		return focusIndex < 0 ? null : (FormItem) items.elementAt(focusIndex);
	}

	/**
	 * Gives the focus to the item at index, or to none with -1, and shows that item's commands.
	 */
	public void setFocus(int index) {
		FormItem old = getFocused();
		if (old != null) {
			screen.removeItemCommands(old);
		}
		focusIndex = index;
		FormItem item = getFocused();
		if (item != null) {
			item.refreshCommands();
			scrollTo(index);
		}
		screen.repaint();
	}

	/**
	 * Moves the focus to the next focusable item in direction step (1 down, -1 up); with none
	 * there, scrolls the view a third of its height instead.
	 */
	public void moveFocus(int step) {
		// The search starts at focusIndex + step, so -1 with step 1 begins at item 0; items that
		// are not focusable are skipped.
		for (int i = focusIndex + step; i >= 0 && i < items.size(); i += step) {
			if (((FormItem) items.elementAt(i)).isFocusable()) {
				setFocus(i);
				return;
			}
		}
		// Clamped to 0..contentHeight - viewHeight, with max applied last so content shorter than
		// the view stays at 0; a 90-pixel view moves 30 pixels.
		scrollY = Math.max(0, Math.min(contentHeight - viewHeight, scrollY
				+ step * viewHeight / 3));
		screen.repaint();
	}

	/**
	 * Focuses the first focusable item unless one already has the focus.
	 */
	public void focusFirst() {
		if (focusIndex < 0) {
			moveFocus(1);
		}
	}

	private void scrollTo(int index) {
		// Before the first layout tops is empty, so nothing scrolls here; paint calls this again
		// once tops and viewHeight are known.
		if (index + 1 >= tops.length) {
			return;
		}
		if (tops[index] < scrollY) {
			scrollY = tops[index];
		} else if (tops[index + 1] > scrollY + viewHeight) {
			// Scrolls down just far enough to show the item's bottom, but never past its top when
			// the item is taller than the view.
			scrollY = Math.min(tops[index], tops[index + 1] - viewHeight);
		}
	}

	/**
	 * Lays the items out for the given width, each below the one before.
	 */
	protected void layout(int width) {
		tops = new int[items.size() + 1];
		int y = 0;
		for (int i = 0; i < items.size(); i++) {
			FormItem item = (FormItem) items.elementAt(i);
			tops[i] = y;
			Style s = item.layoutWith(null, width);
			y += s.marginTop + s.paddingTop + item.height + s.paddingBottom
					+ s.marginBottom;
		}
		tops[items.size()] = y;
		contentHeight = y;
	}

	/**
	 * Draws the items in the area given; the focused one on the focused style's background.
	 */
	public void paint(Graphics g, int left, int top, int width, int height) {
		// Set before scrollTo, which reads it; moveFocus uses the height from the last paint.
		viewHeight = height;
		// Layout runs on every paint, so added items and style changes show without a separate
		// call.
		layout(width);
		if (focusIndex >= 0) {
			scrollTo(focusIndex);
		}
		for (int i = 0; i < items.size(); i++) {
			FormItem item = (FormItem) items.elementAt(i);
			Style s = item.style;
			int y = top + tops[i] - scrollY + s.marginTop;
			int x = left + s.marginLeft;
			int w = width - s.marginLeft - s.marginRight;
			int h = tops[i + 1] - tops[i] - s.marginTop - s.marginBottom;
			// Only the background follows the focus; the border, font colour and paddings stay the
			// item's own.
			Background background = i == focusIndex ? Styles.focusedStyle.background
					: s.background;
			if (background != null) {
				background.paint(x, y, w, h, g);
			}
			if (s.border != null) {
				s.border.paint(x, y, w, h, g);
			}
			g.setColor(s.getFontColor());
			g.setFont(item.font);
			// The item's x is its content's left edge, and it is passed both as x and as left.
			item.x = x + s.paddingLeft;
			item.paint(item.x, y + s.paddingTop, item.x, x + w - s.paddingRight, g);
		}
	}
}
