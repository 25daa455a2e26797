/*
 * A form item holding the entry texts, a parallel array of selected flags and a current index that
 * the keys move. Lists other than multiple keep one flag set, and current follows it through
 * setSelectedIndex; in a multiple list current is a cursor apart from the flags. handleKey changes
 * the flags through setSelectedIndex and then calls notifyStateChanged. updateSize and paint both
 * render entries with entryText, so measured and drawn text agree.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A list of entries: a popup shows its selected one, and left, right or select change it; a
 * multiple list shows a check box for each, left and right move between them and select
 * toggles one.
 */
public class ChoiceItem extends FormItem {

	protected int type;
	protected String[] entries;
	protected boolean[] selected;
	protected int current;

	public ChoiceItem(String label, int type, String[] entries, Image[] images) {
		this.label = label;
		this.type = type;
		this.entries = entries;
		selected = new boolean[entries.length];
		// Lists other than multiple start with the first entry selected, matching current's
		// initial 0; a multiple list starts with nothing checked.
		if (type != Choice.MULTIPLE && entries.length > 0) {
			selected[0] = true;
		}
	}

	public void set(int index, String text, Image image) {
		entries[index] = text;
		repaint();
	}

	/**
	 * In a popup, selecting an entry deselects the others; a false there changes nothing.
	 */
	public void setSelectedIndex(int index, boolean select) {
		if (type == Choice.MULTIPLE) {
			selected[index] = select;
		} else if (select) {
			for (int i = 0; i < selected.length; i++) {
				selected[i] = i == index;
			}
			current = index;
		}
		repaint();
	}

	/**
	 * The lowest selected index, or -1 when none is, as in an unchecked multiple list.
	 */
	public int getSelectedIndex() {
		for (int i = 0; i < selected.length; i++) {
			if (selected[i]) {
				return i;
			}
		}
		return -1;
	}

	public boolean isSelected(int index) {
		return selected[index];
	}

	protected String getTypeName() {
		return type == Choice.POPUP ? "popup" : type == Choice.MULTIPLE ? "checkbox" : "choicegroup";
	}

	protected boolean isFocusable() {
		return true;
	}

	protected boolean handleKey(int keyCode, int gameAction) {
		int step = gameAction == Canvas.LEFT ? -1 : gameAction == Canvas.RIGHT ? 1 : 0;
		if (type == Choice.MULTIPLE) {
			if (gameAction == Canvas.FIRE) {
				setSelectedIndex(current, !selected[current]);
				notifyStateChanged();
				return true;
			}
			// Moves the cursor only within the list, without wrapping; at either end the key is
			// reported as not handled.
			if (step != 0 && current + step >= 0 && current + step < entries.length) {
				current += step;
				return true;
			}
			return false;
		}
		// Outside multiple lists select steps forward like right, and the index wraps: with 3
		// entries, left from 0 gives (0 - 1 + 3) % 3 = 2.
		if (gameAction == Canvas.FIRE) {
			step = 1;
		}
		if (step == 0) {
			return false;
		}
		setSelectedIndex((current + step + entries.length) % entries.length, true);
		notifyStateChanged();
		return true;
	}

	private String entryText(int i) {
		if (type == Choice.MULTIPLE) {
			return (selected[i] ? "[x] " : "[ ] ") + entries[i];
		}
		return "< " + entries[i] + " >";
	}

	protected void updateSize(int screenWidth, int screenHeight) {
		super.updateSize(screenWidth, screenHeight);
		// A popup measures only the current entry, so its width follows the selection at the next
		// layout.
		int shownEntries = type == Choice.MULTIPLE ? entries.length : 1;
		for (int i = 0; i < shownEntries; i++) {
			width = Math.max(width, font.stringWidth(entryText(type == Choice.MULTIPLE ? i : current)));
		}
		height += shownEntries * font.getHeight();
	}

	public void paint(int x, int y, int left, int right, Graphics g) {
		super.paint(x, y, left, right, g);
		y += labelHeight();
		if (type != Choice.MULTIPLE) {
			g.drawString(entryText(current), x, y, Graphics.TOP | Graphics.LEFT);
			return;
		}
		for (int i = 0; i < entries.length; i++) {
			g.drawString(entryText(i), x, y, Graphics.TOP | Graphics.LEFT);
			// The cursor box is drawn only when there is more than one entry to move between.
			if (i == current && entries.length > 1) {
				g.drawRect(x - 1, y, font.stringWidth(entryText(i)) + 1, font.getHeight() - 1);
			}
			y += font.getHeight();
		}
	}
}
