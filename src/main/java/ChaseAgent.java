/**
 * Runs an enemy state machine keyed by the state in attrs[3], with position in attrs[8] and
 * attrs[9], facing 0 to 3 in attrs[14] and zone bounds in attrs[10] to attrs[13]. chooseBehavior
 * picks chase (state 9) when the nearest eligible hero stands in the active zone, otherwise a walk
 * home (state 4) that updateMovement follows along a route from PathFinder. dispatchState lets the
 * base class run first, then sends states 9 to 12 to the private handlers. Most handlers end by
 * returning to state 0 and loading the shared cooldown, which holds off the next choice for that
 * many calls.
 */
public class ChaseAgent extends Actor {
	/**
	 * One row per state in attrs[3], four frames per row indexed by facing; state 11, for example,
	 * shows frame 18 in every direction.
	 */
	public static final short[][] frameTable = new short[][] { { 0, 0, 1, 2 }, { 3, 3, 4, 5 }, new short[0], { 0, 0, 1, 2 }, { 3, 3, 4, 5 }, { 6, 6, 7, 8 }, { 9, 9, 10, 11 }, { 12, 12, 13, 14 },
			{ 15, 15, 16, 17 }, { 3, 3, 4, 5 }, { 3, 3, 4, 5 }, { 18, 18, 18, 18 }, { 19, 19, 19, 19 } };
	/**
	 * Number of chooseBehavior calls still to skip; it drops by one on each call before any choice
	 * is made.
	 */
	private int cooldown;

	/**
	 * Directions from PathFinder.findRoute, taken one after another by updateMovement; pathIndex
	 * is the step being walked.
	 */
	public byte[] path = null;
	public int pathIndex = 0;

	/**
	 * Set once by the constructor; only mode 2 makes spawnAttack send an effect toward the nearest
	 * hero.
	 */
	private int mode;

	public ChaseAgent(int mode) {
		this.mode = mode;
	}

	@Override
	public void updateFrame() {
		byte variant = 0;

		// Only state 5 uses a frame variant, taken from currentSkill; every other state uses
		// variant 0.
		switch (attrs[3]) {
			case 5:
				variant = currentSkill;
				break;
		}

		// The column is variant times four plus facing, so state 5 with variant 0 and facing 3
		// picks frameTable[5][3], which is 8.
		super.setAnimation(frameTable[attrs[3]][(variant << 2) + attrs[14]]);
	}

	@Override
	public void initState() {
		// Twenty-four slots, since spawn values are copied up to stats[23].
		stats = new short[24];
		// Read before any stats are set and passed to setFlag, so the spawn data decides the
		// starting flags.
		short startFlags = attrs[16];
		stats[2] = attrs[20];
		// stats[5] keeps the starting value so spawnEffects can restore stats[4] from it.
		stats[5] = stats[4] = attrs[19];
		stats[18] = attrs[21];
		stats[19] = attrs[22];
		stats[20] = attrs[23];
		stats[21] = attrs[24];
		stats[22] = attrs[25];
		stats[23] = attrs[26];
		stats[1] = 1;

		setFlag(startFlags);

		// The starting state comes from the spawn value in attrs[15] and replaces the current one.
		attrs[3] = attrs[15];
	}

	@Override
	public boolean dispatchState() {
		// When the base class returns false, the state switch below is not reached.
		if (!super.dispatchState())
			return false;

		// States 9 to 12 are handled here and return false; any other state returns true.
		switch (attrs[3]) {
			default:
				return true;
			case 9:
				chaseStep();
				return false;
			case 10:
				flee();
				return false;
			case 11:
				attackIfInRange();
				return false;
			case 12:
				waitCooldown();
				return false;
		}

	}

	@Override
	public void chooseBehavior() {
		// While the cooldown runs no new behaviour is chosen; the handlers set it to 10, 5, 0 or
		// stats[18].
		if (cooldown > 0) {
			cooldown--;
			return;
		}

		// With statusEffects[3] set, no behaviour is chosen, though a running cooldown still
		// counts down first.
		if (statusEffects[3]) {
			return;
		}

		// Chasing comes before walking home, so a hero in the zone stops the walk back from being
		// chosen.
		if (isPlayerInZone()) {
			setState((short) 9);
			return;
		}

		// away from the home tile: walk back to it
		if (attrs[8] / GameConfig.TILE_WIDTH != homeX / GameConfig.TILE_WIDTH || attrs[9] / GameConfig.TILE_HEIGHT != homeY / GameConfig.TILE_HEIGHT) {
			// updateMovement reads these as the goal of its route, so they must be set before
			// state 4 is entered.
			lastDestX = homeX;
			lastDestY = homeY;

			setState((short) 4);
		}
	}

