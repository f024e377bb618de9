import javax.microedition.lcdui.Graphics;

public class ProjectileUnit extends Actor {
    /**
     * Only states 0, 1, 9 and 10 have frames. Any other state would index an empty row.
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
    private short swingX;
    private short swingY;
    private short targetX;
    private short targetY;
    private int delay;
    private boolean launched;
    private int ticks;

    public void initFrames() {
        this.config = new short[22];
        this.config[18] = this.props[17];
        // config[21] copies config[2] and serves as both speed components. A speed of 0 makes the
        // step count below divide by zero.
        this.config[19] = 24;
        this.config[2] = this.props[16];
        this.config[8] = this.props[19];
        this.config[20] = this.props[18];
        this.config[21] = this.config[2];
        this.config[1] = 1;
        this.startX = this.props[8];
        this.startY = this.props[9];
        this.speedX = this.config[21];
        this.speedY = this.config[21];
        this.aimX = 0;
        this.aimY = 0;
    }

    public void setState(final short state) {
        // The tick counter resets on every state change, before the base class applies the new
        // state.
        this.ticks = 0;
        switch (state) {
        case 9: {
            this.launched = true;
            this.swingX = this.speedX;
            this.swingY = this.speedY;
            // aim at the target or at a random point of the area
            if (CollisionUtil.chance(this.config[20])) {
                this.targetX = this.getTarget().props[8];
                this.targetY = this.getTarget().props[9];
            } else {
                final short[] area = this.getArea();
                this.targetX = (short)(area[0] + CollisionUtil.random(area[2] - area[0]));
                this.targetY = (short)(area[1] + CollisionUtil.random(area[3] - area[1]));
            }
            // start off to the side so the flight ends on the target
            final int steps = 240 / Math.abs(this.speedX);
            if (this.props[14] == 0) {
                this.props[8] = (short)(this.targetX + 240);
            } else if (this.props[14] == 1) {
                this.props[8] = (short)(this.targetX - 240);
            }
            this.props[9] = (short)(this.targetY - steps * this.speedY);
            break;
        }
        }
        super.setState(state);
    }

    public void updateFrame() {
        super.setFrame(ProjectileUnit.SHOT_TABLE[this.props[3]][(0 << 2) + this.props[14]]);
    }

    public boolean checkAction() {
        if (!super.checkAction()) {
            return false;
        }
        switch (this.props[3]) {
        case 9:
            this.moveAndAim();
            return false;
        case 10:
            this.waitForLaunch();
            return false;
        default:
            return true;
        }
    }

    public void updateAi() {
        if (this.delay > 0) {
            --this.delay;
            return;
        }
        if (this.isPlayerInRange()) {
            this.setState((short) 9);
            this.addFlag(16);
        }
    }

    public void moveAndAim() {
        int nextX = this.props[8];
        int nextY = this.props[9];
        if (this.props[14] == 0) {
            nextX -= this.swingX;
            nextY += this.swingY;
        } else if (this.props[14] == 1) {
            nextX += this.swingX;
            nextY += this.swingY;
        }
        // When the next step would pass the target's y, the shot snaps onto the target and lands.
        if (nextY > this.targetY) {
            this.setPosition(this.targetX, this.targetY);
            this.setState((short) 10);
        } else {
            this.setPosition((short) nextX, (short) nextY);
        }
        // Hitting something while in the area also ends the flight early, even before it reaches
        // the target.
        if (this.isInsideTile() && this.hitTargetNearby()) {
            this.setState((short) 10);
        }
    }

    public void waitForLaunch() {
        ++this.ticks;
        // The screen effect plays once on landing, and only for shotType 0.
        if (this.ticks == 1 && this.shotType == 0) {
            GameWorld.triggerEffect(4, 200);
        }
        if (this.ticks > 1 && this.isAnimationDone()) {
            this.setState((short) 0);
            // After landing, the shot waits config[18] ticks before it can launch again.
            this.delay = this.config[18];
            this.removeFlag(16);
        }
    }

    public boolean hitTargetNearby() {
        for (int i = 0; i < GameWorld.players.length; ++i) {
            // At most one victim per check: the first overlapping player wins.
            if (CollisionUtil.intersects(GameWorld.players[i].getBodyBox(), this.getAttackBox())) {
                GameWorld.players[i].takeHit(this);
                return true;
            }
        }
        for (int j = 0; j < GameWorld.activeCount; ++j) {
            if (GameWorld.actors[GameWorld.activeIndices[j]] != null) {
                if (GameWorld.actors[GameWorld.activeIndices[j]].props[0] == 59) {
                    final Actor actor = GameWorld.actors[GameWorld.activeIndices[j]];
                    // This tests an actor's own body box against its own attack box, not against
                    // the shot.
                    if (CollisionUtil.intersects(actor.getBodyBox(), actor.getAttackBox())) {
                        GameWorld.actors[GameWorld.activeIndices[j]].onHit(this, true);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public boolean isInsideTile() {
        final short[] area = this.getArea();
        return CollisionUtil.contains(this.props[8], this.props[9], area[0], area[1], area[2], area[3]);
    }

    public boolean isPlayerInRange() {
        final short[] area = this.getArea();
        return CollisionUtil.contains(this.getTarget().props[8], this.getTarget().props[9], area[0], area[1], area[2], area[3]);
    }

    public Actor getTarget() {
        return GameWorld.players[0];
    }

    public void paint(final Graphics graphics, final int x, final int y) {
        super.paint(graphics, x, y);
        if (this.props[3] == 9) {
            // marker at the landing point
            graphics.setColor(0);
            switch (this.props[0]) {
            case 2: {
                // The landing marker stays at targetY while the shot's x tracks it. It is a filled
                // 16×8 ellipse or an 8-pixel line, depending on the kind in props[0].
                graphics.fillArc(this.props[8] - GameWorld.cameraX, this.targetY - GameWorld.cameraY, 16, 8, 0, 360);
                break;
            }
            case 3: {
                graphics.drawLine(this.props[8] - GameWorld.cameraX, this.targetY - GameWorld.cameraY, this.props[8] + 8 - GameWorld.cameraX, this.targetY - GameWorld.cameraY);
                break;
            }
            }
        }
    }

    public byte[][] getFrameData() {
        return new byte[][] { Actor.baseData, new byte[0] };
    }
}
