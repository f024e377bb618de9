/**
 * A stationary actor that makes no choices of its own; updateTracking returns it to state 0 once
 * an animation finishes after the first tick.
 */
public class IdleAgent extends Actor {
	public static final short[][] frameTable = new short[][] { { 0, 0, 1, 1 }, new short[0], new short[0], new short[0], new short[0], { 2, 2, 3, 3 }, new short[0], new short[0], new short[0] };

	@Override
	public void initState() {
		stats = new short[18];
	}

	@Override
	public void updateFrame() {
		super.setAnimation(frameTable[attrs[3]][(0 << 2) + attrs[14]]);
	}

	/**
	 * Empty, so no state change comes from the choice step.
	 */
	public void chooseBehavior() {

	}

	public void updateTracking() {
		stateTicks++;
		if (stateTicks > 1 && isAnimationDone()) {
			setState((short) 0);
		}
	}

	@Override
	public byte[][] getPassMasks() {
		return new byte[][] { DEFAULT_PASS, new byte[0] };
	}
}
