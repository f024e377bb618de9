public class EdgeMover extends Actor {
	/**
	 * Only states 0, 1 and 8 have frames.
	 */
	public static final short[][] frameTable = new short[][] { { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], { 0, 0, 0, 0 } };

	@Override
	public void initState() {
		stats = new short[18];
		stats[2] = attrs[16];

		attrs[3] = 1;
	}

	@Override
	public void updateFrame() {
		super.setAnimation(frameTable[attrs[3]][(0 << 2) + attrs[14]]);
	}

	/**
	 * Moves stats[2] pixels per tick in the facing direction and enters state 8 once past a map
	 * edge; the edge itself still counts as inside.
	 */
	public void moveCycle() {
		switch (attrs[14]) {
			case 0:
				attrs[8] -= stats[2];
				break;
			case 1:
				attrs[8] += stats[2];
				break;
			case 2:
				attrs[9] -= stats[2];
				break;
			case 3:
				attrs[9] += stats[2];
				break;
		}
		if (attrs[8] < 0 || attrs[8] > GameConfig.MAP_WIDTH || attrs[9] < 0
				|| attrs[9] > GameConfig.MAP_HEIGHT) {
			setState((short) 8);
		}
	}

	@Override
	public byte[][] getPassMasks() {

		return new byte[][] { DEFAULT_PASS, new byte[0] };
	}

}
