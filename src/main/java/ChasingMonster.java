/** 追踪型怪物角色 */
public class ChasingMonster extends Actor {
	
	// 动画帧描述表
	public static final short[][] ANIM_TABLE = {
		{0, 0, 1, 2}, 
		{3, 3, 4, 5},
		{0, 0, 1, 2}, 
		{0, 0, 1, 2}, 
		{3, 3, 4, 5},
		{6, 6, 7, 8}, 
		{9, 9, 10, 11}, 
		{9, 9, 10, 11}, 
		{15, 15, 16, 17},
		{3, 3, 4, 5}, {3, 3, 4, 5}};
	

	// 冷却计时
	private int                         cooldown;
	// 受击次数
	private int                         hitCount;
	// 反击标志
	private boolean                     counterAttack;
	// 目标X坐标
	private int                         targetX;
	// 目标Y坐标
	private int                         targetY;
	// 停止移动时的X位置
	private int                         prevX;
	// 停止移动时的Y位置
	private int                         prevY;
	public int                         lastX;
	public int                         lastY;

	// 初始化参数表
	public void initState() {
		// Builds a fresh 26-slot table on every call; slots not set here stay 0.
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
		// Slots 4 and 5 both start from the same attribute.
		stats[5] = stats[4] = attrs[25];
		// 冷却时间
		stats[18] = attrs[26];
		stats[12] = attrs[29];
		stats[13] = attrs[30];
		// 受击时格挡的概率
		stats[25] = attrs[35];
		// 攻击判定范围：横向宽度与纵深
		stats[19] = attrs[31];
		stats[20] = attrs[32];
		// 感应范围宽/高
		stats[23] = attrs[33];
		stats[24] = attrs[34];
		// Slot 1 is always 2 for this monster, regardless of attrs.
		stats[1] = 2;

	}

	public void updateFrame() {
		byte frameIndex = 0;
		// Only the attack state 5 uses currentSkill; every other state shows phase 0.
		switch (attrs[3]) {
		case 5:// 正在攻击
			frameIndex =  currentSkill;
			break;

		default:
			break;
		}
		
		// Column is (frameIndex << 2) + attrs[14], so each row holds 4 directions per phase; with
		// every row only 4 wide, a nonzero currentSkill in state 5 indexes past the row.
		super.setAnimation(ANIM_TABLE[attrs[3]][(frameIndex << 2) + attrs[14]]);
	}

	public boolean dispatchState() {
		if (!super.dispatchState())
			return false;

		switch (attrs[3]) {
		case 9:// 执行追踪
			chase();
			// Returning false after handling states 9 and 10 here keeps the caller from running
			// its generic action for this tick.
			return false;
		case 10:// 执行站立
			idle();
			return false;
		}

		return true;

	}

	// 寻找目标进行追踪/攻击
	public void chooseBehavior() {
		// 冷却未结束时只进行计时
		if (cooldown > 0) {
			cooldown--;
			return;
		}

		// 当怪物受击次数大于等于3次时，执行反击
		if (hitCount >= 3) {
			// 怪物采取反击状态
			counterAttack = true;
			// 重置怪物受击次数
			hitCount = 0;
			// 进入攻击状态
			setState((short) 5);
			System.out.println("反击");
			return;
		}

		// 目标在活动区域内时执行追踪
		if (isPlayerInZone()) {
			setState((short) 9);
		}
		// 不在出发点所在格子时向其移动
		else if ((attrs[8] / GameConfig.TILE_WIDTH != homeX / GameConfig.TILE_WIDTH || attrs[9] / GameConfig.TILE_HEIGHT != homeY
				/ GameConfig.TILE_HEIGHT)) {
			moveTo(homeX, homeY, (short) 3, false);
		}
	}

	// 攻击或后撤
	public void moveCycle() {
		// moveInDirection returns whether the step succeeded; a failed step is treated like leaving the
		// zone.
		boolean moved = moveInDirection(attrs[14]);

		if (isInsideZone() && moved) {
			if (isAnimationDone()) {
				// 冷却时间被重置
				this.cooldown = 10;
				// 设置怪物为站立状态
				setState((short) 0);
			}
		}
		// 不在活动区域内或无法前进时，反向退一步
		else {
			// Reverse, step back one step, then reverse again, so the monster retreats without
			// changing the way it faces.
			setDirection((short) oppositeDirection());

			moveInDirection(this.attrs[14]);

			setDirection((short) oppositeDirection());
			// 重置冷却时间
			this.cooldown = 10;
			// 设置怪物为站立状态
			setState((short) 0);
		}
	}

	// 重置
	public void updateMovement() {
		super.updateMovement();
	}

