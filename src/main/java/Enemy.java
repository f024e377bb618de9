/**
 * Patrols a zone bounded by attrs[10..13], pursues the nearest qualifying actor that enters it,
 * and fires directional effects while attacking.
 */
public class Enemy extends Actor {

		public Enemy() {
			moveRange = 60;
	}

	/** Per-state animation frames: [state][sub * 4 + direction]. */
    public static final short frameTable[][] = {{0, 0, 1, 2}, {3, 3, 4, 5}, {0, 0, 1, 2},
            {0, 0, 1, 2}, {3, 3, 4, 5}, {6, 6, 7, 8, 18, 18, 19, 20}, {9, 9, 10, 11},
            {12, 12, 13, 14}, {15, 15, 16, 17}, {3, 3, 4, 5}, {3, 3, 4, 5}};

    public int lastX;
	public int lastY;
	private int spawnX;
	private int spawnY;
	private int cooldown;
	private int moveDelay;
	private int pauseTicks;
	private int phase;
			private int attackRange = 50;

	private int moveRange;
	private int detectRange = 100;

	private int hitCount;

	private boolean counterAttack;

	/**
	 * Copy animation and range parameters from attrs into stats.
	 */
	public void initState() {
		// Entries 4 and 5 both take attrs[25], and entry 1 is fixed at 2. Any entry not listed
		// stays 0, so an out-of-range lookup reads a zero range.
		stats = new short[26];
		stats[8] = attrs[16];
		stats[9] = attrs[17];
		stats[10] = attrs[18];
		stats[11] = attrs[19];
		stats[15] = attrs[21];
		stats[17] = attrs[22];
		stats[14] = attrs[20];
		stats[16] = attrs[23];
		stats[2] = attrs[24];
		stats[5] = stats[4] = attrs[25];
		stats[18] = attrs[26];
		stats[12] = attrs[29];
		stats[13] = attrs[30];
		stats[25] = attrs[35];
		stats[19] = attrs[31];
		stats[20] = attrs[32];
		stats[23] = attrs[33];
		stats[24] = attrs[34];
		stats[1] = 2;
	}

	/**
	 * Set the state and reset the timers that belong to it.
	 */
	public void setState(short state) {
		super.setState(state);
		switch (state) {
		case 5:
			phase = 0;
			break;
		case 0:
            // States 0 and 1 both start the cooldown at 40 plus CollisionUtil.randomInt(100). Other
            // states leave it unchanged.
            cooldown = 40 + CollisionUtil.randomInt(100);
            break;
        case 1:
            cooldown = 40 + CollisionUtil.randomInt(100);
            break;
        default:
            break;
		}
		// The move delay is re-rolled on every state change, including states without a case
		// above.
		moveDelay = randomDelay();
	}

	/**
	 * Compute and apply the draw frame from state and direction.
	 */
	public void updateFrame() {

		byte sub = 0;
		switch (attrs[3]) {
		case 5:
			// Only state 5 has an eight-entry row, so only it may use sub-frame 1. For example,
			// sub 1 facing 2 gives index 6, which is frame 19. Every other state must keep sub at
			// 0.
			sub = currentSkill;
			break;
		default:
			break;
		}
		super.setAnimation(frameTable[attrs[3]][(sub << 2) + attrs[14]]);
	}

	/**
	 * Handle the pursuit (9) and flight (10) states here.
	 */
	public boolean dispatchState() {
		if (!super.dispatchState())
			return false
;		switch (attrs[3]) {
		case 9:
			pursue();
			return false
;		case 10:
			flee();
			return false
;		default:
			return true
;		}
	}

