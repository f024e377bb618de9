/**
 * Runs a melee unit that wanders, chases the nearest eligible player and attacks, and the first
 * instance created also splits off copies into a shared six-slot pool. dispatchState counts
 * elapsed for the original and sends state 9 to pursue and state 11 to spawnClone, while
 * chooseBehavior, once cooldown reaches zero, picks a split, an attack after three counted hits,
 * pursuit or a random walk. The static pool and poolIndex link the two halves of a split:
 * chooseBehavior reserves a slot before entering state 11, and spawnClone fills it when the
 * animation ends.
 */
public class ShooterUnit extends Actor {
    /**
     * Frame choice follows PlayerUnit's table. Row 6 is offset by subAction, and row 11 holds the
     * split (clone) animation.
     */
    public static final short[][] FRAMES = {
        {0, 0, 1, 2},
        {3, 3, 4, 5},
        {0, 0, 1, 2},
        {0, 0, 1, 2},
        {3, 3, 4, 5},
        {6, 6, 7, 8},
        {9, 9, 10, 11},
        {0, 0, 1, 2},
        {15, 15, 16, 17},
        {3, 3, 4, 5},
        {3, 3, 4, 5},
        {20, 20, 18, 19}
    };

    public int originX;
    public int originY;
    private int startX;
    private int startY;
    private int cooldown;
    private long elapsed;
    private int lastDir = -1;
    /**
     * Shared by every instance; allocated with six slots when create() first runs, and holds the
     * copies made by spawnClone.
     */
    private static ShooterUnit[] pool;
    private int phase;
    private int baseSpeed;
    private int maxHealth;
    private int range;
    private int hitCount;
    private boolean turning;
    /**
     * True only for the instance made by the first create() call; spawnClone clears it on each
     * copy. It gates the elapsed count, splitting and item drops.
     */
    public boolean isOriginal;
    public int spawnDelay = 30;
    public int fireRate = 10;
    public int burstCount = 10;
    public int shotDelay = 10;
    /**
     * Slot picked by chooseBehavior for the next copy, or -1 when none is free. spawnClone writes
     * into it, so it must stay valid from the pick until the split ends.
     */
    public static int poolIndex = -1;
    /**
     * Counts create() calls; only the call that brings it to 1 marks the original and sets up the
     * pool.
     */
    private static int createdCount;

    public static final ShooterUnit create() {
        ++ShooterUnit.createdCount;
        final ShooterUnit shooterUnit = new ShooterUnit();
        if (ShooterUnit.createdCount == 1) {
            shooterUnit.isOriginal = true;
            ShooterUnit.pool = new ShooterUnit[6];
            ShooterUnit.poolIndex = -1;
        }
        return shooterUnit;
    }

    /**
     * Uses the same stats layout as PlayerUnit, except that the turn chance goes to stats[27],
     * read by onHit, and stats[28] holds the split interval of 80 ticks compared with elapsed.
     */
    public void initState() {
        this.stats = new short[29];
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
        this.stats[27] = this.attrs[35];
        this.stats[19] = this.attrs[31];
        this.stats[20] = this.attrs[32];
        this.stats[23] = this.attrs[33];
        this.stats[24] = this.attrs[34];
        this.stats[1] = 1;
        this.stats[28] = 80;
    }

    /**
     * Construction is private, so instances come only from create() or from Game.cloneActor.
     */
    private ShooterUnit() {
        this.baseSpeed = 50;
        this.range = 100;
        this.maxHealth = 60;
    }

    public void setState(final short state) {
        super.setState(state);
        switch (state) {
        case 5:
            this.phase = 0;
            break;
        }
    }

    /**
     * The column is the offset times 4 plus the facing. For example, state 5 with currentSkill 0
     * and facing 2 reads FRAMES[5][2], frame 7, while state 6 shifts by subAction.
     */
    public void updateFrame() {
        byte offset = 0;
        switch (this.attrs[3]) {
        case 5:
            offset = this.currentSkill;
            break;
        case 6:
            offset = this.subAction;
            break;
        }
        super.setAnimation(ShooterUnit.FRAMES[this.attrs[3]][(offset << 2) + this.attrs[14]]);
    }

