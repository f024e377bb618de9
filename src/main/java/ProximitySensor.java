public class ProximitySensor extends Actor {
	public static final short[][] frameTable = new short[][] { { 0, 0, 0, 0 }, { 1, 1, 1, 1 }, new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], { 0, 0, 0, 0 } };

	@Override
	public void updateFrame() {
		super.applyFrame(frameTable[attrs[3]][(0 << 2) + attrs[14]]);
	}

	@Override
	public void initState() {
		params = new short[18];
		params[2] = attrs[16];
		params[8] = attrs[17];
		params[1] = 1;
	}

	@Override
	public void chooseBehavior() {
		if (isTargetAdjacent()) {
			setState((short) 1);
		}
	}

	public void moveCycle() {
		boolean facing = matchesDirection(attrs[14]);
		// Inside its area and facing the right way it only checks for overlap, discarding the
		// result; otherwise it marks itself triggered.
		if (inTriggerArea() && facing) {
			if (canFire()) {
				hasOverlapTargets();
			}
			return;
		}
		markTriggered();
	}

	/**
	 * Flag order matters only where setFlag and clearFlag share bits; 256 is cleared while 8, 16
	 * and 128 are set.
	 */
	public void markTriggered() {
		setFlag(128);
		clearFlag(256);
		setFlag(8);
		setFlag(16);
	}

	public boolean hasOverlapTargets() {
		boolean found = false;
		for (int i = 0; i < Game.actors.length; i++)
			if (CollisionUtil.overlaps(getGroup(), Game.actors[i].getBounds()))
				if (Game.actors[i].canTarget(this))
					found = true;

		return found == true;
	}

	public boolean inTriggerArea() {
		short[] bb = getHitbox();
		return CollisionUtil.intersects(attrs[8], attrs[9], bb[0], bb[1], bb[2], bb[3]);
	}

	public boolean isTargetAdjacent() {
		short[] bb = getHitbox();
		return CollisionUtil.intersects(getTarget().attrs[8], getTarget().attrs[9], bb[0], bb[1], bb[2], bb[3]);
	}

	/**
	 * Always the first actor slot.
	 */
	public Hero getTarget() {
		return Game.actors[0];
	}

	@Override
	public byte[][] getSpriteLayers() {
		// No sprite layers; callers must accept null.
		return null;
	}
}