	/**
	 * Idle AI: wait out the pause, attack after three hits, start pursuit
	 * or walk toward the destination tile.
	 */
	public void chooseBehavior() {
		if (pauseTicks > 0) {
			pauseTicks--;
			return;
		}

		// After three counted hits the next idle tick attacks with sub-frame 1 and resets the
		// count.
		if (hitCount >= 3) {
			hitCount = 0;
			counterAttack = true;
			setState((short) 5);
			currentSkill = 1;
			return;
		}

		// 目标进入巡逻区域时进入追击状态。
		if (isPlayerInZone()) {
			setState((short) 9);
			return;
		}

		// Tile indices are compared, so a destination inside the current tile never starts a move.
		if (attrs[8] / GameConfig.TILE_WIDTH != homeX / GameConfig.TILE_WIDTH
				|| attrs[9] / GameConfig.TILE_HEIGHT != homeY / GameConfig.TILE_HEIGHT) {
			moveTo(homeX, homeY, (short) 3, false);
		}
	}

	/**
	 * Walk in the facing direction; step back when blocked or out of zone.
	 */
	public void moveCycle() {
		boolean moved = moveInDirection(attrs[14]);
		if (isInZone() && moved) {
			if (isAnimationDone()) {
				pauseTicks = 10;
				setState((short) 0);
			}
		} else {
			// The step in between goes the opposite way; the second turn restores the
			// facing for the pause.
			setDirection((short) oppositeDirection());
			moveInDirection(attrs[14]);
			setDirection((short) oppositeDirection());
			pauseTicks = 10;
			setState((short) 0);
		}
	}

	public void updateMovement() {
		super.updateMovement();
	}

	/**
	 * Attack animation: fire an effect on sub-frame 0, then pause when done.
	 */
	public void spawnAttack() {

		// The counter-attack flag lasts until the first attack-animation tick.
		if(this.counterAttack){
			counterAttack = false;
		}

		if (isFrameTick()) {
			advanceFrame();
			if (isHitFrame()) {
				if (!strikeHeroes()) {
					animCursor[1] += getStepOffset();
				}

				// 按朝向发射效果。
				if (currentSkill == 0) {
					switch (attrs[14]) {
					case 0:
						EffectFactory.spawn(null, 5, 
							attrs[6], 21, -1, attrs[8] - GameConfig.TILE_WIDTH, attrs[9] - 26, 
								0,
								0, 180, 10, this);
						break;
				case 1:
					EffectFactory.spawn(null, 37, attrs[6],
						21, -1, attrs[8] + GameConfig.TILE_WIDTH, attrs[9] - 26, 0, 0, 0, 10, this);
					break;
				case 2:
					EffectFactory.spawn(null, 5, attrs[6],
						22, -1, attrs[8], attrs[9] - GameConfig.TILE_HEIGHT, 0, 0, 270, 10, this);
					break;
				case 3:
					EffectFactory.spawn(null, 5, attrs[6],
						23, -1, attrs[8], attrs[9] + GameConfig.TILE_HEIGHT, 0, 0, 90, 10, this);
					break;
					default:
						break;
					}
				}
				if (animCursor[1] == 0) {
				}
			}
		}
			// This check runs whether or not the actor is visible, so a hidden actor still returns
			// to idle. The pause comes from stats[18], copied from attrs[26].
			if (isAnimationDone()) {
				pauseTicks = stats[18];
				setState((short) 0);
			}
	}

	/**
	 * When finished, may drop pickups at the snapped tile.
	 */
	public void spawnEffects() {
		if (isAnimationDone()) {
			// Snaps to the tile origin plus one pixel. For example, x = 37 with a tile width of 16
			// gives 33.
			int left = attrs[8] / GameConfig.TILE_WIDTH * GameConfig.TILE_WIDTH + 1;
			int top = attrs[9] / GameConfig.TILE_HEIGHT * GameConfig.TILE_HEIGHT + 1;
			int right = left + GameConfig.TILE_WIDTH - 2;
			int bottom = top + GameConfig.TILE_HEIGHT - 2;

			// Each drop makes its own chance roll on the same attrs[28], so none, one or both
			// may appear.
			if (CollisionUtil.chance(attrs[28])) {
				ItemPickup.create((byte)-1, attrs[27]).setPosition((short)left, (short)top);
			}

			if (CollisionUtil.chance(attrs[28])) {
				ItemPickup.create((byte)2, stats[13]).setPosition((short)right, (short)bottom);
			}
		}
		super.spawnEffects();
	}

	/**
	 * Flee: give up beyond 100 px, otherwise turn away from the target and move.
	 */

