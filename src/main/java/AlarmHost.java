import javax.microedition.lcdui.Displayable;

/**
 * The application that the splash screen builds its first screen from.
 */
public interface AlarmHost {

	/**
	 * Builds the screen that the splash screen hands over to.
	 */
	public Displayable buildMainMenu();
}
