import javax.microedition.lcdui.Command;

/**
 * Receives the commands of the items it is set on.
 */
public interface ItemCommandHandler {

	/**
	 * item is the item the command came from.
	 */
	public void onItemCommand(Command command, FormItem item);
}
