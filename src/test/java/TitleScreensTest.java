/*
 * Tests the title screen and the screens it opens, reading and setting GameData's private statics
 * by reflection. The emulator, Game.init and an offscreen 240 by 320 Graphics are set up once;
 * before each test the screen history and exit confirm are cleared, state 2 is entered and one
 * empty tick opens the title as screen 0. Every tick runs keys, update and paint in that order, so
 * drawing runs too. The last three tests call GameData's paging and selector methods directly on
 * byte arrays whose layout the asserted arrays show.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The title screen and the screens it opens (0..4), driven through KeyInput and ticks as MainCanvas drives them. */
public class TitleScreensTest {
    private static final int UP = 1, DOWN = 2, LEFT = 4, RIGHT = 8, LEFT_SOFT = 4096, BACK = 8192, FIRE = 16384;
    /**
     * One offscreen Graphics shared by every tick's paint.
     */
    private static Graphics g;

    @BeforeClass
    public static void start() {
        EmulatorSetup.init();
        Game.init();
        g = Image.createImage(240, 320).getGraphics();
    }

    /** Back at the title with an empty history, the cursor on the first entry. */
    @Before
    public void toTitle() throws Exception {
        set("stackTop", -1);
        set("currentScreen", -1);
        set("exitConfirmShown", false);
        // State 2 is the title; the empty tick that follows opens it as screen 0.
        Game.changeState((byte) 2);
        ((byte[]) get("titleCursor"))[0] = 0;
        tick(0);
    }

    /** One canvas tick: keys into KeyInput, the update, then the paint. */
    private static void tick(int mask) {
        keys(mask);
        Game.update();
        Game.paint(g);
    }

    /** The keys of one tick: pressed before it, released after. */
    private static void keys(int mask) {
        KeyInput.keyPressed(mask);
        // The release comes after KeyInput.update, so the next tick starts without the key unless
        // a test holds it with keyPressed.
        KeyInput.update();
        KeyInput.keyReleased(mask);
    }

