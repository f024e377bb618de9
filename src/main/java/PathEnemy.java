/**
 * Enemy that walks along a computed path and, for some variants, fires at
 * the nearest target while attacking.
 */
public class PathEnemy extends Actor {

    /** Per-state animation frames: [state][sub * 4 + direction]. */
    public static final short frameTable[][] = {{0, 0, 1, 2}, {3, 3, 4, 5}, {0, 0, 1, 2},
            {0, 0, 1, 2}, {3, 3, 4, 5}, {6, 6, 7, 8}, {9, 9, 10, 11, 12, 12, 13, 14, 15, 15, 16, 17},
            {18, 18, 19, 20}, {21, 21, 22, 23}, {3, 3, 4, 5}, {24, 24, 25, 26}, {3, 3, 4, 5},
            {29, 29, 28, 30}};
    /** Ticks to wait before the next decision. */
    private int pauseTicks;
    /** Attack variant; variants 1 and 3 fire while attacking. */
    private int variant;
    /** Directions of the computed path. */
    public byte[] path = null;
    /** Index of the next step in {@link #path}. */
    public int pathIndex = 0;

    // -------------------------------------------------------------------------
    // Construction
    // -------------------------------------------------------------------------

    /**
     * Create an enemy of the given attack variant.
     *
     * @param variant attack variant
     */
    public PathEnemy(int variant) {
        // The variant decides whether attacks fire: 1 and 3 do.
        this.variant = variant;
    }

    // -------------------------------------------------------------------------
    // Actor custom dispatch
    // -------------------------------------------------------------------------

    /**
     * Handle states 9 to 12 here.
     */
    public boolean dispatchState() {
        if (!super.dispatchState())
            return false
;        switch (attrs[3]) {
            case 9:
                pursue();
                return false
;            case 10:
                idleStep();
                return false
;            case 11:
                flee();
                return false
;            case 12:
                idle();
                return false
;            default:
                return true
;        }
    }

    /**
     * Initialize animation tables and the starting state.
     *
     * @see Actor#initState()
     */
    public void initState() {
        // The state is written straight from attrs[15], bypassing setState, so its timers are not
        // reset. The flags start from attrs[16].
        stats = new short[24];
        short startFlags = attrs[16];
        stats[2] = attrs[20];
        stats[5] = stats[4] = attrs[19];
        stats[18] = attrs[21];
        stats[19] = attrs[22];
        stats[20] = attrs[23];
        stats[21] = attrs[24];
        stats[22] = attrs[25];
        stats[23] = attrs[26];

        attrs[3] = attrs[15];
        stats[1] = 1;
        setFlag(startFlags);
    }

    /**
     * Compute sprite frame from animation tables and current facing.
     */
    public void updateFrame() {

        byte sub = 0;
        switch (attrs[3]) {
            case 5:
                sub = currentSkill;
                break;
            case 6:
                // State 6 has three groups of four frames, so subAction must stay in 0..2 here.
                sub = subAction;
                break;
            default:
                break;
        }
        super.setAnimation(frameTable[attrs[3]][(sub << 2) + attrs[14]]);
    }

    // -------------------------------------------------------------------------
    // AI
    // -------------------------------------------------------------------------

