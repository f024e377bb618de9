public class IdleAgent extends Actor {
	public static final short[][] frameTable = new short[][] { { 0, 0, 1, 1 }, new short[0], new short[0], new short[0], new short[0], { 2, 2, 3, 3 }, new short[0], new short[0], new short[0] };

	@Override
	public void initState() {
		params = new short[18];
	}

	@Override
	public void updateFrame() {
		super.applyFrame(frameTable[attrs[3]][(0 << 2) + attrs[14]]);
	}

	/**
	 * Never chooses a behaviour; it only returns to state 0 after a frame sequence ends.
	 */
	public void chooseBehavior() {

	}

	public void updateTimers() {
		frames++;
		if (frames > 1 && isFrameEnd()) {
			setState((short) 0);
		}
	}

	@Override
	public byte[][] getSpriteLayers() {
		return new byte[][] { defaultLayer, new byte[0] };
	}
}
