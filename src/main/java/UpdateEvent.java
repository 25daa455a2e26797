/**
 * Handed to update() while a screen is shown; an item sets repaint when it has changed.
 */
public class UpdateEvent {

	/**
	 * One event per tick is shared by all items, so any number of changes gives a single repaint.
	 */
	public boolean repaint;
}