	// 召唤攻击
	public void spawnAttack() {
		// Locks the target position on the first tick of frame 1, so the strikes land where the
		// target stood then, not where it moves.
		Hero target = animCursor[0] == 1 && animCursor[1] == 0 ? findNearestTarget() : null;
		if (target != null) {
			targetX = target.attrs[8];
			targetY = target.attrs[9];
		}
		if (isFrameTick()) {
			advanceFrame();
			if (isHitFrame()) {
				if (!strikeHeroes()) {
					animCursor[1] += getStepOffset();
				}

				// 一次攻击中包含的帧
				AnimationData animation = Actor.animations[attrs[6]];
				// The strike fires only on the last tick of the last frame; the frame duration is
				// bits 10 to 14 of the first frame-data word.
				if ((animCursor[0] + 1) >= animation.frameCounts[attrs[7]]
						&& (animCursor[1] + 1) >= ((animation.frameData[animation.frameOffsets[attrs[7]]
								+ (animCursor[0] << 1)] >> 10) & 31)) {
					// 创建单体区域攻击
					EffectFactory.spawn("", 69, attrs[6], 18, -1, targetX,
							targetY, 0, 0, 0, 0, this);
					// 按概率或在反击时追加两侧的攻击
					if (CollisionUtil.chance(30) || counterAttack) {
						// The counter-attack flag is consumed by one triple strike; a
						// chance-triggered triple strike also clears it.
						counterAttack = false;
						EffectFactory.spawn("", 69, attrs[6], 18, -1, targetX
								- GameConfig.TILE_WIDTH, targetY + GameConfig.TILE_HEIGHT, 0, 0, 0, 0,
								this);
						EffectFactory.spawn("", 69, attrs[6], 18, -1, targetX
								+ GameConfig.TILE_WIDTH, targetY + GameConfig.TILE_HEIGHT, 0, 0, 0, 0,
								this);
					}
				}
			}
		}
		if (isAnimationDone()) {
			// 冷却时间被重置
			this.cooldown = stats[18];
			// 设置怪物为站立状态
			setState((short) 0);
		}

	}