    /**
     * Idle AI: wait out the pause, start pursuit when the target is in the
     * zone, otherwise set off toward the destination tile.
     */
    public void chooseBehavior() {
        if (pauseTicks > 0) {
            pauseTicks--;
            return;
        }

        // 类型 26/27 在标志 40 未设置时不行动。
        if ((attrs[0] == 26 || attrs[0] == 27) && Game.counters[40] == 0) {
            return;
        }

        // While statusEffects[3] is set the idle AI does nothing.
        if (statusEffects[3]) {
            return;
        }

        // 目标进入巡逻区域时进入追击状态。
        if (isPlayerInZone()) {
            setState((short) 9);
            return;
        }

        if (attrs[8] / GameConfig.TILE_WIDTH != homeX / GameConfig.TILE_WIDTH
                || attrs[9] / GameConfig.TILE_HEIGHT != homeY / GameConfig.TILE_HEIGHT) {
            // The destination is saved before entering state 4 because updateMovement plans its
            // route to lastDestX/lastDestY.
            lastDestX = homeX;
            lastDestY = homeY;
            setState((short) 4);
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
                setState((short) 0); // done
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
     * Follow a path computed on the first tick via {@link PathFinder#findRoute},
     * one tile at a time, using {@link #completesStep} to detect each finished step.
     *
     * <p>With flag 512 set, delegates to {@link Actor#updateMovement()}.
     *
     * @see #completesStep(byte, int, int, int, int)
     */
    public void updateMovement() {
        if (hasFlag(512)) {
            super.updateMovement();
            return;
        }

        stateTicks++;
        if (stateTicks == 1) {

            // Planning works in tile coordinates.
            int curX = attrs[8] / GameConfig.TILE_WIDTH;
            int curY = attrs[9] / GameConfig.TILE_HEIGHT;
            int goalX = lastDestX / GameConfig.TILE_WIDTH;
            int goalY = lastDestY / GameConfig.TILE_HEIGHT;

            // 计算路径搜索边界。
            int minX = curX <= goalX ? curX : goalX;
            int minY = curY <= goalY ? curY : goalY;
            int maxX = curX > goalX ? curX : goalX;
            int maxY = curY > goalY ? curY : goalY;

            // 在搜索边界外扩 4 格以寻找绕行路线。
            minX -= 4;
            minY -= 4;
            maxX += 4;
            maxY += 4;

            // PathFinder takes the box's left, top, width and height, then start and goal as
            // (x, y). For example, current (3, 2) and goal (1, 5) give a box from x -3..7 and y
            // -2..9, which is 11 by 12. The box edges may be negative near the map border.
            path = PathFinder.findRoute(GameConfig.getMap(), minX, minY,
                    maxX - minX + 1, maxY - minY + 1,
                    curX, curY, goalX, goalY);
            // When no route exists, the actor moves straight to the destination and goes idle.
            if (path == null) {
                setPosition(homeX, homeY);
                setState((short) 0);
                return;
            }
            pathIndex = 0;
        }

        int curX = attrs[8]
                / GameConfig.TILE_WIDTH;
        int curY = attrs[9] / GameConfig.TILE_HEIGHT;

        // The facing changes only when it differs, so an unchanged step keeps its current
        // direction state.
        if (attrs[14] != path[pathIndex]) {
            setDirection((short) path[pathIndex]);
        }
        moveInDirection(attrs[14]);

        int tileX = attrs[8]
                / GameConfig.TILE_WIDTH;
        int tileY = attrs[9] / GameConfig.TILE_HEIGHT;

        // The tiles before and after moveInDirection are compared. The index advances only once the step
        // has actually crossed into a new tile.
        if (completesStep(path[pathIndex], curX, curY, tileX, tileY)) {
            pathIndex++;
            // Going idle at the end stops later calls from reading past the last step.
            if (pathIndex >= path.length) {
                setState((short) 0);
            }
        } else if (isPlayerInZone()) {
            setState((short) 9);
        }
    }

    /**
     * Attack animation: variants 1 and 3 fire toward the nearest target,
     * then pause when the animation is done.
     */
    public void spawnAttack() {

        if (isFrameTick()) {
            advanceFrame();
            if (isHitFrame()) {
                if (!strikeHeroes()) {
                    animCursor[1] += getStepOffset();
                }

                // 朝最近目标的角度发射。
                Hero target = variant == 1 || variant == 3 ? findNearestTarget() : null;
                if (target != null) {
                    // The angle is rescaled by 360 / 256. For example, 64 becomes 90.
                    int angle = CollisionUtil.angleOf(target.attrs[8] - attrs[8],
                            target.attrs[9] - attrs[9]) * 360 / 256;

                    switch (attrs[14]) {
                        case 0:
                            EffectFactory.spawn(null, 5,
                                    attrs[6], 31, -1,
                                    attrs[8] - GameConfig.TILE_WIDTH, attrs[9] - 26,
                                    0, 0, angle, 15, this);
                            break;
                        case 1:
                            EffectFactory.spawn(null, 37,
                                    attrs[6], 31, -1,
                                    attrs[8] + GameConfig.TILE_WIDTH, attrs[9],
                                    0, 0, angle, 15, this);
                            break;
                        case 2:
                            EffectFactory.spawn(null, 5,
                                    attrs[6], 32, -1,
                                    attrs[8], attrs[9] - GameConfig.TILE_HEIGHT,
                                    0, 0, angle, 15, this);
                            break;
                        case 3:
                            EffectFactory.spawn(null, 5,
                                    attrs[6], 33, -1,
                                    attrs[8], attrs[9] + GameConfig.TILE_HEIGHT,
                                    0, 0, angle, 15, this);
                            break;
                    }
                }
            }
        }

        if (isAnimationDone()) {
            pauseTicks = stats[18];
            setState((short) 0);
        }
    }

    /**
     * In state 12, notify the linked entity; ignore hits in states 5, 6
     * and 7; may dodge and counter, otherwise take the hit.
     */
    public boolean onHit(Actor attacker, boolean knockback) {
        // Types 26 and 27 ignore every hit until game flag 40 is set.
        if (attrs[0] != 26 && attrs[0] != 27 || Game.counters[40] != 0) {
            if (attrs[3] == 12) {
                // attrs[27] indexes Game.actors, with -1 meaning no link. The linked entity is
                // switched to state 2 only if it has flag 8 and lacks flags 256 and 128.
                short linked = attrs[27];
                if (linked != -1 && Game.actors[linked] != null && !Game.actors[linked].hasFlag(256)
                        && Game.actors[linked].hasFlag(8) && !Game.actors[linked].hasFlag(128)) {
                    Game.actors[linked].setState((short) 2);
                }
            }
            // States 5, 6 and 7 ignore hits. A successful dodge roll on stats[23] turns toward
            // the attacker and enters state 7.
            if (attrs[3] != 7 && attrs[3] != 5 && attrs[3] != 6) {
                if (CollisionUtil.chance(stats[23])) {
                    setDirection(directionTo(attacker));
                    setState((short) 7);
                    return false;
                }
                return super.onHit(attacker, knockback);
            }
            return false;
        }
        return false;
    }

    /**
     * Move one step according to the mode; when finished, return to idle
     * and widen the zone if this actor left it.
     */
    public void updateTracking() {
        stateTicks++;
        int finished = 0;
        switch (subAction) {
            case 0:
                updateHurt();
                break;
            case 1:
                advanceFrame();
                break;
            case 2:
                advanceFrame();
                // Mode 2 can end only on the last animation frame, after animCursor[1] exceeds 20, and
                // then only on a 1-in-100 roll each tick.
                if (animCursor[0] + 1 >= Actor.animations[attrs[6]].frameCounts[attrs[7]] && animCursor[1] > 20
                        && CollisionUtil.chance(1)) {
                    finished = 1;
                }
                break;
            default:
                break;
        }
        if (finished != 0 || stateTicks > 1 && isAnimationDone()) {
            // Mode 2 finishes into state 10, and idleStep returns that state to idle once its
            // animation ends.
            if (subAction == 2) {
                setState((short) 10);
            } else {
                pauseTicks = 10;
                setState((short) 0);
            }
            subAction = 0;
        }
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
     * When finished, may drop pickups at the snapped tile, then call
     * {@link Actor#spawnEffects()}.
     *
     * @see ItemPickup#create(byte, int)
     * @see ItemPickup#setPosition(int, int)
     */
    public void spawnEffects() {
        if (isAnimationDone()) {
            int left = attrs[8] / GameConfig.TILE_WIDTH * GameConfig.TILE_WIDTH + 1;
            int top = attrs[9] / GameConfig.TILE_HEIGHT * GameConfig.TILE_HEIGHT + 1;
            int right = left + GameConfig.TILE_WIDTH - 2;
            int bottom = top + GameConfig.TILE_HEIGHT - 2;

            if (CollisionUtil.chance(attrs[18])) {
                ItemPickup.create((byte)-1, attrs[17]).setPosition((short)left, (short)top);
            }

            if (CollisionUtil.chance(attrs[18])) {
                ItemPickup.create((byte)2, stats[13]).setPosition((short)right, (short)bottom);
            }
        }
        super.spawnEffects();
    }

    /**
     * Pursuit: face the target and attack once it is in range; give up
     * when it leaves the zone.
     */
    private void pursue() {
        stateTicks++;
        if (stateTicks == 1 || isAnimationDone()) {
            setDirection(directionTo(findNearestTarget()));
        }

        boolean moved = moveInDirection(attrs[14]);
        if (isInZone() && moved) {
            if (isTargetInRange()) {
                setState((short) 5);
            } else if (!isPlayerInZone()) {
                pauseTicks = 5;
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

    /** Return to idle once the current animation is done. */
    private void idleStep() {
        if (isAnimationDone()) {
            setState((short) 0);
        }
    }

    /**
     * Flee: give up beyond 80 px, otherwise turn away from the target and move.
     */
    private void flee() {
        // 距离目标超过 80px 时切换到状态 1。
        Hero target = findNearestTarget();
        int dx = target == null ? 0 : Math.abs(attrs[8] - target.attrs[8]);
        int dy = target == null ? 0 : Math.abs(attrs[9] - target.attrs[9]);
        // Compares squared distances against 80 * 80; with no target left it walks as well.
        if (target == null || dx * dx + dy * dy > 6400) {
            setState((short) 1);
        } else {
            setDirection(directionTo(target));

            setDirection((short) oppositeDirection());

            // 无法移动时恢复空闲状态。
            if (!moveInDirection(attrs[14])) {
                setState((short) 0);
            }
        }
    }

    public void idle() {
    }

    /**
     * Strike every player under the attack box; return true if any took the hit.
     */
    public boolean strikeHeroes() {
        boolean hit = false;
        for (int i = 0; i < Game.players.length; i++) {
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

        int x1 = 0;
        int y1 = 0;
        int x2 = 0;
        int y2 = 0;
        switch (attrs[14]) {
            case 0:
                // 按朝向使用射程表构造矩形判定区。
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

        for (int i = 0; i < Game.players.length; i++) {
            if (CollisionUtil.containsPoint(
                    Game.players[i].attrs[8],
                    Game.players[i].attrs[9], x1, y1, x2,
                    y2)) {
                return true;
            }

        }
        return false;

    }

    public boolean isInZone() {

        // 返回 true：自身坐标在巡逻区域内。
        short[] bounds = getActiveZone();

        return CollisionUtil.containsPoint(attrs[8],

                attrs[9],
                bounds[0],
                bounds[1],
                bounds[2],
                bounds[3]);
    }

    public boolean isPlayerInZone() {

        // 返回 true：最近目标位于巡逻区域内。
        short[] bounds = getActiveZone();

        Hero target = findNearestTarget();
        return target != null && CollisionUtil.containsPoint(target.attrs[8],

                target.attrs[9],
                bounds[0],
                bounds[1],
                bounds[2],
                bounds[3]);
    }

    /**
     * Return true if the tile change from (x1, y1) to (x2, y2) completes a
     * step in the given direction.
     */
    public boolean completesStep(byte dir, int x1, int y1, int x2, int y2) {

        int dx = x1 - x2;
        int dy = y1 - y2;

        // Cases fall through without breaks. Direction 0 therefore accepts any one-axis tile
        // change, direction 1 accepts three of them, direction 2 accepts two, and direction 3
        // accepts only dy < 0.
        switch (dir) {
            case 0:
                if (dx > 0 && dy == 0) {
                    return true;
                }
            case 1:
                if (dx < 0 && dy == 0) {
                    return true;
                }
            case 2:
                if (dx == 0 && dy > 0) {
                    return true;
                }
            case 3:
                if (dx == 0 && dy < 0) {
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    public Hero findNearestTarget() {
        // Targets must have bit 0x100 clear and bits 8 and 0x10 set, and lie under a Manhattan
        // distance of 10000. If none qualifies, the result is null.
        int bestDist = 10000;
        Hero nearest = null;
        for (int i = 0; i < Game.players.length; i++) {
            if (Game.players[i] != null &&
                    (Game.players[i].attrs[2] & 0x100) != 256
                    && (Game.players[i].attrs[2] & 8) == 8
                    && (Game.players[i].attrs[2]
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

    public byte[][] getPassMasks() {
        return new byte[][]{Actor.DEFAULT_PASS, new byte[0]};
    }

}
