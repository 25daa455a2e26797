/*
 * A gauge item that clamps every value set to 0..maxValue, the constructor's included, and takes
 * the focus only when interactive. handleKey steps the value by one and reports a state change; at
 * a bound setValue clamps, so the value stays put but the key is still consumed.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A value from 0 to a maximum, drawn as a bar with its number; left and right change it when
 * the gauge is interactive.
 */
public class LevelGauge extends FormItem {

	protected boolean interactive;
	protected int maxValue;
	protected int value;

	public LevelGauge(String label, boolean interactive, int maxValue, int value) {
		this.label = label;
		this.interactive = interactive;
		this.maxValue = maxValue;
		setValue(value);
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = Math.max(0, Math.min(maxValue, value));
		repaint();
	}

	protected String getTypeName() {
		return "gauge";
	}

	protected boolean isFocusable() {
		return interactive;
	}

	protected boolean handleKey(int keyCode, int gameAction) {
		if (!interactive || (gameAction != Canvas.LEFT && gameAction != Canvas.RIGHT)) {
			return false;
		}
		setValue(value + (gameAction == Canvas.LEFT ? -1 : 1));
		notifyStateChanged();
		return true;
	}

	protected void updateSize(int screenWidth, int screenHeight) {
		super.updateSize(screenWidth, screenHeight);
		// Takes the whole width given, plus one text line for the bar under the label.
		width = screenWidth;
		height += font.getHeight();
	}

	public void paint(int x, int y, int left, int right, Graphics g) {
		super.paint(x, y, left, right, g);
		y += labelHeight();
		String number = String.valueOf(value);
		// The bar leaves room on its right for the number and 4 pixels; its fill is proportional,
		// so value 3 of maxValue 10 on a 100-wide bar fills 30, and Math.max keeps a maxValue of 0
		// from dividing by zero.
		int barWidth = right - x - font.stringWidth(number) - 4;
		int barHeight = font.getHeight() - 4;
		g.drawRect(x, y + 2, barWidth, barHeight);
		g.fillRect(x, y + 2, barWidth * value / Math.max(1, maxValue), barHeight);
		g.drawString(number, right, y, Graphics.TOP | Graphics.RIGHT);
	}
}
