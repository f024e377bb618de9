public class ShooterUnit extends Actor {
    /**
     * Frame choice follows PlayerUnit's table. Row 6 is offset by subMode, and row 11 holds the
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
    private static ShooterUnit[] pool;
    private int phase;
    private int baseSpeed;
    private int maxHealth;
    private int range;
    private int clonesSpawned;
    private boolean turning;
    public boolean isClone;
    public int spawnDelay = 30;
    public int fireRate = 10;
    public int burstCount = 10;
    public int shotDelay = 10;
    public static int poolIndex = -1;
    private static int createdCount;

    /**
     * The first unit created becomes the original, which is the only one that can split. It also
     * resets the shared six-slot clone pool. Later units do not touch the pool.
     */
    public static final ShooterUnit create() {
        ++ShooterUnit.createdCount;
        final ShooterUnit shooterUnit = new ShooterUnit();
        if (ShooterUnit.createdCount == 1) {
            shooterUnit.isClone = true;
            ShooterUnit.pool = new ShooterUnit[6];
            ShooterUnit.poolIndex = -1;
        }
        return shooterUnit;
    }

    public void initFrames() {
        this.config = new short[29];
        this.config[8] = this.props[16];
        this.config[9] = this.props[17];
        this.config[10] = this.props[18];
        this.config[11] = this.props[19];
        this.config[15] = this.props[21];
        this.config[17] = this.props[22];
        this.config[14] = this.props[20];
        this.config[16] = this.props[23];
        this.config[2] = this.props[24];
        this.config[5] = this.config[4] = this.props[25];
        this.config[18] = this.props[26];
        this.config[12] = this.props[29];
        this.config[13] = this.props[30];
        this.config[27] = this.props[35];
        this.config[19] = this.props[31];
        this.config[20] = this.props[32];
        this.config[23] = this.props[33];
        this.config[24] = this.props[34];
        this.config[1] = 1;
        // This is the number of ticks the original must wait between clone attempts, compared
        // against elapsed.
        this.config[28] = 80;
    }

    /**
     * Construction is private, so instances come only from create() or from GameWorld.cloneActor.
     */
    private ShooterUnit() {
        this.baseSpeed = 50;
        this.range = 100;
        this.maxHealth = 60;
    }

    /**
     * Entering state 5 always resets phase, whichever path triggered it.
     */
    public void setState(final short state) {
        super.setState(state);
        switch (state) {
        case 5:
            this.phase = 0;
            break;
        }
    }

    public void updateFrame() {
        byte offset = 0;
        switch (this.props[3]) {
        case 5:
            offset = this.mode;
            break;
        case 6:
            offset = this.subMode;
            break;
        }
        // Index is offset*4 + facing. Only rows 5 and 6 may use an offset above 0, and only while
        // that row has enough entries.
        super.setFrame(ShooterUnit.FRAMES[this.props[3]][(offset << 2) + this.props[14]]);
    }

    public boolean checkAction() {
        // Only the original counts elapsed. It counts every tick, including the ones checkAction
        // later rejects.
        if (this.isClone) {
            ++this.elapsed;
        }
        if (!super.checkAction()) {
            return false;
        }
        switch (this.props[3]) {
        case 9:
            this.fireVolley();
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

    public void updateAi() {
        if (this.cooldown > 0) {
            --this.cooldown;
            return;
        }
        // Once elapsed exceeds config[28], the unit takes the first pool slot that is empty or
        // whose clone has flag 256. If every slot is busy, the timer keeps running and the check
        // repeats on the next tick.
        if (this.isClone && this.elapsed > this.config[28]) {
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
        // While statusFlags[3] is set, the unit neither wanders nor attacks.
        if (this.statusFlags[3]) {
            return;
        }
        // The state set here can be replaced at once by the following setState, so state 5 lasts
        // only if one of the later branches does not overwrite it.
        if (this.clonesSpawned >= 3) {
            this.clonesSpawned = 0;
            this.setState((short) 5);
        }
        if (this.isPlayerInside()) {
            this.setState((short) 9);
        } else {
            this.setDirection((short) CollisionUtil.random(4));
            this.setState((short) 1);
        }
    }

    public void spawnClone() {
        ++this.stateTicks;
        // Requiring stateTicks > 1 skips the first tick of state 11, as in updateTracking.
        if (this.isAnimationDone() && this.stateTicks > 1) {
            final Actor actor = GameWorld.cloneActor(this);
            actor.props[5] = -1;
            (ShooterUnit.pool[ShooterUnit.poolIndex] = (ShooterUnit) actor).isClone = false;
            // move the copy and this unit apart
            switch (this.props[14]) {
            case 0:
                actor.props[9] -= 5;
                this.props[9] += 5;
                break;
            case 1:
                actor.props[9] += 5;
                this.props[9] -= 5;
                break;
            case 2:
                actor.props[8] -= 5;
                this.props[9] += 5;
                break;
            case 3:
                actor.props[8] += 5;
                this.props[9] -= 5;
                break;
            }
            this.cooldown = this.shotDelay;
            this.setState((short) 0);
        }
    }

    public void tryAttack() {
        boolean c = this.moveInDirection(this.props[14]);
        if (this.isInsideTile() && c) {
            if (this.isAnimationDone()) {
                this.cooldown = 10;
                this.setState((short) 0);
            }
        } else {
            this.setDirection((short) this.oppositeDirection());
            c = this.moveInDirection(this.props[14]);
            this.setDirection((short) this.oppositeDirection());
            this.cooldown = 10;
            this.setState((short) 0);
        }
    }

    public void clearMove() {
        this.haltMovement();
    }

    public void updateSight() {
        if (this.isMoving()) {
            this.updateMovement();
            if (this.isAttackFrame() && !this.hasNearbyTarget()) {
                this.animState[1] += this.frameStep();
            }
        }
        if (this.isAnimationDone()) {
            this.cooldown = this.config[18];
            this.setState((short) 0);
        }
    }

    public void spawnEffects() {
        // Only the original rolls drops when it dies, so defeating copies yields nothing.
        if (this.isAnimationDone() && this.isClone) {
            final int x1 = this.props[8] / TileMap.tileWidth * TileMap.tileWidth + 1;
            final int y1 = this.props[9] / TileMap.tileHeight * TileMap.tileHeight + 1;
            final int x2 = x1 + TileMap.tileWidth - 2;
            final int y2 = y1 + TileMap.tileWidth - 2;
            if (CollisionUtil.chance(this.props[28])) {
                ItemPickup.create((byte) -1, this.props[27]).setPosition((short) x1, (short) y1);
            }
            if (CollisionUtil.chance(this.props[28])) {
                ItemPickup.create((byte) 2, this.config[13]).setPosition((short) x2, (short) y2);
            }
        }
        super.spawnEffects();
    }

    private void idle() {
    }

    public void updateTracking() {
        ++this.stateTicks;
        this.updateHurt();
        // Unlike PlayerUnit, recovery leaves a 5-tick cooldown before the next decision.
        if (this.stateTicks > 1 && this.isAnimationDone()) {
            this.cooldown = 5;
            this.setState((short) 0);
            this.subMode = 0;
            this.originX = (this.startX = this.props[8]);
            this.originY = (this.startY = this.props[9]);
        }
        if (!this.isInsideTile()) {
            if (this.props[8] < this.props[10]) {
                this.props[10] = (short)(this.props[8] - TileMap.tileWidth);
            } else if (this.props[8] > this.props[12]) {
                this.props[12] = (short)(this.props[8] + TileMap.tileWidth);
            }
            if (this.props[9] < this.props[11]) {
                this.props[11] = (short)(this.props[9] - TileMap.tileHeight);
            } else if (this.props[9] > this.props[13]) {
                this.props[13] = (short)(this.props[9] + TileMap.tileHeight);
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
     * lands counts toward the three-hit threshold in updateAi.
     */
    public boolean onHit(final Actor actor, final boolean forced) {
        if (this.props[3] == 7 || this.props[3] == 5 || this.props[3] == 11 || this.props[3] == 6) {
            return false;
        }
        if (CollisionUtil.chance(this.config[27])) {
            this.setDirection(this.directionTo(actor));
            this.setState((short) 7);
            return false;
        }
        ++this.clonesSpawned;
        return super.onHit(actor, forced);
    }

    private void fireVolley() {
        ++this.stateTicks;
        if (this.stateTicks == 1 || this.isAnimationDone()) {
            this.setDirection(this.directionTo(this.findNearestTarget()));
        }
        boolean c = this.moveInDirection(this.props[14]);
        if (this.isInsideTile() && c) {
            // If a player is in the reach box, the unit goes straight to state 5. If no player is
            // in the sight box, it rests for 10 ticks.
            if (this.isTargetBlocked()) {
                this.setState((short) 5);
            } else if (!this.isPlayerInside()) {
                this.cooldown = 10;
                this.setState((short) 0);
            }
        } else {
            this.setDirection((short) this.oppositeDirection());
            c = this.moveInDirection(this.props[14]);
            this.setDirection((short) this.oppositeDirection());
            this.cooldown = 10;
            this.setState((short) 0);
        }
    }

    public boolean hasNearbyTarget() {
        int found = 0;
        for (int i = 0; i < GameWorld.players.length; ++i) {
            if (CollisionUtil.intersects(this.getAttackBox(), GameWorld.players[i].getBodyBox())) {
                if (GameWorld.players[i].takeHit(this)) {
                    found = 1;
                }
            }
        }
        return found == 1;
    }

    public boolean isTargetBlocked() {
        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;
        // reach box in front of the unit, by facing direction
        switch (this.props[14]) {
        case 0: {
            left = this.props[8] - this.config[20];
            top = this.props[9] - (this.config[19] >> 1);
            right = left + this.config[20];
            bottom = top + this.config[19];
            break;
        }
        case 1: {
            left = this.props[8];
            top = this.props[9] - (this.config[19] >> 1);
            right = left + this.config[20];
            bottom = top + this.config[19];
            break;
        }
        case 2: {
            left = this.props[8] - (this.config[19] >> 1);
            top = this.props[9] - this.config[20];
            right = left + this.config[19];
            bottom = top + this.config[20];
            break;
        }
        case 3: {
            left = this.props[8] - (this.config[19] >> 1);
            top = this.props[9];
            right = left + this.config[19];
            bottom = top + this.config[20];
            break;
        }
        }
        for (int i = 0; i < GameWorld.players.length; ++i) {
            if (CollisionUtil.contains(GameWorld.players[i].props[8], GameWorld.players[i].props[9], left, top, right, bottom)) {
                return true;
            }
        }
        return false;
    }

    public boolean isPlayerInside() {
        final int left = this.props[8] - (this.config[23] >> 1);
        final int top = this.props[9] - (this.config[24] >> 1);
        final int right = this.props[8] + (this.config[23] >> 1);
        final int bottom = this.props[9] + (this.config[24] >> 1);
        // findNearestTarget may be null when no player qualifies.
        return CollisionUtil.contains(this.findNearestTarget().props[8], this.findNearestTarget().props[9], left, top, right, bottom);
    }

    public boolean isInsideTile() {
        final short[] area = this.getArea();
        return CollisionUtil.contains(this.props[8], this.props[9], area[0], area[1], area[2], area[3]);
    }

    public Hero findNearestTarget() {
        int bestDistance = 10000;
        Hero hero = null;
        for (int i = 0; i < GameWorld.players.length; ++i) {
            if (GameWorld.players[i] != null) {
                if ((GameWorld.players[i].props[2] & 0x100) != 0x100) {
                    if ((GameWorld.players[i].props[2] & 0x8) == 0x8) {
                        if ((GameWorld.players[i].props[2] & 0x10) == 0x10) {
                            final int dx = Math.abs(this.props[8] - GameWorld.players[i].props[8]);
                            final int dy = Math.abs(this.props[9] - GameWorld.players[i].props[9]);
                            if (bestDistance > dx + dy) {
                                bestDistance = dx + dy;
                                hero = GameWorld.players[i];
                            }
                        }
                    }
                }
            }
        }
        return hero;
    }

    public byte[][] getFrameData() {
        return new byte[][] { Actor.baseData, null };
    }
}
