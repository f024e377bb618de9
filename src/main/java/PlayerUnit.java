public class PlayerUnit extends Actor {
    /**
     * Rows are indexed by state (attrs[3]); each row holds four frames, one per facing direction.
     * Row 5 has eight entries so that mode 1 can pick the second group of four.
     */
    public static final short[][] FRAME_TABLE = {
        {0, 0, 1, 2},
        {3, 3, 4, 5},
        {0, 0, 1, 2},
        {0, 0, 1, 2},
        {3, 3, 4, 5},
        {6, 6, 7, 8, 18, 18, 19, 20},
        {9, 9, 10, 11},
        {12, 12, 13, 14},
        {15, 15, 16, 17},
        {3, 3, 4, 5},
        {3, 3, 4, 5}
    };

    public int lastX;
    public int lastY;
    private int startX;
    private int startY;
    private int cooldown;
    private int hitCount;
    private boolean turnPending;

    /**
     * Copies the loaded properties into stats slots that the Actor base reads. The order matters
     * only where slots 4 and 5 both take attrs[25].
     */
    public void initState() {
        stats = new short[26];
        this.stats[8] = this.attrs[16];
        this.stats[9] = this.attrs[17];
        this.stats[10] = this.attrs[18];
        this.stats[11] = this.attrs[19];
        this.stats[15] = this.attrs[21];
        this.stats[17] = this.attrs[22];
        this.stats[14] = this.attrs[20];
        this.stats[16] = this.attrs[23];
        this.stats[2] = this.attrs[24];
        this.stats[5] = this.stats[4] = this.attrs[25];
        this.stats[18] = this.attrs[26];
        this.stats[12] = this.attrs[29];
        this.stats[13] = this.attrs[30];
        this.stats[25] = this.attrs[35];
        this.stats[19] = this.attrs[31];
        this.stats[20] = this.attrs[32];
        this.stats[23] = this.attrs[33];
        this.stats[24] = this.attrs[34];
        this.stats[1] = 1;
    }

    public void updateFrame() {
        byte offset = 0;
        switch (this.attrs[3]) {
        case 5:
            offset = this.currentSkill;
            break;
        }
        // Index is offset*4 + facing. For example, state 5, mode 1, facing 2 gives index 6, which
        // is frame 19. Any other state must keep offset 0, because those rows hold only four
        // entries.
        super.setAnimation(FRAME_TABLE[this.attrs[3]][(offset << 2) + this.attrs[14]]);
    }

    public boolean dispatchState() {
        // State 9 (advance) and state 10 (idle) are handled here. Returning false stops the base
        // class from running its own default handling for them.
        if (!super.dispatchState()) {
            return false;
        }
        switch (this.attrs[3]) {
        case 9:
            this.pursue();
            return false;
        case 10:
            this.idle();
            return false;
        default:
            return true;
        }
    }

    /**
     * While the cooldown is above zero, nothing else runs. With Game.counters[39] at zero, the unit
     * stays passive.
     */
    public void chooseBehavior() {
        if (this.cooldown > 0) {
            --this.cooldown;
            return;
        }
        if (Game.counters[39] == 0) {
            return;
        }
        // after three hits, switch to the alternate attack
        if (this.hitCount >= 3) {
            this.hitCount = 0;
            this.turnPending = true;
            // Mode 1 selects the second frame group of state 5. turnPending then makes updateFlip
            // re-enter state 5 once.
            this.currentSkill = 1;
            this.setState((short) 5);
            return;
        }
        if (this.isPlayerInZone()) {
            this.setState((short) 9);
            return;
        }
        // The unit is sent home only when its tile differs from the home tile. Small offsets
        // within the same tile are ignored, which keeps it from jittering.
        if (this.attrs[8] / GameConfig.TILE_WIDTH != this.homeX / GameConfig.TILE_WIDTH
                || this.attrs[9] / GameConfig.TILE_HEIGHT != this.homeY / GameConfig.TILE_HEIGHT) {
            this.moveTo(this.homeX, this.homeY, (short) 3, false);
        }
    }

    public void moveCycle() {
        // If the step is blocked or leaves the area, the unit steps back along the reversed
        // direction and then turns around again. Its net position is unchanged, it keeps its
        // facing, and it goes to state 0 with a 10-tick pause.
        boolean moved = this.moveInDirection(this.attrs[14]);
        if (this.isInZone() && moved) {
            if (this.isAnimationDone()) {
                this.cooldown = 10;
                this.setState((short) 0);
            }
        } else {
            this.setDirection((short) this.oppositeDirection());
            this.moveInDirection(this.attrs[14]);
            this.setDirection((short) this.oppositeDirection());
            this.cooldown = 10;
            this.setState((short) 0);
        }
    }

    public void updateMovement() {
        super.updateMovement();
    }

    public void spawnAttack() {
        if (this.turnPending) {
            this.turnPending = false;
        }
        if (this.isFrameTick()) {
            this.advanceFrame();
            // While the attack frame is showing and no player has been hit yet, the animation
            // timer advances one extra step. The attack frame ends sooner on a miss.
            if (this.isHitFrame() && !this.strikeHeroes()) {
                this.animCursor[1] += this.getStepOffset();
            }
        }
        if (this.currentSkill == 1) {
            final AnimationData animation = Actor.animations[this.attrs[6]];
            // The effect fires on the tick where the last frame starts. This means animCursor[0] is
            // on the final frame and the sub-tick counter animCursor[1] is 0.
            if (this.animCursor[0] + 1 >= animation.frameCounts[this.attrs[7]] && this.animCursor[1] == 0) {
                Game.triggerEffect(4, 300);
            }
        }
        if (this.isAnimationDone()) {
            // When a mode-0 attack finishes, there is a 25% chance of a follow-up mode-1 attack.
            // Otherwise the unit rests for stats[18] ticks.
            if (this.currentSkill == 0 && CollisionUtil.chance(25)) {
                this.currentSkill = 1;
                this.setState((short) 5);
            } else {
                this.cooldown = this.stats[18];
                this.setState((short) 0);
            }
        }
    }

    public void spawnEffects() {
        if (this.isAnimationDone()) {
            // x1 and y1 sit one pixel inside the top-left corner of the current tile. x2 and y2
            // sit one pixel inside the opposite corner. For example, with 16-pixel tiles and
            // position 37,50, the drops land at 33,49 and 47,63.
            final int x1 = this.attrs[8] / GameConfig.TILE_WIDTH * GameConfig.TILE_WIDTH + 1;
            final int y1 = this.attrs[9] / GameConfig.TILE_HEIGHT * GameConfig.TILE_HEIGHT + 1;
            final int x2 = x1 + GameConfig.TILE_WIDTH - 2;
            final int y2 = y1 + GameConfig.TILE_HEIGHT - 2;
            // The two drops are rolled independently, each with attrs[28] percent odds.
            if (CollisionUtil.chance(this.attrs[28])) {
                ItemPickup.create((byte) -1, this.attrs[27]).setPosition((short) x1, (short) y1);
            }
            if (CollisionUtil.chance(this.attrs[28])) {
                ItemPickup.create((byte) 2, this.stats[13]).setPosition((short) x2, (short) y2);
            }
        }
        super.spawnEffects();
    }

    private void idle() {
    }

    public void updateTracking() {
        ++this.stateTicks;
        this.updateHurt();
        // Requiring stateTicks > 1 skips the first tick, when the animation may still report
        // itself as done from the previous state. On recovery the unit records its current spot in
        // both lastX/lastY and startX/startY.
        if (this.stateTicks > 1 && this.isAnimationDone()) {
            this.cooldown = 0;
            this.setState((short) 0);
            this.subAction = 0;
            this.lastX = (this.startX = this.attrs[8]);
            this.lastY = (this.startY = this.attrs[9]);
        }
        // If the unit was knocked outside its area, that edge of the area grows to one tile past
        // the unit. From then on the unit counts as inside again.
        if (!this.isInZone()) {
            if (this.attrs[8] < this.attrs[10]) {
                this.attrs[10] = (short)(this.attrs[8] - GameConfig.TILE_WIDTH);
            } else if (this.attrs[8] > this.attrs[12]) {
                this.attrs[12] = (short)(this.attrs[8] + GameConfig.TILE_WIDTH);
            }
            if (this.attrs[9] < this.attrs[11]) {
                this.attrs[11] = (short)(this.attrs[9] - GameConfig.TILE_HEIGHT);
            } else if (this.attrs[9] > this.attrs[13]) {
                this.attrs[13] = (short)(this.attrs[9] + GameConfig.TILE_HEIGHT);
            }
        }
    }

    public void updateFlip() {
        if (this.isAnimationDone()) {
            if (this.turnPending) {
                this.setState((short) 5);
                this.turnPending = false;
            } else {
                this.setState((short) 0);
            }
        }
    }

    /**
     * Hits are ignored while Game.counters[39] is zero and in states 5, 6 and 7. With stats[25]
     * percent odds the unit turns toward the attacker and enters state 7 instead of taking damage.
     * Each hit that goes through counts toward the three-hit switch in chooseBehavior.
     */
    public boolean onHit(final Actor attacker, final boolean knockback) {
        if (Game.counters[39] == 0) {
            return false;
        }
        if (this.attrs[3] != 7 && this.attrs[3] != 5 && this.attrs[3] != 6) {
            if (CollisionUtil.chance(this.stats[25])) {
                this.setDirection(this.directionTo(attacker));
                this.setState((short) 7);
                return false;
            }
            this.hitCount++;
            return super.onHit(attacker, knockback);
        }
        return false;
    }

    private void pursue() {
        ++this.stateTicks;
        // The unit re-aims at the nearest player on the first tick and after each animation cycle,
        // not on every tick.
        if (this.stateTicks == 1 || this.isAnimationDone()) {
            // findNearestTarget may return null when no player qualifies. directionTo then keeps
            // the facing, and isNearPlayer and isPlayerInZone answer false.
            this.setDirection(this.directionTo(this.findNearestTarget()));
        }
        boolean moved = this.moveInDirection(this.attrs[14]);
        if (this.isInZone() && moved) {
            // If a player is in the reach box, the unit attacks with mode 1 at 25% odds and mode 0
            // otherwise. If no player is within the near box, the unit gives up and rests.
            if (this.isPlayerInRange()) {
                if (CollisionUtil.chance(25)) {
                    this.currentSkill = 1;
                } else {
                    this.currentSkill = 0;
                }
                this.setState((short) 5);
            } else if (!this.isNearPlayer()) {
                this.cooldown = 10;
                this.setState((short) 0);
            }
        } else {
            this.setDirection((short) this.oppositeDirection());
            this.moveInDirection(this.attrs[14]);
            this.setDirection((short) this.oppositeDirection());
            this.cooldown = 10;
            this.setState((short) 0);
        }
    }

    public boolean strikeHeroes() {
        // Every overlapping player gets takeHit. The loop does not stop at the first hit, so a
        // single swing can damage more than one player.
        int found = 0;
        for (int i = 0; i < Game.players.length; ++i) {
            if (CollisionUtil.rectsOverlap(this.getAttackBox(), Game.players[i].getBodyBox())) {
                if (Game.players[i].takeHit(this)) {
                    found = 1;
                }
            }
        }
        return found == 1;
    }

    public boolean isPlayerInRange() {
        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;
        // reach box in front of the unit, by facing direction
        switch (this.attrs[14]) {
        case 0: {
            left = this.attrs[8] - this.stats[20];
            top = this.attrs[9] - (this.stats[19] >> 1);
            right = left + this.stats[20];
            bottom = top + this.stats[19];
            break;
        }
        case 1: {
            left = this.attrs[8];
            top = this.attrs[9] - (this.stats[19] >> 1);
            right = left + this.stats[20];
            bottom = top + this.stats[19];
            break;
        }
        case 2: {
            left = this.attrs[8] - (this.stats[19] >> 1);
            top = this.attrs[9] - this.stats[20];
            right = left + this.stats[19];
            bottom = top + this.stats[20];
            break;
        }
        case 3: {
            left = this.attrs[8] - (this.stats[19] >> 1);
            top = this.attrs[9];
            right = left + this.stats[19];
            bottom = top + this.stats[20];
            break;
        }
        }
        for (int i = 0; i < Game.players.length; ++i) {
            if (CollisionUtil.containsPoint(Game.players[i].attrs[8], Game.players[i].attrs[9], left, top, right, bottom)) {
                return true;
            }
        }
        return false;
    }

    public boolean isNearPlayer() {
        // The box is centred on the unit and measures stats[23] by stats[24]. An odd size loses
        // one pixel from the halving.
        int left = this.attrs[8] - (this.stats[23] >> 1);
        int top = this.attrs[9] - (this.stats[24] >> 1);
        int right = this.attrs[8] + (this.stats[23] >> 1);
        int bottom = this.attrs[9] + (this.stats[24] >> 1);
        final Hero target = this.findNearestTarget();
        return target != null && CollisionUtil.containsPoint(target.attrs[8], target.attrs[9], left, top, right, bottom);
    }

    public boolean isInZone() {
        final short[] area = this.getActiveZone();
        return CollisionUtil.containsPoint(this.attrs[8], this.attrs[9], area[0], area[1], area[2], area[3]);
    }

    public boolean isPlayerInZone() {
        final short[] area = this.getActiveZone();
        final Hero target = this.findNearestTarget();
        return target != null && CollisionUtil.containsPoint(target.attrs[8], target.attrs[9], area[0], area[1], area[2], area[3]);
    }

    public Hero findNearestTarget() {
        // Distance is measured as Manhattan distance, and ties keep the earlier player. A player
        // qualifies only with flag 0x100 clear and both 0x8 and 0x10 set. Players 10000 or more
        // away are never picked.
        int bestDistance = 10000;
        Hero hero = null;
        for (int i = 0; i < Game.players.length; ++i) {
            if (Game.players[i] != null) {
                if ((Game.players[i].attrs[2] & 0x100) != 0x100) {
                    if ((Game.players[i].attrs[2] & 0x8) == 0x8) {
                        if ((Game.players[i].attrs[2] & 0x10) == 0x10) {
                            final int dx = Math.abs(this.attrs[8] - Game.players[i].attrs[8]);
                            final int dy = Math.abs(this.attrs[9] - Game.players[i].attrs[9]);
                            if (bestDistance > dx + dy) {
                                bestDistance = dx + dy;
                                hero = Game.players[i];
                            }
                        }
                    }
                }
            }
        }
        return hero;
    }

    public byte[][] getPassMasks() {
        return new byte[][] { Actor.DEFAULT_PASS, null };
    }
}