    public boolean dispatchState() {
        // Only the original counts elapsed. It counts every tick, including the ones chooseBehavior
        // later rejects.
        if (this.isOriginal) {
            ++this.elapsed;
        }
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
        case 11:
            this.spawnClone();
            return false;
        default:
            return true;
        }
    }

    /**
     * Checks run in priority order: cooldown, then a due split, then the statusEffects[3] hold,
     * then the hit threshold, then pursuit or a random walk. A due split therefore still happens
     * while statusEffects[3] is set.
     */
    public void chooseBehavior() {
        if (this.cooldown > 0) {
            --this.cooldown;
            return;
        }
        // Once elapsed exceeds stats[28], the unit takes the first pool slot that is empty or
        // whose clone has flag 256. If every slot is busy, the timer keeps running and the check
        // repeats on the next tick.
        if (this.isOriginal && this.elapsed > this.stats[28]) {
            // look for an empty or released pool slot
            ShooterUnit.poolIndex = -1;
            for (int i = 0; i < ShooterUnit.pool.length; ++i) {
                if (ShooterUnit.pool[i] == null || (ShooterUnit.pool[i] != null && ShooterUnit.pool[i].hasFlag(256))) {
                    ShooterUnit.poolIndex = i;
                    break;
                }
            }
            if (ShooterUnit.poolIndex != -1) {
                this.setState((short) 11);
                this.elapsed = 0L;
                return;
            }
        }
        // While statusEffects[3] is set, the unit neither wanders nor attacks.
        if (this.statusEffects[3]) {
            return;
        }
        // After three counted hits the next decision is an attack.
        if (this.hitCount >= 3) {
            this.hitCount = 0;
            this.setState((short) 5);
            return;
        }
        // Near the target the unit chases it; otherwise it turns to a random direction from
        // randomInt(4) and enters state 1.
        if (this.isNearPlayer()) {
            this.setState((short) 9);
        } else {
            this.setDirection((short) CollisionUtil.randomInt(4));
            this.setState((short) 1);
        }
    }

    /**
     * Waits until the split animation has finished and at least two ticks have passed in state 11,
     * then copies this unit through Game.cloneActor into the slot reserved earlier. The cast
     * assumes that cloneActor returns a ShooterUnit.
     */
    public void spawnClone() {
        ++this.stateTicks;
        if (this.isAnimationDone() && this.stateTicks > 1) {
            final Actor clone = Game.cloneActor(this);
            clone.attrs[5] = -1;
            (ShooterUnit.pool[ShooterUnit.poolIndex] = (ShooterUnit) clone).isOriginal = false;
            // move the copy and this unit apart
            switch (this.attrs[14]) {
            case 0:
                clone.attrs[9] -= 5;
                this.attrs[9] += 5;
                break;
            case 1:
                clone.attrs[9] += 5;
                this.attrs[9] -= 5;
                break;
            case 2:
                clone.attrs[8] -= 5;
                this.attrs[8] += 5;
                break;
            case 3:
                clone.attrs[8] += 5;
                this.attrs[8] -= 5;
                break;
            }
            this.cooldown = this.shotDelay;
            this.setState((short) 0);
        }
    }

    /**
     * Takes one step in the facing direction. If the step failed or left the zone, the unit turns
     * around, steps back and turns again, so it keeps its facing near where it started, then rests
     * 10 ticks. Otherwise it keeps walking until the walk animation ends.
     */
    public void moveCycle() {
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

    /**
     * Frames advance only on frame ticks, and a hit frame that strikes no hero shifts
     * animCursor[1] by getStepOffset. When the animation ends the unit rests stats[18] ticks.
     */
    public void spawnAttack() {
        if (this.isFrameTick()) {
            this.advanceFrame();
            if (this.isHitFrame() && !this.strikeHeroes()) {
                this.animCursor[1] += this.getStepOffset();
            }
        }
        if (this.isAnimationDone()) {
            this.cooldown = this.stats[18];
            this.setState((short) 0);
        }
    }

    public void spawnEffects() {
        if (this.isAnimationDone() && this.isOriginal) {
            final int x1 = this.attrs[8] / GameConfig.TILE_WIDTH * GameConfig.TILE_WIDTH + 1;
            final int y1 = this.attrs[9] / GameConfig.TILE_HEIGHT * GameConfig.TILE_HEIGHT + 1;
            final int x2 = x1 + GameConfig.TILE_WIDTH - 2;
            final int y2 = y1 + GameConfig.TILE_HEIGHT - 2;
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

    /**
     * Once the animation has run for at least two ticks, the unit returns to state 0 with a 5-tick
     * cooldown and records its current position in both the origin and start fields.
     */
    public void updateTracking() {
        ++this.stateTicks;
        this.updateHurt();
        if (this.stateTicks > 1 && this.isAnimationDone()) {
            this.cooldown = 5;
            this.setState((short) 0);
            this.subAction = 0;
            this.originX = (this.startX = this.attrs[8]);
            this.originY = (this.startY = this.attrs[9]);
        }
        // If the unit is outside the zone, the zone's edge on that side is pushed one tile past
        // it. For example, with a left edge of 100, 16-pixel tiles and x at 90, attrs[10] becomes
        // 74.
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
            if (this.turning) {
                this.setState((short) 5);
                this.turning = false;
            } else {
                this.setState((short) 0);
            }
        }
    }

    /**
     * Hits are ignored in states 5, 6, 7 and 11, the last being while splitting. Each hit that
     * lands counts toward the three-hit threshold in chooseBehavior.
     */
    public boolean onHit(final Actor attacker, final boolean knockback) {
        if (this.attrs[3] == 7 || this.attrs[3] == 5 || this.attrs[3] == 11 || this.attrs[3] == 6) {
            return false;
        }
        // With stats[27] percent odds the unit faces the attacker and enters state 7 instead; such
        // a hit is neither counted nor passed to the base.
        if (CollisionUtil.chance(this.stats[27])) {
            this.setDirection(this.directionTo(attacker));
            this.setState((short) 7);
            return false;
        }
        ++this.hitCount;
        return super.onHit(attacker, knockback);
    }

    /**
     * Re-aims at the nearest target on the first tick and whenever the animation finishes. A
     * successful step ends the chase with an attack once a player is in the reach box, or with a
     * 10-tick rest once the target leaves the near box, and a failed step is undone as in
     * moveCycle.
     */
    private void pursue() {
        ++this.stateTicks;
        if (this.stateTicks == 1 || this.isAnimationDone()) {
            this.setDirection(this.directionTo(this.findNearestTarget()));
        }
        boolean moved = this.moveInDirection(this.attrs[14]);
        if (this.isInZone() && moved) {
            if (this.isPlayerInRange()) {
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

    /**
     * Every overlapping player is offered the hit, not only the first, and the result is true when
     * any takeHit accepted it.
     */
    public boolean strikeHeroes() {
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

    /**
     * For example, facing 1 at 100,50 with stats[20] of 30 and stats[19] of 20 gives the box
     * 100,40 to 130,60. Every player is tested here, without the flag checks of findNearestTarget.
     */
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
        final int left = this.attrs[8] - (this.stats[23] >> 1);
        final int top = this.attrs[9] - (this.stats[24] >> 1);
        final int right = this.attrs[8] + (this.stats[23] >> 1);
        final int bottom = this.attrs[9] + (this.stats[24] >> 1);
        // findNearestTarget is null when no player qualifies: then none is near.
        final Hero target = this.findNearestTarget();
        return target != null && CollisionUtil.containsPoint(target.attrs[8], target.attrs[9], left, top, right, bottom);
    }

    public boolean isInZone() {
        final short[] area = this.getActiveZone();
        return CollisionUtil.containsPoint(this.attrs[8], this.attrs[9], area[0], area[1], area[2], area[3]);
    }

    /**
     * Picks the closest player by x plus y distance among those that are non-null, have bit 0x100
     * clear and have bits 0x8 and 0x10 set. The strict comparison keeps the earlier player on a
     * tie, and a distance of 10000 or more is never chosen.
     */
    public Hero findNearestTarget() {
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
