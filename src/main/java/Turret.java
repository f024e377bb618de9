/**
 * Stationary actor that is moved by the player and breaks after a number
 * of hits.
 */
public class Turret extends Actor {

    /**
     * States 2 to 5 and 7 have empty rows, so updateFrame must never run while the turret is in one
     * of them.
     */
    public static final short frameTable[][] = {{0, 0, 0, 0}, {0, 0, 0, 0}, {}, {}, {}, {}, {1, 1, 1, 1},
            {}, {2, 2, 2, 2}, {3, 3, 3, 3}};

    /**
     * Allocates 19 stats so that index 18 exists; stats[18] is the hit budget that onHit counts
     * down.
     */
    public void initState() {
        stats = new short[19];
        stats[2] = 2;
        // 可承受的命中次数。
        stats[18] = 20;
    }

    public void updateFrame() {

        super.setAnimation(frameTable[attrs[3]][(0 << 2)
                + attrs[14]]);

    }

    public boolean dispatchState() {
        if (!super.dispatchState())
            return false
;
        // State 9 is handled by idleAction, which does nothing, so a broken turret stays still.
        // Returning false keeps other handling from running for that state.
        switch (attrs[3]) {
        case 9:

            idleAction();

            return false
;

        default:

            return true
;
        }
    }

    /**
     * Move in the direction chosen from the player's position, if any.
     */

    public void chooseBehavior() {

        // A result of -1 means no push applies on this tick, so the turret does not move.
        int dir = chooseDirection(getPlayer());
        if (dir != -1) {
            moveInDirection(dir);
        }
    }

    public void updateTracking() {

        stateTicks++;
        // Because of the stateTicks > 1 check, a state cannot end on its first tick.
        if (isAnimationDone() && stateTicks > 1) {
            setState((short) 0);
        }
    }

    /**
     * When finished, enter state 9 and start the death timer.
     */
    public void spawnEffects() {
        stateTicks++;

        if (isAnimationDone() && stateTicks > 1) {
            setState((short) 9);
            setDeathTimer((short) 50);
        }
    }

    public void idleAction() {
    }

    public boolean onHit(Actor attacker, boolean knockback) {

        // Once broken (state 9), the turret ignores every hit.
        if (attrs[3] == 9) {

            return false
;
        }

        // Only attackers whose attrs[0] is 2 or 3 count. Any other attacker leaves the budget
        // unchanged.
        if (attacker.attrs[0] != 2
                && attacker.attrs[0] != 3) {

            return false
;
        }

        stats[18]--;

        // With the starting budget of 20, the twentieth counted hit reaches 0 and enters state 8.
        // Earlier hits enter state 6.
        if (stats[18] <= 0) {
            setState((short) 8);
        } else {

            setState((short) 6);
        }

        return true
;
    }

    public int chooseDirection(Actor hero) {

        int dir = -1;
        // The target position always comes from Game.players[0], while sightAt is asked of the
        // hero argument.
        short targetX = getPlayer().attrs[8];

        short targetY = getPlayer().attrs[9];

        short x1 = getAttackBox()[0];
        short y1 = getAttackBox()[1];
        short x2 = getAttackBox()[2];
        short y2 = getAttackBox()[3];
        // The checks run in the order 2, 3, 1, 0, and the first match wins. Direction 2 also needs
        // key 1 held.
        if (CollisionUtil.containsPoint(targetX, targetY, x1, y1, x2, y2) && KeyInput.isHeld(1)
                && hero.sightAt(attrs[8], attrs[9]) == 2) {
            dir = 2;
        } else if (CollisionUtil.containsPoint(targetX, targetY, x1, y1, x2, y2)
                && hero.sightAt(attrs[8], attrs[9]) == 3) {
            dir = 3;
        } else if (CollisionUtil.containsPoint(targetX, targetY, x1, y1, x2, y2)
                && hero.sightAt(attrs[8], attrs[9]) == 1) {
            dir = 1;
        } else if (CollisionUtil.containsPoint(targetX, targetY, x1, y1, x2, y2)
                && hero.sightAt(attrs[8], attrs[9]) == 0) {
            dir = 0;
        }
        return dir;

    }

    public Hero getPlayer() {

        return Game.players[0];

    }

    public byte[][] getPassMasks() {

        return null;

    }

}