	private void flee() {
		Hero target = findNearestTarget();
		int dx = target == null ? 0 : Math.abs(attrs[8] - target.attrs[8]);
		int dy = target == null ? 0 : Math.abs(attrs[9] - target.attrs[9]);
		// 距离目标超过 100px 时切换到状态 1。
		if (target == null || dx * dx + dy * dy > 10000) {
			setState((short) 1);

		} else {

			setDirection(directionTo(target));

			setDirection((short) oppositeDirection());

			// 无法移动时恢复停顿状态。
			if (!moveInDirection(attrs[14])) {
				pauseTicks = 3;
				setState((short) 0);

			}

		}
	}

	/**
	 * Move one step; when finished, store the new home and widen the zone
	 * if this actor left it.
	 */

	public void updateTracking() {
		stateTicks++;
		updateHurt();

		// Requiring stateTicks > 1 keeps the finish check from firing on the frame the move starts.
		if (stateTicks > 1 && isAnimationDone()) {
			pauseTicks = 0;
			setState((short) 0);
			subAction = 0;
			spawnX = attrs[8];
			spawnY = attrs[9];
			lastX = spawnX;
			lastY = spawnY;
		}

			// The zone grows one tile past the actor on each side it crossed, so the next isInZone
			// call succeeds.
			if (!isInZone()) {
				if (attrs[8] < attrs[10]) {
					attrs[10] = (short) (attrs[8] - GameConfig.TILE_WIDTH);
				} else if (attrs[8] > attrs[12]) {
					attrs[12] = (short) (attrs[8] + GameConfig.TILE_WIDTH);
				}
				if (attrs[9] < attrs[11]) {
					attrs[11] = (short) (attrs[9] - GameConfig.TILE_HEIGHT);
				} else if (attrs[9] > attrs[13]) {
					attrs[13] = (short) (attrs[9] + GameConfig.TILE_HEIGHT);
				}
			}
	}

	/**
	 * Ignore hits in states 5, 6 and 7; may dodge and counter, otherwise
	 * count the hit.
	 */
	public boolean onHit(Actor attacker, boolean knockback) {

		// Hits during attack (5), states 6 and 7 are neither counted nor passed on.
		if (attrs[3] == 7 || attrs[3] == 5 || attrs[3] == 6) {
			return false
;
		}

		// A dodge turns toward the attacker, enters state 7 and does not count the hit.
		if (CollisionUtil.chance(stats[25])) {
			setDirection(directionTo(attacker));
			setState((short) 7);
			return false
;
		} else {
			hitCount++;

			return super.onHit(attacker, knockback);
		}

	}

	/**
	 * When finished, enter the attack state with sub-frame 1.
	 */
	public void updateFlip() {

		if (isAnimationDone()) {
			currentSkill = 1;
			setState((short) 5);
		}
	}

	/**
	 * Pursuit: face the target and attack once it is in range.
	 */

	private void pursue() {
		stateTicks++;
		if (stateTicks == 1 || isAnimationDone()) {
			setDirection(directionTo(findNearestTarget()));
		}

		boolean moved = moveInDirection(attrs[14]);
		if (isInZone() && moved) {
			Hero target = findNearestTarget();
			// A fallen hero still in the box is no target: with none left the enemy gives up.
			if (isTargetInRange() && target != null) {
				int dx = Math.abs(attrs[8] - target.attrs[8]);
				int dy = Math.abs(attrs[9] - target.attrs[9]);

				// Sub-frame 0, which fires, is used when the target is at least two tiles away on
				// both axes, or when the 30% roll fails. Otherwise sub-frame 1 is used.
				if (dx >= GameConfig.TILE_WIDTH * 2 && dy >= GameConfig.TILE_HEIGHT * 2
						|| !CollisionUtil.chance(30)) {
					currentSkill = 0;
				} else {
					currentSkill = 1;
				}
				setState((short) 5);
			} else if (!isPlayerNear()) {
				pauseTicks = 10;
				setState((short) 0);
			}
		} else {
			setDirection((short) oppositeDirection());
			moveInDirection(attrs[14]);
			setDirection((short) oppositeDirection());
			pauseTicks = 10;
			setState((short) 0);
		}

	}