	// 不停的更新怪物的移动情况
	public void updateTracking() {
		stateTicks++;
		updateHurt();

		// 持续时间大于1进行计时
		if (stateTicks > 1) {
			if (isAnimationDone()) {
				// 设置冷却时间
				this.cooldown = 5;
				// 停止移动
				this.setState((short) 0);

				subAction = 0;
				prevX = attrs[8];
				prevY = attrs[9];

				lastX = prevX;
				lastY = prevY;
			}
		}

		// 超出活动区域时扩展区域边界
		if (!isInsideZone()) {
			// Grows the zone one cell past the current position on each axis that was left, so the
			// next isInsideZone check passes.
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

	// 动画结束时按概率在所在格子的两角生成特效
	public void spawnEffects() {
		if (isAnimationDone()) {
			// Snaps to the top-left of the current cell and insets by 1 pixel; right and bottom sit 1
			// pixel inside the opposite corner.
			int left = attrs[8] / GameConfig.TILE_WIDTH * GameConfig.TILE_WIDTH + 1;
			int top = attrs[9] / GameConfig.TILE_HEIGHT * GameConfig.TILE_HEIGHT + 1;
			int right = left + GameConfig.TILE_WIDTH - 2;
			int bottom = top + GameConfig.TILE_HEIGHT - 2;

			// 左上
			if (CollisionUtil.chance(attrs[28]))
				ItemPickup.create((byte) -1, attrs[27]).setPosition((short) left,
						(short) top);
			// 右下
			if (CollisionUtil.chance(attrs[28]))
				ItemPickup.create((byte) 2, stats[13]).setPosition((short) right,
						(short) bottom);
		}
		super.spawnEffects();
	}

	public boolean onHit(Actor attacker, boolean knockback) {
		// 处于状态5、6、7时不受影响
		if (attrs[3] == 7 || attrs[3] == 5 || attrs[3] == 6) {
			return false;
		}

		// 按概率格挡：转向攻击者并进入状态7
		if (CollisionUtil.chance(stats[25])) {
			setDirection(directionTo(attacker));
			setState((short) 7);

			return false;
		} else {
			// 计数受击次数
			this.hitCount++;

			return super.onHit(attacker, knockback);
		}
	}

	/**
	 * 追踪最近的目标：目标在攻击范围内则攻击，离开感应范围则停下，
	 * 不在活动区域内或无法前进时反向退一步。
	 */
	private void chase() {
		stateTicks++;

		// Turns toward the nearest target only on entry and whenever an animation finishes, not
		// every tick.
		if (stateTicks == 1 || isAnimationDone()) {
			setDirection(directionTo(findNearestTarget()));
		}

		boolean moved = moveInDirection(attrs[14]);

		if (isInsideZone() && moved) {
			if (canHitTarget()) {
				setState((short) 5);
			}
			// 目标离开感应范围时停止追踪
			else if (!playerInRange()) {
				// 冷却时间被重置
				this.cooldown = 10;
				// 设置怪物为站立状态
				setState((short) 0);
			}
		}
		else {
			setDirection((short) oppositeDirection());

			moveInDirection(this.attrs[14]);

			setDirection((short) oppositeDirection());
			// 重置冷却时间
			this.cooldown = 10;
			// 设置怪物为站立状态
			setState((short) 0);
		}
	}

	// 执行站立状态/不做处理
	private void idle() {
	}

	@Override
	public byte[][] getPassMasks() {
		return new byte[][] { Actor.DEFAULT_PASS, null };
	}

	// 攻击框内的角色都受到攻击，有角色受击时返回true
	public boolean strikeHeroes() {
		boolean hit = false;
		// Checks every player, with no null check; every one under the attack box takes the hit,
		// and one taken hit is enough.
		for (int i = 0; i < Game.players.length; i++) {
			if (CollisionUtil.rectsOverlap(this.getAttackBox(), Game.players[i]
					.getBodyBox())) {
				if (Game.players[i].takeHit(this)) {
					hit = true;
				}
			}
		}

		return hit;
	}

	/**
	 * 以怪物当前位置定点向怪物面对的方向发射一个矩形区域，查看是否有角色在此区域内
	 * 若范围内有角色返回true，角色在攻击范围内允许攻击
	 */
	public boolean canHitTarget() {
		// 范围矩形左上顶点坐标
		int left = 0, top = 0;
		// 范围矩形右下顶点坐标
		int right = 0, bottom = 0;

		// stats[19] is the width across the facing direction and stats[20] the depth along it,
		// so left and up rectangles end at the monster's position.
		switch (attrs[14]) {
			case 0:// left
				left = attrs[8] - stats[20];
				top = attrs[9] - (stats[19] >> 1);

				right = left + stats[20];
				bottom = top + stats[19];
				break;
			case 1:// right
				left = attrs[8];
				top = attrs[9] - (stats[19] >> 1);

				right = left + stats[20];
				bottom = top + stats[19];
				break;
			case 2:// up
				left = attrs[8] - (stats[19] >> 1);
				top = attrs[9] - stats[20];

				right = left + stats[19];
				bottom = top + stats[20];
				break;
			case 3:// down
				left = attrs[8] - (stats[19] >> 1);
				top = attrs[9];

				right = left + stats[19];
				bottom = top + stats[20];
				break;
		}

		for (int i = 0; i < Game.players.length; i++) {
			Hero unit = Game.players[i];
			if (CollisionUtil.containsPoint(unit.attrs[8],
					unit.attrs[9], left, top, right, bottom)) {
				return true;
			}
		}

		return false;
	}

	// 判断角色是否在响应范围内
	public boolean playerInRange() {
		// 感应范围矩形左上顶点坐标
		int left = 0, top = 0;
		// 感应范围矩形右下顶点坐标
		int right = 0, bottom = 0;

		left = attrs[8] - (stats[23] >> 1);
		top = attrs[9] - (stats[24] >> 1);

		right = attrs[8] + (stats[23] >> 1);
		bottom = attrs[9] + (stats[24] >> 1);

		// findNearestTarget returns null when none qualifies: then no target is in range.
		Hero target = findNearestTarget();
		return target != null && CollisionUtil.containsPoint(target.attrs[8], target.attrs[9],
				left, top, right, bottom);
	}

	// 怪物处于活动区域内
	public boolean isInsideZone() {
		short[] zone = getActiveZone();
		return CollisionUtil
				.containsPoint(this.attrs[8], this.attrs[9],
						zone[0], zone[1],
						zone[2], zone[3]);
	}

	// 判断角色是否在怪物移动范围内
	public boolean isPlayerInZone() {
		short[] zone = getActiveZone();
		Hero target = findNearestTarget();
		return target != null && CollisionUtil.containsPoint(target.attrs[8], target.attrs[9],
				zone[0], zone[1], zone[2],
				zone[3]);
	}

	// 寻找最近的目标
	public Hero findNearestTarget() {
		// Distances of 10000 or more are never chosen, so far-away actors give a null target.
		int minDistance = 10000;

		int x1 = attrs[8], y1 = attrs[9];
		int x2 = 0, y2 = 0;
		Hero target = null;

		for (int i = 0; i < Game.players.length; i++) {
			// A target must have flags 8 and 16 set and flag 256 clear; ties keep the earlier
			// actor.
			if (Game.players[i] != null
					&& (Game.players[i].attrs[2] & 256) != 256
					&& (Game.players[i].attrs[2] & 8) == 8
					&& (Game.players[i].attrs[2] & 16) == 16) {
				x2 = Game.players[i].attrs[8];
				y2 = Game.players[i].attrs[9];

				int currentDistance = Math.abs(x1 - x2) + Math.abs(y1 - y2);
				if (minDistance > currentDistance) {
					minDistance = currentDistance;
					target = Game.players[i];
				}
			}
		}

		return target;
	}

}
