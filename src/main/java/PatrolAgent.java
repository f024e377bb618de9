public class PatrolAgent extends Actor {
	public static final short[][] frameTable = new short[][] { { 0, 0, 0, 0 }, { 1, 1, 1, 1 }, { 0, 0, 0, 0 }, { 1, 1, 1, 1 }, { 1, 1, 1, 1 }, new short[0], new short[0], new short[0],
			{ 0, 0, 0, 0 }, { 1, 1, 1, 1 } };

	private int delay;

	private int mode;

	public PatrolAgent(int mode) {
		this.mode = mode;
	}

	@Override
	public void initState() {
		stats = new short[20];
		stats[2] = attrs[16];
		// Detection box of 100 by 100 pixels centred on the actor, used by isNearPlayer.
		stats[18] = 100;
		stats[19] = 100;
	}

	@Override
	public void updateFrame() {
		super.setAnimation(frameTable[attrs[3]][(0 << 2) + attrs[14]]);
	}

	@Override
	public boolean dispatchState() {
		if (!super.dispatchState())
			return false;

		switch (attrs[3]) {
			default:
				return true;
			case 9:
				stepAway();
				return false;
		}

	}

	@Override
	public void chooseBehavior() {
		if (delay > 0) {
			delay--;
			return;
		}

		// Mode 0 steps away from the player when it comes near, mode 1 flies off away from it when
		// it enters the zone, mode 2 moves when the player is within one tile and not in state 0.
		switch (mode) {

			case 0:
				if (isNearPlayer()) {
					if (attrs[8] > getPlayer().attrs[8])
						setDirection((short) 1);
					if (attrs[8] <= getPlayer().attrs[8])
						setDirection((short) 0);

					setState((short) 9);
				} else {
					setDirection((short) CollisionUtil.randomInt(2));
					setState((short) 1);
				}
				break;

			case 1:
				if (isPlayerInZone()) {
					if (getPlayer().attrs[8] < attrs[8]) {
						setDirection((short) 1);
					} else {
						setDirection((short) 0);
					}
					setState((short) 1);
				}
				break;

			case 2:
				int dx = Math.abs(getPlayer().attrs[8] / GameConfig.TILE_WIDTH - attrs[8] / GameConfig.TILE_WIDTH);
				int dy = Math.abs(getPlayer().attrs[9] / GameConfig.TILE_HEIGHT - attrs[9] / GameConfig.TILE_HEIGHT);

				if (dx <= 1 && dy <= 1 && getPlayer().attrs[3] != 0) {
					setState((short) 1);
				}

				break;
		}
	}

	@Override
	public void moveCycle() {
		stateTicks++;

		switch (mode) {

			case 0:
				boolean moved = moveInDirection(attrs[14]);
				if (moved && isInZone()) {
					if (isAnimationDone()) {
						delay = 10;

						setState((short) 0);
					}
				} else {
					setDirection((short) oppositeDirection());
					moveInDirection(attrs[14]);
					setDirection((short) oppositeDirection());
					delay = 10;

					setState((short) 0);
				}
				break;
			case 1:
				int nx = 0;
				int ny = 0;
				// Both directions also rise by stats[2] each tick; other directions give nx and
				// ny of 0.
				if (attrs[14] == 1) {
					nx = attrs[8] + stats[2];
					ny = attrs[9] - stats[2];
				} else if (attrs[14] == 0) {
					nx = attrs[8] - stats[2];
					ny = attrs[9] - stats[2];
				}
				// The bounds check uses the position before the move, so one step can leave the
				// map before flag 16 is cleared.
				if (attrs[8] >= 0 && attrs[8] < GameConfig.MAP_WIDTH && attrs[9] >= 0 && attrs[9] < GameConfig.MAP_HEIGHT) {
					setPosition((short) nx, (short) ny);
				} else {
					clearFlag(16);
				}
				// back home once the home position is out of sight, so the return is never seen
				if (!CollisionUtil.containsPoint(homeX, homeY, Game.bounds[0], Game.bounds[1], Game.bounds[2], Game.bounds[3])) {
					setPosition(homeX, homeY);
					setFlag(16);
					setState((short) 0);
				}
				break;
			case 2:
				if (isAnimationDone()) {
					setState((short) 0);
				}

		}
	}

	public void stepAway() {
		stateTicks++;

		moveInDirection(attrs[14]);

		if (isAnimationDone()) {
			delay = 0;
			setState((short) 0);
		}
	}

	public boolean isInZone() {
		short[] zone = getActiveZone();

		return CollisionUtil.containsPoint(attrs[8], attrs[9], zone[0], zone[1], zone[2], zone[3]);
	}

	public boolean isPlayerInZone() {
		short[] zone = getActiveZone();

		return CollisionUtil.containsPoint(getPlayer().attrs[8], getPlayer().attrs[9], zone[0], zone[1], zone[2], zone[3]);
	}

	public boolean isNearPlayer() {
		int x1 = attrs[8] - (stats[18] >> 1);
		int y1 = attrs[9] - (stats[19] >> 1);
		int x2 = attrs[8] + (stats[18] >> 1);
		int y2 = attrs[9] + (stats[19] >> 1);
		return CollisionUtil.containsPoint(getPlayer().attrs[8], getPlayer().attrs[9], x1, y1, x2, y2);
	}

	public Actor getPlayer() {

		return Game.players[0];
	}

	@Override
	public byte[][] getPassMasks() {

		return new byte[][] { DEFAULT_PASS, new byte[0] };
	}
}