	/**
	 * Random delay starting at 40 ticks.
	 */
	public int randomDelay() {
		return 40 + CollisionUtil.randomInt(20);
	}

	/**
	 * Strike every player under the attack box; return true if any took the hit.
	 */
	public boolean strikeHeroes() {

		boolean hit = false;
		for (int i = 0; i < Game.players.length; i++) {

			// Every entry of Game.players is dereferenced here, so the array must hold no null
			// slots when this runs.
			if (CollisionUtil.rectsOverlap(getAttackBox(), Game.players[i].getBodyBox())

					&& Game.players[i].takeHit(this)) {
				hit = true;
			}
		}
		return hit;
	}

	/**
	 * Return true if any actor is in the attack rectangle ahead.
		 */

	public boolean isTargetInRange() {

		// 按朝向使用射程表构造矩形判定区。

		int x1 = 0;
		int y1 = 0;

		int x2 = 0;

		int y2 = 0;

		// The box reaches stats[20] ahead and is stats[19] wide, centred on the actor. For
		// example, facing 1 at (100, 50) with a reach of 40 and a width of 20 gives x 100..140 and
		// y 40..60.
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

		default:

			break;

		}

		for (int j = 0; j < Game.players.length; j++) {

			if (CollisionUtil.containsPoint(
					Game.players[j].attrs[8],
					Game.players[j].attrs[9], x1, y1, x2,
					y2)) {

				return true;

			}

		}

		return false;

	}

	/**
	 * Return true if the nearest target is within the rectangle around
	 * this actor.
			 */

	public boolean isPlayerNear() {

		// The box is centred on the actor, with half-widths taken from stats[23] and
		// stats[24].
		int x1 = attrs[8]
				- (stats[23] >> 1);

		int y1 = attrs[9] - (stats[24] >> 1);

		int x2 = attrs[8] + (stats[23] >> 1);

		int y2 = attrs[9] + (stats[24] >> 1);

		Hero target = findNearestTarget();
		return target != null && CollisionUtil.containsPoint(target.attrs[8],

				target.attrs[9], x1, y1, x2, y2);

	}

	/**
	 * Return true if this actor is within its home patrol zone.
		 */

	public boolean isInZone() {

		// 返回 true：自身坐标在巡逻区域内。
		short[] bounds = getActiveZone();

		return CollisionUtil.containsPoint(attrs[8],

				attrs[9], bounds[0], bounds[1], bounds[2], bounds[3]);

	}

	/**
	 * Return true if the nearest target is within this actor's patrol zone.
			 */

	public boolean isPlayerInZone() {

		// 返回 true：最近目标位于巡逻区域内。
		short[] bounds = getActiveZone();

		Hero target = findNearestTarget();
		return target != null && CollisionUtil.containsPoint(target.attrs[8],

				target.attrs[9], bounds[0], bounds[1], bounds[2], bounds[3]);

	}

	/**
	 * 按曼哈顿距离找到最近的目标。
	 */
	public Hero findNearestTarget() {
		// Only actors with bit 0x100 clear and bits 8 and 0x10 set are considered. Their Manhattan
		// distance must be under 10000. If none qualifies, the result is null.
		int bestDist = 10000;

		Hero nearest = null;

		for (int i = 0; i < Game.players.length; i++) {

			if (Game.players[i] != null &&

					(Game.players[i].attrs[2] & 0x100) != 256 &&

					(Game.players[i].attrs[2] & 8) == 8 &&

					(Game.players[i].attrs[2]

							& 0x10) == 16) {

				int dist = Math.abs(attrs[8]

						- Game.players[i].attrs[8])
						+ Math.abs(attrs[9] - Game.players[i].attrs[9]);

				if (bestDist > dist) {

					bestDist = dist;

					nearest = Game.players[i];

				}

			}

		}

		return nearest;

	}

	/**
	 * 通行掩码表。
	 */
	public byte[][] getPassMasks() {

		return new byte[][]{Actor.DEFAULT_PASS, null};

	}

}
