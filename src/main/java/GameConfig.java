/** Tile size and the collision grid of the current map. */
public class GameConfig {
	public static final int TILE_WIDTH = 16;
	public static final int TILE_HEIGHT = 16;
	/** Size of the current map in pixels. */
	public static int MAP_WIDTH;
	public static int MAP_HEIGHT;
	/** The hero picks up an item within this distance on each axis. */
	public static final int rangeX = TILE_WIDTH;
	public static final int rangeY = TILE_HEIGHT;
	/** [tileY][tileX]: 0 free, -1 wall. */
	static short[][] map;

	/**
	 * Returns the grid itself, not a copy, so writes through it change the collision map; index it
	 * as [tileY][tileX].
	 */
	public static short[][] getMap() {
		return map;
	}
}
