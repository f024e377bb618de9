/**
 * Places an actor three tiles to one side of player 0, moving through left, right, above and below
 * on successive spawnAtPlayer calls. The spot is kept in static fields, so an instance initialised
 * after such a call starts at that position with flags 8 and 16 cleared. spawnAtPlayer therefore
 * has to run before initState for the restore to happen.
 */
public class Spawner extends Actor {
	public static boolean spawning;
	public static boolean restored;

	public static boolean active;
	public static int savedX, savedY;
	public static int lastX, lastY;
	public static int savedMap;
	public static int spawnIndex;

	public static Spawner instance;

	public static final short[][] frameTable = new short[][] { { 0, 0, 0, 0 }, new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0],
			new short[0] };

	@Override
	public void initState() {
		stats = new short[18];
		// restored is set only by spawnAtPlayer, so an instance initialised before any spawn keeps
		// its own position and flags.
		if (restored) {
			attrs[8] = (short) savedX;
			attrs[9] = (short) savedY;

			clearFlag(8);
			clearFlag(16);
		}
	}

	@Override
	public void updateFrame() {
		super.setAnimation(frameTable[attrs[3]][(0 << 2) + attrs[14]]);
	}

	public void spawnAtPlayer() {
		restored = true;
		clearFlag(8);
		clearFlag(16);

		active = true;
		// Records which map the spawn happened on.
		savedMap = Game.currentMap;
		// each call picks the next side of the player: left, right, above, below
		switch (spawnIndex) {
			case 0:
				attrs[8] = (short) (getPlayer().attrs[8] - (GameConfig.TILE_WIDTH * 3));
				attrs[9] = getPlayer().attrs[9];
			break;
			case 1:
				attrs[8] = (short) (getPlayer().attrs[8] + (GameConfig.TILE_WIDTH * 3));
				attrs[9] = getPlayer().attrs[9];
			break;
			case 2:
				attrs[8] = getPlayer().attrs[8];
				attrs[9] = (short) (getPlayer().attrs[9] - (GameConfig.TILE_HEIGHT * 3));
			break;
			case 3:
				attrs[8] = getPlayer().attrs[8];
				attrs[9] = (short) (getPlayer().attrs[9] + (GameConfig.TILE_HEIGHT * 3));
			break;
		}

		// The index wraps from 3 back to 0, so the fifth call uses the left side again.
		spawnIndex++;
		if (spawnIndex > 3) {
			spawnIndex = 0;
		}

		// Kept so that initState can place a later instance at this same spot.
		savedX = attrs[8];
		savedY = attrs[9];
	}

	public Actor getPlayer() {

		return Game.players[0];
	}

	@Override
	public byte[][] getPassMasks() {
		return null;
	}
}