	@Override
	public void moveCycle() {
		// moveInDirection reports whether the step was taken.
		boolean moved = moveInDirection(attrs[14]);
		// While it moves inside the zone, the state lasts until the animation finishes.
		if (isInZone() && moved) {
			if (isAnimationDone()) {
				cooldown = 10;
				setState((short) 0);
			}
		} else {
			// The direction is set, checked and set again; keep this order, since the second
			// oppositeDirection may differ after moveInDirection.
			setDirection((short) oppositeDirection());
			moveInDirection(attrs[14]);
			setDirection((short) oppositeDirection());
			cooldown = 10;
			setState((short) 0);
		}
	}

	/**
	 * Plans a route on the first tick of the state, then takes one step per call. For example,
	 * from tile (5,5) toward (8,3) the box spans x 5 to 8 and y 3 to 5, widened to x 1 to 12 and y
	 * -1 to 9, so findRoute gets a width of 12 and a height of 11.
	 */
	public void updateMovement() {
		stateTicks++;

		if (stateTicks == 1) {
			int tx = attrs[8] / GameConfig.TILE_WIDTH;
			int ty = attrs[9] / GameConfig.TILE_HEIGHT;

			// Tile coordinates of the current position and of the goal in lastDestX and lastDestY,
			// ordered into min and max.
			int minX = tx <= (lastDestX / GameConfig.TILE_WIDTH) ? tx : (lastDestX / GameConfig.TILE_WIDTH);
			int minY = ty <= (lastDestY / GameConfig.TILE_HEIGHT) ? ty : (lastDestY / GameConfig.TILE_HEIGHT);
			int maxX = tx > (lastDestX / GameConfig.TILE_WIDTH) ? tx : (lastDestX / GameConfig.TILE_WIDTH);
			int maxY = ty > (lastDestY / GameConfig.TILE_HEIGHT) ? ty : (lastDestY / GameConfig.TILE_HEIGHT);

			// search area: the bounding box of start and goal plus a margin of 4 tiles
			minX -= 4;
			minY -= 4;
			maxX += 4;
			maxY += 4;

			path = PathFinder.findRoute(GameConfig.getMap(), minX, minY,
					maxX - minX + 1,
					maxY - minY + 1, tx, ty, lastDestX / GameConfig.TILE_WIDTH, lastDestY / GameConfig.TILE_HEIGHT);

			// With no route found, the agent is set straight onto its home position and returns to
			// state 0.
			if (path == null) {
				setPosition(homeX, homeY);
				setState((short) 0);
				return;
			}
			pathIndex = 0;
		}

		int tx = attrs[8] / GameConfig.TILE_WIDTH;
		int ty = attrs[9] / GameConfig.TILE_HEIGHT;

		// The facing is changed only when it differs from the next step's direction.
		if (attrs[14] != path[pathIndex]) {
			setDirection((short) path[pathIndex]);
		}
		moveInDirection(attrs[14]);

		int nx = attrs[8] / GameConfig.TILE_WIDTH;
		int ny = attrs[9] / GameConfig.TILE_HEIGHT;

		// pathIndex advances only once the move reaches a new tile; otherwise the same step is
		// repeated on the next call.
		if (completesStep(path[pathIndex], tx, ty, nx, ny)) {
			pathIndex++;

			// The walk ends in state 0 after the last step.
			if (pathIndex >= path.length) {
				setState((short) 0);
			}
		} else if (isPlayerInZone()) {
			setState((short) 9);
		}

	}

	/**
	 * Compares the tile before a move with the tile after it; direction 0 passes when x fell, 1
	 * when x rose, 2 when y fell and 3 when y rose, each with the other axis unchanged.
	 */
	public boolean completesStep(byte dir, int x, int y, int nx, int ny) {
		// After these two lines, x and y hold old minus new, so 1 means one tile toward lower
		// coordinates and 0 means the same tile.
		x = x - nx;
		y = y - ny;
		switch (dir) {
			case 0:
				if (x > 0 && y == 0)
					return true;
			case 1:
				if (x < 0 && y == 0)
					return true;
			case 2:
				if (x == 0 && y > 0)
					return true;
			case 3:
				if (x == 0 && y < 0)
					return true;
		}
		return false;
	}

