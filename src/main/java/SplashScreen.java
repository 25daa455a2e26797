/*
 * Paints a full-screen splash: the image centred on the background colour, with an optional
 * message on the bottom edge. The first time the canvas is shown, it starts a thread that asks the
 * host for its main menu and switches the display to it through ScreenSwitcher.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shows the image while the host builds its first screen off the event thread, then shows that
 * screen.
 */
public class SplashScreen extends Canvas implements Runnable {

	private Display display;
	private Image image;
	private int background;
	private String readyMessage;
	private int messageColor;
	private AlarmHost host;
	/**
	 * Set on the first showNotify, so showing the splash again starts no second build thread.
	 */
	private boolean started;

	public SplashScreen(Display display, Image image, int background,
			String readyMessage, int messageColor, AlarmHost host) {
		this.display = display;
		this.image = image;
		this.background = background;
		this.readyMessage = readyMessage;
		this.messageColor = messageColor;
		this.host = host;
		setFullScreenMode(true);
	}

	protected void showNotify() {
		if (!started) {
			started = true;
			// The menu is built off the event thread, so this canvas can keep painting while that
			// runs.
			new Thread(this).start();
		}
	}

	public void run() {
		ScreenSwitcher.show(display, host.buildMainMenu());
	}

	protected void paint(Graphics g) {
		int width = getWidth(), height = getHeight();
		g.setColor(background);
		g.fillRect(0, 0, width, height);
		g.drawImage(image, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
		if (readyMessage != null) {
			g.setColor(messageColor);
			// A BOTTOM anchor at y = height puts the text's baseline box on the screen's lower
			// edge.
			g.drawString(readyMessage, width / 2, height, Graphics.BOTTOM | Graphics.HCENTER);
		}
	}
}
