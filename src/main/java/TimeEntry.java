import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;

/**
 * Shows a time as HH:MM; select opens the device's own time editor, whose OK sets the hours
 * and minutes and whose Cancel keeps them.
 */
public class TimeEntry extends FormItem implements CommandListener {

	protected int mode;
	protected Calendar calendar;
	private Form editor;
	private DateField field;

	public TimeEntry(String label, int mode, TimeZone timeZone) {
		this.label = label;
		this.mode = mode;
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
			field = new DateField(label, mode, calendar.getTimeZone());
			editor = new Form(label);
			editor.append(field);
			editor.addCommand(Styles.okCommand);
			editor.addCommand(Styles.cancelCommand);
			editor.setCommandListener(this);
		}
		field.setDate(getDate());
		ScreenSwitcher.show(Styles.display, editor);
		return true;
	}

	public void commandAction(Command command, Displayable displayable) {
		if (command == Styles.okCommand && field.getDate() != null) {
			Calendar picked = Calendar.getInstance(calendar.getTimeZone());
			picked.setTime(field.getDate());
			calendar.set(Calendar.HOUR_OF_DAY, picked.get(Calendar.HOUR_OF_DAY));
			calendar.set(Calendar.MINUTE, picked.get(Calendar.MINUTE));
			notifyStateChanged();
		}
		ScreenSwitcher.show(Styles.display, screen);
	}

	protected void updateSize(int screenWidth, int screenHeight) {
		super.updateSize(screenWidth, screenHeight);
		width = Math.max(width, font.stringWidth(AlarmSettings.timeText(calendar)));
		height += font.getHeight();
	}

	public void paint(int x, int y, int left, int right, Graphics g) {
		super.paint(x, y, left, right, g);
		g.drawString(AlarmSettings.timeText(calendar), x, y + labelHeight(),
				Graphics.TOP | Graphics.LEFT);
	}
}