	@Override
	public void spawnAttack() {

		// The frame work below runs only on frame ticks, while the end-of-animation check runs on
		// every call.
		if (isFrameTick()) {
			advanceFrame();
			if (!isInZone()) {
				// Outside its zone, the zone edge is pushed one tile past the actor on that axis so
				// it contains it again.
				if (attrs[8] < attrs[10])
					attrs[10] = (short) (attrs[8] - GameConfig.TILE_WIDTH);
				else if (attrs[8] > attrs[12])
					attrs[12] = (short) (attrs[8] + GameConfig.TILE_WIDTH);

				if (attrs[9] < attrs[11])
					attrs[11] = (short) (attrs[9] - GameConfig.TILE_HEIGHT);
				else if (attrs[9] > attrs[13])
					attrs[13] = (short) (attrs[9] + GameConfig.TILE_HEIGHT);

			}

			if (isHitFrame()) {
				// When no hero took the hit, animCursor[1] is moved by getStepOffset.
				if (!strikeHeroes()) {
					animCursor[1] += getStepOffset();
				}

				// Only mode 2 looks for a target, so other modes never spawn the effect.
				Hero target = mode == 2 ? findNearestTarget() : null;
				if (target != null) {
					// The result is scaled by 360/256, so 64 becomes 90 and 128 becomes 180.
					int angle = CollisionUtil.angleOf(target.attrs[8] - attrs[8], target.attrs[9] - attrs[9]) * 360 / 256;
					// The effect starts one tile out on the facing side; facing 0 also lifts it by
					// 26 pixels, and facing 1 uses effect type 37 instead of 5.
					switch (attrs[14]) {
						case 0:
							EffectFactory.spawn(null, 5, attrs[6], 18, -1, attrs[8] - GameConfig.TILE_WIDTH, attrs[9] - 26, 0, 0, angle, 15, this);
							break;
						case 1:
							EffectFactory.spawn(null, 37, attrs[6], 18, -1, attrs[8] + GameConfig.TILE_WIDTH, attrs[9], 0, 0, angle, 15, this);
							break;
						case 2:
							EffectFactory.spawn(null, 5, attrs[6], 18, -1, attrs[8], attrs[9] - GameConfig.TILE_HEIGHT, 0, 0, angle, 15, this);
							break;
						case 3:
							EffectFactory.spawn(null, 5, attrs[6], 18, -1, attrs[8], attrs[9] + GameConfig.TILE_HEIGHT, 0, 0, angle, 15, this);
							break;
					}
				}
			}
		}

		// The next choice waits stats[18] calls, a per-spawn value copied from attrs[21].
		if (isAnimationDone()) {
			cooldown = stats[18];
			setState((short) 0);
		}

	}

	@Override
	public void spawnEffects() {
		// Its own work runs only once the animation is done, while super.spawnEffects runs on
		// every call except the early return below.
		if (isAnimationDone()) {
			int left, right;
			int top, bottom;

			short linked = attrs[27];

			// A linked actor in attrs[27] that has flag 8 but not 256 or 128 makes this agent take
			// flag 128, refill stats[4] and go back to state 0 with no drops.
			if (linked != -1 && Game.actors[linked] != null && !Game.actors[linked].hasFlag(256) && Game.actors[linked].hasFlag(8) && !Game.actors[linked].hasFlag(128)) {
				setFlag(128);
				stats[4] = stats[5];

				setState((short) 0);
				return;
			}

			// Tile origin plus 1 pixel; right and bottom sit at the opposite inner corner, so the
			// two drops do not overlap.
			left = attrs[8] / GameConfig.TILE_WIDTH * GameConfig.TILE_WIDTH + 1;
			top = attrs[9] / GameConfig.TILE_HEIGHT * GameConfig.TILE_HEIGHT + 1;

			// With a tile width of 16 and x = 40, for example, left is 33 and right is 47.
			right = left + GameConfig.TILE_WIDTH - 2;
			bottom = top + GameConfig.TILE_HEIGHT - 2;

			// Each drop rolls attrs[18] separately, so none, one or both may appear.
			if (CollisionUtil.chance(attrs[18])) {
				ItemPickup.create((byte) -1, attrs[17]).setPosition((short) left, (short) top);
			}

			if (CollisionUtil.chance(attrs[18])) {
				Actor drop = ItemPickup.create((byte) 2, stats[13]);
				// When attrs[0] is 34, the second drop lands on the first player rather than at
				// the tile corner.
				if (attrs[0] == 34) {
					drop.setPosition(Game.players[0].attrs[8], Game.players[0].attrs[9]);
				} else {
					drop.setPosition((short) right, (short) bottom);
				}
			}
		}

		super.spawnEffects();
	}

