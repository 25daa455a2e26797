/*
 * Provides a form text field that shows its value inline. Numeric fields take digit keys in place,
 * while other keys open a native TextBox editor whose OK result is written back through setText.
 * Password fields keep the real value in secretText and display one asterisk per character.
 * Editable fields carry delete and clear item commands, and delete is added or removed as the
 * value goes from empty to non-empty. A caret drawn after the text blinks while the field is
 * editable and shown.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class TextInput extends TextItem implements ItemCommandHandler,
        CommandListener {

	/**
	 * Both commands are shared by every instance, and setConstraints can replace them when the
	 * localized labels change.
	 */
	public static Command clearCommand = new Command(LocaleText.get(10),
			Command.CANCEL, 8);
	public static Command deleteCommand = new Command(LocaleText.get(11),
			Command.CANCEL, 1);

	private int maxSize, constraints;
	private char bulletChar = '|';
	protected char separatorChar = '|';
	protected boolean cursorVisible;
	private long lastBlinkTime;

	protected String title;

	private String secretText;

	private boolean isPassword, isNumeric;

	private ItemCommandHandler itemListener;
	protected char listSeparator = ';';

	private TextBox textBox;

	long lastInputTime = -1;
	protected boolean blinkEnabled = true;
	protected boolean readOnly;
	private boolean visibleFlag = true;
	private boolean initialized = false;
	private boolean keyConsumed;

	public TextInput(String title, String initialValue, int maxSize,
			int constraints) {
		this(title, initialValue, maxSize, constraints, null);
	}

	public TextInput(String title, String initialValue, int maxSize,
			int constraints, Style style) {
		super(title, null, 3, style);
		this.constraints = constraints;
		this.maxSize = maxSize;
		if (title != null) {
			this.title = title;
		} else {
			this.title = "Kirjoita";
		}
		// The flags come from the constraint bits. DECIMAL input is not treated as numeric, so it
		// goes through the editor.
		if ((constraints & TextField.PASSWORD) == TextField.PASSWORD)
			isPassword = true;

		if (((constraints & TextField.NUMERIC) == TextField.NUMERIC)
				&& ((constraints & TextField.DECIMAL) != TextField.DECIMAL))
			isNumeric = true;

		// Runs before setText so readOnly and the item commands are in place when the first value
		// is stored.
		setConstraints(constraints);
		setText(initialValue);
	}

	private void createTextBox() {
		// The editor is seeded with the real value, never the asterisks.
		String value = isPassword ? secretText : text;

		textBox = new TextBox(title, value, maxSize, constraints);
		textBox.addCommand(Styles.okCommand);
		if (!readOnly)
			textBox.addCommand(Styles.cancelCommand);
		textBox.setCommandListener(this);
	}

	/**
	 * Returns the real value, and an empty string instead of null.
	 */
	public String getText() {
		if (isPassword) {
			if (secretText == null)
				return "";
			return secretText;
		} else {
			if (text == null)
				return "";
			return text;
		}
	}

	/**
	 * The editor receives the real text before masking, so "abc" becomes "***" only in the
	 * displayed text. updateCommands runs before setItemText so it can still compare against the
	 * old displayed value.
	 */
	public void setText(String text) {
		if (textBox != null) {
			textBox.setString(text);
		}
		if (isPassword) {
			this.secretText = text;
			if (text != null) {
				int len = text.length();
				StringBuffer p = new StringBuffer(len);
				for (int i = 0; i < len; i++) {
					p.append('*');
				}
				text = p.toString();
			}
		}
		if (shown)
			updateCommands(text);
		setItemText(text);
	}

	/**
	 * Delete is added only when going from empty to non-empty. Masked text has the same length as
	 * the real text, so the checks also hold for password fields.
	 */
	protected void updateCommands(String text) {
		if (!readOnly) {
			if (text == null || text.length() == 0) {
				removeCommand(deleteCommand);
			} else {
				if (this.text == null || this.text.length() == 0) {
					addCommand(deleteCommand);
				}
			}
		}
	}

	/**
	 * Counts the displayed text. For a password it matches the real length because each character
	 * is masked one to one.
	 */
	public int size() {
		if (text == null) {
			return 0;
		}
		return text.length();
	}

	public void onLayoutChanged(int changedIndex) {

	}

	public void setConstraints(int constraints) {
		this.constraints = constraints;
		// UNEDITABLE alone decides readOnly, and a read-only field gets neither delete nor clear.
		readOnly = (constraints & TextField.UNEDITABLE) == TextField.UNEDITABLE;
		if (textBox != null) {
			textBox.setConstraints(constraints);
		}
		removeCommand(deleteCommand);
		removeCommand(clearCommand);

		if (!initialized) {
			if (shown)
				getScreen().removeItemCommands(this);
			if (!readOnly) {
				String deleteLabel = LocaleText.get(11);
				// Labels are compared by reference, so any new String from LocaleText builds a new
				// Command. Note that the rebuilt clear command uses Command.ITEM, not CANCEL.
				if (deleteLabel != deleteCommand.getLabel()) {
					deleteCommand = new Command(deleteLabel, Command.CANCEL,
							1);
				}
				addCommand(deleteCommand);
			}
			if (!readOnly) {
				String clearLabel = LocaleText.get(10);
				if (clearLabel != clearCommand.getLabel()) {
					clearCommand = new Command(clearLabel, Command.ITEM, 8);
				}
				addCommand(clearCommand);
			}
		}

		owner = this;
		if (shown)
			updateScreenCommands();
	}

	/**
	 * With a centered layout, screenLeft 0, screenRight 240 and width 100, the center is 120 and
	 * the caret sits at 120+50+2=172.
	 */
	public void paint(int x, int y, int screenLeft, int screenRight, Graphics g) {
		super.paint(x, y, screenLeft, screenRight, g);
		if (readOnly || !shown) {
			return;
		}
		if (cursorVisible && shown) {
			g.setColor(caretColor);
			int caretX;
			if (centered) {
				int center = screenLeft + ((screenRight - screenLeft) >> 1);
				caretX = center + (width >> 1) + 2;
			} else if (rightAligned) {
				caretX = screenRight;
			} else {
				caretX = x + (width) + 2;
			}
			g.drawLine(caretX, y, caretX, y + getLineHeight());
		}
	}

	protected void updateSize(int screenWidth, int screenHeight) {
		screen = getScreen();
		super.updateSize(screenWidth, screenHeight);
		if (font == null) {
			font = Font.getDefaultFont();
		}
		// Height is raised to minHeight first. Only when it already meets minHeight is it then
		// raised to one line height.
		if (width < minWidth) {
			width = minWidth;
		}
		if (height < minHeight) {
			height = minHeight;
		} else if (height < getLineHeight()) {
			height = getLineHeight();
		}
	}

	protected String getTypeName() {
		return "textfield";
	}

	public void setStyle(Style style) {
		super.setStyle(style);
		if (font == null) {
			font = Font.getDefaultFont();
		}
	}

	public void update(long ticks, UpdateEvent event) {
		super.update(ticks, event);
	}

	/**
	 * Toggles at most once every 500 ms. It returns true only when visibility changed, so the
	 * caller knows to repaint.
	 */
	public boolean blinkCursor() {
		if (!shown) {
			return false;
		}
		long t = System.currentTimeMillis();
		if (!blinkEnabled || readOnly) {
			return false;
		}
		if (t - lastBlinkTime > 500) {
			lastBlinkTime = t;
			cursorVisible = !cursorVisible;
			return true;
		}
		return false;
	}

	protected boolean handleKey(int keyCode, int gameAction) {
		keyConsumed = false;
		// Navigation actions pass through to the screen unless they came from the number keys 2,
		// 4, 5, 6 or 8, which count as input here. Keys the screen claims also pass through.
		if (gameAction == Canvas.UP && keyCode != Canvas.KEY_NUM2
				|| gameAction == Canvas.DOWN && keyCode != Canvas.KEY_NUM8
				|| gameAction == Canvas.RIGHT && keyCode != Canvas.KEY_NUM6
				|| gameAction == Canvas.LEFT && keyCode != Canvas.KEY_NUM4
				|| gameAction == Canvas.FIRE && keyCode != Canvas.KEY_NUM5
				|| screen.handlesKey(keyCode, gameAction)) {
			return false;
		}
		String txt = isPassword ? secretText : text;
		int len;
		if (isNumeric) {
			len = (text == null ? 0 : text.length());
			if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
				// digits
				if (len >= maxSize) {
					// can't add more
					keyConsumed = true;
					return true;
				}
				setText(new StringBuffer().append(txt == null ? "" : txt)
						.append(keyCode - Canvas.KEY_NUM0).toString());
				notifyStateChanged();
				keyConsumed = true;
				return true;
			} else if (len > 0 && (keyCode == -8 || gameAction == Canvas.LEFT)) {
				setText(txt.substring(0, len - 1));
				notifyStateChanged();
				keyConsumed = true;
				return true;
			}
		} else {
			// Printable codes of 32 and above, -8, or the select key open the full editor instead
			// of editing in place.
			if (keyCode >= 32 || keyCode == -8 || getScreen().isSelectKey(keyCode, gameAction)) {
				showEditor();
				return true;
			}
		}
		return false;
	}

	/**
	 * Records the screen to come back to, preferring Styles.currentScreen when it is set.
	 */
	private void showEditor() {
		if (textBox == null)
			createTextBox();
		if (Styles.currentScreen != null) {
			screen = Styles.currentScreen;
		} else {
			if (screen == null)
				screen = getScreen();
		}

		ScreenSwitcher.show(Styles.display, textBox);
	}

	/**
	 * Any command other than cancel commits the editor text on an editable field. Every path ends
	 * by showing the saved screen again.
	 */
	public void commandAction(Command command, Displayable src) {
		// This command leaves the item's value unchanged and resets the editor to the current
		// value, the real one for a password field.
		if (command == Styles.cancelCommand) {
			textBox.setString(isPassword ? secretText : text);
		} else if (!readOnly) {
			setText(textBox.getString());
			onLayoutChanged(size());
			notifyStateChanged();
		}
		ScreenSwitcher.show(Styles.display, screen);
	}

	public void setItemCommandHandler(ItemCommandHandler listener) {
		this.itemListener = listener;
	}

	/**
	 * Delete trims the last character of the real value, and clear sets null so getText returns
	 * "". Any other command goes to the item listener if one is set, or else to the screen's
	 * command listener.
	 */
	public void onItemCommand(Command command, FormItem src) {
		if (command == deleteCommand) {
			if (text != null && text.length() > 0) {
				String txt = getText();
				setText(txt.substring(0, txt.length() - 1));
				notifyStateChanged();
			}
		} else if (command == clearCommand) {
			setText(null);
			notifyStateChanged();
		} else if (itemListener != null) {
			itemListener.onItemCommand(command, src);
		} else {
			ScreenBase screen = getScreen();
			if (screen != null) {
				CommandListener listener = screen.getCommandListener();
				if (listener != null) {
					listener.commandAction(command, screen);
				}
			}
		}
	}

	/**
	 * After layout, the delete command is brought back in line with the current text.
	 */
	protected Style layoutWith(Style style, int availableWidth) {
		Style newStyle = super.layoutWith(style, availableWidth);
		updateCommands(text);
		return newStyle;
	}

	protected void refreshCommands() {
		updateCommands(text);
		super.refreshCommands();
	}
}
