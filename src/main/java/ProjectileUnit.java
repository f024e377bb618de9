/*
 * Runs a falling shot that waits out its delay and, once player 0 stands inside its active zone,
 * jumps to a point 240 pixels to one side of a chosen landing spot and moves diagonally down onto
 * it. setState(9) picks the spot and the start position. dispatchState sends state 9 to moveAndAim
 * and state 10 to updateLanding on each tick, and updateLanding returns the shot to state 0 with a
 * fresh delay for chooseBehavior to count down. Flag 16 marks the flight, and draw adds a marker
 * under the landing spot meanwhile.
 */
import javax.microedition.lcdui.Graphics;

public class ProjectileUnit extends Actor {
    /**
     * Rows are indexed by state and columns by facing. Rows 2 to 8 are empty, so updateFrame may
     * only run in states 0, 1, 9 and 10, and only the landing row selects frame 1.
     */
    public static final short[][] SHOT_TABLE = {
        {0, 0, 0, 0},
        {0, 0, 0, 0},
        new short[0],
        new short[0],
        new short[0],
        new short[0],
        new short[0],
        new short[0],
        new short[0],
        {0, 0, 0, 0},
        {1, 1, 1, 1}
    };
    
    private byte shotType;
    private short startX;
    private short startY;
    private short speedX;
    private short speedY;
    private short aimX;
    private short aimY;
    /**
     * swingX and swingY hold the per-tick step, copied from the speed when the shot launches.
     */
    private short swingX;
    private short swingY;
    private short targetX;
    private short targetY;
    /**
     * Ticks left before chooseBehavior may launch again; reloaded from stats[18] after each
     * landing.
     */
    private int delay;
    private boolean launched;
    /**
     * Ticks spent in the current state; setState resets it, so updateLanding sees 1 on its first
     * tick.
     */
    private int ticks;

    public void initState() {
        this.stats = new short[22];
        this.stats[18] = this.attrs[17];
        // stats[21] copies stats[2] and serves as both speed components. A speed of 0 makes the
        // step count below divide by zero.
        this.stats[19] = 24;
        this.stats[2] = this.attrs[16];
        this.stats[8] = this.attrs[19];
        this.stats[20] = this.attrs[18];
        this.stats[21] = this.stats[2];
        this.stats[1] = 1;
        this.startX = this.attrs[8];
        this.startY = this.attrs[9];
        this.speedX = this.stats[21];
        this.speedY = this.stats[21];
        this.aimX = 0;
        this.aimY = 0;
    }

    public void setState(final short state) {
        this.ticks = 0;
        switch (state) {
        case 9: {
            this.launched = true;
            this.swingX = this.speedX;
            this.swingY = this.speedY;
            // aim at the target or at a random point of the area
            if (CollisionUtil.chance(this.stats[20])) {
                this.targetX = this.getTarget().attrs[8];
                this.targetY = this.getTarget().attrs[9];
            } else {
                final short[] area = this.getActiveZone();
                this.targetX = (short)(area[0] + CollisionUtil.randomInt(area[2] - area[0]));
                this.targetY = (short)(area[1] + CollisionUtil.randomInt(area[3] - area[1]));
            }
            // start off to the side so the flight ends on the target
            final int steps = 240 / Math.abs(this.speedX);
            if (this.attrs[14] == 0) {
                this.attrs[8] = (short)(this.targetX + 240);
            } else if (this.attrs[14] == 1) {
                this.attrs[8] = (short)(this.targetX - 240);
            }
            this.attrs[9] = (short)(this.targetY - steps * this.speedY);
            break;
        }
        }
        super.setState(state);
    }

    public void updateFrame() {
        super.setAnimation(ProjectileUnit.SHOT_TABLE[this.attrs[3]][(0 << 2) + this.attrs[14]]);
    }

    public boolean dispatchState() {
        if (!super.dispatchState()) {
            return false;
        }
        switch (this.attrs[3]) {
        case 9:
            this.moveAndAim();
            return false;
        case 10:
            this.updateLanding();
            return false;
        default:
            return true;
        }
    }

