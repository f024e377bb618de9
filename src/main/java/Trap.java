/**
 * Trap that arms itself with flag 16 once the first player's position enters its active zone, then
 * after a fixed count sets flag 256 and clears flags 8 and 16.
 */
public class Trap extends Actor {

	public int phaseTimer;

	public void initState() {
		this.clearFlag(16);
	}

	public void chooseBehavior() {
		if (this.hasFlag(16)) {
			this.phaseTimer++;
			// phaseTimer passes 71 on the 72nd armed call and is never reset.
			if (this.phaseTimer > 71) {
				this.setFlag(256);
				this.clearFlag(8);
				this.clearFlag(16);
			}
		} else {
			short[] triggerBox = this.getActiveZone();
			if (CollisionUtil.containsPoint(Game.players[0].attrs[8],
					Game.players[0].attrs[9], triggerBox[0], triggerBox[1],
					triggerBox[2], triggerBox[3])) {
				this.setFlag(16);
			}
		}
	}

	public byte[][] getPassMasks() {
		return null;
	}

	public void updateFrame() {
	}
}
