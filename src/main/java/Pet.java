public class Pet extends Actor {

	/**
	 * Rows are indexed by state and columns by (variant << 2) + direction. Since variant is always
	 * 0, only columns 0 to 3 are read.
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

	public Pet(int type) {
		this.mode = type;
	}

	public void init() {
		this.stats = new short[18];
		this.stats[2] = this.props[16];
		this.props[3] = this.props[15];
	}

	public boolean updateActive() {
		if (!super.updateActive()) {
			return false;
		}
		return true;
	}

	public void updateFrame() {
		int variant = 0;
		// Mode 0 always shows one frame. Modes 1 and 2 pick table A or table B.
		switch (this.mode) {
			case 0:
				super.setAnimation(animTableA[0][0]);
				break;
			case 1:
				super.setAnimation(animTableA[this.props[3]][(variant << 2)
						+ this.props[14]]);
				break;
			case 2:
				super.setAnimation(animTableB[this.props[3]][(variant << 2)
						+ this.props[14]]);
				break;
		}
	}

	public void update() {
		// While cooldown is above zero, the whole update is skipped.
		if (this.cooldown > 0) {
			this.cooldown--;
			return;
		}
		if (this.props[0] == 1) {
			if (this.isNearestInRange()) {
				this.setFlag(16);
			} else {
				clearFlag(16);
			}
		}
		// Mode 2 wanders, taking a random direction every update.
		if (this.mode == 2) {
			this.setDirection((short) CollisionUtil.random(4));
			this.setAction((short) 1);
		}
	}

	public void updateMovement() {
		boolean moved = this.tryMove((int) this.props[14]);
		if (this.isPlayerInRange() && moved) {
			if (this.isAnimationDone()) {
				this.cooldown = 30;
				this.setAction((short) 0);
			}
		} else {
			// The pet turns, tries one step, turns again, and then rests for 30 ticks.
			this.setDirection((short) this.pickDirection());
			this.tryMove((int) this.props[14]);
			this.setDirection((short) this.pickDirection());
			this.cooldown = 30;
			this.setAction((short) 0);
		}
	}

	public byte[][] getResources() {
		byte[][] resources = { Actor.defaultResources, new byte[0] };
		return resources;
	}

	public boolean isPlayerInRange() {
		short[] triggerBox = this.getTriggerBox();
		return CollisionUtil.containsPoint(this.props[8],
				this.props[9], triggerBox[0], triggerBox[1], triggerBox[2], triggerBox[3]);
	}

	public boolean isNearestInRange() {
		short[] triggerBox = this.getTriggerBox();
		return CollisionUtil.containsPoint(this
				.findNearestHero().props[8], this.findNearestHero().props[9],
				triggerBox[0], triggerBox[1], triggerBox[2], triggerBox[3]);
	}

	/**
	 * Distance is Manhattan distance. Ties keep the earlier hero, and the result is null if no
	 * hero is closer than 10000.
	 */
	public Hero findNearestHero() {
		int bestDistance = 10000;
		Hero nearest = null;
		for (int index = 0; index < Game.heroes.length; index++) {
			int distance = Math.abs(this.props[8]
					- Game.heroes[index].props[8])
					+ Math.abs(this.props[9]
							- Game.heroes[index].props[9]);
			if (bestDistance > distance) {
				bestDistance = distance;
				nearest = Game.heroes[index];
			}
		}
		return nearest;
	}
}