    /** Calls GameData's private method of that name. */
    private static Object call(String name, Object... args) throws Exception {
        // Takes the first method with that name, so overloads are not told apart; each is called
        // as static with null.
        for (Method m : GameData.class.getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                return m.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static Object get(String name) throws Exception {
        Field f = GameData.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    private static void set(String name, Object value) throws Exception {
        Field f = GameData.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    private static int screen() throws Exception {
        return (Integer) get("currentScreen");
    }

    private static int cursor(String selector) throws Exception {
        return ((byte[]) get(selector))[0];
    }

    /** Opens title entry n (0 new game .. 5 exit) by stepping right and confirming with the left soft key. */
    private static void open(int n) {
        for (int i = 0; i < n; i++) {
            // The title cursor moves with RIGHT and the left soft key confirms.
            tick(RIGHT);
        }
        tick(LEFT_SOFT);
    }

    @Test
    public void titleCyclesBothWaysAndConfirmOpensTheEntry() throws Exception {
        assertEquals(0, screen());
        tick(LEFT);
        // Six entries: LEFT from 0 wraps to 5 and RIGHT wraps back to 0.
        assertEquals(5, cursor("titleCursor"));
        tick(RIGHT);
        assertEquals(0, cursor("titleCursor"));
        tick(RIGHT);
        tick(RIGHT);
        tick(RIGHT);
        tick(FIRE);
        // FIRE opens the entry just like the left soft key.
        assertEquals(3, screen());
    }

    @Test
    public void helpListOpensAScrollingPageAndBackLeadsToTheTitle() throws Exception {
        open(2);
        assertEquals(1, screen());
        tick(DOWN);
        tick(DOWN);
        // Two DOWN steps from 0 land back on 0, so the help list has two entries.
        assertEquals(0, cursor("helpCursor"));
        tick(UP);
        tick(FIRE);
        assertEquals(2, screen());
        assertEquals(1, (int) (Integer) get("helpPage"));
        // Held without release across 200 ticks, so the page keeps scrolling.
        KeyInput.keyPressed(DOWN);
        for (int i = 0; i < 200; i++) {
            tick(0);
        }
        // Held down, the page scrolls to its end: one more 5-pixel step would pass the game's limit,
        // 150 pixels of view less the text height it measured; a page that fits stays at 0.
        int bottom = (Integer) get("scrollOffset");
        int end = 150 - (Integer) get("textHeight");
        assertTrue(bottom <= 0 && bottom - 5 <= end);
        assertTrue(bottom == 0 || bottom > end);
        KeyInput.keyReleased(DOWN);
        KeyInput.keyPressed(UP);
        for (int i = 0; i < 200; i++) {
            tick(0);
        }
        KeyInput.keyReleased(UP);
        // Holding UP long enough scrolls back to the top.
        assertEquals(0, (int) (Integer) get("scrollOffset"));
        tick(BACK);
        assertEquals(1, screen());
        tick(BACK);
        assertEquals(0, screen());
    }

    @Test
    public void aboutStaysUntilBack() throws Exception {
        open(3);
        assertEquals(3, screen());
        // LEFT and FIRE do nothing on the about page.
        tick(LEFT);
        tick(FIRE);
        assertEquals(3, screen());
        tick(BACK);
        assertEquals(0, screen());
    }

    @Test
    public void keyConfigRebindsSwapsAndRestoresDefaults() throws Exception {
        open(4);
        assertEquals(4, screen());
        tick(RIGHT);
        // After RIGHT, the binding at index 1 takes the next key pressed, here 256.
        tick(256);
        assertArrayEquals(new int[] { 32, 256, 64, 512, 1024 }, Game.keyBindings);
        tick(1024);
        // 1024 was already at index 4, so binding it swaps the two entries.
        assertArrayEquals(new int[] { 32, 1024, 64, 512, 256 }, Game.keyBindings);
        // The page opens on the switch row; confirm there flips the switch, and the rows wrap both
        // ways. Restoring the defaults turns the switch back on.
        assertEquals(0, cursor("configCursor"));
        tick(FIRE);
        assertFalse(Game.shortcutsEnabled);
        tick(DOWN);
        tick(UP);
        tick(UP);
        // Three rows: DOWN, UP, UP from row 0 wraps to row 2.
        assertEquals(2, cursor("configCursor"));
        tick(DOWN);
        assertEquals(0, cursor("configCursor"));
        tick(UP);
        tick(FIRE);
        assertTrue(Game.shortcutsEnabled);
        assertArrayEquals(Game.defaultKeyBindings, Game.keyBindings);
        tick(BACK);
        assertEquals(0, screen());
    }

    @Test
    public void exitAsksNoStaysYesEndsTheMIDlet() throws Exception {
        open(5);
        assertTrue((Boolean) get("exitConfirmShown"));
        // While the confirm is up, LEFT does not move the title cursor.
        tick(LEFT);
        assertEquals(5, cursor("titleCursor"));
        tick(BACK);
        assertFalse((Boolean) get("exitConfirmShown"));
        assertEquals(0, screen());
        tick(FIRE);
        assertTrue((Boolean) get("exitConfirmShown"));
        // Yes ends the MIDlet: MicroEmulator destroys its context. The test's MIDlet is put back after.
        GameMIDlet midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
        assertNotNull(MIDletBridge.getMIDletContext(midlet));
        // The yes path reaches the MIDlet through GameMIDlet.instance, so it is set for this tick
        // only.
        GameMIDlet.instance = midlet;
        try {
            tick(FIRE);
            assertNull(MIDletBridge.getMIDletContext(midlet));
            assertEquals(-1, screen());
        } finally {
            GameMIDlet.instance = null;
            // A fresh context and MIDlet are installed so later tests run on a live MIDlet.
            MIDletBridge.setThreadMIDletContext(new MIDletContext());
            MIDletBridge.setCurrentMIDlet(new GameMIDlet());
        }
    }

    @Test
    public void pagesRoundUpAndStepWrapsThroughTheShortLastPage() throws Exception {
        byte[] s = new byte[7];
        // 23 items at 10 a page: 3 pages, 3 on the last page; index 0 holds the cursor within the
        // page and index 1 the page.
        call("initPaging", s, 23, 10, (byte) -1, (byte) 0);
        assertArrayEquals(new byte[] { 0, 0, 3, 10, 3, -1, 0 }, s);
        keys(UP);
        // UP from the first item wraps to the last one, cursor 2 on the short page 2.
        call("stepPage", s);
        assertEquals(2, s[1]);
        assertEquals(2, s[0]);
        keys(DOWN);
        // DOWN from the last item wraps to the first.
        call("stepPage", s);
        assertEquals(0, s[1]);
        assertEquals(0, s[0]);
        s[0] = 9;
        keys(DOWN);
        // DOWN from cursor 9 of a full page moves on to the next page's first item.
        call("stepPage", s);
        assertEquals(1, s[1]);
        assertEquals(0, s[0]);
        keys(LEFT_SOFT);
        // The left soft key gives -1 and BACK -2.
        assertEquals(-1, call("stepPage", s));
        keys(BACK);
        assertEquals(-2, call("stepPage", s));
        call("initPaging", s, 20, 10, (byte) -1, (byte) 0);
        // 20 items fill 2 pages exactly, so the last page holds 10, not 0.
        assertEquals(2, s[2]);
        assertEquals(10, s[4]);
    }

    @Test
    public void seekPageFollowsARemovedLastItemDownToTheEmptyList() throws Exception {
        byte[] s = new byte[7];
        call("initPaging", s, 21, 10, (byte) -1, (byte) 0);
        s[1] = 2;
        // With 20 items left, page 2 is gone: the cursor clamps to the last item, 9 on page 1.
        call("seekPage", s, 20);
        assertArrayEquals(new byte[] { 9, 1, 2, 10, 10, -1, 0 }, s);
        call("seekPage", s, 0);
        // At 0 items everything is 0, and the step, offset and draw calls below still run on the
        // empty list.
        assertArrayEquals(new byte[] { 0, 0, 0, 10, 0, -1, 0 }, s);
        keys(UP);
        call("stepPage", s);
        keys(DOWN);
        call("stepPage", s);
        assertEquals(0, (byte) (Byte) call("pageOffset", s));
        call("drawPager", g, s, new int[] { 0, 0, 0, 200, 100 });
        call("seekPage", s, 5);
        // Five items give a single page of 5, with the cursor on the first.
        assertArrayEquals(new byte[] { 0, 0, 1, 10, 5, -1, 0 }, s);
    }

    @Test
    public void selectorMovesOnlyAlongItsDirectionAndWraps() throws Exception {
        byte[] s = new byte[3];
        // Three entries; as the keys show, this selector moves with UP and DOWN and ignores LEFT
        // and RIGHT.
        call("initSelector", s, 3, 1);
        keys(LEFT);
        call("handleKeys", s);
        keys(RIGHT);
        call("handleKeys", s);
        assertEquals(0, s[0]);
        keys(UP);
        call("handleKeys", s);
        // UP from 0 wraps to 2.
        assertEquals(2, s[0]);
        keys(FIRE);
        assertEquals(-1, call("handleKeys", s));
        keys(BACK);
        assertEquals(-2, call("handleKeys", s));
    }
}