	@Override
	public boolean onHit(Actor attacker, boolean knockback) {
		// Hits in states 5, 6 and 7 are ignored and report false.
		if (attrs[3] == 7 || attrs[3] == 5 || attrs[3] == 6) {
			return false;
		}

		// On a stats[23] roll the hit only turns the agent toward the attacker and enters state
		// 7, skipping the base damage handling.
		if (CollisionUtil.chance(stats[23])) {
			setDirection(directionTo(attacker));
			setState((short) 7);
			return false;
		}

		return super.onHit(attacker, knockback);
	}

	@Override
	public void updateTracking() {
		stateTicks++;
		// updateHurt runs on every tick of this state, before the end check.
		updateHurt();

		// stateTicks > 1 skips the first tick, so a frame end left from the earlier state cannot end
		// this one at once.
		if (stateTicks > 1 && isAnimationDone()) {
			cooldown = 10;

			setState((short) 0);
			// subAction is reset as well, so the next state starts from its first sub-step.
			subAction = 0;
		}

		// This is the same zone widening as in spawnAttack, but here it runs on every tick.
		if (!isInZone()) {
			if (attrs[8] < attrs[10])
				attrs[10] = (short) (attrs[8] - GameConfig.TILE_WIDTH);
			else if (attrs[8] > attrs[12])
				attrs[12] = (short) (attrs[8] + GameConfig.TILE_WIDTH);

			if (attrs[9] < attrs[11])
				attrs[11] = (short) (attrs[9] - GameConfig.TILE_HEIGHT);
			else if (attrs[9] > attrs[13])
				attrs[13] = (short) (attrs[9] + GameConfig.TILE_HEIGHT);

		}
	}

	/**
	 * Turns toward the nearest hero on entry and whenever the animation ends, then steps. A hero
	 * in targetInRange leads to state 5, a hero gone from the zone to a rest of 5 calls, and a
	 * blocked or out-of-zone step to a step back and a rest of 10.
	 */
	private void chaseStep() {
		stateTicks++;

		if (stateTicks == 1 || isAnimationDone()) {
			setDirection(directionTo(findNearestTarget()));
		}

		boolean moved = moveInDirection(attrs[14]);
		if (isInZone() && moved) {
			if (targetInRange()) {
				setState((short) 5);
			} else if (!isPlayerInZone()) {
				cooldown = 5;
				setState((short) 0);
			}
		} else {
			setDirection((short) oppositeDirection());
			moveInDirection(attrs[14]);
			setDirection((short) oppositeDirection());
			cooldown = 10;
			setState((short) 0);
		}
	}

	private void waitCooldown() {
		if (isAnimationDone()) {
			cooldown = 10;
			setState((short) 0);
		}
	}

	/**
	 * Faces away from the nearest hero; when blocked or outside the zone, it turns onto the other
	 * axis away from that hero. Moving along x with its y at or above the hero's, it turns to 2,
	 * which lowers y.
	 */
	private void flee() {
		stateTicks++;

		if (stateTicks == 1 || isAnimationDone()) {
			setDirection(directionTo(findNearestTarget()));
			setDirection((short) oppositeDirection());
		}

		boolean moved = moveInDirection(attrs[14]);
		Hero target = findNearestTarget();
		if ((!isInZone() || !moved) && target != null) {
			short x = attrs[8];
			short y = attrs[9];
			short hx = target.attrs[8];
			short hy = target.attrs[9];
			switch (attrs[14]) {
				case 0:
				case 1:
					if (y <= hy) {
						setDirection((short) 2);
					} else {
						setDirection((short) 3);
					}
					break;
				case 2:
				case 3:
					if (x <= hx) {
						setDirection((short) 0);
					} else {
						setDirection((short) 1);
					}
					break;
			}
		}
		if (isAnimationDone()) {
			// A cooldown of 0 lets chooseBehavior choose again on its next call.
			cooldown = 0;
			setState((short) 0);
		}
	}

