import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The base of the items that a ScreenBase lays out, draws and hands keys and commands to.
 * An item with no style given takes Styles.getStyle(this) when it is first laid out.
 */
public class FormItem {

	protected ScreenBase screen;
	protected FormItem parent;
	protected String styleName;
	protected Style style;
	protected String label;
	protected int x, width, height, minWidth, minHeight;
	protected Font font;
	protected boolean shown;
	protected ItemCommandHandler owner;
	protected Vector commands = new Vector();
	/**
	 * Item.BUTTON makes the select key fire the item's first command.
	 */
	protected int appearance;
	/**
	 * Item layout flags, added to those of the style.
	 */
	protected int layout;

	protected String computeStyleName() {
		return getTypeName();
	}

	protected String getTypeName() {
		return "p";
	}

	public void setStyle(Style style) {
		this.style = style;
		font = style.font;
		repaint();
	}

	/**
	 * Sizes the item for the width its style leaves of availableWidth; a null style means the
	 * item's own one. Returns the style used.
	 */
	protected Style layoutWith(Style style, int availableWidth) {
		if (style == null) {
			style = this.style;
		}
		if (style == null) {
			// styleName is filled before Styles.getStyle(this) is asked, and kept once set.
			if (styleName == null) {
				styleName = computeStyleName();
			}
			style = Styles.getStyle(this);
		}
		// setStyle only on a change, as it replaces the font and repaints.
		if (style != this.style) {
			setStyle(style);
		}
		// Content width: 240 with margins 2 and padding 4 on each side leaves 240 - 4 - 8 = 228.
		// Off a screen the height given is 0.
		updateSize(availableWidth - style.marginLeft - style.marginRight
				- style.paddingLeft - style.paddingRight,
				screen == null ? 0 : screen.getHeight());
		return style;
	}

	public void update(long ticks, UpdateEvent event) {
	}

	public void setLabel(String label) {
		this.label = label;
		repaint();
	}

	public void addCommand(Command command) {
		// A command already added is not added twice.
		if (!commands.contains(command)) {
			commands.addElement(command);
		}
		updateScreenCommands();
	}

	public void removeCommand(Command command) {
		commands.removeElement(command);
		updateScreenCommands();
	}

	public void setItemCommandHandler(ItemCommandHandler handler) {
		owner = handler;
	}

	/**
	 * Puts this item's commands on its screen's soft keys when it has the focus there.
	 */
	protected void updateScreenCommands() {
		// Only the focused item's commands go on the soft keys.
		if (screen != null && screen.items.getFocused() == this) {
			screen.showItemCommands(this);
		}
	}

	protected void refreshCommands() {
		updateScreenCommands();
	}

	protected void notifyStateChanged() {
		repaint();
	}

	public ScreenBase getScreen() {
		return screen;
	}

	protected void repaint() {
		if (screen != null) {
			screen.repaint();
		}
	}

	protected boolean isFocusable() {
		// A plain item takes the focus only when it has commands to fire.
		return commands.size() > 0;
	}

	/**
	 * Sends the command to the item's handler, or else to its screen's listener.
	 */
	protected void fireCommand(Command command) {
		// The item's handler wins over the screen's listener; with neither, the command is
		// dropped.
		if (owner != null) {
			owner.onItemCommand(command, this);
		} else if (screen != null) {
			CommandListener listener = screen.getCommandListener();
			if (listener != null) {
				listener.commandAction(command, screen);
			}
		}
	}

	/**
	 * Draws the label at x, y; left and right bound the item's content.
	 */
	public void paint(int x, int y, int left, int right, Graphics g) {
		if (label != null) {
			g.drawString(label, x, y, Graphics.TOP | Graphics.LEFT);
		}
	}

	protected int labelHeight() {
		// Needs font, which setStyle or updateSize sets.
		return label == null ? 0 : font.getHeight();
	}

	protected void updateSize(int screenWidth, int screenHeight) {
		// Default font when no style has given one.
		if (font == null) {
			font = Font.getDefaultFont();
		}
		width = label == null ? 0 : font.stringWidth(label);
		height = labelHeight();
	}

	protected boolean handleKey(int keyCode, int gameAction) {
		return false;
	}
}
