/**
 * The integrity table: at each index the value of the matching gate field (GameData.gate0..gate7
 * at 0..7, Item.integrityKey14..17 at 14..17). A method whose gate differs from its entry does
 * nothing.
 */
public class BuildGate {
    /**
     * Entries 8 to 13 are zero, and no gate field is listed for them.
     */
    static int[] values = {3995, 26494, 45149, 44800, 33453, 58671, 13744, 32349, 0, 0, 0, 0, 0, 0,
            64635, 38034, 37714, 50779};
}