	/**
	 * State 11 holds until the hero is inside the attrs[28] by attrs[29] box around the agent,
	 * then moves on to state 12.
	 */
	public void attackIfInRange() {
		if (targetInReach()) {
			setState((short) 12);
		}
	}

	/**
	 * Tries every player without stopping at the first; the result is true if any takeHit returned
	 * true.
	 */
	public boolean strikeHeroes() {
		boolean hit = false;
		for (int i = 0; i < Game.players.length; i++) {
			if (CollisionUtil.rectsOverlap(getAttackBox(), Game.players[i].getBodyBox())) {
				if (Game.players[i].takeHit(this))
					hit = true;
			}
		}

		return hit;
	}

	/**
	 * Builds a box in front of the agent. At (100,50) facing 1, with stats[20] = 32 and stats[19]
	 * = 16, it spans x 100 to 132 and y 42 to 58. It tests every player, including ones that
	 * findNearestTarget skips.
	 */
	public boolean targetInRange() {
		int x1, y1;
		int x2, y2;
		x1 = y1 = 0;
		x2 = y2 = 0;

		// stats[20] is the reach in the facing direction, stats[19] the width across it
		switch (attrs[14]) {
			case 0:
				x1 = attrs[8] - stats[20];
				y1 = attrs[9] - (stats[19] >> 1);

				x2 = x1 + stats[20];
				y2 = y1 + stats[19];
				break;
			case 1:
				x1 = attrs[8];
				y1 = attrs[9] - (stats[19] >> 1);

				x2 = x1 + stats[20];
				y2 = y1 + stats[19];
				break;
			case 2:
				x1 = attrs[8] - (stats[19] >> 1);
				y1 = attrs[9] - stats[20];

				x2 = x1 + stats[19];
				y2 = y1 + stats[20];
				break;
			case 3:
				x1 = attrs[8] - (stats[19] >> 1);
				y1 = attrs[9];

				x2 = x1 + stats[19];
				y2 = y1 + stats[20];
				break;
		}
		for (int i = 0; i < Game.players.length; i++) {
			if (CollisionUtil.containsPoint(Game.players[i].attrs[8], Game.players[i].attrs[9], x1, y1, x2, y2)) {
				return true;
			}
		}

		return false;
	}

	public boolean isInZone() {
		short[] zone = getActiveZone();
		return CollisionUtil.containsPoint(attrs[8], attrs[9], zone[0], zone[1], zone[2], zone[3]);
	}

	/**
	 * Returns false when there is no eligible hero.
	 */
	public boolean isPlayerInZone() {
		short[] zone = getActiveZone();
		Hero target = findNearestTarget();
		return target != null && CollisionUtil.containsPoint(target.attrs[8], target.attrs[9], zone[0], zone[1], zone[2], zone[3]);
	}

	public boolean targetInReach() {
		Hero target = findNearestTarget();
		// Integer halves are used, so attrs[28] = 41 spans x - 20 to x + 20.
		if (target != null && CollisionUtil.containsPoint(target.attrs[8], target.attrs[9], attrs[8] - attrs[28] / 2, attrs[9] - attrs[29] / 2, attrs[8] + attrs[28] / 2, attrs[9] + attrs[29] / 2)) {
			return true;
		}

		return false;
	}

	/**
	 * Manhattan distance to heroes that are not flagged 256 and carry flags 8 and 16; returns null
	 * if none within 10000, which the callers take as no target.
	 */
	public Hero findNearestTarget() {
		int bestDist = 10000;
		Hero found = null;
		for (int i = 0; i < Game.players.length; i++) {
			if (Game.players[i] == null)
				continue;
			if ((Game.players[i].attrs[2] & 256) == 256)
				continue;
			if ((Game.players[i].attrs[2] & 8) != 8)
				continue;
			if ((Game.players[i].attrs[2] & 16) != 16)
				continue;
			int dist = Math.abs(attrs[8] - Game.players[i].attrs[8]) + Math.abs(attrs[9] - Game.players[i].attrs[9]);
			// The strict comparison keeps the earlier player when distances tie.
			if (bestDist > dist) {
				bestDist = dist;
				found = Game.players[i];
			}
		}
		return found;
	}

	@Override
	public byte[][] getPassMasks() {

		return new byte[][] { DEFAULT_PASS, new byte[0] };
	}
}
