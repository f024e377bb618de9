/*
 * Runs the game loop on its own thread, started by the constructor after Game.init. Each pass
 * latches keys in KeyInput, advances Game, has paint draw the frame, then waits out the rest of a
 * 70 ms tick. Key events arrive on the platform's thread and are turned into KeyInput bit masks,
 * so the loop only sees them at its next latch.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/** Full-screen canvas: one tick every 70 ms, key events into KeyInput, then update and paint. */
public class MainCanvas extends Canvas implements Runnable {

	public MainCanvas() {
		setFullScreenMode(true);
		Game.init();
		new Thread(this).start();
	}

	public void run() {
		while (true) {
			long start = System.currentTimeMillis();
			KeyInput.update();
			Game.update();
			repaint();
			// serviceRepaints blocks until paint has run, so each frame shows the state of this
			// tick's update before the wait begins.
			serviceRepaints();
			// Only the time left is slept: a tick whose work took 90 ms gives -20, and the next
			// tick starts at once.
			long rest = 70 - (System.currentTimeMillis() - start);
			if (rest > 0) {
				try {
					Thread.sleep(rest);
				} catch (InterruptedException e) {
				}
			}
		}
	}

	protected void paint(Graphics g) {
		Game.paint(g);
	}

	protected void keyPressed(int keyCode) {
		KeyInput.keyPressed(maskOf(keyCode));
	}

	protected void keyReleased(int keyCode) {
		KeyInput.keyReleased(maskOf(keyCode));
	}

	private int maskOf(int keyCode) {
		switch (keyCode) {
			// MicroEmulator gives digits no game action; the help text moves with 2, 4, 6, 8 and attacks with 5.
			case KEY_NUM2:
				return 1;
			case KEY_NUM8:
				return 2;
			case KEY_NUM4:
				return 4;
			case KEY_NUM6:
				return 8;
			case KEY_NUM5:
				return 16384;
			case KEY_NUM0:
				return 16;
			case KEY_NUM1:
				return 32;
			case KEY_NUM3:
				return 64;
			case KEY_NUM7:
				return 256;
			case KEY_NUM9:
				return 512;
			case KEY_STAR:
				return 1024;
			case KEY_POUND:
				return 2048;
			// Raw codes -6 and -7 become the left and right soft keys; a code matched by neither
			// switch gives 0, which leaves KeyInput's state unchanged on press and on release.
			case -6:
				return 4096;
			case -7:
				return 8192;
		}
		switch (getGameAction(keyCode)) {
			case UP:
				return 1;
			case DOWN:
				return 2;
			case LEFT:
				return 4;
			case RIGHT:
				return 8;
			case FIRE:
				return 16384;
		}
		return 0;
	}
}
