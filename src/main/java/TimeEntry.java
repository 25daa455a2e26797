/*
 * Shows a calendar's hours and minutes as text and lets the user retype them. FIRE builds a
 * five-character TextBox with OK and Cancel on first use, fills it with the current time and shows
 * it. commandAction parses the text on OK; valid hours and minutes are set and reported through
 * notifyStateChanged. For OK, bad text and Cancel alike, the display returns to the item's screen.
 * The date, seconds and time zone stay as they were.
 */
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Shows a time as HH:MM; select opens an editor for that text, whose OK sets the hours and
 * minutes typed there and whose Cancel keeps them.
 */
public class TimeEntry extends FormItem implements CommandListener {

	protected Calendar calendar;
	private TextBox editor;

	public TimeEntry(String label, int mode, TimeZone timeZone) {
		this.label = label;
		calendar = Calendar.getInstance(timeZone);
	}

	public void setDate(Date date) {
		calendar.setTime(date);
		repaint();
	}

	public Date getDate() {
		return calendar.getTime();
	}

	protected String getTypeName() {
		return "datefield";
	}

	protected boolean isFocusable() {
		return true;
	}

	protected boolean handleKey(int keyCode, int gameAction) {
		if (gameAction != Canvas.FIRE) {
			return false;
		}
		if (editor == null) {
			// Five characters is enough for HH:MM. TextField.ANY lets anything be typed, so
			// commandAction has to reject bad text itself.
			editor = new TextBox(label, null, 5, TextField.ANY);
			editor.addCommand(Styles.okCommand);
			editor.addCommand(Styles.cancelCommand);
			editor.setCommandListener(this);
		}
		// Refilled on every open, so the editor shows the current time rather than text typed
		// earlier and cancelled.
		editor.setString(AlarmSettings.timeText(calendar));
		ScreenSwitcher.show(Styles.display, editor);
		// Returning true consumes the key, so ScreenBase.keyPressed only repaints and neither
		// moves the focus nor fires a command.
		return true;
	}

	/**
	 * OK takes hours and minutes as H:MM or HH:MM; any other text leaves the time as it was.
	 */
	public void commandAction(Command command, Displayable displayable) {
		String text = editor.getString();
		int colon = text.indexOf(':');
		// colon > 0 rejects text without a colon or starting with one. For example, "7:30" has the
		// colon at 1 and parses to hour 7, minute 30, while ":30" is skipped.
		if (command == Styles.okCommand && colon > 0) {
			try {
				int hour = Integer.parseInt(text.substring(0, colon));
				int minute = Integer.parseInt(text.substring(colon + 1));
				// Out-of-range values such as "24:00" or "7:75" leave the calendar unchanged and
				// send no notification.
				if (hour >= 0 && hour < 24 && minute >= 0 && minute < 60) {
					calendar.set(Calendar.HOUR_OF_DAY, hour);
					calendar.set(Calendar.MINUTE, minute);
					notifyStateChanged();
				}
			} catch (NumberFormatException e) {
			}
		}
		// Runs for OK, for rejected text and for Cancel alike; screen is the one Panel.add set.
		ScreenSwitcher.show(Styles.display, screen);
	}

	protected void updateSize(int screenWidth, int screenHeight) {
		super.updateSize(screenWidth, screenHeight);
		// Makes the item at least as wide as the time text it draws under the label.
		width = Math.max(width, font.stringWidth(AlarmSettings.timeText(calendar)));
		height += font.getHeight();
	}

	public void paint(int x, int y, int left, int right, Graphics g) {
		super.paint(x, y, left, right, g);
		g.drawString(AlarmSettings.timeText(calendar), x, y + labelHeight(),
				Graphics.TOP | Graphics.LEFT);
	}
}
