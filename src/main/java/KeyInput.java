/**
 * Key state as bit masks: 1 up, 2 down, 4 left, 8 right, 16 key 0, 32/64/256/512/1024 keys
 * 1/3/7/9/*, 2048 #, 4096 left soft key, 8192 right soft key, 16384 fire/5.
 */
public class KeyInput {
	/** Keys held now. */
	private static int down;
	/** Keys pressed since the last tick. */
	private static int latched;
	/** Keys pressed in this tick. */
	private static int pressed;

	public static synchronized void keyPressed(int mask) {
		down |= mask;
		latched |= mask;
	}

	public static synchronized void keyReleased(int mask) {
		// Releasing clears only the held bit; a press already latched still reaches the next tick.
		down &= ~mask;
	}

	/** Called once per tick, before the game's update. */
	public static synchronized void update() {
		// A key pressed and released between two ticks stays in latched, so it still counts as
		// pressed for exactly one tick.
		pressed = latched;
		latched = 0;
	}

	public static boolean isPressed(int mask) {
		return (pressed & mask) != 0;
	}

	/** A key tapped between two ticks counts as held for the tick that sees it. */
	public static boolean isHeld(int mask) {
		return ((down | pressed) & mask) != 0;
	}

	public static boolean anyKeyPressed() {
		return pressed != 0;
	}

	public static void clearPress() {
		pressed = 0;
	}
}
