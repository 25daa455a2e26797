/**
 * A form screen whose items can each be given their own style.
 */
public class StyledForm extends ScreenBase {

	public StyledForm(String title) {
		this(title, null);
	}

	public StyledForm(String title, Style style) {
		// Forms always draw their title in the bar.
		super(title, style, true);
	}

	public void append(FormItem item) {
		items.add(item);
	}

	public void appendStyled(FormItem item, Style style) {
		// The style is set before the item joins the panel, so the first paint already uses it.
		item.setStyle(style);
		items.add(item);
	}

	protected String getTypeName() {
		return "form";
	}
}
