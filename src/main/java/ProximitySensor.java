public class ProximitySensor extends Actor {
	public static final short[][] frameTable = new short[][] { { 0, 0, 0, 0 }, { 1, 1, 1, 1 }, new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], { 0, 0, 0, 0 } };

	@Override
	public void updateFrame() {
		super.setAnimation(frameTable[attrs[3]][(0 << 2) + attrs[14]]);
	}

	@Override
	public void initState() {
		stats = new short[18];
		stats[2] = attrs[16];
		stats[8] = attrs[17];
		stats[1] = 1;
	}

	@Override
	public void chooseBehavior() {
		if (isPlayerInZone()) {
			setState((short) 1);
		}
	}

	public void moveCycle() {
		boolean moved = moveInDirection(attrs[14]);
		// Inside its zone and after a step it strikes, on a hit frame, every hero under its attack
		// box; outside or blocked it marks itself triggered.
		if (isInZone() && moved) {
			if (isHitFrame()) {
				strikeHeroes();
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

	public boolean strikeHeroes() {
		boolean hit = false;
		for (int i = 0; i < Game.players.length; i++)
			if (CollisionUtil.rectsOverlap(getAttackBox(), Game.players[i].getBodyBox()))
				if (Game.players[i].takeHit(this))
					hit = true;

		return hit;
	}

	public boolean isInZone() {
		short[] zone = getActiveZone();
		return CollisionUtil.containsPoint(attrs[8], attrs[9], zone[0], zone[1], zone[2], zone[3]);
	}

	public boolean isPlayerInZone() {
		short[] zone = getActiveZone();
		return CollisionUtil.containsPoint(getTarget().attrs[8], getTarget().attrs[9], zone[0], zone[1], zone[2], zone[3]);
	}

	/**
	 * Always the hero, Game.players[0].
	 */
	public Hero getTarget() {
		return Game.players[0];
	}

	@Override
	public byte[][] getPassMasks() {
		// null: Actor's step then uses DEFAULT_PASS.
		return null;
	}
}
