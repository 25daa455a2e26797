import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Switches the display between screens and tells which one was shown last.
 */
public class ScreenSwitcher {

	private static Displayable current;

	public static void show(final Display display, final Displayable next) {
		display.setCurrent(next);
		// The display switches on its event thread; current follows once that has happened, so a
		// screen that asks while being shown learns the one before it.
		display.callSerially(new Runnable() {
			public void run() {
				current = next;
			}
		});
	}

	public static Displayable getCurrent(Display display) {
		// Until a first show has completed, the display's own current screen is returned.
		return current != null ? current : display.getCurrent();
	}
}
