/*
 * Starts the game. The constructor gets the display, builds GameCanvas and starts a thread whose
 * run calls canvas.update over and over until is_gamerun is cleared (SurfaceScene does so); it
 * then pauses music and reports the app destroyed. pauseApp forwards a hide to the canvas only
 * after startApp has set is_notifyrun.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Midlet extends MIDlet implements Runnable{
	public Thread thread = null;
	public Display display = null;
	public GameCanvas canvas = null;
	public static boolean is_gamerun = true;
	public boolean is_notifyrun = false;

	public Midlet() {
		super();
		display = Display.getDisplay(this);
		canvas = new GameCanvas(this);
		thread = new Thread(this);
		thread.start();
	}

	public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
	}

	public void pauseApp() {
		if (is_notifyrun) {
			canvas.hideNotify();
			canvas.paused=true;
		}
	}

	public void startApp() throws MIDletStateChangeException {
		display.setCurrent(canvas);
		if (is_notifyrun)
			return;
		is_notifyrun = true;
	}

	public void run() {
		while (is_gamerun) {
			canvas.update();
		}
		canvas.pauseMusic();
		notifyDestroyed();
		System.gc();
	}

	public void WebRequest(String url) {
		try {
			platformRequest(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
