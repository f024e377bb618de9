/**
 * Non-player actor whose mode sets its look: mode 0 keeps frame 0, modes 1 and 2 read animTableA
 * or animTableB by state and facing, and only mode 2 wanders. chooseBehavior waits out a cooldown,
 * sets flag 16 on a type 1 actor while the nearest hero is inside its active zone, and in mode 2
 * picks a random direction and walks. moveCycle then keeps it inside that zone by stepping back
 * when it leaves or is blocked.
 */
public class Pet extends Actor {

	/**
	 * Rows 5 to 8 are empty, so modes 1 and 2 can draw only in states 0 to 4; variant stays 0, so
	 * the column is just the facing.
	 */
	public static final short[][] animTableA = {
			{ 0, 0, 1, 2 }, { 0, 0, 1, 2 }, { 0, 0, 1, 2 }, { 0, 0, 1, 2 },
			{ 0, 0, 1, 2 }, new short[0], new short[0], new short[0],
			new short[0] };
	public static final short[][] animTableB = {
			{ 0, 0, 1, 2 }, { 3, 3, 4, 5 }, { 0, 0, 1, 2 }, { 0, 0, 1, 2 },
			{ 3, 3, 4, 5 }, new short[0], new short[0], new short[0],
			new short[0] };
	private int mode;
	private int cooldown;

	public Pet(int mode) {
		this.mode = mode;
	}

	public void initState() {
		this.stats = new short[18];
		// stats[2] and the starting state come from attrs[16] and attrs[15].
		this.stats[2] = this.attrs[16];
		this.attrs[3] = this.attrs[15];
	}

	public boolean updateActive() {
		if (!super.updateActive()) {
			return false;
		}
		return true;
	}

	public void updateFrame() {
		int variant = 0;
		switch (this.mode) {
			case 0:
				super.setAnimation(animTableA[0][0]);
				break;
			case 1:
				super.setAnimation(animTableA[this.attrs[3]][(variant << 2)
						+ this.attrs[14]]);
				break;
			case 2:
				super.setAnimation(animTableB[this.attrs[3]][(variant << 2)
						+ this.attrs[14]]);
				break;
		}
	}

	public void chooseBehavior() {
		if (this.cooldown > 0) {
			this.cooldown--;
			return;
		}
		if (this.attrs[0] == 1) {
			if (this.isPlayerInZone()) {
				this.setFlag(16);
			} else {
				clearFlag(16);
			}
		}
		if (this.mode == 2) {
			this.setDirection((short) CollisionUtil.randomInt(4));
			this.setState((short) 1);
		}
	}

	public void moveCycle() {
		boolean moved = this.moveInDirection(this.attrs[14]);
		if (this.isInZone() && moved) {
			if (this.isAnimationDone()) {
				this.cooldown = 30;
				this.setState((short) 0);
			}
		} else {
			// Leaving the zone or being blocked steps back one move by turning, moving and turning
			// back, then idles for 30 calls.
			this.setDirection((short) this.oppositeDirection());
			this.moveInDirection(this.attrs[14]);
			this.setDirection((short) this.oppositeDirection());
			this.cooldown = 30;
			this.setState((short) 0);
		}
	}

	public byte[][] getPassMasks() {
		return new byte[][] { Actor.DEFAULT_PASS, new byte[0] };
	}

	public boolean isInZone() {
		short[] triggerBox = this.getActiveZone();
		return CollisionUtil.containsPoint(this.attrs[8],
				this.attrs[9], triggerBox[0], triggerBox[1], triggerBox[2], triggerBox[3]);
	}

	public boolean isPlayerInZone() {
		short[] triggerBox = this.getActiveZone();
		return CollisionUtil.containsPoint(this
				.findNearestHero().attrs[8], this.findNearestHero().attrs[9],
				triggerBox[0], triggerBox[1], triggerBox[2], triggerBox[3]);
	}

	public Hero findNearestHero() {
		// Manhattan distance measured from a start of 10000: returns null if no player is closer,
		// and ties keep the lower index.
		int bestDistance = 10000;
		Hero nearest = null;
		for (int index = 0; index < Game.players.length; index++) {
			int distance = Math.abs(this.attrs[8]
					- Game.players[index].attrs[8])
					+ Math.abs(this.attrs[9]
							- Game.players[index].attrs[9]);
			if (bestDistance > distance) {
				bestDistance = distance;
				nearest = Game.players[index];
			}
		}
		return nearest;
	}
}
