import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Item;

/**
 * A screen drawn on a Canvas: a title and a panel of items in the screen's style. Up and down
 * move the focus, the focused item's commands join the screen's, and the select key on a
 * button sends its first command to the item's handler.
 */
public class ScreenBase extends Canvas {

	public String name;
	protected Panel items;
	protected String title;
	protected Style style;
	private CommandListener listener;
	/**
	 * The item whose commands are on the soft keys now, or null; itemCommands holds exactly those
	 * commands.
	 */
	private FormItem commandItem;
	private Vector itemCommands = new Vector();
	private Timer updateTimer;
	private boolean titleBar;

	/**
	 * titleBar: whether the title is drawn in a bar above the items.
	 */
	public ScreenBase(String title, Style style, boolean titleBar) {
		this.title = title;
		this.titleBar = titleBar;
		items = new Panel(this);
		// getTypeName runs here, inside the constructor, before a subclass's own fields are set,
		// so overrides must return a constant.
		name = style != null && style.name != null ? style.name : getTypeName();
		this.style = style != null ? style : Styles.getStyle(this);
		// Commands reach the focused item or the listener through this dispatcher. What they
		// throw is printed and the screen stays, as a phone's platform would leave it.
		super.setCommandListener(new CommandListener() {
			public void commandAction(Command command, Displayable displayable) {
				try {
					// Only commands added by showItemCommands go to the item; all others, the
					// screen's own included, reach the listener.
					if (commandItem != null && itemCommands.contains(command)) {
						commandItem.fireCommand(command);
					} else if (listener != null) {
						listener.commandAction(command, ScreenBase.this);
					}
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		});
	}

	protected String getTypeName() {
		return "screen";
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
		repaint();
	}

	public void setStyle(Style style) {
		this.style = style;
		repaint();
	}

	/**
	 * Keeps the dispatcher installed on the Canvas; the listener given here receives the commands
	 * the dispatcher passes on.
	 */
	public void setCommandListener(CommandListener listener) {
		this.listener = listener;
	}

	public CommandListener getCommandListener() {
		return listener;
	}

	/**
	 * Shows the item's commands on the soft keys in place of those of the item shown before.
	 */
	protected void showItemCommands(FormItem item) {
		if (commandItem != null) {
			removeItemCommands(commandItem);
		}
		commandItem = item;
		for (int i = 0; i < item.commands.size(); i++) {
			Command command = (Command) item.commands.elementAt(i);
			// Added through super; itemCommands records them so removeItemCommands takes off
			// exactly these.
			super.addCommand(command);
			itemCommands.addElement(command);
		}
	}

	public void removeItemCommands(FormItem item) {
		// A call for an item whose commands are not shown does nothing, so it cannot strip a newer
		// item's commands.
		if (item != commandItem) {
			return;
		}
		for (int i = 0; i < itemCommands.size(); i++) {
			super.removeCommand((Command) itemCommands.elementAt(i));
		}
		itemCommands.removeAllElements();
		commandItem = null;
	}

	public void update(long ticks, UpdateEvent event) {
		for (int i = 0; i < items.items.size(); i++) {
			((FormItem) items.items.elementAt(i)).update(ticks, event);
		}
	}

	/**
	 * Marks the items as shown (they stay so once their screen has been shown), focuses the first focusable one and runs update() while shown.
	 */
	protected void showNotify() {
		// The static current screen and panel point at whichever ScreenBase was shown last.
		Styles.currentScreen = this;
		Styles.currentPanel = items;
		for (int i = 0; i < items.items.size(); i++) {
			((FormItem) items.items.elementAt(i)).shown = true;
		}
		items.focusFirst();
		// A new Timer for each showing, cancelled in hideNotify; update runs every 100 ms on the
		// timer's thread, not the event thread, and repaints only when an item asked for it.
		updateTimer = new Timer();
		updateTimer.schedule(new TimerTask() {
			public void run() {
				UpdateEvent event = new UpdateEvent();
				update(System.currentTimeMillis(), event);
				if (event.repaint) {
					repaint();
				}
			}
		}, 100, 100);
	}

	protected void hideNotify() {
		updateTimer.cancel();
	}

	/**
	 * Keys the screen keeps for itself: the two soft keys.
	 */
	public boolean handlesKey(int keyCode, int gameAction) {
		return keyCode == -6 || keyCode == -7;
	}

	public boolean isSelectKey(int keyCode, int gameAction) {
		return gameAction == FIRE;
	}

	protected void keyPressed(int keyCode) {
		int gameAction = 0;
		try {
			// getGameAction throws for a code that is not a key; gameAction then stays 0 and only
			// the focused item may take the key.
			gameAction = getGameAction(keyCode);
		} catch (IllegalArgumentException e) {
		}
		FormItem item = items.getFocused();
		// The focused item sees every key first, so an item that handles UP or DOWN keeps the
		// focus.
		if (item != null && item.handleKey(keyCode, gameAction)) {
			repaint();
		} else if (gameAction == UP || gameAction == DOWN) {
			items.moveFocus(gameAction == DOWN ? 1 : -1);
		} else if (item != null && item.appearance == Item.BUTTON
				&& isSelectKey(keyCode, gameAction) && item.commands.size() > 0) {
			// Only a button's first command fires on select; the others stay reachable through the
			// soft keys.
			item.fireCommand((Command) item.commands.elementAt(0));
		}
	}

	protected void keyRepeated(int keyCode) {
		// A held key repeats as presses, so holding DOWN keeps moving the focus.
		keyPressed(keyCode);
	}

	protected void paint(Graphics g) {
		int width = getWidth(), height = getHeight();
		// White first, so a style with no background, or one that does not cover everything,
		// leaves no old pixels.
		g.setColor(0xffffff);
		g.fillRect(0, 0, width, height);
		if (style.background != null) {
			style.background.paint(0, 0, width, height, g);
		}
		int top = 0;
		if (titleBar && title != null && title.length() > 0) {
			Style t = Styles.titleStyle;
			// The bar is as tall as one line of the title font plus its paddings.
			top = t.paddingTop + t.font.getHeight() + t.paddingBottom;
			// The title is clipped to the bar; the clip set below then keeps scrolled items from
			// drawing over it.
			g.setClip(0, 0, width, top);
			// A title style must have a background whenever the bar is drawn.
			t.background.paint(0, 0, width, top, g);
			g.setColor(t.getFontColor());
			g.setFont(t.font);
			g.drawString(title, t.paddingLeft, t.paddingTop, Graphics.TOP | Graphics.LEFT);
		}
		top += style.marginTop + style.paddingTop;
		g.setClip(0, top, width, height - top);
		int left = style.marginLeft + style.paddingLeft;
		// Width and height lose the margins and paddings of both sides; with 4 on each side of a
		// 240-pixel screen the panel gets 232.
		items.paint(g, left, top, width - left - style.marginRight
				- style.paddingRight, height - top - style.paddingBottom
				- style.marginBottom);
	}
}
