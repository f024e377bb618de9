/*
 * Drives the game's menu screens and its in-play overlays from one static module, drawing
 * everything with MIDP Graphics. Open screens sit on a history stack: pushHistory runs a screen's
 * open step through dispatchInput, reloadCurrent runs the top screen's per-frame input step
 * through dispatchUpdate, and drawHistory paints each stacked screen from bottom to top through
 * dispatchPaint. Layout comes from the subImages and frames tables, which buildFrameRects turns
 * into absolute rectangles that getFrames returns by packed frame id. Lists share 7-byte paging
 * states and 3-byte selectors stepped by KeyInput. Every method first compares one gate field with
 * BuildGate.values and does nothing when they differ.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameData {
    /**
     * Header rows for drawPager, chosen by byte 5 of a paging state. Each row holds a left label,
     * a right label and a label placed left of the value column. The static block sets a single
     * row, and the sell list is the one whose paging state names header 0.
     */
    private static String[][] listHeaders;
    /**
     * Minimum width kept free at the right of a list row for its value. The header's third label
     * and a row's third text are right-aligned this far in from the row's right edge.
     */
    private static final int valueColumnWidth;
    /**
     * Scratch rectangle reused by drawPager. Rectangles here are int[5] laid out as {tag, x, y,
     * width, height}; the drawing code reads only indexes 1 to 4 and carries index 0 along.
     */
    private static int[] listRect;
    /**
     * Scratch rectangle for one list row; drawPager moves it down one font height per row.
     */
    private static int[] rowRect;
    /**
     * Scratch rectangle that holds the scroll-bar track and then its thumb within one
     * drawScrollBar call.
     */
    private static final int[] scrollRect;
    /**
     * Up to three texts of the row being drawn: the name, the right-aligned value and, for the
     * sell list, a third column. drawListItem clears all three first, so a row cannot show text
     * left over from the row before it.
     */
    private static String[] rowTexts;
    private static int[] textRect;
    /**
     * Set once one of drawListItem's list branches has matched the selector array, so the branches
     * after it are skipped.
     */
    private static boolean rowFound;
    /**
     * Sub-image rows {image slot, x, y, width, height}, with an optional sixth transform value. A
     * negative image slot marks a placeholder area that is measured but not drawn.
     */
    public static final short[][] subImages;
    /**
     * Frame entries indexed [frame][state][index]. Each entry is a flat run of {sub-image row, dx,
     * dy} triples, and drawFrame and getFrames address one entry with the packed id frame << 16 |
     * state << 8 | index.
     */
    public static final short[][][][] frames;
    /**
     * Placeholder rectangles in screen coordinates, keyed by the decimal string of the packed
     * frame id and filled once by buildFrameRects. getFrames hands out the stored arrays
     * themselves, so a caller that writes into one changes what later callers get.
     */
    private static Hashtable frameRects;
    /**
     * The whole 240 by 320 screen. drawFrameById centres frames on it, which is the same 120, 160
     * origin buildFrameRects uses, so drawn parts line up with their rectangles.
     */
    private static final int[] screenRect;
    /**
     * Line index derived from scrollOffset divided by the font height; splitLines resets it to 0.
     */
    private static int scrollLine;
    /**
     * Vertical shift passed to drawWrappedText. It stays at 0 or below and moves in steps of 5 in
     * checkSliderKeys.
     */
    private static int scrollOffset;
    /**
     * Integer start offsets of the lines splitLines found, beginning with 0 and ending with the
     * text length.
     */
    private static Vector lineBreaks;
    /**
     * Height returned by the last drawScrollText; checkSliderKeys uses it as the limit for
     * scrolling down.
     */
    private static int textHeight;
    /**
     * Ten image slots indexed by the first value of a sub-image row. loadImages fills slots 4 to 9
     * and leaves 0 to 3 empty.
     */
    private static Image[] images;
    /**
     * Screen just under the current one on the history, or -1 when the current screen is at the
     * bottom or none is open.
     */
    private static int previousScreen;
    /**
     * Id of the screen on top of the history, or -1 when it is empty; the three dispatch methods
     * switch on these ids.
     */
    private static int currentScreen;
    private static int tick;
    /**
     * History of open screens, eight deep. Entries 0 to stackTop are live, and the top one is
     * drawn last.
     */
    private static int[] screenStack;
    /**
     * Index of the top history entry, or -1 when the history is empty.
     */
    private static int stackTop;
    /**
     * Player whose stats, inventory and counts the menu screens show. It is set through setOwner
     * and must be set before a screen that reads it is opened.
     */
    private static Hero hero;
    /**
     * Label prefixes for refreshInfo's four lines. Each one ends in a space because drawValueBox
     * splits label from value at the first space.
     */
    private static final String[] infoLabels;
    public static int uiState;
    private static byte[] selector;
    private static boolean active;
    /**
     * Skill page notices, plus the prefix of the skill point box at index 1.
     */
    public static final String[] skillPageTexts;
    /**
     * Labels of the key configuration screen: index 0 at the switch row, 1 at the key row and 2 on
     * the button of row 2, which restores the defaults.
     */
    private static final String[] keyConfigLabels;
    private static boolean redraw;
    public static boolean closed;
    // Integrity values; each routine runs only while its value matches BuildGate.values.
    public static int gate0 = 3995;
    public static int gate1 = 26494;
    public static int gate2 = 45149;
    public static int gate3 = 44800;
    public static int gate4 = 33453;
    public static int gate5 = 58671;
    public static int gate6 = 13744;
    public static int gate7 = 32349;

    /*
     * Paging state layout: [0] row on page, [1] page, [2] page count, [3] rows per page,
     * [4] rows on last page, [5] header index, [6] extra flag.
     */
    private static void initPaging(final byte[] state, final int count, final int rowsPerPage, final byte header, final byte extra) {
        // Puts the cursor on the first row of the first page and derives the page layout from
        // count. For example, 10 rows at 8 per page give 2 pages with 2 rows on the last page,
        // while 16 rows give 2 full pages.
        if (gate0 != BuildGate.values[0]) {
            return;
        }
        state[0] = 0;
        state[1] = 0;
        // The page count rounds up, so a partial last page still counts as a page.
        state[2] = (byte) (count / rowsPerPage);
        if (count % rowsPerPage != 0) {
            state[2]++;
        }
        state[3] = (byte) rowsPerPage;
        // An empty list gets 0 rows on its last page rather than a full page. Otherwise an exact
        // multiple leaves the last page full.
        if (count == 0 || count % rowsPerPage != 0) {
            state[4] = (byte) (count % rowsPerPage);
        } else {
            state[4] = state[3];
        }
        state[5] = header;
        state[6] = extra;
    }

    private static void seekPage(final byte[] state, final int count) {
        // Refits a paging state after its list changed length to count, keeping the cursor on the
        // same item where it can. For a nonzero count, state[3] is the divisor below, so
        // initPaging must already have run on this state.
        if (gate1 != BuildGate.values[1]) {
            return;
        }
        // An empty list zeroes the cursor, the page and both counts, so drawPager shows its empty
        // marker and stepPage ignores the movement keys.
        if (count == 0) {
            state[1] = 0;
            state[0] = 0;
            state[2] = 0;
            state[4] = 0;
            return;
        }
        // Page count before the change, needed later to tell whether the last page has gone.
        byte oldPages = state[2];
        // When the cursor sits on the last row of the last page and the list shrank, the cursor
        // moves up one row. Going above row 0 wraps to the last row of a page, and the page step
        // below then selects the page before. For example, with 8 per page, 9 rows shrinking to 8
        // and the cursor on page 1 row 0, the row becomes 7 and the page becomes 0, so item 7
        // stays highlighted.
        if (state[1] == state[2] - 1 && count < (state[2] - 1) * state[3] + state[4] && state[0] == state[4] - 1) {
            state[0] = --state[0] < 0 ? (byte) (state[3] - 1) : state[0];
        }
        state[2] = (byte) (count / state[3]);
        if (count % state[3] != 0) {
            state[2]++;
        }
        // Moves back a page only when pages were lost and the list is now shorter than its old
        // total, clamping at page 0.
        if (state[2] < oldPages && count < (oldPages - 1) * state[3] + state[4]) {
            state[1] = --state[1] < 0 ? (byte) 0 : state[1];
        }
        state[4] = (byte) (count % state[3]);
        if (count % state[3] == 0) {
            state[4] = state[3];
        }
        // If the cursor still points past the last item, the state is rebuilt from scratch with
        // the same rows per page, header and extra byte, which puts the cursor back on item 0.
        if (pageOffset(state) >= (state[2] - 1) * state[3] + state[4]) {
            initPaging(state, count, state[3], state[5], state[6]);
        }
    }

    /**
     * Moves a paged cursor for one frame and reports the action: 0 for none, -1 for the confirm
     * keys (20480) and -2 for the back key (8192). The two movement codes are checked first, so a
     * frame that moves the cursor does not also confirm.
     */
    private static int stepPage(final byte[] state) {
        if (gate5 != BuildGate.values[5]) {
            return 0;
        }
        // Code 2 advances. Past the last row of a page the cursor goes to row 0 of the next page,
        // and after the last page it goes back to page 0.
        if (KeyInput.isPressed(2)) {
            // A state with no pages ignores both movement codes.
            if (state[2] > 0) {
                state[0]++;
                if (state[0] > itemsOnPage(state) - 1) {
                    state[0] = 0;
                    state[1]++;
                    if (state[1] > state[2] - 1) {
                        state[1] = 0;
                    }
                }
            }
        } else if (KeyInput.isPressed(1)) {
            // Code 1 goes back. Before row 0 the cursor goes to the last row of the previous page,
            // and from page 0 to the last row of the last page. With 3 pages of 8 and 2 rows on
            // the last page, going up from the first item lands on page 2, row 1.
            if (state[2] > 0) {
                state[0]--;
                if (state[0] < 0) {
                    state[1]--;
                    if (state[1] < 0) {
                        state[1] = (byte) (state[2] - 1);
                        state[0] = (byte) (state[4] - 1);
                    } else {
                        state[0] = (byte) (state[3] - 1);
                    }
                }
            }
        } else if (KeyInput.isPressed(20480)) {
            return -1;
        } else if (KeyInput.isPressed(8192)) {
            return -2;
        }
        return 0;
    }

    /**
     * Rows shown on the current page: the remainder on the last page and the full page count
     * elsewhere. For example, on page 1 of 2 with 2 rows on the last page, the result is 2.
     */
    private static byte itemsOnPage(final byte[] state) {
        if (gate7 != BuildGate.values[7]) {
            return 0;
        }
        return (state[1] == state[2] - 1) ? state[4] : state[3];
    }

    /**
     * Absolute index of the highlighted item, which is the page times the rows per page plus the
     * row; page 2, row 3 at 8 per page gives 19. The result is cast to byte, so it holds only for
     * indexes up to 127.
     */
    private static byte pageOffset(final byte[] state) {
        if (gate5 != BuildGate.values[5]) {
            return 0;
        }
        return (byte) (state[1] * state[3] + state[0]);
    }

    /**
     * Draws a paged list inside bounds: an optional header row, then the current page's rows or a
     * centred empty marker, then a scroll bar at the right edge. The caller's colour is restored
     * at the end.
     */
    private static void drawPager(final Graphics graphics, final byte[] state, final int[] bounds) {
        if (gate2 != BuildGate.values[2]) {
            return;
        }
        final int color = graphics.getColor();
        // The list area is bounds inset by 2 pixels on every side.
        listRect[0] = bounds[0];
        listRect[1] = bounds[1] + 2;
        listRect[2] = bounds[2] + 2;
        listRect[3] = bounds[3] - 4;
        listRect[4] = bounds[4] - 4;
        // A header index of 0 or more reserves a row at the top even when listHeaders is null, so
        // the rows start one font height lower.
        if (state[5] >= 0) {
            if (listHeaders != null) {
                final String[] header = listHeaders[state[5]];
                textRect[0] = listRect[0];
                textRect[1] = listRect[1];
                textRect[2] = listRect[2];
                // Header text stops 11 pixels short of the right edge, 8 for the scroll bar and 3
                // as a gap; the rows keep the same margin.
                textRect[3] = listRect[3] - 8 - 3;
                textRect[4] = listRect[4];
                graphics.setColor(16777215);
                drawAnchoredString(graphics, header[0], textRect, 20);
                drawAnchoredString(graphics, header[1], textRect, 24);
                // The third header label is right-aligned to the left of the value column. That
                // column is valueColumnWidth wide or, when the label is wider, the label's width
                // plus one character. With a 24-pixel label the edge moves in 40 pixels.
                textRect[3] -= ((GameText.smallFont.stringWidth(header[2]) > valueColumnWidth) ? (GameText.smallFont.stringWidth(header[2]) + GameText.charWidth) : valueColumnWidth);
                drawAnchoredString(graphics, header[2], textRect, 24);
            }
            listRect[2] += GameText.fontHeight;
            listRect[4] -= GameText.fontHeight;
        }
        // No pages means an empty list. Its marker is centred and placed on the baseline (anchor
        // 65, BASELINE|HCENTER).
        if (state[2] <= 0) {
            graphics.setColor(16777215);
            drawAnchoredString(graphics, "\u7a7a", listRect, 65);
        } else {
            rowRect[1] = listRect[1];
            rowRect[2] = listRect[2];
            rowRect[3] = listRect[3] - 8 - 3;
            rowRect[4] = GameText.fontHeight;
            // Index of the page's first item. row counts the on-screen position, which is compared
            // with the cursor byte.
            final int first = state[1] * state[3];
            for (int i = first, last = first + itemsOnPage(state) - 1, row = 0; i <= last; ++i, ++row) {
                drawListItem(graphics, state, rowRect, i, state[0] == row);
                rowRect[2] += GameText.fontHeight;
            }
        }
        drawScrollBar(graphics, listRect, state, 8);
        graphics.setColor(color);
    }

    /**
     * Draws the track along the right edge of rect and a thumb whose position follows the
     * highlighted item. The thumb gets an equal share of the track height, and the rest of the
     * height is split into equal steps from the first item to the last. With a 100-pixel rect and
     * 10 items, the thumb is 9 pixels tall and moves 9 pixels per item.
     */
    private static final void drawScrollBar(final Graphics graphics, final int[] rect, final byte[] state, final int width) {
        if (gate7 != BuildGate.values[7]) {
            return;
        }
        int x = rect[1] + rect[3] - width;
        int y = rect[2];
        final int height = rect[4];
        final int total;
        // An empty list counts as one item, which keeps the divisor of the thumb height nonzero.
        if (state[2] <= 0) {
            total = 1;
        } else {
            total = (state[2] - 1) * state[3] + state[4];
        }
        scrollRect[1] = x;
        scrollRect[2] = y;
        scrollRect[3] = width;
        scrollRect[4] = height;
        // The track is entry 13 of frame 0 for pages of 5 rows or more, and entry 4 for smaller
        // pages.
        drawFrame(graphics, 0 | (state[3] >= 5 ? 13 : 4), scrollRect);
        final int thumbHeight = (rect[4] - 2) / total;
        final int step;
        if (total > 1) {
            step = (rect[4] - 2 - thumbHeight) / (total - 1);
        } else {
            step = thumbHeight;
        }
        // The thumb is inset 2 pixels from the track's left edge and 1 from its top, and is 4
        // pixels narrower than the track.
        x += 2;
        y++;
        final int thumbOffset = pageOffset(state) * step;
        final int innerWidth = width - 2;
        scrollRect[1] = x;
        scrollRect[2] = y;
        scrollRect[3] = innerWidth - 2;
        // With no items, a 10-pixel thumb is drawn at the top of the track.
        if (state[2] <= 0) {
            scrollRect[3] = innerWidth - 2;
            scrollRect[4] = 10;
        } else {
            scrollRect[2] += thumbOffset;
            scrollRect[4] = thumbHeight;
        }
        drawFrame(graphics, 3, scrollRect);
    }

    /**
     * Draws one row of whichever list state belongs to, found by comparing state with each known
     * selector array by reference. Row strings begin with a number and a space; other code parses
     * the number back out, and only the text after the first space is shown.
     */
    private static final void drawListItem(final Graphics graphics, final byte[] state, final int[] rect, final int index, final boolean selected) {
        if (gate1 != BuildGate.values[1]) {
            return;
        }
        rowFound = false;
        for (int i = rowTexts.length - 1; i >= 0; --i) {
            rowTexts[i] = null;
        }
        // The highlight is a filled rounded rectangle behind the row. It is drawn before the text
        // so the text stays on top.
        if (selected) {
            graphics.setColor(1920347);
            graphics.fillRoundRect(rect[1], rect[2], rect[3], rect[4], 8, 8);
        }
        graphics.setColor(16777215);
        if (!rowFound) {
            // The list is identified by which selector array is passed in, compared by reference.
            // Equipment lists come first, then bag lists, then the quest list, then shop lists.
            for (int j = 0; j < equipPagers.length; ++j) {
                if (state == equipPagers[j]) {
                    rowTexts[0] = equipRows[j][index][0];
                    // Drops the leading number and its space; the number is parsed again just
                    // below to look up the item.
                    rowTexts[0] = rowTexts[0].substring(rowTexts[0].indexOf(" ") + 1);
                    rowTexts[1] = equipRows[j][index][1];
                    rowFound = true;
                    // The row's id is looked up in the hero's inventory so that its attributes can
                    // choose the text colour. That colour is set before either text is drawn, so
                    // it applies to the whole row.
                    final Item item = hero.getItem(parseLeadingInt(equipRows[j][index][0]));
                    // items with any bonus stat are highlighted
                    for (int k = 4; k < item.attributes.length; ++k) {
                        // The scan starts at attribute 4, so attributes 0 to 3 alone do not change
                        // the colour. It also skips attributes that have no entry in
                        // attributeIndexMap.
                        if (Item.attributeIndexMap[k] != -1 && item.attributes[k] > 0) {
                            graphics.setColor(7900665);
                            break;
                        }
                    }
                    break;
                }
            }
        }
        if (!rowFound) {
            for (int l = 0; l < bagPagers.length; ++l) {
                if (state == bagPagers[l]) {
                    rowTexts[0] = bagRows[l][index][0];
                    rowTexts[0] = rowTexts[0].substring(rowTexts[0].indexOf(" ") + 1);
                    // Bag rows keep the description in column 1 and show column 2, the carried
                    // count, on the right.
                    rowTexts[1] = bagRows[l][index][2];
                    rowFound = true;
                    break;
                }
            }
        }
        if (!rowFound && state == questPager) {
            rowTexts[0] = questRows[index][0];
            rowTexts[0] = rowTexts[0].substring(rowTexts[0].indexOf(" ") + 1);
            // The leading number is the quest index that buildQuestList wrote, so quests 0 to 9
            // get this colour and later quests stay white. Quest rows have no right-hand text.
            if (parseLeadingInt(questRows[index][0]) < 10) {
                graphics.setColor(15832078);
            }
            rowFound = true;
        }
        if (!rowFound) {
            for (int m = 0; m < shopPagers.length; ++m) {
                if (state == shopPagers[m]) {
                    rowTexts[0] = shopRows[m][index][0];
                    rowTexts[0] = rowTexts[0].substring(rowTexts[0].indexOf(" ") + 1);
                    // Column 2 of a shop row is the price, shown right-aligned.
                    rowTexts[1] = shopRows[m][index][2];
                    // Only the second shop list carries a third column, drawn just left of the
                    // value column.
                    if (m == 1) {
                        rowTexts[2] = shopRows[m][index][3];
                    }
                    rowFound = true;
                    break;
                }
            }
        }
        if (rowTexts[0] != null) {
            drawAnchoredString(graphics, rowTexts[0], rect, 20);
        }
        if (rowTexts[1] != null) {
            drawAnchoredString(graphics, rowTexts[1], rect, 24);
        }
        // The third text is right-aligned valueColumnWidth pixels in from the row's right edge, so
        // it sits just before the value.
        if (rowTexts[2] != null) {
            textRect[0] = rect[0];
            textRect[1] = rect[1];
            textRect[2] = rect[2];
            textRect[3] = rect[3] - valueColumnWidth;
            textRect[4] = rect[4];
            drawAnchoredString(graphics, rowTexts[2], textRect, 24);
        }
    }

    /**
     * Resets a 3-byte selector. Byte [0] is the chosen index, [1] the entry count and [2] which
     * pair of key codes moves it: 0 uses codes 4 and 8, and 1 uses codes 1 and 2.
     */
    private static void initSelector(final byte[] state, final int count, final int direction) {
        if (gate5 != BuildGate.values[5]) {
            return;
        }
        state[0] = 0;
        state[1] = (byte) count;
        state[2] = (byte) direction;
    }

    /**
     * Moves a selector for one frame, wrapping at both ends, then reports confirm (-1), back (-2)
     * or 0. Movement and the result are checked independently, so one frame can both move the
     * cursor and confirm. With 6 entries, stepping forward from 5 gives 0 and stepping back from 0
     * gives 5.
     */
    private static int handleKeys(final byte[] state) {
        if (gate1 != BuildGate.values[1]) {
            return 0;
        }
        int result = 0;
        if ((state[2] == 0 && KeyInput.isPressed(4)) || (state[2] == 1 && KeyInput.isPressed(1))) {
            state[0]--;
            if (state[0] < 0) {
                state[0] = (byte) (state[1] - 1);
            }
        }
        if ((state[2] == 0 && KeyInput.isPressed(8)) || (state[2] == 1 && KeyInput.isPressed(2))) {
            state[0]++;
            if (state[0] > state[1] - 1) {
                state[0] = 0;
            }
        }
        if (KeyInput.isPressed(20480)) {
            result = -1;
        } else if (KeyInput.isPressed(8192)) {
            result = -2;
        }
        return result;
    }

    public static void loadImages() {
        if (gate2 != BuildGate.values[2]) {
            return;
        }
        try {
            // Slot 9, the last one loaded, doubles as the loaded flag, so images are loaded once. If
            // loading throws partway, it stays null and a later call retries.
            if (GameData.images[9] != null) {
                return;
            }
            GameData.images[4] = Image.createImage("/bin/ui2.png");
            GameData.images[5] = Image.createImage("/bin/uitukuai.png");
            GameData.images[6] = Image.createImage("/bin/daoju.png");
            GameData.images[7] = Image.createImage("/bin/ui111.png");
            GameData.images[8] = Image.createImage("/bin/shizi.png");
            GameData.images[9] = Image.createImage("/bin/fenmian.png");
        } catch (Exception ex) {
            // A failure is only printed; the slots loaded before it keep their images.
            System.out.println("GameUI:loadImages():ERROR!");
        }
    }

    /**
     * Looks up the placeholder rectangles of one frame entry by packed id; 262144 is 4 << 16,
     * meaning frame 4, state 0, index 0. An entry with no placeholder parts has no key, so the
     * result is null, and the callers index the result directly.
     */
    private static int[][] getFrames(int index) {
        if (gate3 != BuildGate.values[3]) {
            return null;
        }
        return (int[][]) GameData.frameRects.get(String.valueOf(index));
    }

    // Collects the placeholder rectangles (sub-images with a negative image id) of every frame.
    private static void buildFrameRects() {
        if (gate2 != BuildGate.values[2]) {
            return;
        }
        // Runs once from the static block, after subImages and frames are set and before any
        // getFrames call. Each rectangle is centred on the screen centre, 120, 160, plus the
        // part's offset: a 100 by 20 placeholder at dx -60, dy -130 becomes x 10, y 20.
        GameData.frameRects = new Hashtable();
        final Hashtable placeholders = new Hashtable();
        for (int i = 0; i < GameData.subImages.length; ++i) {
            if (GameData.subImages[i][0] < 0) {
                placeholders.put(String.valueOf(i), GameData.subImages[i]);
            }
        }
        // With no placeholder rows there is nothing to record, and frameRects stays empty.
        if (placeholders.size() == 0) {
            return;
        }
        for (int j = 0; j < GameData.frames.length; ++j) {
            for (int k = 0; k < GameData.frames[j].length; ++k) {
                for (int l = 0; l < GameData.frames[j][k].length; ++l) {
                    final Vector rects = new Vector();
                    // Each frame part is a triple of sub-image id, x offset and y offset.
                    int partCount = GameData.frames[j][k][l].length / 3;
                    for (int part = 0; part < partCount; ++part) {
                        final String key = String.valueOf(GameData.frames[j][k][l][part * 3]);
                        if (placeholders.containsKey(key)) {
                            final short[] sub = (short[]) placeholders.get(key);
                            final short imageId = sub[0];
                            final short width = sub[3];
                            final short height = sub[4];
                            final short offsetX = GameData.frames[j][k][l][part * 3 + 1];
                            final short offsetY = GameData.frames[j][k][l][part * 3 + 2];
                            rects.addElement(new int[]{imageId, offsetX - (width >> 1) + 120, offsetY - (height >> 1) + 160, width, height});
                        }
                    }
                    // An entry with no placeholder part gets no key.
                    if (rects.size() != 0) {
                        final int[][] rectArray = new int[rects.size()][5];
                        int target = 0;
                        int source = 0;
                        while (target < rectArray.length) {
                            rectArray[target] = (int[]) rects.elementAt(source);
                            ++target;
                            ++source;
                        }
                        // The key packs frame, state and index the same way drawFrame unpacks its
                        // id. The two stay in step as long as each of the three values stays below
                        // 256.
                        GameData.frameRects.put(String.valueOf(j << 16 | k << 8 | l), rectArray);
                    }
                }
            }
        }
    }

    /**
     * Draws every visible part of one frame entry so that each part's centre lands at the rect's
     * centre plus the part's offset. The id packs frame, state and index into its three low bytes;
     * 7 is frame 0, state 0, index 7. Placeholder parts are stepped over together with their two
     * offset values.
     */
    private static void drawFrame(final Graphics graphics, final int id, final int[] rect) {
        if (gate7 != BuildGate.values[7]) {
            return;
        }
        final int frameId = id >> 16 & 0xff;
        final int state = id >> 8 & 0xff;
        final int frameIndex = id >> 0 & 0xff;
        final int centerX = rect[1] + (rect[3] >> 1);
        final int centerY = rect[2] + (rect[4] >> 1);
        final short[] parts = GameData.frames[frameId][state][frameIndex];
        final int length = parts.length;
        int i = 0;
        while (i < length) {
            final short subId = parts[i++];
            final short[] sub = GameData.subImages[subId];
            if (sub[0] < 0) {
                i += 2;
                continue;
            }
            final short transform;
            // A sixth value in the sub-image row is the drawRegion transform; shorter rows are
            // drawn untransformed.
            if (sub.length > 5) {
                transform = sub[5];
            } else {
                transform = 0;
            }
            final short dx = parts[i++];
            final short dy = parts[i++];
            // A missing image is reported with the ids needed to find the part, and drawing still
            // goes on with it.
            if (GameData.images[sub[0]] == null) {
                System.out.println("UI image=null! subImgID=" + subId);
                System.out.println("\tid=" + frameId + "  state=" + state + "  frameID=" + frameIndex);
            }
            Game.drawRegion(graphics, GameData.images[sub[0]], sub[1], sub[2], sub[3], sub[4], centerX + dx - (sub[3] >> 1), centerY + dy - (sub[4] >> 1), transform, 20);
        }
    }

    /**
     * Draws a frame entry centred on the whole screen, which is the placement its getFrames
     * rectangles were computed for.
     */
    private static void drawFrameById(final Graphics graphics, final int id) {
        if (gate5 != BuildGate.values[5]) {
            return;
        }
        drawFrame(graphics, id, GameData.screenRect);
    }

    /**
     * Maps a MIDP anchor to the matching point of rect. Anchor 20 (TOP|LEFT) gives the top-left
     * corner, 40 (BOTTOM|RIGHT) the bottom-right corner, and 65 (BASELINE|HCENTER) the centre
     * lowered by textCenterOffset so that text looks vertically centred. An anchor not listed
     * gives 0, 0.
     */
    private static int[] anchorPoint(final int[] rect, final int anchor) {
        if (gate0 != BuildGate.values[0]) {
            return null;
        }
        final int[] point = new int[2];
        switch (anchor) {
            case 20: {
                point[0] = rect[1];
                point[1] = rect[2];
                break;
            }
            case 24: {
                point[0] = rect[1] + rect[3];
                point[1] = rect[2];
                break;
            }
            case 36: {
                point[0] = rect[1];
                point[1] = rect[2] + rect[4];
                break;
            }
            case 40: {
                point[0] = rect[1] + rect[3];
                point[1] = rect[2] + rect[4];
                break;
            }
            case 65: {
                point[0] = rect[1] + (rect[3] >> 1);
                point[1] = rect[2] + (rect[4] >> 1) + GameText.textCenterOffset;
                break;
            }
            case 3: {
                point[0] = rect[1] + (rect[3] >> 1);
                point[1] = rect[2] + (rect[4] >> 1);
                break;
            }
            case 17: {
                point[0] = rect[1] + (rect[3] >> 1);
                point[1] = rect[2];
                break;
            }
            case 33: {
                point[0] = rect[1] + (rect[3] >> 1);
                point[1] = rect[2] + rect[4];
                break;
            }
            case 6: {
                point[0] = rect[1];
                point[1] = rect[2] + (rect[4] >> 1);
                break;
            }
            case 10: {
                point[0] = rect[1] + rect[3];
                point[1] = rect[2] + (rect[4] >> 1);
                break;
            }
        }
        return point;
    }

    public static void drawAnchoredString(final Graphics graphics, final String text, final int[] rect, final int anchor) {
        if (gate0 != BuildGate.values[0]) {
            return;
        }
        // A null text draws nothing, so callers can pass a label that is unset.
        if (text != null) {
            final int[] point = anchorPoint(rect, anchor);
            graphics.drawString(text, point[0], point[1], anchor);
        }
    }

    /**
     * Draws a message. At exactly 120, 160 it uses the centred message box, entry 12 of frame 0,
     * whose rectangle is 200 by 48 at 20, 136; it tints the box and rules its top and bottom. At
     * any other point it draws white text centred there.
     */
    public static final void drawLabel(final Graphics graphics, final String value, final int x, final int y) {
        if (gate4 != BuildGate.values[4]) {
            return;
        }
        if (x == 120 && y == 160) {
            final int[] box = getFrames(12)[0];
            drawFrameById(graphics, 12);
            CollisionUtil.fillTranslucentRect(graphics, box[1], box[2], box[3], box[4], -536264124);
            // The black rules border the tinted area along its top and bottom edges.
            graphics.setColor(0);
            graphics.drawLine(box[1], box[2], box[1] + box[3], box[2]);
            graphics.drawLine(box[1], box[2] + box[4], box[1] + box[3], box[2] + box[4]);
            graphics.setColor(16777215);
            if (GameText.smallFont.stringWidth(value) > box[3] - (GameText.charWidth << 1)) {
                graphics.drawString(value, box[1] + (box[3] >> 1), box[2] + (box[4] >> 1) + GameText.textCenterOffset, 65);
            } else {
                graphics.drawString(value, box[1] + (box[3] >> 1), box[2] + (box[4] >> 1) + GameText.textCenterOffset, 65);
            }
        } else {
            graphics.setColor(16777215);
            graphics.drawString(value, x, y + GameText.textCenterOffset, 65);
        }
    }

    /**
     * Reads the number before the first space, so "12 abc" gives 12. A non-numeric prefix prints
     * its stack trace and gives 0. The string must contain a space.
     */
    private static int parseLeadingInt(final String s) {
        if (gate4 != BuildGate.values[4]) {
            return 0;
        }
        try {
            return Integer.parseInt(s.substring(0, s.indexOf(" ")), 10);
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
            return 0;
        }
    }

    /**
     * Copies a Vector of Strings into an array of the same length and order; an element that is
     * not a String fails the cast.
     */
    public static final String[] vectorToStrings(final Vector vector) {
        if (gate6 != BuildGate.values[6]) {
            return null;
        }
        final String[] strings = new String[vector.size()];
        for (int i = 0; i < strings.length; ++i) {
            strings[i] = (String) vector.elementAt(i);
        }
        return strings;
    }

    /**
     * Turns a Vector of row Vectors into a String[][] and empties the outer Vector. An empty
     * Vector gives a zero-length array rather than null, which is why callers test length.
     */
    public static final String[][] vectorToStringArrays(final Vector vector) {
        if (gate4 != BuildGate.values[4]) {
            return null;
        }
        final String[][] rows = new String[vector.size()][];
        for (int i = 0; i < rows.length; ++i) {
            rows[i] = vectorToStrings((Vector) vector.elementAt(i));
        }
        vector.removeAllElements();
        return rows;
    }

    // Records line start offsets; "/r" forces a break, otherwise lines wrap at rect[3].
    private static void splitLines(final String s, final int[] rect) {
        // With a 100-pixel width, as soon as the text from the current line start through
        // character i is wider than 100 pixels, i is recorded and that character begins the next
        // line. After a "/r" marker, the next line starts two characters later, just past the
        // marker.
        if (gate4 != BuildGate.values[4]) {
            return;
        }
        GameData.scrollOffset = 0;
        GameData.lineBreaks = new Vector();
        GameData.lineBreaks.addElement(new Integer(0));
        int lineStart = 0;
        for (int i = 0; i < s.length(); ++i) {
            if (s.charAt(i) == '/' && i + 1 < s.length() && s.charAt(i + 1) == 'r') {
                GameData.lineBreaks.addElement(new Integer(i + 2));
                i++;
                lineStart = i + 1;
            } else if (GameText.smallFont.stringWidth(s.substring(lineStart, i + 1)) > rect[3]) {
                GameData.lineBreaks.addElement(new Integer(i));
                lineStart = i;
            }
        }
        GameData.lineBreaks.addElement(new Integer(s.length()));
        GameData.scrollLine = 0;
    }

    /**
     * Scrolls the text view while a code is held. Code 2 lowers scrollOffset by 5, code 1 raises
     * it by 5 up to 0, and the back key returns -2; every other case returns 0. The downward stop
     * undoes any step that would reach 150 minus the text height, so with textHeight 400 the
     * lowest offset is -245.
     */
    private static int checkSliderKeys() {
        if (gate1 != BuildGate.values[1]) {
            return 0;
        }
        if (KeyInput.isHeld(2)) {
            GameData.scrollOffset -= 5;
            if (GameData.scrollOffset <= -GameData.textHeight + 150) {
                GameData.scrollOffset += 5;
            }
        } else if (KeyInput.isHeld(1)) {
            GameData.scrollOffset += 5;
            if (GameData.scrollOffset > 0) {
                GameData.scrollOffset = 0;
            }
        } else if (KeyInput.isPressed(8192)) {
            return -2;
        }
        GameData.scrollLine = GameData.scrollOffset / GameText.fontHeight;
        return 0;
    }

    /**
     * Draws the text shifted by scrollOffset and stores the height that drawWrappedText returns;
     * the next checkSliderKeys call uses it as its limit.
     */
    public static void drawScrollText(final Graphics graphics, final String s, final int[] textBounds) {
        if (gate0 != BuildGate.values[0]) {
            return;
        }
        graphics.setColor(16777215);
        GameData.textHeight = CollisionUtil.drawWrappedText(graphics, s, GameData.scrollOffset, textBounds, 20);
    }

    /**
     * Must be called before any screen that reads hero is opened, because the open steps read its
     * stats straight away.
     */
    public static void setOwner(final Hero owner) {
        if (gate1 != BuildGate.values[1]) {
            return;
        }
        GameData.hero = owner;
    }

    /**
     * Runs the per-frame input step of the top screen. With an empty history (-1) no case matches
     * and nothing runs.
     */
    public static void reloadCurrent() {
        if (gate7 != BuildGate.values[7]) {
            return;
        }
        dispatchUpdate(GameData.currentScreen);
    }

    /**
     * Paints each screen on the history from the bottom up, so lower screens show underneath the
     * top one.
     */
    public static void drawHistory(final Graphics graphics) {
        if (gate7 != BuildGate.values[7]) {
            return;
        }
        for (int i = 0; i <= GameData.stackTop; ++i) {
            dispatchPaint(graphics, GameData.screenStack[i]);
        }
    }

    /**
     * Opens screen. If it is already on the history, everything above it is dropped; otherwise it
     * is pushed on top. Either way its open step runs next through dispatchInput. With [0, 1],
     * pushing 2 gives [0, 1, 2], and pushing 1 then gives [0, 1] again. Callers keep the depth
     * within the eight entries, mostly by popping before they push.
     */
    public static void pushHistory(final int screen) {
        if (gate3 != BuildGate.values[3]) {
            return;
        }
        boolean found = false;
        for (int i = 0; i <= GameData.stackTop; ++i) {
            if (GameData.screenStack[i] == screen) {
                found = true;
                GameData.stackTop = i;
                GameData.currentScreen = GameData.screenStack[GameData.stackTop];
                if (GameData.stackTop > 0) {
                    GameData.previousScreen = GameData.screenStack[GameData.stackTop - 1];
                } else {
                    GameData.previousScreen = -1;
                }
                break;
            }
        }
        if (!found) {
            GameData.previousScreen = GameData.currentScreen;
            GameData.currentScreen = screen;
            GameData.screenStack[++GameData.stackTop] = GameData.currentScreen;
        }
        dispatchInput(GameData.currentScreen);
    }

    /**
     * Drops the top screen without running any step. Callers that switch screens pop first and
     * then push the next one, so menus replace each other instead of stacking.
     */
    private static void popHistory() {
        if (gate4 != BuildGate.values[4]) {
            return;
        }
        if (--GameData.stackTop >= 0) {
            GameData.currentScreen = GameData.screenStack[GameData.stackTop];
            if (GameData.stackTop > 0) {
                GameData.previousScreen = GameData.screenStack[GameData.stackTop - 1];
            } else {
                GameData.previousScreen = -1;
            }
        } else {
            GameData.currentScreen = -1;
            // Repeated pops on an empty history keep stackTop at -1.
            if (GameData.stackTop < -1) {
                GameData.stackTop = -1;
            }
        }
    }

	private static int currentIndex;
	private static int itemCount;
	private static int tickCounter;
	private static int cursorX;
	private static final String[] titleMenuItems;
	/**
	 * Selector of the title menu: six entries moved by codes 4 and 8.
	 */
	private static byte[] titleCursor;
	/**
	 * Title confirmations. While one is set, updateTitleMenu handles only its confirm and back
	 * keys, and drawTitleMenu overlays its box.
	 */
	private static boolean exitConfirmShown;
	public static boolean loadSaveConfirmShown;
	public static boolean loadArchiveConfirmShown;
	/**
	 * Outward shift of the title arrows. It cycles from 0 to 5 pixels and back to 0, one step per
	 * draw.
	 */
	private static int arrowBlink;
	private static final String[] helpMenuItems;
	private static byte[] helpCursor;
	private static final String[] helpTexts;
	/**
	 * Index into helpTexts, chosen on the help menu.
	 */
	private static int helpPage;
	private static byte[] aboutCursor;
	private static byte[] configCursor;
	/**
	 * Selector over the five key bindings, moved by codes 4 and 8.
	 */
	private static byte[] configSlot;
	private static byte[] gameMenuCursor;
	private static final String[] gameMenuItems;
	/**
	 * Prefix of infoLine in refreshInfo. It ends in a space so that drawValueBox can split it off.
	 */
	private static final String[] infoPrefix;
	private static String infoLine;
	private static String[] infoLines;
	/**
	 * Shared counter that picks the highlight entry of selected buttons. It advances once for each
	 * selected button drawn, on any screen.
	 */
	public static int buttonBlink;
	/**
	 * For each button style, three frame-0 entries drawn in turn over a selected button.
	 */
	public static final byte[][] animFrames;
	/**
	 * Portrait animation sequence. animIndex walks it, and animParams holds the values that
	 * AnimationData.advance and drawFrame work with for each sequence entry.
	 */
	private static final short[] animSequence;
	private static short[][] animParams;
	private static short animIndex;
	private static byte[] statCursor;
	private static final String[] combatStatNames;
	private static final String[] basicStatNames;
	private static String[] combatStatValues;
	private static String[] basicStatValues;
	/**
	 * Paging state for each of the five equipment categories.
	 */
	private static byte[][] equipPagers;
	private static final String[] equipSlotNames;
	private static final String[] skillNames;
	private static String[] equipSlotValues;
	/**
	 * Rows for each category, each {"id name" with an optional equipped suffix, attribute 25 as
	 * text}, rebuilt by refreshEquipment.
	 */
	private static String[][][] equipRows;
	/**
	 * Notice raised when equipItem refuses the item; any key clears it.
	 */
	private static boolean levelTooLowShown;
	private static final String[] equipNotices;
	/**
	 * Use and shortcut dialog over the consumable list.
	 */
	private static boolean useDialogShown;
	/**
	 * Shortcut picker over the skill page. It shares shortcutCursor with the item page's picker.
	 */
	private static boolean skillPickerShown;
	private static boolean refreshFlag;
	private static int selectedSlot;
	private static final String[] onOffLabels;
	private static boolean holdFlag;
	public static boolean activeFlag;

	/**
	 * Open step of the title screen; it has nothing to prepare.
	 */
	private static final void checkGuard2() {
		if (gate2 != BuildGate.values[2]) {
			return;
		}
	}

	/**
	 * Per-frame input of the title screen. A pending confirmation takes the whole frame and
	 * returns. Otherwise, confirming an entry acts on it, and entries that lead to another screen
	 * pop the title before pushing that screen, so the title is replaced on the history.
	 */
	private static final void updateTitleMenu() {
		if (gate5 == BuildGate.values[5]) {
			if (exitConfirmShown) {
				if (KeyInput.isPressed(20480)) {
					popHistory();
					Game.exitGame();
					exitConfirmShown = false;
				} else if (KeyInput.isPressed(8192)) {
					exitConfirmShown = false;
				}
				return;
			}
			if (loadSaveConfirmShown) {
				if (KeyInput.isPressed(20480) || KeyInput.isPressed(8192)) {
					loadSaveConfirmShown = false;
					if (KeyInput.isPressed(20480)) {
						// The confirm key (20480) starts with the clear data loaded and the back
						// key starts without it; either way play starts.
						Game.loadClearData = true;
					} else {
						Game.loadClearData = false;
					}
					popHistory();
					Game.startGame(0);
				}
				return;
			}
			if (loadArchiveConfirmShown) {
				if (KeyInput.isPressed(20480) || KeyInput.isPressed(8192)) {
					loadArchiveConfirmShown = false;
					// Confirm records the join flag and loads the save, while back starts a new
					// game.
					if (KeyInput.isPressed(20480)) {
						Game.saveRecord("RMS_JOIN", 1);
						Game.loadGame(0);
					} else {
						Game.startGame(0);
					}
					popHistory();
				}
				return;
			}
			switch (handleKeys(titleCursor)) {
				case -1:
					switch (titleCursor[0]) {
						case 0:
							// Starting play first asks about clear data, then about an existing
							// save, and starts at once only when neither exists.
							if (Game.hasClearData) {
								loadSaveConfirmShown = true;
								break;
							}
							if (Game.checkSave()) {
								loadArchiveConfirmShown = true;
								break;
							}
							popHistory();
							Game.startGame(0);
							break;
						case 1:
							popHistory();
							// Save mode is turned off before the system screen is pushed, because
							// its open step reads the mode to offer loading.
							setHasSave(false);
							pushHistory(16);
							break;
						case 2:
							popHistory();
							pushHistory(1);
							break;
						case 3:
							popHistory();
							pushHistory(3);
							break;
						case 4:
							popHistory();
							pushHistory(4);
							break;
						case 5:
							// Exit waits for confirmation; the confirm key then exits the game.
							exitConfirmShown = true;
							break;
						default:
							break;
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Draws the title background centred on the screen, the selected entry at the bottom centre
	 * between two arrows, and any pending confirmation box on top.
	 */
	private static final void drawTitleMenu(Graphics g) {
		if (gate2 == BuildGate.values[2]) {
			g.drawImage(images[9], 120, 160, 3);
			g.setColor(16777215);
			g.drawString(titleMenuItems[titleCursor[0]], 120, 317, 33);
			// The arrows sit 40 pixels either side of the centre and move outward by arrowBlink.
			g.drawString("<", 80 - arrowBlink, 317, 33);
			g.drawString(">", 160 + arrowBlink, 317, 33);
			if (arrowBlink++ > 4) {
				arrowBlink = 0;
			}
			if (exitConfirmShown) {
				// Each confirmation darkens a 220 by 106 box in the middle of the screen and puts
				// one label at its bottom left and the other at its bottom right.
				CollisionUtil.fillTranslucentRect(g, 10, 106, 220, 106, -2143272896);
				g.setColor(16777215);
				g.drawString("\u9000\u51fa\u6e38\u620f\u5417\uff1f", 120, 160, 65);
				g.drawString("\u662f", 15, 212, 36);
				g.drawString("\u5426", 225, 212, 40);
			}
			if (loadSaveConfirmShown) {
				CollisionUtil.fillTranslucentRect(g, 10, 106, 220, 106, -2143272896);
				g.setColor(16777215);
				g.drawString("\u662f\u5426\u8bfb\u53d6\u901a\u5173\u6570\u636e\uff1f", 120, 160, 65);
				g.drawString("\u662f", 15, 212, 36);
				g.drawString("\u5426", 225, 212, 40);
			}
			if (loadArchiveConfirmShown) {
				CollisionUtil.fillTranslucentRect(g, 10, 106, 220, 106, -2143272896);
				g.setColor(16777215);
				g.drawString("\u662f\u5426\u8bfb\u53d6\u4e0a\u90e8\u7684\u5b58\u6863\uff1f", 120, 160, 65);
				g.drawString("\u662f", 15, 212, 36);
				g.drawString("\u5426", 225, 212, 40);
			}
		}
	}

	/**
	 * Open step of the help menu; it has nothing to prepare.
	 */
	private static final void checkGuard0() {
		if (gate0 != BuildGate.values[0]) {
			return;
		}
	}

	/**
	 * Back returns to the title, and confirm opens the help text chosen by the cursor.
	 */
	private static final void updateHelpMenu() {
		if (gate5 == BuildGate.values[5]) {
			switch (handleKeys(helpCursor)) {
				case -2:
					popHistory();
					pushHistory(0);
					break;
				case -1:
					popHistory();
					// The chosen help index becomes helpPage, which the help text page then uses
					// to index helpTexts.
					helpPage = helpCursor[0];
					pushHistory(2);
					break;
				default:
					break;
			}

		}
	}

	/**
	 * Lists the help entries one per font line from the top-left of the help frame's rectangle,
	 * colouring the selected entry.
	 */
	private static final void drawHelpMenu(Graphics g) {
		if (gate2 == BuildGate.values[2]) {
			drawFrameById(g, 262144);
			// The help and about frame has a single 220 by 260 rectangle, at 10, 30.
			int[] rect = getFrames(262144)[0];

			for (int i = 0; i < helpMenuItems.length; ++i) {
				if (i == helpCursor[0]) {
					g.setColor(5744123);
				} else {
					g.setColor(16777215);
				}

				g.drawString(helpMenuItems[i], rect[1], rect[2] + GameText.fontHeight * i, 20);
			}

		}
	}

	/**
	 * Prepares the help text view by splitting the chosen text into lines for the frame's width.
	 */
	private static final void openHelpPage() {
		if (gate7 == BuildGate.values[7]) {
			scrollOffset = 0;
			// The scroll offset is reset before splitLines, so the page always opens scrolled to the
			// top.
			itemCount = 10;
			splitLines(helpTexts[helpPage], getFrames(262144)[0]);
		}
	}

	/**
	 * The scroll keys move the text, and back returns to the help menu.
	 */
	private static final void updateHelpPage() {
		if (gate6 == BuildGate.values[6]) {
			switch (checkSliderKeys()) {
				case -2:
					popHistory();
					pushHistory(1);
					break;
				default:
					break;
			}

		}
	}

	/**
	 * Draws the help frame and the chosen text, shifted by the current scroll offset.
	 */
	private static final void drawHelpPage(Graphics g) {
		if (gate5 == BuildGate.values[5]) {
			drawFrameById(g, 262144);
			int[] rect = getFrames(262144)[0];
			drawScrollText(g, helpTexts[helpPage], rect);
		}
	}

	/**
	 * Puts the about page's one-entry selector back on its entry.
	 */
	private static final void openAboutPage() {
		if (gate4 == BuildGate.values[4]) {
			aboutCursor[0] = 0;
		}
	}

	/**
	 * Only back does anything here, and it returns to the title.
	 */
	private static final void updateAboutPage() {
		if (gate4 == BuildGate.values[4]) {
			switch (handleKeys(aboutCursor)) {
				case -2:
					popHistory();
					pushHistory(0);
					break;
				default:
					break;
			}

		}
	}

	/**
	 * Draws the about text 50 pixels down, centred across the whole screen (anchor 17,
	 * TOP|HCENTER).
	 */
	private static final void drawAboutPage(Graphics g) {
		if (gate5 == BuildGate.values[5]) {
			drawFrameById(g, 262144);
			int[] rect = getFrames(262144)[0];
			g.setColor(16777215);
			CollisionUtil.drawWrappedText(g, Game.aboutTexts[0], 50, screenRect, 17);
		}
	}

	/**
	 * Open step of the key configuration screen; it has nothing to prepare.
	 */
	private static final void checkGuard5() {
		if (gate5 != BuildGate.values[5]) {
			return;
		}
	}

	/**
	 * Per-frame input of key configuration. configCursor picks a row: 0 is the shortcut switch, 1
	 * the five key slots and 2 the restore button. Pressing one of the five bindable codes puts it
	 * into the slot that configSlot selects, and the slot that held that code gets the selected
	 * slot's old code. For example, bindings {32, 64, 256, 512, 1024} with slot 0 selected and
	 * code 512 pressed become {512, 64, 256, 32, 1024}.
	 */
	private static final void updateKeyConfig() {
		if (gate0 == BuildGate.values[0]) {
			int action = handleKeys(configCursor);
			if (KeyInput.isPressed(4) || KeyInput.isPressed(8) || KeyInput.isPressed(32) || KeyInput.isPressed(64)
					|| KeyInput.isPressed(256) || KeyInput.isPressed(512) || KeyInput.isPressed(1024)) {
				// The slot selector's result replaces action. Both calls read the same keys, so
				// confirm and back give the same result either way.
				action = handleKeys(configSlot);
				if (!KeyInput.isPressed(4) && !KeyInput.isPressed(8)) {
					int key = KeyInput.isPressed(32) ? 32
							: KeyInput.isPressed(64) ? 64
									: KeyInput.isPressed(256) ? 256
											: KeyInput.isPressed(512) ? 512 : KeyInput.isPressed(1024) ? 1024 : -1;
					// Swap with the slot that already holds this key
					for (int i = 0; i < Game.keyBindings.length; ++i) {
						if (Game.keyBindings[i] == key) {
							Game.keyBindings[i] = Game.keyBindings[configSlot[0]];
							break;
						}
					}
					Game.keyBindings[configSlot[0]] = key;
				}
			}
			switch (action) {
				case -2:
					popHistory();
					pushHistory(0);
					break;
				case -1:
					// Confirm on row 0 flips the switch, and on row 2 it turns shortcuts on and
					// copies the defaults back. Row 1 has no confirm action.
					if (configCursor[0] == 0) {
						Game.shortcutsEnabled = !Game.shortcutsEnabled;
						break;
					}
					if (configCursor[0] == 2) {
						Game.shortcutsEnabled = true;
						System.arraycopy(Game.defaultKeyBindings, 0, Game.keyBindings, 0,
								Game.defaultKeyBindings.length);
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Draws the key configuration frame. Its rectangles, in order, are [0] the switch label, [1]
	 * the key row label, [2] the switch value, [3] to [7] the five key slots and [8] the restore
	 * button. The box of the active row gets an outline.
	 */
	private static final void drawKeyConfig(Graphics g) {
		if (gate5 == BuildGate.values[5]) {
			drawFrameById(g, 262400);
			int[][] frames = getFrames(262400);
			g.setColor(16777215);
			int[] switchLabel = frames[0];
			g.drawString(keyConfigLabels[0], switchLabel[1], switchLabel[2], 20);
			drawAnchoredString(g, Game.shortcutsEnabled ? onOffLabels[0] : onOffLabels[1], frames[2], 65);
			if (configCursor[0] == 0) {
				int[] box = frames[2];
				g.setColor(5744123);
				g.drawRect(box[1], box[2], box[3], box[4]);
			}
			g.setColor(16777215);
			int[] keysLabel = frames[1];
			g.drawString(keyConfigLabels[1], keysLabel[1], keysLabel[2], 20);
			String keyName = null;
			for (int i = 0; i < Game.keyBindings.length; ++i) {
				g.setColor(16777215);
				// Each binding code is shown as the key name listed here. A code that is not
				// listed keeps the name of the slot before it.
				switch (Game.keyBindings[i]) {
					case 32:
						keyName = "1";
						break;
					case 64:
						keyName = "3";
						break;
					case 256:
						keyName = "7";
						break;
					case 512:
						keyName = "9";
						break;
					case 1024:
						keyName = "*";
						break;
					default:
						break;
				}
				drawAnchoredString(g, keyName, frames[3 + i], 65);
				if (configCursor[0] == 1 && configSlot[0] == i) {
					int[] box = frames[3 + i];
					g.setColor(5744123);
					g.drawRect(box[1], box[2], box[3], box[4]);
				}
			}
			g.setColor(16777215);
			drawAnchoredString(g, keyConfigLabels[2], frames[8], 65);
			if (configCursor[0] == 2) {
				int[] box = frames[8];
				g.setColor(5744123);
				g.drawRect(box[1], box[2], box[3], box[4]);
			}
		}
	}

	/**
	 * Open step of the game menu; it rebuilds the lines shown beside the portrait.
	 */
	private static final void openGameMenu() {
		if (gate5 == BuildGate.values[5]) {
			refreshInfo();
		}
	}

	/**
	 * Builds infoLine from the level stat, plus four "label value" lines: stats 4 over 5, stats 6
	 * over 7, stats 12 over 25, and the gold. For example, stats[4] of 35 and stats[5] of 120 give
	 * the value 35/120. The lines keep these values until the next refresh.
	 */
	private static void refreshInfo() {
		if (gate4 == BuildGate.values[4]) {
			infoLine = new StringBuffer().append(infoPrefix[0]).append(hero.stats[0]).toString();
			infoLines[0] = new StringBuffer().append(infoLabels[0]).append(hero.stats[4]).append("/")
					.append(hero.stats[5]).toString();
			infoLines[1] = new StringBuffer().append(infoLabels[1]).append(hero.stats[6]).append("/")
					.append(hero.stats[7]).toString();
			infoLines[2] = new StringBuffer().append(infoLabels[2]).append(hero.stats[12]).append("/")
					.append(hero.stats[25]).toString();
			infoLines[3] = new StringBuffer().append(infoLabels[3]).append(hero.getGold()).toString();
		}
	}

	/**
	 * Back closes the menu and hands control back with state 4. Confirm replaces the menu on the
	 * history with the chosen screen: 0 status (17), 1 equipment (11), 2 items (12), 3 skills
	 * (13), 4 quests (15), 5 system in save mode (16), 6 map (14).
	 */
	private static final void updateGameMenu() {
		if (gate7 == BuildGate.values[7]) {
			switch (handleKeys(gameMenuCursor)) {
				case -2:
					popHistory();
					Game.changeState((byte) 4);
					break;
				case -1:
					popHistory();
					switch (gameMenuCursor[0]) {
						case 0:
							pushHistory(17);
							break;
						case 1:
							pushHistory(11);
							break;
						case 2:
							pushHistory(12);
							break;
						case 3:
							pushHistory(13);
							break;
						case 4:
							pushHistory(15);
							break;
						case 5:
							// Save mode is set before the push because the system screen's open
							// step reads it.
							setHasSave(true);
							pushHistory(16);
							break;
						case 6:
							pushHistory(14);
							break;
						default:
							break;
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Draws the game menu over the screen background. Its rectangles are [0] the button template,
	 * [1] the title, [2] the portrait, [3] the level line, [4] the info lines, [5] a 1 by 1 marker
	 * and [6] the button column.
	 */
	private static final void drawGameMenu(Graphics g) {
		if (gate7 == BuildGate.values[7]) {
			drawFrameById(g, 65536);
			drawFrameById(g, 0);
			int[][] frames = getFrames(65536);
			g.setColor(13660160);
			drawAnchoredString(g, "\u5361\u7f57\u7279\u7eb3", frames[1], 65);
			g.setColor(16777215);
			int[] nameRect = frames[3];
			drawValueBox(g, infoLine, nameRect[1], nameRect[2], nameRect[3], nameRect[4], false, 0);
			int[] infoRect = frames[4];
			for (int i = 0; i < infoLines.length; ++i) {
				drawValueBox(g, infoLines[i], infoRect[1], infoRect[2] + GameText.fontHeight * i, infoRect[3],
						GameText.fontHeight, false, 0);
			}
			// frames[0] is reused as the button rectangle and rewritten for each entry, so later
			// getFrames(65536) callers see the values of the last button.
			int[] buttonRect = frames[0];
			for (int i = 0; i < gameMenuItems.length; ++i) {
				buttonRect[1] = frames[6][1];
				// Buttons are 15 pixels tall and fontHeight plus 2 apart, starting at the column's
				// top, which the table puts at y 160. With a 12-pixel font, button 3 starts at
				// 202.
				buttonRect[2] = frames[6][2] + i * (GameText.fontHeight + 2);
				buttonRect[3] = frames[6][3];
				buttonRect[4] = 15;
				drawMenuButton(g, gameMenuItems[i], buttonRect, i == gameMenuCursor[0], 0);
			}
			drawPortrait(g, frames[2]);
		}
	}

	/**
	 * Two one-pixel lines, the lighter one just above y, draw an engraved rule from x1 to x2.
	 */
	private static final void drawSeparator(Graphics g, int x1, int x2, int y) {
		if (gate7 == BuildGate.values[7]) {
			g.setColor(8882054);
			g.drawLine(x1, y - 1, x2, y - 1);
			g.setColor(4605510);
			g.drawLine(x1, y, x2, y);
		}
	}

	// text is "label value"; the value is drawn in a framed box after the label
	private static final void drawValueBox(Graphics g, String text, int x, int y, int width, int height,
			boolean selected, int arrow) {
		// The label width is its character count times charWidth, which assumes equal-width
		// characters. With x 10, width 100, a 2-character label and charWidth 12, the box starts
		// at 34 and is 76 wide, or 64 wide when there is an arrow. text must contain a space.
		if (gate4 == BuildGate.values[4]) {
			g.setColor(16777215);
			String label = text.substring(0, text.indexOf(" "));
			g.drawString(label, x, y, 20);
			int labelWidth = label.length() * GameText.charWidth;
			if (arrow != 0) {
				width -= 12;
			}
			int boxX = x + labelWidth;
			int boxY = y + 2;
			int boxWidth = width - labelWidth;
			int boxHeight = height - 4;
			g.setColor(1920347);
			g.fillRoundRect(boxX, boxY, boxWidth, boxHeight, 3, 3);
			int corner;
			// A selected box gets a brighter border and 2-pixel corner squares instead of 1-pixel
			// ones.
			if (selected) {
				g.setColor(5744123);
				corner = 2;
			} else {
				g.setColor(798520);
				corner = 1;
			}
			g.drawRect(boxX, boxY, boxWidth, boxHeight);
			g.drawRect(boxX, boxY, corner, corner);
			g.drawRect(boxX + boxWidth - 2, boxY, corner, corner);
			g.drawRect(boxX, boxY + boxHeight - 2, corner, corner);
			g.drawRect(boxX + boxWidth - 2, boxY + boxHeight - 2, corner, corner);
			String value = text.substring(text.indexOf(" ") + 1);
			g.setColor(15832078);
			// Anchor 65 centres the value on its baseline; textCenterOffset + 3 lowers it so it sits
			// inside the box.
			g.drawString(value, boxX + (boxWidth >> 1), boxY + (boxHeight >> 1) + GameText.textCenterOffset + 3, 65);
			// Arrow -1 draws entry 6 of frame 0 and arrow 1 draws entry 5, in an 11-pixel square
			// just right of the box inside the 12 pixels reserved above; arrow 0 draws nothing.
			switch (arrow) {
				case -1:
					drawFrame(g, 6, new int[]{0, boxX + boxWidth + 1, boxY, 11, 11});
					break;
				case 1:
					drawFrame(g, 5, new int[]{0, boxX + boxWidth + 1, boxY, 11, 11});
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Draws a button from entry 1 of frame 0, or entry 10 for style 1, with its text centred. A
	 * selected button has white text and one of its style's three highlight entries drawn over it.
	 */
	private static final void drawMenuButton(Graphics g, String text, int[] rect, boolean selected, int style) {
		if (gate6 == BuildGate.values[6]) {
			drawFrame(g, 1 + (style == 1 ? 9 : 0), rect);
			if (selected) {
				g.setColor(16777215);
			} else {
				g.setColor(10526880);
			}
			drawAnchoredString(g, text, rect, 65);
			if (selected) {
				buttonBlink++;
				// buttonBlink % 3 cycles the highlight through animFrames[style]. With {2, 9, 11},
				// counts 7, 8 and 9 draw entries 9, 11 and 2.
				drawFrame(g, animFrames[style][buttonBlink % 3], rect);
			}
		}
	}

	/**
	 * Draws icon number index from state row group of frame 0, where 1 is equipment, 2 consumables
	 * and 3 skills; group 2, index 5 is id 0x205. A negative index draws nothing, which callers
	 * use for an empty slot.
	 */
	private static final void drawIconAt(Graphics g, int[] rect, int group, int index) {
		if (gate6 == BuildGate.values[6]) {
			if (index < 0) {
				return;
			}
			drawFrame(g, 0 | group << 8 | index, rect);
		}
	}

	/**
	 * Draws the first player's animation standing on the bottom centre of rect, advancing it on
	 * each draw. With the single-entry sequence set in the static block, animIndex goes back to 0
	 * each time that sequence ends.
	 */
	private static final void drawPortrait(Graphics g, int[] rect) {
		if (gate6 == BuildGate.values[6]) {
			short animationId = Game.players[0].attrs[6];
			AnimationData animation = Actor.animations[animationId];
			animation.advance(animSequence[animIndex], animParams[animIndex]);
			animation.drawFrame(g, animSequence[animIndex], animParams[animIndex][0], rect[1] + (rect[3] >> 1),
					rect[2] + rect[4], false, Game.players[0].attrs[14]);
			// Move on to the next sequence once the current one has finished
			if (animParams[animIndex][0] == 0 && animParams[animIndex][1] == 0) {
				animIndex++;
				if (animIndex >= animSequence.length) {
					animIndex = 0;
				}
			}
		}
	}

	/**
	 * Open step of the status screen; it rebuilds the stat texts.
	 */
	private static final void openStatusPage() {
		if (gate0 == BuildGate.values[0]) {
			refreshStats();
		}
	}

	/**
	 * Fills the status texts as name plus value. The combat entries read stats 8, 9, 11, 18, 19,
	 * 21, 20, 33, 34 and 35 in that order, and the basic entries read 22, 23, 24 and the free
	 * points in 26. infoLine is rewritten here with infoLabels[0], so a screen that draws infoLine
	 * without refreshing it shows whichever of this method and refreshInfo ran last.
	 */
	private static void refreshStats() {
		if (gate1 == BuildGate.values[1]) {
			infoLine = new StringBuffer().append(infoLabels[0]).append(hero.stats[0]).toString();
			combatStatValues[0] = new StringBuffer().append(combatStatNames[0]).append(hero.stats[8]).toString();
			combatStatValues[1] = new StringBuffer().append(combatStatNames[1]).append(hero.stats[9]).toString();
			combatStatValues[2] = new StringBuffer().append(combatStatNames[2]).append(hero.stats[11]).toString();
			combatStatValues[3] = new StringBuffer().append(combatStatNames[3]).append(hero.stats[18]).toString();
			combatStatValues[4] = new StringBuffer().append(combatStatNames[4]).append(hero.stats[19]).toString();
			combatStatValues[5] = new StringBuffer().append(combatStatNames[5]).append(hero.stats[21]).toString();
			combatStatValues[6] = new StringBuffer().append(combatStatNames[6]).append(hero.stats[20]).toString();
			combatStatValues[7] = new StringBuffer().append(combatStatNames[7]).append(hero.stats[33]).toString();
			combatStatValues[8] = new StringBuffer().append(combatStatNames[8]).append(hero.stats[34]).toString();
			combatStatValues[9] = new StringBuffer().append(combatStatNames[9]).append(hero.stats[35]).toString();
			basicStatValues[0] = new StringBuffer().append(basicStatNames[0]).append(hero.stats[22]).toString();
			basicStatValues[1] = new StringBuffer().append(basicStatNames[1]).append(hero.stats[23]).toString();
			basicStatValues[2] = new StringBuffer().append(basicStatNames[2]).append(hero.stats[24]).toString();
			basicStatValues[3] = new StringBuffer().append(basicStatNames[3]).append(hero.stats[26]).toString();
		}
	}

	/**
	 * Per-frame input of the status screen. The four basic entries form a 2 by 2 grid: codes 4 and
	 * 8 move along it through the selector, and codes 1 and 2 jump between its rows (0 with 2, 1
	 * with 3).
	 */
	private static final void updateStatusPage() {
		if (gate7 == BuildGate.values[7]) {
			int action = handleKeys(statCursor);
			// Up/down jumps between the two rows of the 2x2 grid
			if (KeyInput.isPressed(1) || KeyInput.isPressed(2)) {
				if (statCursor[0] >= 0 && statCursor[0] <= 1) {
					statCursor[0] += 2;
				} else if (statCursor[0] >= 2 && statCursor[0] <= 3) {
					statCursor[0] -= 2;
				}
			}
			switch (action) {
				case -2:
					popHistory();
					pushHistory(10);
					break;
				// Confirm on entries 0 to 2 spends a point on that stat and rebuilds the texts. On
				// the points entry, 3, it does nothing.
				case -1:
					switch (statCursor[0]) {
						case 0:
							hero.raiseStrength();
							refreshStats();
							return;
						case 1:
							hero.raiseAgility();
							refreshStats();
							return;
						case 2:
							hero.raiseIntelligence();
							refreshStats();
							return;
						default:
							return;
					}
				default:
					break;
			}
		}
	}

	/**
	 * Draws both stat blocks as two-column grids, with entry i in column i % 2 and row i / 2, so
	 * entry 5 is in the right column, third row. Rectangles [0] and [1] of this frame are the 230
	 * by 90 combat block at 5, 30 and the 230 by 40 basic block at 5, 140.
	 */
	private static final void drawStatusPage(Graphics g) {
		if (gate1 == BuildGate.values[1]) {
			drawFrameById(g, 67328);
			drawFrameById(g, 0);
			int[][] frames = getFrames(67328);
			int[] combatRect = frames[0];
			for (int i = 0; i < combatStatValues.length; ++i) {
				drawValueBox(g, combatStatValues[i], combatRect[1] + (i % 2 == 0 ? 0 : combatRect[3] >> 1),
						combatRect[2] + GameText.fontHeight * (i / 2), combatRect[3] >> 1, GameText.fontHeight,
						false, 0);
			}
			g.setColor(4605510);
			int[] basicRect = frames[1];
			for (int i = 0; i < basicStatValues.length; ++i) {
				// Basic entries 0 to 2 carry an arrow: arrow 1 when the entry is selected and
				// points are left, arrow -1 otherwise. The points entry has no arrow.
				drawValueBox(g, basicStatValues[i], basicRect[1] + (i % 2 == 0 ? 0 : basicRect[3] >> 1),
						basicRect[2] + GameText.fontHeight * (i / 2), basicRect[3] >> 1, GameText.fontHeight,
						i == statCursor[0], i == statCursor[0] && hero.stats[26] > 0 && i != 3 ? 1 : i == 3 ? 0 : -1);
			}
		}
	}

	/**
	 * Open step of the equipment screen; it rebuilds the slot lines and the category lists.
	 */
	private static final void openEquipPage() {
		if (gate5 == BuildGate.values[5]) {
			refreshEquipment();
		}
	}

	/**
	 * Rebuilds the equipment screen's data from the hero. It makes one line per slot, naming the
	 * item whose id is in stats 28 to 32, and one row list per category from the inventory.
	 * Inventory keys are decimal item ids. Rows follow the Hashtable's enumeration order, and
	 * items of categories other than 0 to 4 are left out.
	 */
	private static final void refreshEquipment() {
		if (gate6 == BuildGate.values[6]) {
			Item equipped0 = hero.getItem(hero.stats[28]);
			// When getItem gives null, the slot line shows a single space after the separator.
			equipSlotValues[0] = new StringBuffer().append(equipSlotNames[0]).append("\uff1a")
					.append(equipped0 != null ? equipped0.getName() : " ").toString();
			Item equipped1 = hero.getItem(hero.stats[29]);
			equipSlotValues[1] = new StringBuffer().append(equipSlotNames[1]).append("\uff1a")
					.append(equipped1 != null ? equipped1.getName() : " ").toString();
			Item equipped2 = hero.getItem(hero.stats[30]);
			equipSlotValues[2] = new StringBuffer().append(equipSlotNames[2]).append("\uff1a")
					.append(equipped2 != null ? equipped2.getName() : " ").toString();
			Item equipped3 = hero.getItem(hero.stats[31]);
			equipSlotValues[3] = new StringBuffer().append(equipSlotNames[3]).append("\uff1a")
					.append(equipped3 != null ? equipped3.getName() : " ").toString();
			Item equipped4 = hero.getItem(hero.stats[32]);
			equipSlotValues[4] = new StringBuffer().append(equipSlotNames[4]).append("\uff1a")
					.append(equipped4 != null ? equipped4.getName() : " ").toString();
			Vector list0 = new Vector<>();
			Vector list1 = new Vector<>();
			Vector list2 = new Vector<>();
			Vector list3 = new Vector<>();
			Vector list4 = new Vector<>();
			Enumeration enumeration = hero.inventory.keys();
			while (enumeration.hasMoreElements()) {
				String key = (String) enumeration.nextElement();
				Item item = (Item) hero.inventory.get(key);
				int itemId = Integer.parseInt(key);
				Vector entry = new Vector<>();
				// Items held in any of the five equipped slots get a suffix after their name.
				if (itemId != hero.stats[28] && itemId != hero.stats[29] && itemId != hero.stats[30]
						&& itemId != hero.stats[31] && itemId != hero.stats[32]) {
					entry.addElement(new StringBuffer().append(key).append(" ").append(item.getName()).toString());
				} else {
					entry.addElement(new StringBuffer().append(key).append(" ").append(item.getName())
							.append("(\u5df2\u88c5\u5907)").toString());
				}
				// Column 1, shown on the right of the row, is the item's attribute 25.
				entry.addElement(String.valueOf(item.attributes[25]));
				short category = item.getCategory();
				if (category == 0) {
					list0.addElement(entry);
					continue;
				}
				if (category == 1) {
					list1.addElement(entry);
					continue;
				}
				if (category == 2) {
					list2.addElement(entry);
					continue;
				}
				if (category == 3) {
					list3.addElement(entry);
					continue;
				}
				if (category == 4) {
					list4.addElement(entry);
				}
			}
			equipRows[0] = vectorToStringArrays(list0);
			equipRows[1] = vectorToStringArrays(list1);
			equipRows[2] = vectorToStringArrays(list2);
			equipRows[3] = vectorToStringArrays(list3);
			equipRows[4] = vectorToStringArrays(list4);
			// These calls come after equipRows is rebuilt, so each one uses its list's new
			// length, which may now be 0.
			seekPage(equipPagers[0], equipRows[0].length);
			seekPage(equipPagers[1], equipRows[1].length);
			seekPage(equipPagers[2], equipRows[2].length);
			seekPage(equipPagers[3], equipRows[3].length);
			seekPage(equipPagers[4], equipRows[4].length);
		}
	}

    private static Hashtable cache;

    private static final String[] bagTabNames;

    private static final String[] levelRequirementLabels;

    public static final String[] equipButtonLabels;

    public static final String[] useDialogLabels;

    public static boolean showPlayerBars;

    private static byte[] buffer;

    /**
     * Tab index shared by the equipment and item pages. Each frame it is copied from that page's
     * tab cursor before it is used.
     */
    private static int currentTab;

    /**
     * Category tab selector of the equipment page: five entries on codes 4 and 8.
     */
    private static byte[] equipTabCursor;

    /**
     * Selector of the two action buttons in the equipment detail panel.
     */
    private static byte[] equipActionCursor;

    private static byte[] auxBuffer;

    private static int questTextScroll;

    /**
     * Per-frame input of the equipment screen. With the action panel open, a pending notice or
     * discard confirmation takes the frame first; otherwise the action buttons work. With the
     * panel closed, the tab selector and the current tab's pager move, and confirm opens the panel
     * for the highlighted row.
     */
    private static final void updateEquipPage() {
        if (gate0 != BuildGate.values[0]) {
            return;
        }
        if (actionMenuOpen) {
            if (levelTooLowShown) {
                if (KeyInput.anyKeyPressed()) {
                    levelTooLowShown = false;
                }
            } else if (discardConfirmShown) {
                // Discarding removes the inventory entry under the item id and rebuilds every
                // category, which also refits the pagers.
                if (KeyInput.isPressed(20480)) {
                    hero.inventory.remove(String.valueOf(selectedItemId));
                    refreshEquipment();
                    discardConfirmShown = false;
                    actionMenuOpen = false;
                } else if (KeyInput.isPressed(8192)) {
                    discardConfirmShown = false;
                }
            } else if (cannotDiscardShown) {
                if (KeyInput.anyKeyPressed()) {
                    cannotDiscardShown = false;
                }
            } else {
                switch (handleKeys(equipActionCursor)) {
                    case -2:
                        actionMenuOpen = false;
                        break;
                    case -1: {
                        switch (equipActionCursor[0]) {
                            case 0: {
                                // Button 0 unequips an equipped item or equips another one. A
                                // refused equip keeps the panel open and raises the level notice.
                                if (selectedEquipped) {
                                    hero.unequipItem(selectedItemId);
                                    actionMenuOpen = false;
                                    refreshEquipment();
                                } else if (!hero.equipItem(selectedItemId)) {
                                    levelTooLowShown = true;
                                } else {
                                    actionMenuOpen = false;
                                    refreshEquipment();
                                }
                                break;
                            }
                            case 1: {
                                // Button 1 asks for confirmation before discarding; for an
                                // equipped item it only shows a notice.
                                if (selectedEquipped) {
                                    cannotDiscardShown = true;
                                } else {
                                    discardConfirmShown = true;
                                }
                                break;
                            }
                        }
                        break;
                    }
                }
            }
        } else {
            handleKeys(GameData.equipTabCursor);
            currentTab = GameData.equipTabCursor[0];
            switch (stepPage(equipPagers[currentTab])) {
                case -1: {
                    // The third byte of the page state is checked before opening the action menu,
                    // so an empty slot list never indexes equipRows.
                    if (equipPagers[currentTab][2] > 0) {
                        actionMenuOpen = true;
                        // The row under the cursor gives the item id and whether the item is
                        // equipped, which the panel's buttons then act on.
                        String[] row = equipRows[currentTab][pageOffset(equipPagers[currentTab])];
                        selectedItemId = parseLeadingInt(row[0]);
                        selectedEquipped = row[0].endsWith("(已装备)");
                    }
                    break;
                }
                case 0: {
                    break;
                }
                case -2: {
                    popHistory();
                    pushHistory(10);
                    break;
                }
            }
        }
    }

    /**
     * Whether the detail panel with its action buttons is open over the equipment list.
     */
    private static boolean actionMenuOpen;

    /**
     * Whether the item in the open panel is currently equipped.
     */
    private static boolean selectedEquipped;

    private static boolean cannotDiscardShown;

    private static boolean discardConfirmShown;

    /**
     * Inventory id of the item that the open panel acts on.
     */
    private static int selectedItemId;

    /**
     * Draws the equipment screen. Its rectangles are [0] the equipped icon, [1] the portrait, [2]
     * the slot and stat text, [3] the category tabs, [4] the list and [5] the icon of the
     * highlighted item. The tabs start at 30, 84 and are 38 pixels wide but 36 apart, so
     * neighbouring tabs overlap by 2.
     */
    private static final void drawEquipPage(Graphics g) {
        if (gate6 != BuildGate.values[6]) {
            return;
        }
        final int[][] frames = getFrames(65792);
        drawFrameById(g, 65792);
        drawFrameById(g, 0);
        Item selectedItem = null;
        byte tab = GameData.equipTabCursor[0];
        int[] rect = frames[2];
        g.setColor(16777215);
        g.drawString(equipSlotValues[tab], rect[1], rect[2], 20);
        drawPager(g, equipPagers[tab], frames[4]);
        String[][] rows = equipRows[tab];
        if (rows.length != 0) {
            // The highlighted row's id finds the item whose icon, attribute 23, goes in the icon
            // box.
            selectedItem = hero.getItem(parseLeadingInt(rows[pageOffset(equipPagers[tab])][0]));
            drawIconAt(g, frames[5], 1, selectedItem.attributes[23]);
        } else {
            drawIconAt(g, frames[5], 1, -1);
        }
        int slotStat;
        // Tab t is compared with the item equipped in stat 28 + t.
        switch (tab) {
            case 0: slotStat = 28; break;
            case 1: slotStat = 29; break;
            case 2: slotStat = 30; break;
            case 3: slotStat = 31; break;
            default: slotStat = 32; break;
        }
        Item equippedItem = hero.getItem(hero.stats[slotStat]);
        drawIconAt(g, frames[0], 1, equippedItem != null ? equippedItem.attributes[23] : -1);

        rect = frames[2];
        drawValueBox(g, combatStatNames[0] + hero.stats[8], rect[1], rect[2] + GameText.fontHeight,
                rect[3], GameText.fontHeight, false, 0);

        // Each arrow shows how the highlighted item's attribute differs from the equipped item's,
        // for attributes 0, 1 and 16 beside the three stat boxes; a missing item counts as 0. With
        // 12 against 9 the difference is 3, so entry 7 of frame 0 is drawn.
        drawArrowIndicator(g,
                (selectedItem != null ? selectedItem.attributes[0] : 0) -
                        (equippedItem != null ? equippedItem.attributes[0] : 0),
                rect[1] + rect[3], rect[2] + GameText.fontHeight + 3, 10, 10);
        drawValueBox(g, combatStatNames[1] + hero.stats[9], rect[1], rect[2] + GameText.fontHeight * 2,
                rect[3], GameText.fontHeight, false, 0);
        drawArrowIndicator(g,
                (selectedItem != null ? selectedItem.attributes[1] : 0) -
                        (equippedItem != null ? equippedItem.attributes[1] : 0),
                rect[1] + rect[3], rect[2] + GameText.fontHeight * 2 + 3, 10, 10);
        drawValueBox(g, "暴击 " + hero.stats[35], rect[1], rect[2] + GameText.fontHeight * 3,
                rect[3], GameText.fontHeight, false, 0);
        drawArrowIndicator(g,
                (selectedItem != null ? selectedItem.attributes[16] : 0) -
                        (equippedItem != null ? equippedItem.attributes[16] : 0),
                rect[1] + rect[3], rect[2] + GameText.fontHeight * 3 + 3, 10, 10);


        rect = frames[3];
        drawSeparator(g, 0, 240, rect[2]);
        drawSeparator(g, 0, 240, rect[2] + rect[4]);
        for (int i = 0; i < GameData.equipSlotNames.length; i++) {
            final int[] tabRect = new int[]{
                    0, rect[1] + 36 * i, rect[2], 38, rect[4],
            };
            drawMenuButton(g, GameData.equipSlotNames[i], tabRect, i == GameData.equipTabCursor[0], 0);
        }


        drawPortrait(g, frames[1]);

        if (actionMenuOpen) {
            final int[] panel = drawDetailPanel(g, selectedItem);
            // The first button unequips an equipped item and equips any other item.
            String firstLabel = selectedEquipped ? equipButtonLabels[3] : equipButtonLabels[0];
            g.setColor(16777215);
            g.drawString(firstLabel, panel[1] + 4, panel[2] + panel[4] - 4, 36);
            if (GameData.equipActionCursor[0] == 0) {
                g.setColor(5744123);
                // The selected button gets a double rounded outline around its label.
                g.drawRoundRect(panel[1] + 2,
                        panel[2] + panel[4] - 4 - GameText.fontHeight,
                        GameText.smallFont.stringWidth(firstLabel) + 4,
                        GameText.fontHeight + 2, 4, 4);
                g.drawRoundRect(panel[1] + 3,
                        panel[2] + panel[4] - 3 - GameText.fontHeight,
                        GameText.smallFont.stringWidth(firstLabel) + 2,
                        GameText.fontHeight, 4, 4);
            }
            g.setColor(16777215);
            // The second button is placed after the width of equipButtonLabels[0] even when option 0
            // shows equipButtonLabels[3], so its position does not move between equip and unequip.
            g.drawString(equipButtonLabels[1], panel[1] + 4 + GameText.smallFont.stringWidth(equipButtonLabels[0]) + 6,
                    panel[2] + panel[4] - 4, 36);
            if (GameData.equipActionCursor[0] == 1) {
                g.setColor(5744123);
                g.drawRoundRect(panel[1] + 4 +
                                GameText.smallFont.stringWidth(equipButtonLabels[0]) + 4,
                        panel[2] + panel[4] - 4 - GameText.fontHeight,
                        GameText.smallFont.stringWidth(equipButtonLabels[1]) + 4,
                        GameText.fontHeight + 2, 4, 4);
                g.drawRoundRect(panel[1] + 4 +
                                GameText.smallFont.stringWidth(equipButtonLabels[0]) + 5,
                        panel[2] + panel[4] - 3 - GameText.fontHeight,
                        GameText.smallFont.stringWidth(equipButtonLabels[1]) + 2,
                        GameText.fontHeight, 4, 4);
            }
            g.setColor(16777215);
            // The third label is drawn at the bottom right (anchor 40, BOTTOM|RIGHT) and is not
            // one of the two selectable buttons.
            g.drawString(equipButtonLabels[2], panel[1] + panel[3] - 4,
                    panel[2] + panel[4] - 4, 40);

            // Notices are drawn last, in the centred message box over the panel.
            if (cannotDiscardShown) {
                drawLabel(g, equipNotices[0], 120, 160);
            }
            if (discardConfirmShown) {
                drawLabel(g, equipNotices[1], 120, 160);
            }

            if (GameData.levelTooLowShown) {
                drawLabel(g, equipNotices[2], 120, 160);
            }
        }
    }

    /**
     * Draws a 10 by 10 indicator at x, y: entry 7 of frame 0 for a positive difference, entry 8
     * for a negative one and nothing for zero.
     */
    private static void drawArrowIndicator(Graphics g, int difference, int x, int y, int w, int h) {
        if (gate0 != BuildGate.values[0]) {
            return;
        }
        if (difference == 0) {
            return;
        }
        final int[] rect = {0, x, y, 10, 10};
        if (difference > 0) {
            drawFrame(g, 7, rect);
        } else if (difference < 0) {
            drawFrame(g, 8, rect);
        }
    }

    /**
     * Draws the item detail panel and returns its rectangle so buttons can be placed. Each line
     * starts with a colour code character that is stripped before drawing: "0" for the name and
     * level, "1" for attributes 0 to 4 and "2" for the rest. The panel is one line taller than the
     * text to leave room for buttons and is centred on the 320-pixel height, so 5 lines at a
     * 16-pixel font make it 100 tall at y 110.
     */
    private static int[] drawDetailPanel(Graphics g, Item item) {
        if (gate2 != BuildGate.values[2]) {
            return null;
        }
        final String colorRare = "2";
        final String colorTitle = "0";
        final String colorNormal = "1";


        final Vector lines = new Vector();

        String line = colorTitle;
        lines.addElement(line + "< " + item.getName() + " >");
        lines.addElement(line + (item.getLevel() == 0 ? levelRequirementLabels[0] :
                levelRequirementLabels[1] + item.getLevel()));
        for (int i = 0; i < item.attributes.length; i++) {
            if (Item.attributeIndexMap[i] != -1 && item.attributes[i] > 0) {
                line = i >= 0 && i <= 4 ? colorNormal : colorRare;
                String extra = "";
                // Attributes 17 to 20 add extra figures from the item, each looked up with the
                // attribute index minus 17.
                switch (i) {
                    case 17:
                    case 19: {
                        extra = "，" + item.getExtraAttackMin(i - 17) +
                                "，" + item.getExtraCooldown(i - 17);
                        break;
                    }
                    case 18: {
                        extra = "，" + item.getExtraAttackMin(i - 17);
                        break;
                    }
                    case 20: {
                        extra = "，" + item.getExtraCooldown(i - 17);
                        break;
                    }
                }

                lines.addElement(line + Item.attributeNames[i] + item.attributes[i] + extra);
            }
        }

        final int[][] frames = getFrames(65793);
        int height = (lines.size() + 1) * (GameText.fontHeight) + 4;


        // The panel rectangle is the shared one from getFrames, so its y and height keep the
        // values set here until the next panel is drawn.
        final int[] panel = frames[0];
        panel[2] = (320 - height) >> 1;
        panel[4] = height;

        drawCornerMarks(g, panel);

        for (int i = 0; i < lines.size(); i++) {
            line = (String) lines.elementAt(i);
            switch (line.charAt(0)) {
                case '0':
                    g.setColor(0x00ff00);
                    break;
                case '1':
                    g.setColor(16777215);
                    break;
                case '2':
                    g.setColor(7900665);
                    break;
            }
            g.drawString(line.substring(1),
                    panel[1] + (panel[3] >> 1), panel[2] + i * (GameText.fontHeight),
                    17);
        }
        return panel;
    }


    /**
     * Frames region with four 24 by 24 corner pieces, each reaching 9 pixels past its corner, and
     * then tints the region. The tint is drawn after the corners, so their inner parts are tinted
     * as well.
     */
    private static void drawCornerMarks(Graphics g, int[] region) {
        if (gate4 != BuildGate.values[4]) {
            return;
        }
        drawFrame(g, 65794, new int[]{0, region[1] - 9, region[2] - 9, 24, 24});
        drawFrame(g, 65795, new int[]{0, region[1] + region[3] - 15, region[2] - 9, 24, 24});
        drawFrame(g, 65796, new int[]{0, region[1] - 9, region[2] + region[4] - 15, 24, 24});
        drawFrame(g, 65797, new int[]{0, region[1] + region[3] - 15, region[2] + region[4] - 15, 24, 24});

        CollisionUtil.fillTranslucentRect(g, region[1], region[2], region[3], region[4], -536264124);
    }

    /**
     * Rows of the item page: [0] consumables and [1] quest items, each {"id name", description,
     * count}.
     */
    private static String[][][] bagRows;

    /**
     * Open step of the item page; it rebuilds both lists.
     */
    private static final void openItemPage() {
        if (gate3 != BuildGate.values[3]) {
            return;
        }
        rebuildLists();
    }

    /**
     * Rebuilds both bag lists from the hero's counts, listing only kinds with a count above zero.
     * It then refits their pagers and refreshes the info lines that the item page shows.
     */
    private static final void rebuildLists() {
        if (gate3 != BuildGate.values[3]) {
            return;
        }
        final Vector consumableRows = new Vector();
        final Vector questItemRows = new Vector();

        for (int i = 0; i < hero.consumableCounts.length; i++) {
            if (hero.consumableCounts[i] > 0) {
                final Vector row = new Vector();
                // The leading id is the consumable's index, which the use action, shortcuts and
                // icons parse back out of the row.
                row.addElement(String.valueOf(i) + " " + Item.consumableInfo[i][0]);
                row.addElement(Item.consumableInfo[i][1]);
                row.addElement(" " + hero.consumableCounts[i]);
                consumableRows.addElement(row);
            }
        }

        for (int i = 0; i < hero.questItemCounts.length; i++) {
            if (hero.questItemCounts[i] > 0) {
                final Vector row = new Vector();

                row.addElement(String.valueOf(i) + " " + Item.questItems[i][0]);

                row.addElement(Item.questItems[i][1]);
                row.addElement(String.valueOf(hero.questItemCounts[i]));
                questItemRows.addElement(row);
            }
        }
        bagRows[0] = vectorToStringArrays(consumableRows);
        bagRows[1] = vectorToStringArrays(questItemRows);

        seekPage(bagPagers[0], bagRows[0].length);
        seekPage(bagPagers[1], bagRows[1].length);

        refreshInfo();
    }

    /**
     * Tab selector of the item page: two entries on codes 4 and 8.
     */
    private static byte[] bagTabCursor;

    private static byte[][] bagPagers;

    /**
     * Per-frame input of the item page. The shortcut picker, the use dialog and the description
     * notice each take the frame while shown, checked in that order; otherwise the tabs and the
     * list move.
     */
    private static final void updateItemPage() {
        if (gate0 != BuildGate.values[0]) {
            return;
        }
        if (shortcutPickerShown) {
            // The picker closes only on back. Confirm binds the highlighted consumable to the
            // chosen slot and leaves the picker open.
            switch (handleKeys(shortcutCursor)) {
                case -2:
                    shortcutPickerShown = false;
                    break;
                case -1:
                    // Shortcut slots store consumable ids offset by the length of consumableInfo.
                    Game.shortcutSlots[shortcutCursor[0]] = (byte)
                            (Item.consumableInfo.length + parseLeadingInt(bagRows[0]
                                    [pageOffset(bagPagers[currentTab])][0]));
                    break;
            }


        } else if (GameData.useDialogShown) {
            switch (handleKeys(useDialogCursor)) {
                case -2:
                    GameData.useDialogShown = false;
                    break;
                case -1:
                    switch (useDialogCursor[0]) {
                        case 0:
                            {
                                // The dialog opens only on tab 0, so currentTab is 0 here and the
                                // pager matches bagRows[0].
                                final int itemId = parseLeadingInt(bagRows[0]
                                        [pageOffset(bagPagers[currentTab])][0]);
                                hero.useItem(itemId);
                                rebuildLists();
                                GameData.useDialogShown = false;
                                // Using item 12 pops two screens off the history: the item page
                                // and the screen under it.
                                if (itemId == 12) {
                                    popHistory();
                                    popHistory();
                                }
                                break;
                            }
                        case 1:
                            shortcutPickerShown = true;
                            GameData.useDialogShown = false;
                            break;
                    }
            }

        } else if (descriptionShown) {
            if (KeyInput.anyKeyPressed()) {
                descriptionShown = false;
            }
        } else {
            handleKeys(bagTabCursor);
            currentTab = bagTabCursor[0];
            switch (stepPage(GameData.bagPagers[currentTab])) {
                case 0: {
                    break;
                }
                case -1: {
                    // Confirm does nothing on an empty list. On the consumable tab it opens the
                    // use dialog, and on the quest tab the description.
                    if (GameData.bagRows[currentTab].length > 0) {
                        if (currentTab == 0) {
                            GameData.useDialogShown = true;
                        } else {
                            descriptionShown = true;
                        }

                    }
                    break;
                }
                case -2: {
                    popHistory();
                    pushHistory(10);
                    break;
                }
            }
        }
    }

    /**
     * Description notice for a quest item; any key clears it.
     */
    private static boolean descriptionShown;

    private static byte[] useDialogCursor;

    private static boolean shortcutPickerShown;

    /**
     * Picks one of the shortcut slots, in both pickers.
     */
    private static byte[] shortcutCursor;

    /**
     * Draws the item page. Its rectangles are [0] a 1 by 1 marker, [1] the portrait, [2] the info
     * lines, [3] the tabs, [4] the list and [5] the icon. On the quest tab the list is widened to
     * x 5 and 230 pixels.
     */
    private static final void drawItemPage(Graphics g) {
        if (gate5 != BuildGate.values[5]) {
            return;
        }
        int[][] frames = getFrames(66048);
        drawFrameById(g, 66048);
        drawFrameById(g, 0);

        int[] rect = frames[2];
        drawValueBox(g, infoLine, rect[1], rect[2], rect[3], GameText.fontHeight, false, 0);
        drawValueBox(g, infoLines[0], rect[1], rect[2] + GameText.fontHeight, rect[3], GameText.fontHeight, false, 0);
        drawValueBox(g, infoLines[1], rect[1], rect[2] + 2 * GameText.fontHeight, rect[3], GameText.fontHeight, false, 0);
        // For a highlighted consumable with id 6 or less, its shop type decides which info row
        // gets an arrow: type 4 marks the row of infoLines[0] and type 6 the row of infoLines[1].
        // Item 6 marks the latter row as well.
        if (bagTabCursor[0] == 0 && bagRows[0].length != 0) {
            final byte index = pageOffset(bagPagers[0]);
            final int itemId = parseLeadingInt(bagRows[0][index][0]);
            if (itemId <= 6) {
                final short type = Item.shopData[itemId][0];
                if (type == 6 || type == 4) {
                    drawArrowIndicator(g, 1, rect[1] + rect[3], rect[2] + 3 + GameText.fontHeight * (type == 6 ? 2 : 1), 10, 10);
                    if (itemId == 6) {
                        drawArrowIndicator(g, 1, rect[1] + rect[3], rect[2] + 3 + GameText.fontHeight * 2, 10, 10);
                    }
                }
            }
        }


        rect = frames[3];
        drawSeparator(g, 0, 240, rect[2]);
        drawSeparator(g, 0, 240, rect[2] + rect[4]);
        for (int i = 0; i < GameData.bagTabNames.length; i++) {
            final int[] tabRect = new int[]{
                    0, rect[1] + 76 * i, rect[2], 76, rect[4],
            };
            drawMenuButton(g, GameData.bagTabNames[i], tabRect, i == bagTabCursor[0], 1);
        }

        int itemId = 0;
        String itemDesc = "";


        final byte tab = bagTabCursor[0];

        int[] pagerRect = frames[4];
        pagerRect = tab == 0 ? pagerRect : new int[]{
                0, 5,
                pagerRect[2], 230, pagerRect[4],
        };

        drawPager(g, bagPagers[tab], pagerRect);

        if (bagRows[tab].length != 0) {
            final byte index = pageOffset(bagPagers[tab]);
            itemId = parseLeadingInt(bagRows[tab][index][0]);
            // The description under the cursor feeds the dialog or the description box; only
            // consumables have icons.
            if (tab == 0) {
                itemDesc = Item.consumableInfo[itemId][1];
            } else {
                itemDesc = Item.questItems[itemId][1];
            }
            if (tab == 0) {
                drawIconAt(g, frames[5], 2, itemId);
            }
        } else {
            drawIconAt(g, frames[5], 2, -1);
        }


        drawPortrait(g, frames[1]);

        if (GameData.useDialogShown || descriptionShown) {
            // The message box returns its rectangle. The buttons are drawn only on the consumable
            // tab, where the box has a row for them.
            final int[] panel = drawMessageBox(g, itemDesc);

            if (bagTabCursor[0] == 0) {
                {
                    g.setColor(16777215);
                    g.drawString(useDialogLabels[0], panel[1] + 4, panel[2] + panel[4] - 4, 36);
                    if (useDialogCursor[0] == 0) {
                        g.setColor(5744123);
                        g.drawRoundRect(panel[1] + 2,
                                panel[2] + panel[4] - 4 - GameText.fontHeight,
                                GameText.smallFont.stringWidth(useDialogLabels[0]) + 4,
                                GameText.fontHeight + 2, 4, 4);
                        g.drawRoundRect(panel[1] + 3,
                                panel[2] + panel[4] - 3 - GameText.fontHeight,
                                GameText.smallFont.stringWidth(useDialogLabels[0]) + 2,
                                GameText.fontHeight, 4, 4);
                    }
                }
                {
                    g.setColor(16777215);
                    g.drawString(useDialogLabels[1], panel[1] + 4 +
                                    GameText.smallFont.stringWidth(useDialogLabels[0]) + 6,
                            panel[2] + panel[4] - 4, 36);
                    if (useDialogCursor[0] == 1) {
                        g.setColor(5744123);
                        g.drawRoundRect(panel[1] + 4 +
                                        GameText.smallFont.stringWidth(useDialogLabels[0]) + 4,
                                panel[2] + panel[4] - 4 - GameText.fontHeight,
                                GameText.smallFont.stringWidth(useDialogLabels[1]) + 4,
                                GameText.fontHeight + 2, 4, 4);
                        g.drawRoundRect(panel[1] + 4 +
                                        GameText.smallFont.stringWidth(useDialogLabels[0]) + 5,
                                panel[2] + panel[4] - 3 - GameText.fontHeight,
                                GameText.smallFont.stringWidth(useDialogLabels[1]) + 2,
                                GameText.fontHeight, 4, 4);
                    }
                }
                g.setColor(16777215);
                g.drawString(equipButtonLabels[2], panel[1] + panel[3] - 4,
                        panel[2] + panel[4] - 4, 40);
            }
        }

        // The picker shows the consumable's name and description, each slot with its current icon,
        // and an outline on the chosen slot.
        if (shortcutPickerShown) {
            final int[][] pickerRects = getFrames(66305);
            CollisionUtil.fillTranslucentRect(g, pickerRects[0][1], pickerRects[0][2],
                    pickerRects[0][3], pickerRects[0][4], -536264124);
            drawTextBox(g, Item.consumableInfo[itemId][0], itemDesc, pickerRects[0]);
            drawFrameById(g, 66305);

            drawItemIcons(g, pickerRects, 1);
            for (int i = 0; i < Game.shortcutSlots.length; i++) {
                if (i == shortcutCursor[0]) {
                    g.setColor(5744123);
                    g.drawRect(pickerRects[1 + i][1], pickerRects[1 + i][2], pickerRects[1 + i][3], pickerRects[1 + i][4]);
                    g.drawRect(pickerRects[1 + i][1] - 1, pickerRects[1 + i][2] - 1, pickerRects[1 + i][3], pickerRects[1 + i][4]);
                    return;
                }
            }
            return;
        }
    }

    /**
     * Draws text in a panel, split into lines of 10 characters, and returns the panel rectangle;
     * 23 characters become lines of 10, 10 and 3. Every line carries colour code "0", so all lines
     * share one colour. The panel gets an extra line for buttons only while the item tab cursor is
     * on the consumable tab.
     */
    private static int[] drawMessageBox(Graphics g, String text) {
        if (gate5 != BuildGate.values[5]) {
            return null;
        }
        final String colorTitle = "0";


        final Vector lines = new Vector();
        int charsPerLine = 10;
        int lineCount = text.length() / charsPerLine;
        if (text.length() % charsPerLine != 0) {
            lineCount++;
        }
        String line = colorTitle;
        for (int i = 0; i < lineCount; i++) {
            int begin = i * charsPerLine;
            int end = begin + charsPerLine;
            lines.addElement(line + text.substring(begin, end > text.length() ?
                    text.length() :
                    end));
        }

        final int[][] frames = getFrames(65793);
        int height = (lines.size() + (bagTabCursor[0] == 0 ? 1 : 0)) * (GameText.fontHeight) + 4;


        final int[] panel = frames[0];
        // The panel is centred vertically on the 320-pixel screen in the shared panel rectangle,
        // as drawDetailPanel does.
        panel[2] = (320 - height) >> 1;
        panel[4] = height;

        drawCornerMarks(g, panel);

        for (int i = 0; i < lines.size(); i++) {
            line = (String) lines.elementAt(i);
            switch (line.charAt(0)) {
                case '0':
                    g.setColor(0x00ff00);
                    break;
                case '1':
                    g.setColor(0x00ff00);
                    break;
                case '2':
                    g.setColor(0x808080);
                    break;
            }
            g.drawString(line.substring(1),
                    panel[1] + (panel[3] >> 1), panel[2] + i * (GameText.fontHeight),
                    17);
        }
        return panel;
    }

    /**
     * Draws the icon of each shortcut slot into frames[offset] onwards. A slot value at or above
     * the consumable count names consumable value minus that count; with 13 consumables, 15 means
     * consumable 2. That slot is shown only while the first player carries one, with the count at
     * its bottom left. Smaller non-negative values are skills, and negative values are empty.
     */
    private static void drawItemIcons(Graphics g, int[][] frames, int offset) {
        if (gate7 != BuildGate.values[7]) {
            return;
        }
        for (int i = 0; i < Game.shortcutSlots.length; i++) {
            final int[] slot = frames[i + offset];
            if (Game.shortcutSlots[i] >= Item.consumableInfo.length) {
                final int index = Game.shortcutSlots[i] - Item.consumableInfo.length;
                if (Game.players[0].consumableCounts[index] > 0) {
                    drawIconAt(g, slot, 2, index);
                    g.setColor(16777215);
                    g.drawString(String.valueOf(Game.players[0].consumableCounts[index]),
                            slot[1], slot[2] + slot[4], 36);
                }
            } else if (Game.shortcutSlots[i] >= 0) {
                drawIconAt(g, slot, 3, Game.shortcutSlots[i]);
            }
        }
    }

    /**
     * Draws title centred at the top of rect and content below it, wrapping character by character
     * 4 pixels short of the right edge; the first content line is indented by two character
     * widths. The return value is 1 for a title plus 1 per wrap, so a titled box whose content
     * wraps twice returns 3.
     */
    public static final int drawTextBox(Graphics g, String title, String content, int[] rect) {
        if (gate1 != BuildGate.values[1]) {
            return 0;
        }
        int lineCount = 0;
        if (title != null) {
            g.setColor(16777215);
            g.drawString(title, rect[1] + (rect[3] >> 1),
                    rect[2] + 2, 17);
            lineCount++;
        }
        g.setColor(16777215);
        int fontWidth = GameText.charWidth;
        int cursorX = rect[1] + 4 + (fontWidth << 1);
        int cursorY = rect[2] + 4 + (title == null ? 0 : GameText.fontHeight);
        for (int i = 0; i < content.length(); i++) {
            fontWidth = GameText.smallFont.charWidth(content.charAt(i));
            if (cursorX + fontWidth > rect[1] + rect[3] - 4) {
                cursorY += GameText.fontHeight;
                cursorX = rect[1] + 4;
                lineCount++;
            }
            g.drawChar(content.charAt(i), cursorX, cursorY, Graphics.LEFT | Graphics.TOP);
            cursorX += fontWidth;
        }
        return lineCount++;
    }

    /**
     * Open step of the skill page; clearFrame does nothing past its gate test.
     */
    private static final void openSkillPage() {
        if (gate3 != BuildGate.values[3]) {
            return;
        }
        clearFrame();
    }

    /**
     * Does nothing past its gate test; the skill page calls it on opening and after a point is
     * spent.
     */
    private static final void clearFrame() {
        if (gate1 != BuildGate.values[1]) {
            return;
        }
    }

    /**
     * Quest list rows, each {"index title", with a completion suffix when done, and a description
     * with kill progress}. The quest pager pages them.
     */
    private static String[][]    questRows;

    private static final String[] questHeaders;
    private static final String[] systemLabels;
    private static final String[] shopNotices;
    private static final String[] systemNotices;

    // 存档槽摘要：地图名、等级、游戏时间
    public static String[][] saveSummaries;

    /**
     * Per-skill description templates in which the first 'n' is replaced by the skill level and
     * the first 'm' by the bonus. In each template the 'n' must come before the 'm'.
     */
    private static final String[] skillTemplates;

    /**
     * skillCursor, slotCursor and systemCursor are 3-byte selectors, and questPager is a 7-byte
     * paging state.
     */
    private static byte[] skillCursor, dataBuffer, slotCursor, questPager, systemCursor;

    private static Hashtable dataTable;
    private static int frameCounter;
    public static int selectedIndex;
    private static String[] textLines;

    /**
     * Height of the quest text last drawn; it bounds that text's scrolling.
     */
    private static int questTextHeight;
    /**
     * Phase of the bobbing cursor sprite on the skill page. It rises in one view and falls in the
     * other.
     */
    private static int  cursorBob;

    /**
     * Notice shown when an unbindable skill is picked; any key clears it.
     */
    private static boolean passiveNoticeShown;
    private static boolean notLearnedShown;
    /**
     * Notice shown when a skill is at or above the level cap in counters[11]; dismissing it may
     * set returnToMain.
     */
    private static boolean readyFlag;
    /**
     * When set, the next skill page update pops the page and switches to state 17.
     */
    private static boolean returnToMain;
    /**
     * Which view the skill cursor is in. Codes 1 and 2 toggle it; in one view confirm opens the
     * shortcut picker, and in the other it spends a skill point.
     */
    private static boolean bindView;

    /**
     * Whether the quest description panel is open.
     */
    private static boolean questTextShown;
    /**
     * True when the system screen saves, and false when it only loads.
     */
    private static boolean saveMode;

    private static boolean emptySlotShown;
    private static boolean quitConfirmShown;
    private static boolean overwriteConfirmShown;
    private static boolean fireFlag;
    /**
     * Notice raised when a save is attempted on map 0.
     */
    private static boolean townSaveRefusedShown;

    /**
     * Items offered by an odd shop mode. Catalog buy rows carry an index into this array rather
     * than an item id.
     */
    private static Item[] catalogItems;

    /**
     * Map names drawn on the world map, indexed like Game.currentMap and like the map index stored
     * in saves.
     */
    public static final String[] mapNames;

    // mapNames 各项的绘制坐标
    private static final short[][] coordTable;

        /**
         * Per-frame input of the skill page. Pending states are handled first, each taking the
         * whole frame: leaving for state 17, the unbindable notice, the level-cap notice, the
         * not-learned notice, then the shortcut picker. Otherwise the skill selector and the view
         * toggle move, and confirm binds or levels the highlighted skill.
         */
        private static final void updateSkillPage() {
            if (gate4 != BuildGate.values[4]) return;

            if (returnToMain)
            {
                returnToMain = false;
                popHistory();
                Game.changeState((byte) 17);
                return;
            }

            if (passiveNoticeShown)
            {
                if (KeyInput.anyKeyPressed())
                {
                    passiveNoticeShown = false;
                }
                return;
            }

            if (readyFlag)
            {
                if (KeyInput.anyKeyPressed())
                {
                    // Dismissing the cap notice sets returnToMain unless the cap is 20.
                    if (Game.counters[11] == 20)
                    {
                        returnToMain = false;
                    }
                    else
                    {
                        returnToMain = true;
                    }
                    readyFlag = false;
                    KeyInput.clearPress();
                }
                return;
            }

            if (notLearnedShown)
            {
                if (KeyInput.anyKeyPressed())
                {
                    notLearnedShown = false;
                }
                return;
            }

            if (skillPickerShown)
            {
                switch (handleKeys(shortcutCursor))
                {
                    case -2:
                        skillPickerShown = false;
                        break;
                    case -1:

                        // Slots 2, 4 and 6 cannot be bound to an equip slot, so choosing one shows
                        // the skillPageTexts[0] notice.
                        if (skillCursor[0] != 2 && skillCursor[0] != 4 && skillCursor[0] != 6)
                        {
                            Game.shortcutSlots[shortcutCursor[0]] = skillCursor[0];
                        }
                        else
                        {
                            passiveNoticeShown = true;
                        }
                        break;
                }
                return;
            }

            int result = handleKeys(skillCursor);

            if (KeyInput.isPressed(2) || KeyInput.isPressed(1))
            {
                bindView = !bindView;
            }

            switch (result)
            {
                case -2:
                    popHistory();
                    pushHistory(10);
                    break;
                case -1:
                    byte selected = skillCursor[0];

                    // A point is spent only while the level is under the cap in counters[11] and
                    // the skill is unlocked. At or above the cap the cap notice is shown;
                    // otherwise the not-learned notice is shown.
                    if (bindView)
                    {
                        skillPickerShown = true;
                    }
                    else if (Item.getSkillLevel(selected) < Game.counters[11] && Item.isUnlocked(selected))
                    {
                        if (hero.spendSkillPoint(selected))
                        {
                            clearFrame();
                        }
                    }
                    else if (Item.getSkillLevel(selected) >= Game.counters[11])
                    {
                        readyFlag = true;
                    }
                    else
                    {
                        notLearnedShown = true;
                    }
                    break;
            }
        }

        /**
         * Draws the skill page. Its rectangles are [0] a marker, [1] the portrait, [2] the info
         * row, and [3] and [4] the two 230 by 80 skill rows at 5, 100 and 5, 200. The top row
         * holds skills 0 to 3 and the bottom row skills 4 to 6. Each skill is centred one eighth
         * of the width in and a quarter of the width from the next, so the top row sits at x 33,
         * 90, 147 and 204.
         */
        private static final void drawSkillPage(Graphics graphics) {
            if (gate1 != BuildGate.values[1]) return;

            int[][] rects = getFrames(66304);
            drawFrameById(graphics, 66304);

            drawFrameById(graphics, 0);

            // The info row is split into two half-width boxes: infoLine as the last refresh left
            // it, and the skill points from stats 27.
            drawValueBox(graphics, infoLine, rects[2][1], rects[2][2], (rects[2][3] >> 1) - 3, GameText.fontHeight, false, 0);
            drawValueBox(graphics, skillPageTexts[1] + String.valueOf(hero.stats[27]), rects[2][1] + (rects[2][3] >> 1), rects[2][2], (rects[2][3] >> 1) - 3, GameText.fontHeight, false, 0);

            graphics.setColor(16777215);
            graphics.fillRect(rects[3][1], rects[3][2] - 2, rects[3][3], 2);
            graphics.setColor(0);
            graphics.drawRect(rects[3][1], rects[3][2] - 2, rects[3][3], 2);

            int x = rects[3][1] + (rects[3][3] >> 3);
            int y = rects[3][2] + 2;

            for (int slot = 0; slot < 4; slot++)
            {
                drawIconAt(graphics, new int[]{0, x - 10, y, 20, 20}, 3, slot);
                graphics.setColor(skillCursor[0] == slot && bindView ? 16777215 : 10526880);
                String text = skillNames[slot];

                // Names longer than 3 characters are cut to their first 2 characters plus "..".
                graphics.drawString(text.length() > 3 ? text.substring(0, 2) + ".." : text, x, y + 20 + (GameText.fontHeight >> 1) + GameText.textCenterOffset, 65);
                // The level box text starts with a space, so its label is empty and the level
                // fills the whole box.
                drawValueBox(graphics, " " + Item.getSkillLevel((byte) slot), x - (rects[3][3] >> 3), rects[3][2] + rects[3][4] - GameText.fontHeight, (rects[3][3] >> 2) - 3, GameText.fontHeight, skillCursor[0] == slot && !bindView, skillCursor[0] == slot && !bindView && hero.stats[27] > 0 && Item.isUnlocked((byte) slot) ? 1 : -1);

                if (skillCursor[0] == slot)
                {
                    Image icon = images[5];
                    int iconX = x - 20;
                    int iconY = y + 10;
                    int phase;
                    // The cursor sprite bobs up in one mode and down in the other. phase % 4 can
                    // be negative when cursorBob goes below zero, so the offset then runs from -3
                    // to 0.
                    if (bindView)
                    {
                        phase = cursorBob;
                        cursorBob = phase + 1;
                    }
                    else
                    {
                        phase = cursorBob;
                        cursorBob = phase - 1;
                    }
                    // The sprite is the 9 by 6 region at 101, 0 of images[5], shifted down by
                    // phase % 4 pixels and drawn with transform 2 in the bind view.
                    Game.drawRegion(graphics, icon, 101, 0, 9, 6, iconX, iconY + phase % 4,
                            bindView ? 2 : 0, 20);
                }

                x += rects[3][3] >> 2;
            }

            graphics.setColor(16777215);
            graphics.fillRect(rects[4][1], rects[4][2] - 2, rects[4][3], 2);
            graphics.setColor(0);
            graphics.drawRect(rects[4][1], rects[4][2] - 2, rects[4][3], 2);
            int lowerX = rects[4][1] + (rects[4][3] >> 3);
            int lowerY = rects[4][2] + 2;

            // Column c of the bottom row shows skill 4 + c and matches the cursor when
            // skillCursor[0] - 4 equals c.
            for (int column = 0; column < 3; column++)
            {
                int skill = 4 + column;

                drawIconAt(graphics, new int[]{0, lowerX - 10, lowerY, 20, 20}, 3, skill);
                graphics.setColor(skillCursor[0] - 4 == column && bindView ? 16777215 : 10526880);
                String text = skillNames[skill];

                graphics.drawString(text.length() > 3 ? text.substring(0, 2) + ".." : text, lowerX, lowerY + 20 + (GameText.fontHeight >> 1) + GameText.textCenterOffset, 65);
                drawValueBox(graphics, " " + Item.getSkillLevel((byte) skill), lowerX - (rects[4][3] >> 3), rects[4][2] + rects[4][4] - GameText.fontHeight, (rects[4][3] >> 2) - 3, GameText.fontHeight, skillCursor[0] - 4 == column && !bindView, skillCursor[0] - 4 == column && !bindView && hero.stats[27] > 0 && Item.isUnlocked((byte) skill) ? 1 : -1);

                if (skillCursor[0] - 4 == column)
                {
                    Image icon = images[5];
                    int iconX = lowerX - 20;
                    int iconY = lowerY + 10;
                    int phase;
                    if (bindView)
                    {
                        phase = cursorBob;
                        cursorBob = phase + 1;
                    }
                    else
                    {
                        phase = cursorBob;
                        cursorBob = phase - 1;
                    }
                    Game.drawRegion(graphics, icon, 101, 0, 9, 6, iconX, iconY + phase % 4,
                            bindView ? 2 : 0, 20);
                }

                lowerX += rects[4][3] >> 2;
            }

            drawPortrait(graphics, rects[1]);

            if (skillPickerShown)
            {
                int[][] pickerRects = getFrames(66305);
                CollisionUtil.fillTranslucentRect(graphics, pickerRects[0][1], pickerRects[0][2], pickerRects[0][3], pickerRects[0][4], -536264124);

                byte selected = skillCursor[0];
                String template = skillTemplates[selected];

                // 模板中的 'n' 与 'm' 分别替换为等级与加成值
                int nIndex = template.indexOf('n');
                int mIndex = template.indexOf('m');
                int value = 0;

                // Each skill passes its own second argument to getBonusFor, which gives the value
                // that replaces 'm'.
                switch (selected)
                {
                    case 0:
                        value = Item.getBonusFor(selected, (byte) 0);
                        break;
                    case 1:
                        value = Item.getBonusFor(selected, (byte) 5);
                        break;
                    case 2:
                        value = Item.getBonusFor(selected, (byte) 2);
                        break;
                    case 3:
                        value = Item.getBonusFor(selected, (byte) 1);
                        break;
                    case 4:
                        value = Item.getBonusFor(selected, (byte) 3);
                        break;
                    case 5:
                        value = Item.getBonusFor(selected, (byte) 1);
                        break;
                    case 6:
                        value = Item.getBonusFor(selected, (byte) 4);
                        break;
                    default:
                        break;
                }

                // For example, the template "Lv n: +m" with level 3 and bonus 20 becomes "Lv 3:
                // +20".
                String text = template.substring(0, nIndex) + Item.getSkillLevel(selected) + template.substring(nIndex + 1, mIndex) + value + template.substring(mIndex + 1);
                drawTextBox(graphics, skillNames[selected], text, pickerRects[0]);

                drawFrameById(graphics, 66305);

                drawItemIcons(graphics, pickerRects, 1);

                for (int slot = 0; slot < Game.shortcutSlots.length; slot++)
                {
                    if (slot == shortcutCursor[0])
                    {
                        graphics.setColor(5744123);
                        graphics.drawRect(pickerRects[slot + 1][1], pickerRects[slot + 1][2], pickerRects[slot + 1][3], pickerRects[slot + 1][4]);
                        graphics.drawRect(pickerRects[slot + 1][1] - 1, pickerRects[slot + 1][2] - 1, pickerRects[slot + 1][3], pickerRects[slot + 1][4]);
                    }
                }
            }

            if (passiveNoticeShown)
            {
                drawLabel(graphics, skillPageTexts[0], 120, 160);
            }

            if (notLearnedShown)
            {
                drawLabel(graphics, skillPageTexts[2], 120, 160);
            }

            if (readyFlag)
            {
                drawLabel(graphics, skillPageTexts[3], 120, 160);
            }
        }

    /**
     * Open step of the world map; it has nothing to prepare.
     */
    private static final void checkStateSync() {
        if (gate4 != BuildGate.values[4]) return;
    }

/**
 * Holding the back key returns to the game menu; the map takes no other input.
 */
private static final void updateWorldMap() {
    if (gate3 != BuildGate.values[3]) return;

    if (KeyInput.isHeld(8192))
    {
        popHistory();
        pushHistory(10);
    }
}

/**
 * Draws each map name at its position in coordTable, the current map in yellow and the rest in
 * white, with a white rounded box around each name.
 */
private static final void drawWorldMap(Graphics graphics) {
    if (gate5 != BuildGate.values[5]) return;

    drawFrameById(graphics, 0);

    for (int i = 0; i < mapNames.length; i++)
    {
        if (i == Game.currentMap)
        {
            graphics.setColor(16776960);
        }
        else
        {
            graphics.setColor(16777215);
        }

        graphics.drawString(mapNames[i], coordTable[i][0], coordTable[i][1], 20);

        graphics.setColor(16777215);
        graphics.drawRoundRect(coordTable[i][0] - 1, coordTable[i][1] - 1, GameText.smallFont.stringWidth(mapNames[i]), GameText.fontHeight, 4, 4);
    }
}

// 生成任务列表：每项为标题行与附带击杀进度的说明
private static final void buildQuestList() {
    // Quest texts come in pairs, title then description, so quest i uses entries 2i and 2i+1.
    // Quests in state 0 are left out, and states 99 and 100 add the completion suffix. Most quests
    // with kill counts read them at questCounts.length - questTexts.length + 2i; with 70 counts
    // and 50 texts, quest 5 reads counts 30 and 31. Quests 8, 11, 16 and 19 read fixed slots.
    if (gate3 != BuildGate.values[3]) return;

    Vector rows = new Vector();

    for (int i = 0; i < Item.questTexts.length >> 1; i++)
    {
        if (Game.isQuestInState(i, (byte) 0))
        {
            continue;
        }

        Vector row = new Vector();
        row.addElement(i + " " + Item.questTexts[i << 1] + (Game.isQuestInState(i, (byte) 99) || Game.isQuestInState(i, (byte) 100) ? "完成" : ""));

        String desc = Item.questTexts[(i << 1) + 1];
        int baseIndex = Game.questCounts.length - Item.questTexts.length + (i << 1);

        switch (i)
        {
            case 1:
                desc += "野狼:" + Game.questCounts[baseIndex] + "/5";
                break;
            case 5:
                desc += "地精战士:" + Game.questCounts[baseIndex] + "/5，地精法师：" + Game.questCounts[baseIndex + 1] + "/5";
                break;
            case 8:
                desc += "投石车:" + Game.questCounts[13] + "/3";
                break;
            case 11:
                desc += "老鼠:" + Game.questCounts[14] + "/5";
                break;
            case 12:
                desc += "地精战士:" + Game.questCounts[baseIndex] + "/5";
                break;
            case 13:
                desc += "野狼:" + Game.questCounts[baseIndex] + "/10";
                break;
            case 16:
                desc += "螃蟹:" + Game.questCounts[15] + "/5";
                break;
            case 17:
                desc += "蝙蝠:" + Game.questCounts[baseIndex] + "/10";
                break;
            case 18:
                desc += "魔狼:" + Game.questCounts[baseIndex] + "/10";
                break;
            case 19:
                desc += "地精战士:" + Game.questCounts[16] + "/5，地精法师：" + Game.questCounts[17] + "/5";
                break;
            case 21:
                desc += "魔狼:" + Game.questCounts[baseIndex] + "/20";
                break;
            case 22:
                desc += "兽人士兵:" + Game.questCounts[baseIndex] + "/20";
                break;
            case 23:
                desc += "骷髅战士:" + Game.questCounts[baseIndex] + "/20";
                break;
            case 24:
                desc += "憎恶:" + Game.questCounts[baseIndex] + "/15";
                break;
            default:
                break;
        }

        row.addElement(desc);
        rows.addElement(row);
    }

    questRows = vectorToStringArrays(rows);
    // The pager is reset to the new row count. The rows stay aligned with the pager, so pageOffset
    // can index questRows.
    seekPage(questPager, questRows.length);
}

/**
 * Per-frame input of the quest log. While the description is open, any key closes it. Otherwise
 * the pager moves, back returns to the game menu, and confirm opens the description when the list
 * is not empty.
 */
private static final void updateQuestLog() {
    if (gate1 != BuildGate.values[1]) return;

    if (questTextShown)
    {
        if (KeyInput.anyKeyPressed())
        {
            questTextShown = false;
        }
        return;
    }

    switch (stepPage(questPager))
    {
        case -2:
            popHistory();
            pushHistory(10);
            break;
        case -1:
            if (questPager[2] > 0)
            {
                questTextShown = true;
                // Opening restarts the scroll, so the description comes in from the bottom of the
                // panel.
                questTextHeight = 0;
                questTextScroll = 0;
            }
            break;
    }
}

/**
 * Draws the quest list in a 230 by 280 area. When the description is open, the highlighted quest's
 * description scrolls upward through a 200 by 120 panel.
 */
private static final void drawQuestLog(Graphics graphics) {
    if (gate1 != BuildGate.values[1]) return;

    int[][] rects = getFrames(66816);

    drawFrameById(graphics, 66816);
    drawFrameById(graphics, 0);

    int[] titleRect = rects[1];

    CollisionUtil.drawText(graphics, questHeaders[0], titleRect[1], titleRect[2] + 3, 20, 16777215, 0);

    int[] area = rects[0];
    graphics.setColor(1920347);
    graphics.drawRect(area[1], area[2], area[3], area[4]);

    drawPager(graphics, questPager, area);

    if (questTextShown)
    {
        int[] panel = getFrames(66817)[0];
        drawFrameById(graphics, 66817);

        CollisionUtil.fillTranslucentRect(graphics, panel[1], panel[2], panel[3], panel[4], -536264124);

        graphics.setColor(16777215);

        // 说明文字向上滚动，滚出面板后从头开始
        questTextHeight = CollisionUtil.drawWrappedText(graphics, questRows[pageOffset(questPager)][1], panel[4] - questTextScroll,
                new int[]{panel[0], panel[1] + 10, panel[2] + 2, panel[3] - 10, panel[4] - 4},
                20);

        // The text moves 2 pixels per frame. With a 120-pixel panel and 60 pixels of text, the
        // scroll runs up to 192 and then starts over.
        questTextScroll += 2;

        // The scroll wraps after the text height returned by drawWrappedText, plus the panel height
        // and a 10-pixel margin, have passed.
        if (questTextScroll > panel[4] + questTextHeight + 10)
        {
            questTextScroll = 0;
        }
    }
}

/**
 * Open step of the system screen. Save mode offers three rows: row 0 toggles music, row 1 picks a
 * slot and row 2 asks to leave. Load mode has only two rows and starts on the slot row, 1. Both
 * modes then reread the save summaries.
 */
private static final void openSystemPage() {
    if (gate4 != BuildGate.values[4]) return;

    if (saveMode)
    {
        initSelector(systemCursor, 3, 1);
    }
    else
    {
        initSelector(systemCursor, 2, 1);
        systemCursor[0] = 1;
    }

    loadSaveSummaries();
}

// 读取两个存档槽的摘要（地图、等级、游戏时间）
private static void loadSaveSummaries() {
    // Reads the start of each saved slot's data: an int play time, an int map index, a skipped
    // short and then the short level. The time counts in 70 ms ticks, so 100000 ticks is 7000
    // seconds, shown as 01:56:40. Slots without a save keep their old summary, which drawSaveMenu
    // does not show.
    if (gate6 != BuildGate.values[6]) return;

    Game.readSaveSlots();

    // These values are declared outside the loop, so a slot whose read fails keeps whatever was
    // read before the failure or what the slot before it left.
    int playTime = 0;
    int mapIndex = 0;
    short level = 0;

    for (int slot = 0; slot < 2; slot++)
    {
        if (Game.slotSaved[slot])
        {
            ByteArrayInputStream bais = new ByteArrayInputStream(Game.saveData[slot]);
            DataInputStream dis = new DataInputStream(bais);

            try
            {
                playTime = dis.readInt();
                mapIndex = dis.readInt();
                dis.readShort();
                level = dis.readShort();
                bais.close();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }

            int totalSeconds = playTime * 70 / 1000;
            int hours = totalSeconds / 3600;
            int minutes = (totalSeconds % 3600) / 60;
            int seconds = totalSeconds % 60;

            saveSummaries[slot] = new String[]{mapNames[mapIndex], systemLabels[4] + String.valueOf(level),
                systemLabels[5] + CollisionUtil.padNumber(hours, 10, 2, '0') + ":"
                + CollisionUtil.padNumber(minutes, 10, 2, '0') + ":"
                + CollisionUtil.padNumber(seconds, 10, 2, '0')};
        }
    }
}

/**
 * Chooses save or load mode for the next opening of the system screen; it must be called before
 * pushHistory(16).
 */
public static final void setHasSave(boolean hasSave) {
    if (gate7 != BuildGate.values[7]) return;

    saveMode = hasSave;
}

/**
 * Per-frame input of the system screen. Pending states take the frame in this order: leaving for
 * state 18 when no saves are left, the town refusal, the quit confirmation, the overwrite
 * confirmation and the empty-slot notice.
 */
private static final void handleSaveSlotInput() {
    if (gate1 != BuildGate.values[1]) return;

    int action = 0;

    if (fireFlag)
    {
        fireFlag = false;
        popHistory();
        Game.changeState((byte) 18);
        return;
    }

    if (townSaveRefusedShown)
    {
        if (KeyInput.anyKeyPressed())
        {
            townSaveRefusedShown = false;
        }
        return;
    }

    if (quitConfirmShown)
    {
        if (KeyInput.isPressed(20480))
        {
            popHistory();
            Game.changeState((byte) 2);
            quitConfirmShown = false;
        }
        else if (KeyInput.isHeld(8192))
        {
            quitConfirmShown = false;
        }
        return;
    }

    if (overwriteConfirmShown)
    {
        if (KeyInput.isPressed(20480))
        {
            overwriteConfirmShown = false;
            // Record ids start at 1, so slot 0 is stored as record 1. The summaries are reloaded
            // so the list shows the new save. The count is lowered first, so the record keeps the
            // saves left after it.
            Game.counters[12]--;
            Game.saveRecord("RMS_GAME", slotCursor[0] + 1);
            loadSaveSummaries();
        }
        else if (KeyInput.isHeld(8192))
        {
            overwriteConfirmShown = false;
        }
        return;
    }

    if (emptySlotShown)
    {
        if (KeyInput.anyKeyPressed())
        {
            emptySlotShown = false;
        }
        return;
    }

    if (saveMode)
    {
        action = handleKeys(systemCursor);
        if (systemCursor[0] == 0)
        {
            systemCursor[0] = 1;
        }
    }

    // On the slot row the slot selector runs, and its result replaces the row selector's result.
    if (systemCursor[0] == 1)
    {
        action = handleKeys(slotCursor);
    }

    switch (action)
    {
        // Back returns to the game menu in save mode and to the title in load mode.
        case -2:
            popHistory();
            if (saveMode)
            {
                pushHistory(10);
            }
            else
            {
                pushHistory(0);
            }
            break;
        case -1:
            if (systemCursor[0] == 0)
            {
                Game.musicOn = !Game.musicOn;

            }
            else if (systemCursor[0] == 1)
            {
                if (saveMode)
                {

                    // Saving is refused on map 0. Otherwise it spends one of the saves left in
                    // counters[12], asking first when the slot already holds a save. With no saves
                    // left, the next frame leaves through state 18.
                    if (Game.currentMap == 0)
                    {
                        townSaveRefusedShown = true;
                    }
                    else if (Game.counters[12] > 0)
                    {
                        if (Game.slotSaved[slotCursor[0]])
                        {
                            overwriteConfirmShown = true;
                        }
                        else
                        {
                            Game.counters[12]--;
                            Game.saveRecord("RMS_GAME", slotCursor[0] + 1);
                            loadSaveSummaries();
                        }
                    }
                    else
                    {
                        fireFlag = true;
                    }

                }
                else if (Game.slotSaved[slotCursor[0]])
                {
                    // Loading pops the system screen, reads the record for slot + 1 and then loads
                    // Game.currentMap.
                    popHistory();
                    Game.loadRecord("RMS_GAME", slotCursor[0] + 1);

                    Game.loadSlot(Game.currentMap);
                }
                else
                {
                    emptySlotShown = true;
                }
            }
            else if (systemCursor[0] == 2)
            {
                quitConfirmShown = true;
            }
            break;
    }
}

/**
 * Draws the system screen. Its rectangles are [1] the label of row 0, [2] the save label, [3] the
 * row 2 button, [4] the music on/off value or the load prompt, and [5] and [6] the two 200 by 54
 * slot panels.
 */
private static final void drawSaveMenu(Graphics graphics) {
    if (gate6 != BuildGate.values[6]) return;

    int[][] saveRects = getFrames(67072);

    drawFrameById(graphics, 67072);
    drawFrameById(graphics, 0);

    drawSeparator(graphics, 0, 240, saveRects[1][2] - 4);
    drawSeparator(graphics, 0, 240, saveRects[2][2] - 4);
    drawSeparator(graphics, 0, 240, saveRects[2][2] + saveRects[2][4] + 4);
    drawSeparator(graphics, 0, 240, saveRects[3][2] - 4);

    graphics.setColor(16777215);

    if (saveMode)
    {
        drawAnchoredString(graphics, systemLabels[0], saveRects[1], 65);
        drawAnchoredString(graphics, Game.musicOn ? onOffLabels[0] : onOffLabels[1], saveRects[4], 65);
        drawAnchoredString(graphics, systemLabels[2], saveRects[3],
                65);

        if (systemCursor[0] == 0)
        {
            graphics.setColor(5744123);
            graphics.drawRoundRect(saveRects[4][1], saveRects[4][2], saveRects[4][3], saveRects[4][4], 4, 4);
        }

        if (systemCursor[0] == 2)
        {
            graphics.setColor(5744123);
            graphics.drawRoundRect(saveRects[3][1], saveRects[3][2], saveRects[3][3], saveRects[4][4], 4, 4);
        }
    }
    else
    {
        graphics.drawString(systemLabels[3], saveRects[4][1], saveRects[4][2], 20);
    }

    graphics.setColor(16777215);
    drawAnchoredString(graphics, systemLabels[1], saveRects[2], 65);
    graphics.setColor(16711680);
    // The number of saves left, from counters[12], is drawn in red to the right of the save label.
    graphics.drawString("剩余" + Game.counters[12] + "次存档机会", saveRects[2][1] + saveRects[2][3] + 20,
            saveRects[2][2], 20);

    for (int i = 0; i < 2; i++)
    {
        int row = 5 + i;

        // Each slot gets a filled panel one pixel larger than its rectangle on every side, then an
        // outline when selected and its summary when saved: the map centred on top, with the level
        // and time below.
        drawPanel(graphics, new int[]{0, saveRects[row][1] - 1, saveRects[row][2] - 1, saveRects[row][3] + 2, saveRects[row][4] + 2});

        if (systemCursor[0] == 1 && i == slotCursor[0])
        {
            graphics.setColor(5744123);
            graphics.drawRoundRect(saveRects[row][1], saveRects[row][2], saveRects[row][3], saveRects[row][4], 4, 4);
        }

        if (Game.slotSaved[i])
        {
            graphics.setColor(16777215);
            graphics.drawString(saveSummaries[i][0], saveRects[row][1] + (saveRects[row][3] >> 1), saveRects[row][2], 17);
            graphics.drawString(saveSummaries[i][1], saveRects[row][1], saveRects[row][2] + GameText.fontHeight, 20);
            graphics.drawString(saveSummaries[i][2], saveRects[row][1], saveRects[row][2] + GameText.fontHeight * 2, 20);
        }
    }

    if (overwriteConfirmShown)
    {
        drawLabel(graphics, systemNotices[0], 120, 160);
    }

    if (emptySlotShown)
    {
        drawLabel(graphics, systemNotices[1], 120, 160);
    }

    if (quitConfirmShown)
    {
        drawLabel(graphics, systemNotices[2], 120, 160);
    }

    if (townSaveRefusedShown)
    {
        drawLabel(graphics, systemNotices[3], 120, 160);
    }
}

    private static int listIndex;
    private static int listCount;
    public static int counter;
    private static short currentId;
    private static byte[] dataBytes;
    private static boolean enabled;
    private static byte[] stateBytes;
    private static byte[] flagBytes;

    private static byte shopMode;
    private static byte[] shopTabCursor;

    private static byte minimapSlide;
    private static byte[] barSlide;

    public static int hudLayout;
    public static boolean showShortcutBar, showMinimap, hasSavedGame;
    private static byte shortcutBarSlide;

    /**
     * Fills layout with a dark panel colour and draws a black border with small corner squares.
     */
    private static void drawPanel(Graphics g, int[] layout) {
		if (gate4 != BuildGate.values[4])
			return;
        g.setColor(0x1D4D5B);
        g.fillRect(layout[1], layout[2], layout[3], layout[4]);
        g.setColor(0);
        g.drawRect(layout[1], layout[2], layout[3], layout[4]);
        g.drawRect(layout[1], layout[2], 1, 1);
        g.drawRect(layout[1] + layout[3] - 2, layout[2], 1, 1);
        g.drawRect(layout[1], layout[2] + layout[4] - 2, 1, 1);
        g.drawRect(layout[1] + layout[3] - 2, layout[2] + layout[4] - 2, 1, 1);
    }

    /**
     * Shop rows: [0] is the buy list, {"id name", description, " price"}, and [1] is the sell
     * list, which adds a fourth column.
     */
    private static String[][][] shopRows;
    /**
     * Paging states of the two shop lists. The static block only allocates them; refreshBuyList
     * and refreshSellList set them up.
     */
    private static byte[][] shopPagers;

    /**
     * Rebuilds the buy list for shopMode and then the sell list. Even modes 0 to 6 offer
     * consumable kinds from Item.copyGroup. Odd modes 1 to 7 offer new items from
     * Item.createItemsOfKind and switch the sell side to inventory items. The pager is reset to 6
     * rows with no header and fitted to the new rows.
     */
    private final static void refreshBuyList() {
		if (gate0 != BuildGate.values[0])
			return;
		shopTabCursor[0] = 0;
		Vector rows= new Vector();
		switch (shopMode) {
		case 0:
		case 2:
		case 4:
		case 6:

			inCatalogMode = false;
			catalogItems = null;
			byte[] kinds = Item.copyGroup(shopMode);
			for (int i = 0; i < kinds.length; i++) {
				byte kind = kinds[i];
				Vector row = new Vector();

				row.addElement(kind + " "
						+ Item.consumableInfo[kind][0]);
				row.addElement(Item.consumableInfo[kind][1]);
				row.addElement(" " + Item.prices[kind]);
				rows.addElement(row);
			}
			break;
		case 7:
		case 5:
		case 3:
		case 1:
			inCatalogMode = true;
			catalogItems = Item.createItemsOfKind(shopMode);
			for (int i = 0; i < catalogItems.length; i++) {
				Item item = catalogItems[i];

				Vector row = new Vector();
				// Catalog rows carry their index in catalogItems, which updateShop uses when
				// buying.
				row.addElement(i + " " + item.getName());
				row.addElement("");
				row.addElement(" " + item.getBuyPrice());
				rows.addElement(row);
			}
			break;
		}
		GameData.initPaging(shopPagers[0], 0, 6,
				(byte) -1, (byte) 2);
		shopRows[0] = vectorToStringArrays(rows);
		GameData.seekPage(shopPagers[0], shopRows[0].length);

        refreshSellList();
    }
    private static boolean inCatalogMode;

    /**
     * Rebuilds the sell list at half the buy price, rounded down, so a price of 75 sells for 37.
     * In catalog mode it lists the inventory items that are not equipped, with attribute 25 in the
     * fourth column; otherwise it lists carried consumables with their count. The pager is reset
     * to 5 rows with header row 0.
     */
    private final static void refreshSellList() {
		if (gate5 != BuildGate.values[5])
			return;
		Vector rows= new Vector();
		if (inCatalogMode) {
			Enumeration keys = hero.inventory.keys();
			while (keys.hasMoreElements()) {
				String key = (String) keys.nextElement();
				int itemId= Integer.parseInt(key);
				if (hero.stats[28] == itemId ||  hero.stats[29] ==itemId ||  hero.stats[30] ==itemId  || hero.stats[31] == itemId || hero.stats[32] == itemId)  continue;
				Item item = (Item) hero.inventory.get(key);
				Vector row = new Vector();

				row.addElement(key + " " + item.getName());
				row.addElement("");
				row.addElement(" " + (item.getBuyPrice() >> 1));
				row.addElement(" " + String.valueOf(item.attributes[25]));
				rows.addElement(row);
			}
		} else {
			for (int i = 0; i < Item.consumableInfo.length; i++) {
				if (hero.consumableCounts[i] > 0) {
					Vector row = new Vector();
					row.addElement(i + " " + Item.consumableInfo[i][0]);
					row.addElement(Item.consumableInfo[i][1]);
					row.addElement(" " + (Item.prices[i] >> 1));
					row.addElement(" " + hero.consumableCounts[i]);
					rows.addElement(row);
				}
			}
		}
		shopRows[1] = vectorToStringArrays(rows);
		GameData.initPaging(shopPagers[1], 0, 5,
				(byte) 0, (byte) 3);
		GameData.seekPage(shopPagers[1], shopRows[1].length);
    }

    /**
     * Shop notices and prompts. updateShop handles the first one that is set and returns, checking
     * in this order: no money, buy failed, buy confirmation, sell confirmation, sell prompt, buy
     * prompt.
     */
    private static boolean sellPromptShown, buyPromptShown, noMoneyShown,
            sellConfirmShown, buyFailed, buyConfirmShown;
    /**
     * Price of the open prompt, read from column 2 of the highlighted row.
     */
    private static int promptPrice;

    /**
     * Sets the shop mode that refreshBuyList reads the next time the shop opens.
     */
    public final static void setMode(byte mode) {
		if (gate4 != BuildGate.values[4])
			return;
		GameData.shopMode = mode;
    }

	/**
	 * Per-frame input of the shop. Pending notices and prompts take the frame in a fixed order;
	 * otherwise the tab selector moves and the current tab's pager runs. Confirm on the buy tab
	 * opens the buy prompt, and on the sell tab it opens the sell prompt with its price. Back
	 * leaves through state 8.
	 */
	private final static void updateShop() {
		if (gate0 != BuildGate.values[0])
			return;
        int i = 0;
        if (noMoneyShown) {
            if (KeyInput.anyKeyPressed())
                noMoneyShown = false;
            return;
        }
        if (buyFailed) {
            if (KeyInput.anyKeyPressed())
                buyFailed = false;
            return;
        }
        if (buyConfirmShown) {
            if (KeyInput.isPressed(20480)) {
                if (shopRows[0].length > 0) {
                    boolean added;
                    // In catalog mode the row's number indexes catalogItems; otherwise it is the
                    // consumable kind, added one at a time. An add that is refused raises
                    // buyFailed and charges nothing.
                    i = GameData.parseLeadingInt(shopRows[0][GameData.pageOffset(shopPagers[0])][0]);
                    if (inCatalogMode)
                        added = hero.addItem( catalogItems[i]);

                    else
                        added = hero.addConsumable((short) i, 1);
                    if (added) {
                        // The price is taken from promptPrice, which was set when the buy prompt
                        // was opened, so the amount charged is the price shown on that prompt.
                        hero.setGold(hero.getGold() - promptPrice);
                        // Only the sell list is rebuilt, because buying changes what the hero
                        // carries but not what the shop offers.
                        refreshSellList();
                    } else {
                        buyFailed = true;
                    }
                }
                buyConfirmShown = false;
                buyPromptShown = false;
            } else if (KeyInput.isPressed(8192))
                buyConfirmShown = false;
            return;
        }
        if (sellConfirmShown) {
            if (KeyInput.isPressed(20480)) {
                i = GameData.parseLeadingInt(shopRows[1][GameData.pageOffset(shopPagers[1])][0]);
                sellConfirmShown = false;
                sellPromptShown = false;
                if (inCatalogMode) {
                    hero.inventory.remove(String.valueOf(i));
                } else {
                    // For consumables the carried count drops by one; the sell list only shows kinds
                    // with a count above zero, so the count is at least 1 here.
                    hero.addConsumable((short) i, -1);
                }
                // The refund uses promptPrice, which the sell branch sets from column 2 of the
                // highlighted row, so it matches the half price shown in the list.
                hero.addGold(promptPrice);
                refreshSellList();
            } else if (KeyInput.isPressed(8192))
                sellConfirmShown = false;
            return;
        }
        if (sellPromptShown) {
            if (KeyInput.isPressed(20480))
                sellConfirmShown = true;
            else if (KeyInput.isPressed(8192))
                sellPromptShown = false;
            return;
        }

        if (buyPromptShown) {
            if (KeyInput.isPressed(20480)) {
                // The price column has a leading space, so it is trimmed before parsing: " 75"
                // becomes 75.
                promptPrice = Integer.parseInt(shopRows[0][GameData.pageOffset(shopPagers[0])][2].trim());

                // With too little gold the buy prompt stays open and only the noMoneyShown
                // notice is raised; any key clears it.
                if (hero.getGold() >= promptPrice) {
                    buyConfirmShown = true;
                } else {
                    noMoneyShown = true;
                }
            } else if (KeyInput.isPressed(8192))
                buyPromptShown = false;
            return;
        }
		handleKeys(shopTabCursor);
        switch (shopTabCursor[0]) {
            case 0:
                i = GameData.stepPage(shopPagers[0]);
                switch (i) {
                    case -2:
                        GameData.popHistory();
                        Game.changeState((byte) 8);
                        return;

                    case -1:
                        if (shopRows[0].length > 0) {
                            buyPromptShown = true;
                        }
					return;
                }
                break;
            case 1:

                i = GameData.stepPage(shopPagers[1]);

                switch (i) {
                    case -1:
					if (shopRows[1].length > 0) {
                        promptPrice = Integer.parseInt(shopRows[1][GameData.pageOffset(shopPagers[1])][2].trim());
						sellPromptShown = true;
					}

                        break;
                    case -2:
                        GameData.popHistory();
                        Game.changeState((byte) 8);
						break;
				}
				break;
		}
	}

	private static final String[] shopTabNames;
	/**
	 * Draws the shop. Its rectangles are [2] the tab row, 35 pixels per tab, [3] the gold box with
	 * the amount at its bottom right, and [4] the list; [0] and [1] are 1 by 1 markers.
	 */
	private final static void drawShop(Graphics g) {
		if (gate5 != BuildGate.values[5])
			return;
		int[][] frames = getFrames(131072);
		drawFrameById(g, 131072);
		drawFrameById(g, 0);
		for (int i = 0; i < shopTabNames.length; i++)
			drawMenuButton(g, shopTabNames[i], new int[]{0,
					frames[2][1] + i * 35, frames[2][2], 35,
					GameText.fontHeight}, i == shopTabCursor[0], 0);
		g.setColor(0xFFFFFF);
		g.drawString(String.valueOf(hero.getGold()), frames[3][1]
				+ frames[3][3], frames[3][2] + frames[3][4], 40);

		String description = "";
		drawPager(g, shopPagers[shopTabCursor[0]], frames[4]);
		if (shopRows[shopTabCursor[0]].length != 0)
				description = shopRows[shopTabCursor[0]][GameData.pageOffset(shopPagers[shopTabCursor[0]])][1];
		if (buyPromptShown || sellPromptShown) {
			int[] panel;
			// Catalog prompts show item details: the catalog item on the buy tab, or the inventory
			// item with that id on the sell tab. Consumable prompts show the description in a
			// message box.
			if (inCatalogMode) {
				int index= GameData.parseLeadingInt(shopRows[shopTabCursor[0]][GameData.pageOffset(shopPagers[shopTabCursor[0]])][0]);
				if(shopTabCursor[0] == 0)
				panel = drawDetailPanel(g, catalogItems[index]);
				else
				panel = drawDetailPanel(g, (Item) hero.inventory.get(String.valueOf(index)));
			} else {
				panel = drawMessageBox(g, description);
			}
			g.setColor(0xFFFFFF);
			if (shopTabCursor[0] == 0)
				g.drawString(shopButtonLabels[0], panel[1] + 4, panel[2]
					+ panel[4] - 4, 4 | 32);
			else
				g.drawString(shopButtonLabels[2], panel[1] + 4, panel[2]
						+ panel[4] - 4, 4 | 32);
			g.setColor(0xFFFFFF);
			g.drawString(shopButtonLabels[1], panel[1] + panel[3] - 4,
					panel[2] + panel[4] - 4, 40);
			if (noMoneyShown)
				drawLabel(g, shopNotices[2], 120, 160);
			if (buyConfirmShown)
				drawLabel(g, shopNotices[0], 120, 160);
			if (sellConfirmShown)
				drawLabel(g, shopNotices[1], 120, 160);
		}
		if (buyFailed)
			drawLabel(g,shopNotices[3], 120, 160);
		g.setColor(0xFFFFFF);
		// The shop mode number is drawn at the top-left corner; MIDP treats anchor 0 as TOP|LEFT.
		g.drawString(String.valueOf(shopMode), 0, 0, 0);
	}

    private static final String[] shopButtonLabels;

    /**
     * Slides the overlays in and out by 3 pixels each frame. For layer 0, the minimap moves along a
     * diagonal until minimapSlide reaches 50 and then stop being drawn; the player bars stop once
     * barSlide[1] reaches 30. Any other layer moves the shortcut bar until shortcutBarSlide reaches -30.
     */
    public static void paintScene(Graphics g, int layer) {
		// An overlay that is fully slid out is not drawn at all, and every translate is undone
		// right after its draw so later drawing is not shifted. Showing the minimap takes 17
		// frames from 50: 47, 44 and so on down to 2, then 0 after clamping.
		if (gate6 != BuildGate.values[6])
			return;
		if (layer == 0) {
            if (showMinimap) {
                if (minimapSlide > 0) {
                    minimapSlide -= 3;
                    if (minimapSlide < 0)
                        minimapSlide = 0;
                }
            } else {
                if (minimapSlide < 50) {
                    minimapSlide += 3;
                }
            }
            if (showPlayerBars) {
                if (barSlide[1] > 0) {
                    barSlide[0] -= 3;
                    // The vertical shift is always half the horizontal one; for example,
                    // barSlide[0] = 24 gives barSlide[1] = 12.
                    barSlide[1] = (byte) (barSlide[0] >> 1);
                }
            } else {
                // Hiding ends when barSlide[0] reaches 60, since the vertical value is half of it.
                if (barSlide[1] < 30) {
                    barSlide[0] += 3;
                    barSlide[1] = (byte) (barSlide[0] >> 1);
                }
            }
            // The minimap moves right and up as it hides.
            if (minimapSlide < 50) {
                g.translate(minimapSlide, -minimapSlide);
                drawMinimap(g);
                g.translate(-minimapSlide, minimapSlide);
            }
            if (barSlide[1] != 30) {
                // The bars move left and up as they hide.
                g.translate(-barSlide[0], -barSlide[1]);
                drawPlayerBars(g);
                g.translate(barSlide[0], barSlide[1]);
            }
        } else {
            if (showShortcutBar) {
                if (shortcutBarSlide < 0) {
                    shortcutBarSlide += 3;
                    if (shortcutBarSlide > 0) shortcutBarSlide = 0;
                }
            } else {
                if (shortcutBarSlide > -30) {
                    shortcutBarSlide -= 3;
                }
            }
            if (shortcutBarSlide != -30) {
                // The shortcut bar moves down as it hides, because shortcutBarSlide goes negative.
                g.translate(0, -shortcutBarSlide);
                drawShortcutBar(g);
                g.translate(0, shortcutBarSlide);
            }
        }
    }

    /**
     * Draws the status bars of the partner, when players[1] has flag 8192, and then of the hero; a
     * player without flag 16 or with flag 256 gets no bars. Each bar is drawn full by its frame,
     * and the empty share is then covered in black: stats 4 of 5 and 6 of 7 from the left, and for
     * the third bar 25 minus 12 of 25 from the right. With stats[4] at 30 of 120 on a 60-pixel
     * bar, the last 45 pixels are covered.
     */
    private final static void drawPlayerBars(Graphics g) {
		if (gate1 != BuildGate.values[1])
			return;
		for (int i = 1; i >= 0; i--) {
			Actor player;
			if (i == 0) {
				player = Game.players[0];
			} else {
				if (!Game.players[1].hasFlag(8192))
					continue;
				player = Game.players[1];
			}
            if (!player.hasFlag(16) || player.hasFlag(256))
                continue;
            // 0x30002 + i is frame 3, state 0, index 2 for the hero and index 3 for the partner.
            // Each entry holds three 60 by 4 bars, and the hero's bars start at 5, 5.
            int[][] layout = getFrames(0x30002 + i);
            int width = 0;
            drawFrameById(g, 0x30002 + i);
            int[] bar = layout[0];
            g.setColor(0);
            // The maximum stats are divisors here and must be above zero.
            width = player.stats[4] * bar[3] / player.stats[5];
            g.fillRect(bar[1] + width, bar[2], bar[3] - width, bar[4]);
            bar = layout[1];
            g.setColor(0);
            width = player.stats[6] * bar[3] / player.stats[7];
            g.fillRect(bar[1] + width, bar[2], bar[3] - width, bar[4]);
            bar = layout[2];
            g.setColor(0);
            width = (player.stats[25] - player.stats[12]) * bar[3] / player.stats[25];
            g.fillRect(bar[1] + bar[3] - width, bar[2], width, bar[4]);
        }
    }

    /**
     * Draws the shortcut bar: five 24 by 24 slots centred 24 pixels apart along the bottom (x 60
     * to 156, y 292) with their icons. Over each skill slot it adds a grey tint when the skill is
     * locked or the first player's stats[6] is below its mana cost, and a cooldown tint from the
     * top while its buff timer runs.
     */
    private static void drawShortcutBar(Graphics g) {
		if (gate1 != BuildGate.values[1])
			return;
		int[][] layout = getFrames(0x30000);

        drawFrameById(g, 0x30000);
        drawItemIcons(g, layout, 0);
        for (int i = 4; i >= 0; i--) {
            byte id = Game.shortcutSlots[i];
            // Only skill ids, which are below the consumable count, get the tints; empty slots and
            // consumable slots are skipped.
            if (id < 0 || id >= Item.consumableInfo.length)
                continue;
            int[] slot = layout[i];
            // grey out slots that are locked or cost more mana than available
            if (!Item.isUnlocked(id) || Game.players[0].stats[6] < Item.getSkillManaCost(id)) {
                CollisionUtil.fillTranslucentRect(g, slot[1], slot[2], slot[3], slot[4], 0xC0C0C0C0);

            }
            if (Game.players[0].buffTimers[id] > 0) {
                // The cooldown overlay height scales with the remaining cooldown relative to
                // the base cost; for example, a cooldown of 5 with a cost of 10 covers half of a
                // 20-pixel slot.
                int height = Game.players[0].buffTimers[id] * slot[4] / Item.getSkillCooldown(id);
                CollisionUtil.fillTranslucentRect(g, slot[1], slot[2], slot[3], height, 0xC0C0C0C0);

            }
        }
    }

	/**
	 * Draws the minimap in the 65 by 50 rectangle at 170, 5, clipped to that rectangle plus 2
	 * pixels. Positions are scaled from the map size to the rectangle, so an actor halfway across
	 * the map is drawn halfway across it. Actors are marked by type: types 7 to 25 as purple dots,
	 * type 1 as white dots shown one frame in three, and types whose flags have value 2 or 4 set
	 * as red crosses. Type 41 while counter 39 is zero and type 26 while counter 40 is zero are
	 * drawn purple. All other actors are left out.
	 */
	private static void drawMinimap(Graphics g) {
		if (gate7 != BuildGate.values[7])
			return;
		int[] markerLayout = getFrames(0x30001)[0];
        g.setClip(markerLayout[1], markerLayout[2], markerLayout[3] + 2, markerLayout[4] + 2);
        g.setColor(0x03292A);
        g.drawRoundRect(markerLayout[1], markerLayout[2], markerLayout[3], markerLayout[4], 8, 8);
        for (int i = Game.actors.length - 1; i >= 0; i--) {
            if (Game.actors[i] == null)
                continue;
            Actor marker = Game.actors[i];
            if (marker.attrs[0] == -99 || !marker.hasFlag(16))
                continue;
            int colorIndex = -1;
            if (marker.attrs[0] >= 7 && marker.attrs[0] <= 25) {
                colorIndex = 0;
            } else if (marker.attrs[0] == 1) {
                colorIndex = 1;
            } else {
                byte flags = Game.typeFlags[marker.attrs[0]];
                if ((flags & 2) == 2 || (flags & 4) == 4) {
                    colorIndex = 2;
                }
                if (marker.attrs[0] == 41 && Game.counters[39] == 0 ||
                        marker.attrs[0] == 26 && Game.counters[40] == 0) {
                    colorIndex = 0;
                }
            }
            if (colorIndex == -1)
                continue;
            int x = markerLayout[1] + marker.attrs[8] * markerLayout[3] / GameConfig.MAP_WIDTH;
            int y = markerLayout[2] + marker.attrs[9] * markerLayout[4] / GameConfig.MAP_HEIGHT;
            switch (colorIndex) {
                case 0:
                    g.setColor(0x9900CC);
                    g.fillRect(x - 1, y - 1, 2, 2);
                    break;
                case 1:
                    if (Game.frameCounter % 3 == 0) {
                        g.setColor(0xffffff);
                        g.fillRect(x - 1, y - 1, 2, 2);
                    }
					break;
				case 2:
					g.setColor(0xff0000);
                    g.drawLine(x - 1, y - 1, x + 1, y + 1);
                    g.drawLine(x + 1, y - 1, x - 1, y + 1);
                    break;
            }
        }
        // Players are drawn last, as 3 by 3 dots, so they stay on top of the other markers: green
        // for a Companion and yellow otherwise.
        for (int i = 1; i >= 0; i--) {
            if (!Game.players[i].hasFlag(16))
                continue;
            int x = markerLayout[1] + Game.players[i].attrs[8] * markerLayout[3] / GameConfig.MAP_WIDTH;
            int y = markerLayout[2] + Game.players[i].attrs[9] * markerLayout[4] / GameConfig.MAP_HEIGHT;
			if (Game.players[i] instanceof Companion)
                g.setColor(0xff00);
            else
                g.setColor(0xFFFF33);
            g.fillRect(x - 1, y - 1, 3, 3);
        }
        // The clip goes back to the full 240 by 320 screen for the drawing that follows.
        g.setClip(0, 0, 240, 320);
    }

    /**
     * Fills the first rectangle of frameId with a gradient, clipped to that rectangle, then draws
     * the frame's parts over it.
     */
    public final static void paintPanel(Graphics g, int frameId) {
        if (gate6 != BuildGate.values[6])
            return;
        int[] layout = getLayout(frameId)[0];
        g.setClip(layout[1], layout[2], layout[3], layout[4]);
        CollisionUtil.drawGradientPanel(g, layout, 2338, 0x184262, true);
		drawFrameById(g, frameId);
    }
    /**
     * Public access to the frame rectangles; like getFrames, it returns the shared arrays.
     */
    public final static int[][] getLayout(int frame) {
        if (gate6 != BuildGate.values[6])
            return null;
        return getFrames(frame);
    }


	/**
	 * Runs a screen's open step when pushHistory shows it. The ids are 0 title, 1 help menu, 2
	 * help text, 3 about, 4 key configuration, 10 game menu, 11 equipment, 12 items, 13 skills, 14
	 * world map, 15 quests, 16 system, 17 status and 20 shop. Any other id does nothing.
	 */
	private static void dispatchInput(int screen) {
		if (gate4 != BuildGate.values[4])
			return;
		switch (screen) {
		case 11:
							openEquipPage();	break;
		case 14:
			checkStateSync();
			break;
		case 2:
			openHelpPage();
			break;
		case 10:
			openGameMenu();
			break;
		case 16:
			openSystemPage();
			break;
		case 3:
			openAboutPage(); break;
		case 12:
			openItemPage();
			break;
		case 4:
			checkGuard5();
			break;
		case 15:
			buildQuestList();
			break;
		case 1:
			checkGuard0();
			break;
		case 20:
			refreshBuyList();
			break;
		case 17:
			openStatusPage();
			break;
		case 13:
			openSkillPage();
			break;
		case 0:
			checkGuard2();
			break;
		}
	}

	/**
	 * Runs the per-frame input step of a screen, using the same ids as dispatchInput.
	 */
	private static void dispatchUpdate(int screen) {
		if (gate5 != BuildGate.values[5])
			return;
        switch (screen) {
            case 13:
				updateSkillPage();
				break;
			case 14:
				updateWorldMap();
				break;
			case 11:
				updateEquipPage();
				break;
			case 2:
				updateHelpPage(); break;
			case 10:
				updateGameMenu();
				break;
			case 16:
				handleSaveSlotInput();
				break;
			case 12:
				updateItemPage();
				break;
			case 1:
				updateHelpMenu();
				break;
			case 4:
				updateKeyConfig();
				break;
			case 17:
				updateStatusPage();
				break;
			case 20:
				updateShop();
				break;
			case 3:
				 updateAboutPage(); break;
			case 15:
				updateQuestLog();
				break;
			case 0:
				updateTitleMenu();
				break;
			}
		}

	/**
	 * Draws one screen by id, using the same ids as dispatchInput; drawHistory calls it for each
	 * stacked screen.
	 */
	private static void dispatchPaint(Graphics g, int screen) {
		if (gate3 != BuildGate.values[3])
			return;
		switch (screen) {
		case 17:
			drawStatusPage(g);
			break;
		case 2:
			drawHelpPage(g);
			break;
		case 13:
			drawSkillPage(g);
			break;
		case 10:
			drawGameMenu(g);
			break;
		case 15:
			drawQuestLog(g);
			break;
		case 16:
			drawSaveMenu(g);
			break;
		case 3:
			drawAboutPage(g);
			break;
			case 11:
				drawEquipPage(g);
				break;
		case 14:
			drawWorldMap(g);
			break;
			case 20:
				drawShop(g);
				break;
			case 0:
				drawTitleMenu(g);
				break;
			case 1:
				drawHelpMenu(g);
				break;
			case 4:
				drawKeyConfig(g);
				break;
			case 12:
				drawItemPage(g);
				break;
			}
		}

    // What each screen reads: texts, frame rects, selectors and paging states. The history starts
    // empty.
    static {
        // Sets up the tables the screens read before any screen opens. The order matters wherever
        // one step reads another's result, as buildFrameRects does below.
        valueColumnWidth = 40;
        listHeaders = new String[][]{{"名称", "售价", "数量"}};
        listRect = new int[5];
        rowRect = new int[5];
        scrollRect = new int[5];
        textRect = new int[5];
        rowTexts = new String[3];
        screenRect = new int[]{0, 0, 0, 240, 320};
        images = new Image[10];
        // History of eight screens, starting empty with no current or previous screen.
        screenStack = new int[8];
        stackTop = -1;
        currentScreen = -1;
        previousScreen = -1;
        // Image rows are {image, x, y, width, height}: 4 /bin/ui2.png, 6 /bin/daoju.png, 7 /bin/ui111.png.
        // A placeholder row (image -1) only marks an area of that width and height. A frame is a
        // list of {row, dx, dy}: the offset of the row's centre from the centre of the rect it is
        // drawn in.
        subImages = new short[][]{
                {4, 0, 0, 240, 320}, {7, 0, 0, 11, 11}, {6, 0, 0, 16, 16}, {-1, 0, 0, 1, 1}, {-1, 0, 0, 200, 48},
                {-1, 0, 0, 100, 15}, {-1, 0, 0, 100, 20}, {-1, 0, 0, 100, 100}, {-1, 0, 0, 110, 20},
                {-1, 0, 0, 110, 68}, {-1, 0, 0, 100, 110}, {-1, 0, 0, 24, 24}, {-1, 0, 0, 80, 72},
                {-1, 0, 0, 184, 18}, {-1, 0, 0, 230, 170}, {-1, 0, 0, 180, 120}, {-1, 0, 0, 80, 60},
                {-1, 0, 0, 110, 54}, {-1, 0, 0, 152, 18}, {-1, 0, 0, 190, 180}, {-1, 0, 0, 30, 30},
                {-1, 0, 0, 70, 70}, {-1, 0, 0, 155, 18}, {-1, 0, 0, 230, 80}, {-1, 0, 0, 200, 100},
                {-1, 0, 0, 230, 280}, {-1, 0, 0, 230, 20}, {-1, 0, 0, 200, 120}, {-1, 0, 0, 200, 54},
                {-1, 0, 0, 230, 90}, {-1, 0, 0, 230, 40}, {-1, 0, 0, 70, 18}, {-1, 0, 0, 110, 18},
                {-1, 0, 0, 230, 104}, {-1, 0, 0, 65, 50}, {-1, 0, 0, 60, 4}, {-1, 0, 0, 220, 260},
                {-1, 0, 0, 60, 20}, {-1, 0, 0, 30, 20},
        };
        frames = new short[][][][]{
                {
                        // 0 screen background; 1..11 and 13 buttons, arrows, scroll bars, highlights; 12 message box
                        {{0, 0, 0}, {1, 0, 0}, {1, 0, 0}, {1, 0, 0}, {1, 0, 0}, {1, 0, 0}, {1, 0, 0},
                                {1, 0, 0}, {1, 0, 0}, {1, 0, 0}, {1, 0, 0}, {1, 0, 0}, {4, 0, 0},
                                {1, 0, 0}},
                        // icons: equipment by suffix id (state 1), consumables (2), skills (3)
                        {{2, 0, 0}, {2, 0, 0}, {2, 0, 0}, {2, 0, 0}, {2, 0, 0}, {2, 0, 0}, {2, 0, 0},
                                {2, 0, 0}, {2, 0, 0}, {2, 0, 0}, {2, 0, 0}, {2, 0, 0}, {2, 0, 0}, {2, 0, 0},
                                {2, 0, 0}, {2, 0, 0}},
                        {{2, 0, 0}, {2, 0, 0}, {2, 0, 0}, {2, 0, 0}, {2, 0, 0}, {2, 0, 0}, {2, 0, 0},
                                {2, 0, 0}, {2, 0, 0}, {2, 0, 0}, {2, 0, 0}, {2, 0, 0}, {2, 0, 0}},
                        {{2, 0, 0}, {2, 0, 0}, {2, 0, 0}, {2, 0, 0}, {2, 0, 0}, {2, 0, 0}, {2, 0, 0},
                                {2, 0, 0}, {2, 0, 0}},
                },
                {
                        // game menu
                        {{5, 0, 7, 6, -60, -140, 7, -60, -70, 8, 55, -140, 9, 55, -92, 3, -120, -160,
                                10, 0, 55}},
                        // equipment, its detail panel and corner marks
                        {
                                {11, 102, -92, 12, -75, -116, 9, 25, -118, 13, 2, -67, 14, 0, 31,
                                        11, 102, -122},
                                {15, 0, 0},
                                {1, 0, 0},
                                {1, 0, 0},
                                {1, 0, 0},
                                {1, 0, 0}
                        },
                        // items
                        {{3, -120, -160, 16, -75, -122, 17, 25, -125, 18, 0, -81, 19, -20, 22,
                                20, 95, -45}},
                        // skills, the shortcut picker
                        {
                                {3, -120, -160, 21, -80, -120, 22, 37, -121, 23, 0, -20, 23, 0, 80},
                                {24, 0, -40, 11, -78, 42, 11, -38, 42, 11, 2, 42, 11, 42, 42, 11, 82, 42}
                        },
                        {},
                        // quests, the quest text
                        {
                                {25, 0, 10, 26, 0, -145},
                                {27, 0, 0}
                        },
                        // system
                        {{3, -120, -160, 6, -60, -130, 6, -60, -90, 6, 0, 100, 6, 60, -130, 28, 0, -43,
                                28, 0, 27}},
                        // status
                        {{29, 0, -85, 30, 0, 0}},
                },
                {
                        // shop
                        {{3, -120, -160, 3, -120, -160, 31, -75, -141, 32, 55, -143, 33, 0, -74}},
                },
                {
                        // shortcut bar, minimap, the bars of the hero and of the partner
                        {
                                {11, -48, 144, 11, -24, 144, 11, 0, 144, 11, 24, 144, 11, 48, 144},
                                {34, 82, -130},
                                {35, -85, -153, 35, -85, -147, 35, -85, -141},
                                {35, -85, -133, 35, -85, -127, 35, -85, -121}
                        },
                },
                {
                        // help and about
                        {{36, 0, 0}},
                        // key configuration
                        {{6, -50, -120, 6, -50, -80, 37, 50, -120, 38, -80, -50, 38, -40, -50, 38, 0, -50,
                                38, 40, -50, 38, 80, -50, 6, 0, 0}},
                },
        };
        // Runs after subImages and frames are assigned, because it reads both to build frameRects.
        buildFrameRects();
        // title (0), help (1, 2), about (3), key configuration (4)
        titleMenuItems = new String[]{GameText.menuItems[0], GameText.menuItems[1], GameText.menuItems[3],
                GameText.menuItems[2], "按键设置", GameText.menuItems[4]};
        titleCursor = new byte[3];
        // The title choices move with codes 4 and 8 over all six entries.
        initSelector(titleCursor, titleMenuItems.length, 0);
        helpMenuItems = new String[]{"按键操作", "游戏指南"};
        helpCursor = new byte[3];
        initSelector(helpCursor, helpMenuItems.length, 1);
        // The key help lines are joined with "/r" markers, so splitLines starts a new line after
        // each one.
        final StringBuffer keys = new StringBuffer();
        for (int i = 0; i < GameText.helpText.length; ++i) {
            keys.append(GameText.helpText[i]).append("/r");
        }
        helpTexts = new String[]{keys.toString(),
                "升级：打倒怪物获得经验，经验满后升级，并获得属性点和技能点。/r"
                + "状态：查看人物属性，用属性点提升力量、敏捷和智力。/r"
                + "装备：穿戴、卸下或丢弃武器、头盔、盔甲、战靴和饰品，等级不够时不能装备，已装备的物品不能丢弃。/r"
                + "物品：使用药水等消耗品，或把消耗品设为快捷键；任务物品只能查看。/r"
                + "技能：用技能点升级技能，或把技能设为快捷键；被动技能不能设为快捷键，技能等级有上限。/r"
                + "任务：查看已接的任务和完成进度。/r"
                + "商店：在城镇的商店买卖物品和装备，出售价格为买价的一半。/r"
                + "系统：存档或返回主菜单；城镇里不能存档，存档次数有限。/r"
                + "快捷键：1、3、7、9、*键使用快捷栏里的技能或物品，可在按键设置里更改。/r"
                + "#键：切换状态栏、快捷栏和小地图的显示。"};
        aboutCursor = new byte[3];
        initSelector(aboutCursor, 1, 0);
        keyConfigLabels = new String[]{"快捷键开关", "快捷键", "恢复默认"};
        onOffLabels = new String[]{"开", "关"};
        configCursor = new byte[3];
        initSelector(configCursor, 3, 1);
        configSlot = new byte[3];
        initSelector(configSlot, 5, 0);
        // game menu (10), status (17)
        gameMenuItems = new String[]{"状态", "装备", "物品", "技能", "任务", "系统", "地图"};
        gameMenuCursor = new byte[3];
        initSelector(gameMenuCursor, gameMenuItems.length, 1);
        infoPrefix = new String[]{"等级 "};
        infoLabels = new String[]{"生命 ", "魔法 ", "经验 ", "金钱 "};
        infoLines = new String[4];
        animFrames = new byte[][]{{2, 9, 11}, {2, 9, 11}};
        animSequence = new short[]{0};
        // One animation slot whose two values the portrait animation reads and updates; both start
        // at 0.
        animParams = new short[1][2];
        combatStatNames = new String[]{"攻击 ", "防御 ", "魔防 ", "冰抗 ", "火抗 ", "毒抗 ", "晕抗 ", "回血 ", "回魔 ", "暴击 "};
        basicStatNames = new String[]{"力量 ", "敏捷 ", "智力 ", "属性点 "};
        combatStatValues = new String[10];
        basicStatValues = new String[4];
        statCursor = new byte[3];
        initSelector(statCursor, 4, 0);
        // equipment (11)
        equipSlotNames = Item.categoryNames;
        equipSlotValues = new String[5];
        equipRows = new String[5][][];
        equipPagers = new byte[5][7];
        for (int i = 0; i < equipPagers.length; ++i) {
            // Equipment lists show 8 rows per page with no header row.
            initPaging(equipPagers[i], 0, 8, (byte) -1, (byte) 1);
        }
        equipTabCursor = new byte[3];
        initSelector(equipTabCursor, 5, 0);
        equipActionCursor = new byte[3];
        initSelector(equipActionCursor, 2, 0);
        levelRequirementLabels = new String[]{"等级需求：无", "等级需求："};
        equipButtonLabels = new String[]{"装备", "丢弃", "返回", "卸下"};
        equipNotices = new String[]{"已装备的物品不能丢弃", "确定丢弃吗？", "等级不够"};
        // items (12)
        bagTabNames = new String[]{"消耗品", "任务物品"};
        bagTabCursor = new byte[3];
        initSelector(bagTabCursor, 2, 0);
        bagRows = new String[2][][];
        bagPagers = new byte[2][7];
        for (int i = 0; i < bagPagers.length; ++i) {
            // Bag lists also show 8 rows per page with no header row.
            initPaging(bagPagers[i], 0, 8, (byte) -1, (byte) 2);
        }
        useDialogLabels = new String[]{"使用", "快捷键"};
        useDialogCursor = new byte[3];
        initSelector(useDialogCursor, 2, 0);
        shortcutCursor = new byte[3];
        initSelector(shortcutCursor, 5, 0);
        // skills (13)
        skillNames = new String[]{"重击", "冲锋", "强体", "飞刃", "冥想", "陨石术", "专注"};
        skillTemplates = new String[]{"等级n：攻击伤害增加m。", "等级n：冲锋伤害m。", "被动技能。等级n：生命上限增加m。",
                "等级n：飞刃伤害m。", "被动技能。等级n：魔法上限增加m。", "等级n：每波陨石伤害m。", "被动技能。等级n：暴击增加m。"};
        skillPageTexts = new String[]{"被动技能不能设为快捷键", "技能点 ", "尚未学会此技能", "技能已达等级上限"};
        skillCursor = new byte[3];
        initSelector(skillCursor, skillNames.length, 0);
        // world map (14), quests (15)
        mapNames = new String[]{"布尔村", "布尔村外"};
        coordTable = new short[][]{{40, 150}, {130, 110}};
        questHeaders = new String[]{"任务"};
        questPager = new byte[7];
        // The quest list shows 12 rows per page.
        initPaging(questPager, 0, 12, (byte) -1, (byte) 1);
        // system (16)
        systemLabels = new String[]{"音乐", "存档", "返回主菜单", "请选择要读取的存档", "等级：", "时间："};
        systemNotices = new String[]{"覆盖此存档吗？", "此存档为空", "返回主菜单吗？", "此处不能存档"};
        saveSummaries = new String[2][];
        // systemCursor is left for openSystemPage to set up, because its size depends on save
        // mode.
        systemCursor = new byte[3];
        slotCursor = new byte[3];
        initSelector(slotCursor, 2, 0);
        // shop (20)
        shopTabNames = new String[]{"购买", "出售"};
        shopButtonLabels = new String[]{"购买", "返回", "出售"};
        shopNotices = new String[]{"确定购买吗？", "确定出售吗？", "金钱不足", "背包已满"};
        shopTabCursor = new byte[3];
        initSelector(shopTabCursor, 2, 0);
        shopRows = new String[2][][];
        // shopPagers get their layout only when refreshBuyList and refreshSellList run.
        shopPagers = new byte[2][7];
        // in play: the flags Hero derives from hudLayout, as for layout 0 (bars and shortcut bar shown,
        // minimap hidden)
        showPlayerBars = true;
        showShortcutBar = true;
        // The minimap starts fully slid out at 50, while barSlide starts at 0, so the bars start
        // in place.
        minimapSlide = 50;
        barSlide = new byte[2];
    }
}