    public void chooseBehavior() {
        if (this.delay > 0) {
            --this.delay;
            return;
        }
        if (this.isPlayerInZone()) {
            this.setState((short) 9);
            this.setFlag(16);
        }
    }

    public void moveAndAim() {
        int nextX = this.attrs[8];
        int nextY = this.attrs[9];
        if (this.attrs[14] == 0) {
            nextX -= this.swingX;
            nextY += this.swingY;
        } else if (this.attrs[14] == 1) {
            nextX += this.swingX;
            nextY += this.swingY;
        }
        // The y test alone decides landing, and the snap puts the shot exactly on the target even
        // when x is still a few pixels short.
        if (nextY > this.targetY) {
            this.setPosition(this.targetX, this.targetY);
            this.setState((short) 10);
        } else {
            this.setPosition((short) nextX, (short) nextY);
        }
        // The hit check runs after the move, so a shot that has just landed can still strike, and
        // it then calls setState(10) a second time.
        if (this.isInZone() && this.hitTargetNearby()) {
            this.setState((short) 10);
        }
    }

    public void updateLanding() {
        ++this.ticks;
        if (this.ticks == 1 && this.shotType == 0) {
            Game.triggerEffect(4, 200);
        }
        // The ticks test requires at least one tick in state 10 before a finished animation may
        // end it.
        if (this.ticks > 1 && this.isAnimationDone()) {
            this.setState((short) 0);
            // After landing, the shot waits stats[18] ticks before it can launch again.
            this.delay = this.stats[18];
            this.clearFlag(16);
        }
    }

    /**
     * Players are tested first and the first overlap ends the search, so one call hits at most one
     * target, even when takeHit refuses the hit. After the players, only active actors whose
     * attrs[0] is 59 are tested, and they are hit with knockback.
     */
    public boolean hitTargetNearby() {
        for (int i = 0; i < Game.players.length; ++i) {
            if (CollisionUtil.rectsOverlap(Game.players[i].getBodyBox(), this.getAttackBox())) {
                Game.players[i].takeHit(this);
                return true;
            }
        }
        for (int i = 0; i < Game.activeCount; ++i) {
            if (Game.actors[Game.activeIndices[i]] != null) {
                if (Game.actors[Game.activeIndices[i]].attrs[0] == 59) {
                    final Actor actor = Game.actors[Game.activeIndices[i]];
                    if (CollisionUtil.rectsOverlap(actor.getBodyBox(), this.getAttackBox())) {
                        actor.onHit(this, true);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public boolean isInZone() {
        final short[] area = this.getActiveZone();
        return CollisionUtil.containsPoint(this.attrs[8], this.attrs[9], area[0], area[1], area[2], area[3]);
    }

    public boolean isPlayerInZone() {
        final short[] area = this.getActiveZone();
        return CollisionUtil.containsPoint(this.getTarget().attrs[8], this.getTarget().attrs[9], area[0], area[1], area[2], area[3]);
    }

    public Actor getTarget() {
        return Game.players[0];
    }

    public void draw(final Graphics graphics, final int x, final int y) {
        super.draw(graphics, x, y);
        if (this.attrs[3] == 9) {
            // marker at the landing point
            graphics.setColor(0);
            switch (this.attrs[0]) {
            case 2: {
                // The landing marker stays at targetY while the shot's x tracks it. It is a filled
                // 16×8 ellipse or an 8-pixel line, depending on the kind in attrs[0].
                graphics.fillArc(this.attrs[8] - Game.bounds[0], this.targetY - Game.bounds[1], 16, 8, 0, 360);
                break;
            }
            case 3: {
                graphics.drawLine(this.attrs[8] - Game.bounds[0], this.targetY - Game.bounds[1], this.attrs[8] + 8 - Game.bounds[0], this.targetY - Game.bounds[1]);
                break;
            }
            }
        }
    }

    public byte[][] getPassMasks() {
        return new byte[][] { Actor.DEFAULT_PASS, new byte[0] };
    }
}
