/*
 * A static clock: setRunning cancels any existing timer before starting a new one, so repeated
 * calls leave one timer; it ticks at once, then every second, writing nothing until setClockItem
 * has given an item.
 */
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * While running, writes the time into the clock item every second.
 */
public class ClockUpdater {

	private static TextItem clockItem;
	private static Timer timer;

	public static void setClockItem(TextItem item) {
		clockItem = item;
	}

	public static synchronized void setRunning(boolean running) {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (running) {
			timer = new Timer();
			timer.schedule(new TimerTask() {
				public void run() {
					if (clockItem != null) {
						clockItem.setText(AlarmSettings.timeText(Calendar.getInstance()));
					}
				}
			}, 0, 1000);
		}
	}
}
