/*
 * Shows a message screen with optional text and icon, and returns to whichever screen was current
 * when it appeared. The return happens on any command or, when a timeout is set, once update sees
 * enough time pass since showNotify. showNotify records the start time and the screen to go back
 * to; commandAction uses that screen once and then clears it. A shared OK command is shown only
 * while no other commands have been added through addCommand, and adding a second command turns
 * the timeout off.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public class AlertScreen extends ScreenBase implements CommandListener {

	public static Command okCommand = Styles.okCommand;

	/**
	 * In milliseconds, as with Alert.setTimeout; Alert.FOREVER means no timeout.
	 */
	private int timeout = Alert.FOREVER;
	private long shownAt;
	private IconButton content;
	private LevelGauge ticker;
	protected Displayable previousDisplay;
	private int commandCount;
	private Style defaultStyle;

	public AlertScreen(String title, String text, Image icon, AlertType type) {
		this(title, text, icon, type, Styles.alertStyle);
	}

	public AlertScreen(String title, String text, Image icon, AlertType type,
			Style defaultStyle) {
		super(title, defaultStyle, true);
		if (text != null || icon != null) {
			setContent(text, icon, null);
		}
		String okLabel = LocaleText.get(16);
		// Labels are compared by identity, so a different String instance replaces the shared OK
		// command in Styles and here, and later alerts reuse it.
		if (okLabel != Styles.okCommand.getLabel()) {
			Styles.okCommand = new Command(okLabel, Command.OK, 2);
			okCommand = Styles.okCommand;
		}
		super.addCommand(okCommand);
		super.setCommandListener(this);
	}

	/**
	 * The first custom command hides OK, and commandCount counts the custom commands. With two or
	 * more, the timeout is dropped so the user must choose; a later setTimeout can set it again.
	 */
	public void addCommand(Command command) {
		super.removeCommand(okCommand);
		super.addCommand(command);
		commandCount++;
		if (commandCount > 1) {
			timeout = Alert.FOREVER;
		}
	}

	/**
	 * The count drops on every call, even for a command never added. When it reaches zero (add A,
	 * then remove A), OK is shown again so the alert can still be closed.
	 */
	public void removeCommand(Command command) {
		super.removeCommand(command);
		commandCount--;
		if (commandCount == 0) {
			super.addCommand(okCommand);
		}
	}

	/**
	 * A null listener falls back to this screen, so OK and the timeout still return to the
	 * previous display.
	 */
	public void setCommandListener(CommandListener listener) {
		if (listener == null) {
			super.setCommandListener(this);
		} else {
			super.setCommandListener(listener);
		}
	}

	/**
	 * A null style lets IconButton pick its own style.
	 */
	private void setContent(String text, Image icon, Style defaultStyle) {
		if (defaultStyle == null) {
			content = new IconButton(text, icon);
		} else {
			content = new IconButton(text, icon, defaultStyle);
		}
		content.x = 0;
		items.add(content);
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void setText(String text) {
		setTextStyled(text, null);
	}

	/**
	 * Falls back to the defaultStyle field when no style is given, and builds the content on the
	 * first call if none exists yet.
	 */
	public void setTextStyled(String text, Style style) {
		if (style == null) {
			style = this.defaultStyle;
		}
		if (content == null) {
			setContent(text, null, style);
		} else {
			if (style != null) {
				content.setStyle(style);
			}
		}
		content.setText(text);
	}

	protected String getTypeName() {
		return "alert";
	}

	public void update(long ticks, UpdateEvent event) {
		super.update(ticks, event);
		if (content != null) {
			content.update(ticks, event);
		}
		if (ticker != null) {
			ticker.update(ticks, event);
		}
		// Fires once ticks exceed shownAt by more than timeout. shownAt is set from
		// currentTimeMillis in showNotify.
		if (timeout != Alert.FOREVER && ticks - shownAt > timeout) {
			commandAction(okCommand, this);
		}
	}

	/**
	 * Any command returns to the saved screen. Clearing previousDisplay first makes later calls,
	 * such as the timeout check that runs again on every later tick, return early.
	 */
	public void commandAction(Command command, Displayable screen) {
		if (previousDisplay == null) {
			return;
		}
		Displayable target = previousDisplay;
		previousDisplay = null;
		ScreenSwitcher.show(Styles.display, target);
	}

	public void showNotify() {
		shownAt = System.currentTimeMillis();
		// With no body content, the title is moved into the body text.
		if (content == null && getTitle() != null) {
			setText(getTitle());
			setTitle(null);
		}

		// The return target is captured only once and never as this alert, so showing it again
		// does not overwrite where it returns to.
		if (previousDisplay == null) {
			Displayable current = ScreenSwitcher.getCurrent(Styles.display);
			if (current != this && current != null) {
				previousDisplay = current;
			}
		}
		super.showNotify();
	}

	public void setStyle(Style style) {
		super.setStyle(style);
	}
}
