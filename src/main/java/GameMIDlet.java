/*
 * Starts the game on the first startApp call by recording itself in instance and showing a new
 * MainCanvas; later calls change nothing.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** The start: shows the game canvas. */
public class GameMIDlet extends MIDlet {
	public static GameMIDlet instance;

	protected void startApp() {
		if (instance == null) {
			instance = this;
			Display.getDisplay(this).setCurrent(new MainCanvas());
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
