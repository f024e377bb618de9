import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameData {
    private static String[][] listHeaders;
    private static final int valueColumnWidth;
    private static int[] listRect;
    private static int[] rowRect;
    private static final int[] scrollRect;
    private static String[] rowTexts;
    private static int[] textRect;
    private static boolean rowFound;
    public static final short[][] subImages;
    public static final short[][][][] frames;
    private static Hashtable frameRects;
    private static final int[] screenRect;
    private static int scrollLine;
    private static int scrollOffset;
    private static Vector lineBreaks;
    private static int textHeight;
    private static Image[] images;
    private static int previousScreen;
    private static int currentScreen;
    private static int tick;
    private static int[] screenStack;
    private static int stackTop;
    private static Hero hero;
    private static final String[] labels;
    public static int uiState;
    private static byte[] selector;
    private static byte[][] itemSelectors;
    private static String[][][] itemLists;
    private static byte[][] infoSelectors;
    private static String[][][] infoLists;
    private static boolean active;
    public static final String[] bannerTable;
    private static final short[][] layoutData;
    private static byte[] taskSelector;
    private static String[][] taskList;
    private static final String[] headers;
    private static boolean redraw;
    private static byte[][] tableSelectors;
    private static String[][][] tableLists;
    public static boolean closed;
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
        // Every method first compares its gate field with the matching BuildGate entry and does
        // nothing, or returns 0 or null, when they differ.
        if (gate0 != BuildGate.checks[0]) {
            return;
        }
        state[0] = 0;
        state[1] = 0;
        // The page count is rounded up. For example, 23 items at 10 per page give 2 full pages
        // plus 1 partial, so 3 pages with 3 rows on the last.
        state[2] = (byte) (count / rowsPerPage);
        if (count % rowsPerPage != 0) {
            state[2]++;
        }
        state[3] = (byte) rowsPerPage;
        // When the count divides evenly and is non-zero, the last page is full. For example, 20
        // items at 10 per page leave 10 rows on it, not 0. A zero count leaves 0 here.
        if (count == 0 || count % rowsPerPage != 0) {
            state[4] = (byte) (count % rowsPerPage);
        } else {
            state[4] = state[3];
        }
        state[5] = header;
        state[6] = extra;
    }

    private static void setPageState(final byte[] state, final int count) {
        if (gate1 != BuildGate.checks[1]) {
            return;
        }
        // An empty list zeroes the position, the page count and the last-page size. Rows per page,
        // header and extra flag are kept, so a later refill can page again.
        if (count == 0) {
            state[1] = 0;
            state[0] = 0;
            state[2] = 0;
            state[4] = 0;
            return;
        }
        byte oldPages = state[2];
        // When the last row of the last page is selected and the count has shrunk below the old
        // total, the selection moves up one row, wrapping to the bottom row of the previous page
        // when it falls below zero.
        if (state[1] == state[2] - 1 && count < (state[2] - 1) * state[3] + state[4] && state[0] == state[4] - 1) {
            state[0] = --state[0] < 0 ? (byte) (state[3] - 1) : state[0];
        }
        // The page count is recomputed with the same round-up rule as initPaging. Rows per page
        // must be non-zero, or the division throws.
        state[2] = (byte) (count / state[3]);
        if (count % state[3] != 0) {
            state[2]++;
        }
        // The page index only steps back when the page count dropped and the old total was larger
        // than the new count. It is clamped at zero, so an empty first page never goes negative.
        if (state[2] < oldPages && count < (oldPages - 1) * state[3] + state[4]) {
            state[1] = --state[1] < 0 ? (byte) 0 : state[1];
        }
        state[4] = (byte) (count % state[3]);
        if (count % state[3] == 0) {
            state[4] = state[3];
        }
        // If the selection still points past the new total, paging is rebuilt from scratch, which
        // resets the selection to row 0 of page 0 and keeps the rows per page, header and extra
        // flag.
        if (selectedIndex(state) > (state[2] - 1) * state[3] + state[4]) {
            initPaging(state, count, state[3], state[5], state[6]);
        }
    }

    private static int checkPaging(final byte[] state) {
        if (gate5 != BuildGate.checks[5]) {
            return 0;
        }
        if (KeyInput.isKeyPressed(2)) {
            if (state[2] > 0) {
                state[0]++;
                // Stepping past the last row of a page moves to row 0 of the next page, and past
                // the last page back to page 0. This relies on itemsOnPage giving the short last
                // page its true size.
                if (state[0] > itemsOnPage(state) - 1) {
                    state[0] = 0;
                    state[1]++;
                    if (state[1] > state[2] - 1) {
                        state[1] = 0;
                    }
                }
            }
        } else if (KeyInput.isKeyPressed(1)) {
            if (state[2] > 0) {
                state[0]--;
                if (state[0] < 0) {
                    state[1]--;
                    // Moving up from row 0 of page 0 wraps to the final row of the last page,
                    // which may be shorter than a full page.
                    if (state[1] < 0) {
                        state[1] = (byte) (state[2] - 1);
                        state[0] = (byte) (state[4] - 1);
                    } else {
                        state[0] = (byte) (state[3] - 1);
                    }
                }
            }
        } else if (KeyInput.isKeyPressed(20480)) {
            return -1;
        } else if (KeyInput.isKeyPressed(8192)) {
            return -2;
        }
        return 0;
    }

    private static byte itemsOnPage(final byte[] state) {
        if (gate7 != BuildGate.checks[7]) {
            return 0;
        }
        // Only the last page may hold fewer rows than state[3].
        return (state[1] == state[2] - 1) ? state[4] : state[3];
    }

    private static byte selectedIndex(final byte[] state) {
        if (gate5 != BuildGate.checks[5]) {
            return 0;
        }
        // This is the absolute item index. It is returned as a byte, so the values are only
        // meaningful while the list stays under 128 items.
        return (byte) (state[1] * state[3] + state[0]);
    }

    private static void drawList(final Graphics graphics, final byte[] state, final int[] bounds) {
        if (gate2 != BuildGate.checks[2]) {
            return;
        }
        final int color = graphics.getColor();
        listRect[0] = bounds[0];
        listRect[1] = bounds[1] + 2;
        listRect[2] = bounds[2] + 2;
        listRect[3] = bounds[3] - 4;
        listRect[4] = bounds[4] - 4;
        if (state[5] >= 0) {
            if (listHeaders != null) {
                final String[] header = listHeaders[state[5]];
                textRect[0] = listRect[0];
                textRect[1] = listRect[1];
                textRect[2] = listRect[2];
                // 8 is the scroll bar width passed to drawScrollBar below, and 3 is a gap, so text
                // stays clear of the bar.
                textRect[3] = listRect[3] - 8 - 3;
                textRect[4] = listRect[4];
                graphics.setColor(16777215);
                drawAnchoredString(graphics, header[0], textRect, 20);
                drawAnchoredString(graphics, header[1], textRect, 24);
                // The value column is narrowed by the wider of valueColumnWidth and the third
                // header's width plus one character, so a long header is never clipped by the
                // column.
                textRect[3] -= ((GameText.smallFont.stringWidth(header[2]) > valueColumnWidth) ? (GameText.smallFont.stringWidth(header[2]) + GameText.charWidth) : valueColumnWidth);
                drawAnchoredString(graphics, header[2], textRect, 24);
            }
            // A header row takes one font height from the top of the list area, even when
            // listHeaders is null and nothing is drawn in it.
            listRect[2] += GameText.fontHeight;
            listRect[4] -= GameText.fontHeight;
        }
        // A page count of 0 means an empty list: a single centered placeholder string is drawn
        // instead of rows.
        if (state[2] <= 0) {
            graphics.setColor(16777215);
            drawAnchoredString(graphics, "\u7a7a", listRect, 65);
        } else {
            rowRect[1] = listRect[1];
            rowRect[2] = listRect[2];
            rowRect[3] = listRect[3] - 8 - 3;
            rowRect[4] = GameText.fontHeight;
            final int first = state[1] * state[3];
            // Only the current page's rows are drawn. The row whose position on the page equals
            // state[0] is highlighted.
            for (int i = first, last = first + itemsOnPage(state) - 1, row = 0; i <= last; ++i, ++row) {
                drawListItem(graphics, state, rowRect, i, state[0] == row);
                rowRect[2] += GameText.fontHeight;
            }
        }
        drawScrollBar(graphics, listRect, state, 8);
        graphics.setColor(color);
    }

    private static final void drawScrollBar(final Graphics graphics, final int[] rect, final byte[] state, final int width) {
        if (gate7 != BuildGate.checks[7]) {
            return;
        }
        int x = rect[1] + rect[3] - width;
        int y = rect[2];
        final int height = rect[4];
        final int total;
        if (state[2] <= 0) {
            total = 1;
        } else {
            // Total is the real item count. It is forced to 1 for an empty list so the
            // thumb-height division below cannot divide by zero.
            total = (state[2] - 1) * state[3] + state[4];
        }
        scrollRect[1] = x;
        scrollRect[2] = y;
        scrollRect[3] = width;
        scrollRect[4] = height;
        // A list showing 5 or more rows per page uses frame 13, and a shorter list uses frame 4.
        drawFrame(graphics, 0 | (state[3] >= 5 ? 13 : 4), scrollRect);
        // The thumb height and step share the track height minus a 2-pixel border. For example, a
        // 102-pixel track with 10 items gives a thumb of 10 and a step of (100-10)/9 = 10.
        final int thumbHeight = (rect[4] - 2) / total;
        final int step;
        if (total > 1) {
            step = (rect[4] - 2 - thumbHeight) / (total - 1);
        } else {
            step = thumbHeight;
        }
        x += 2;
        y++;
        final int thumbOffset = selectedIndex(state) * step;
        final int innerWidth = width - 2;
        scrollRect[1] = x;
        scrollRect[2] = y;
        scrollRect[3] = innerWidth - 2;
        if (state[2] <= 0) {
            scrollRect[3] = innerWidth - 2;
            scrollRect[4] = 10;
        } else {
            scrollRect[2] += thumbOffset;
            scrollRect[4] = thumbHeight;
        }
        drawFrame(graphics, 3, scrollRect);
    }

    private static final void drawListItem(final Graphics graphics, final byte[] state, final int[] rect, final int index, final boolean selected) {
        if (gate1 != BuildGate.checks[1]) {
            return;
        }
        rowFound = false;
        // rowTexts is shared between calls, so it is cleared before each row. A stale third column
        // must not leak into a row that has none.
        for (int i = rowTexts.length - 1; i >= 0; --i) {
            rowTexts[i] = null;
        }
        if (selected) {
            graphics.setColor(1920347);
            graphics.fillRoundRect(rect[1], rect[2], rect[3], rect[4], 8, 8);
        }
        graphics.setColor(16777215);
        if (!rowFound) {
            // The list is identified by which selector array is passed in, compared by reference.
            // Item lists are checked first, then info lists, then the task list, then tables.
            for (int j = 0; j < itemSelectors.length; ++j) {
                if (state == itemSelectors[j]) {
                    rowTexts[0] = itemLists[j][index][0];
                    // Entries are stored as "<id> <text>". The leading number is stripped for
                    // display and parsed separately. With no space, indexOf returns -1 and the
                    // whole string is kept.
                    rowTexts[0] = rowTexts[0].substring(rowTexts[0].indexOf(" ") + 1);
                    rowTexts[1] = itemLists[j][index][1];
                    rowFound = true;
                    // The item is looked up by the numeric id in front of its label. The loop
                    // below assumes getItem returns an item for every listed id.
                    final Item item = hero.getItem(parseLeadingInt(itemLists[j][index][0]));
                    // items with any bonus stat are highlighted
                    for (int k = 4; k < item.stats.length; ++k) {
                        if (Item.statTypes[k] != -1 && item.stats[k] > 0) {
                            graphics.setColor(7900665);
                            break;
                        }
                    }
                    break;
                }
            }
        }
        if (!rowFound) {
            for (int l = 0; l < infoSelectors.length; ++l) {
                if (state == infoSelectors[l]) {
                    rowTexts[0] = infoLists[l][index][0];
                    rowTexts[0] = rowTexts[0].substring(rowTexts[0].indexOf(" ") + 1);
                    rowTexts[1] = infoLists[l][index][2];
                    rowFound = true;
                    break;
                }
            }
        }
        if (!rowFound && state == taskSelector) {
            rowTexts[0] = taskList[index][0];
            rowTexts[0] = rowTexts[0].substring(rowTexts[0].indexOf(" ") + 1);
            // Tasks whose leading id is below 10 are drawn in a distinct color.
            if (parseLeadingInt(taskList[index][0]) < 10) {
                graphics.setColor(15832078);
            }
            rowFound = true;
        }
        if (!rowFound) {
            for (int m = 0; m < tableSelectors.length; ++m) {
                if (state == tableSelectors[m]) {
                    rowTexts[0] = tableLists[m][index][0];
                    rowTexts[0] = rowTexts[0].substring(rowTexts[0].indexOf(" ") + 1);
                    rowTexts[1] = tableLists[m][index][2];
                    // Only the second table list carries a third column, drawn just left of the
                    // value column.
                    if (m == 1) {
                        rowTexts[2] = tableLists[m][index][3];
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
        if (rowTexts[2] != null) {
            textRect[0] = rect[0];
            textRect[1] = rect[1];
            textRect[2] = rect[2];
            textRect[3] = rect[3] - valueColumnWidth;
            textRect[4] = rect[4];
            drawAnchoredString(graphics, rowTexts[2], textRect, 24);
        }
    }

    private static void initSelector(final byte[] state, final int count, final int direction) {
        if (gate5 != BuildGate.checks[5]) {
            return;
        }
        state[0] = 0;
        state[1] = (byte) count;
        state[2] = (byte) direction;
    }

    private static int handleKeys(final byte[] state) {
        if (gate1 != BuildGate.checks[1]) {
            return 0;
        }
        int result = 0;
        // Direction 0 uses key masks 4 and 8, and direction 1 uses key masks 1 and 2. The index
        // wraps at both ends of the count.
        if ((state[2] == 0 && KeyInput.isKeyPressed(4)) || (state[2] == 1 && KeyInput.isKeyPressed(1))) {
            state[0]--;
            if (state[0] < 0) {
                state[0] = (byte) (state[1] - 1);
            }
        }
        if ((state[2] == 0 && KeyInput.isKeyPressed(8)) || (state[2] == 1 && KeyInput.isKeyPressed(2))) {
            state[0]++;
            if (state[0] > state[1] - 1) {
                state[0] = 0;
            }
        }
        if (KeyInput.isKeyPressed(20480)) {
            result = -1;
        } else if (KeyInput.isKeyPressed(8192)) {
            result = -2;
        }
        return result;
    }

    public static void loadImages() {
        if (gate2 != BuildGate.checks[2]) {
            return;
        }
        try {
            // Slot 4 doubles as the loaded flag, so images are loaded once. If loading throws
            // partway, later slots stay null and a later call retries.
            if (GameData.images[4] != null) {
                return;
            }
            GameData.images[4] = Image.createImage("/bin/ui2.png");
            GameData.images[5] = Image.createImage("/bin/uitukuai.png");
            GameData.images[6] = Image.createImage("/bin/daoju.png");
            GameData.images[7] = Image.createImage("/bin/ui111.png");
            GameData.images[8] = Image.createImage("/bin/shizi.png");
            GameData.images[9] = Image.createImage("/bin/fenmian.png");
        } catch (Exception ex) {
            System.out.println("GameUI:loadImages():ERROR!");
        }
    }

    private static int[][] getFrameRects(int index) {
        if (gate3 != BuildGate.checks[3]) {
            return null;
        }
        return (int[][]) GameData.frameRects.get(String.valueOf(index));
    }

    // Collects the placeholder rectangles (sub-images with a negative image id) of every frame.
    private static void buildFrameRects() {
        if (gate2 != BuildGate.checks[2]) {
            return;
        }
        GameData.frameRects = new Hashtable();
        final Hashtable hashtable = new Hashtable();
        for (int i = 0; i < GameData.subImages.length; ++i) {
            // A negative image id marks a sub-image as a placeholder area rather than a bitmap.
            // Only these are collected into rectangles.
            if (GameData.subImages[i][0] < 0) {
                hashtable.put(String.valueOf(i), GameData.subImages[i]);
            }
        }
        if (hashtable.size() == 0) {
            return;
        }
        for (int j = 0; j < GameData.frames.length; ++j) {
            for (int k = 0; k < GameData.frames[j].length; ++k) {
                for (int l = 0; l < GameData.frames[j][k].length; ++l) {
                    final Vector rects = new Vector();
                    // Each frame part is a triple of sub-image id, x offset and y offset. An empty
                    // frame still gets one pass.
                    int partCount = GameData.frames[j][k][l].length / 3;
                    if (partCount == 0) {
                        partCount = 1;
                    }
                    for (int part = 0; part < partCount; ++part) {
                        final String key = String.valueOf(GameData.frames[j][k][l][part * 3]);
                        if (hashtable.containsKey(key)) {
                            final short[] sub = (short[]) hashtable.get(key);
                            final short imageId = sub[0];
                            final short width = sub[4];
                            final short height = sub[5];
                            final short offsetX = GameData.frames[j][k][l][part * 3 + 1];
                            final short offsetY = GameData.frames[j][k][l][part * 3 + 2];
                            // Offsets are centered on the point (120, 160). A placeholder 40 wide
                            // at offset 0 starts at x = 100. Each entry is stored as {image id, x,
                            // y, width, height}, the same layout used by the other rect arrays.
                            rects.addElement(new int[]{imageId, offsetX - (width >> 1) + 120, offsetY - (height >> 1) + 160, width, height});
                        }
                    }
                    if (rects.size() != 0) {
                        final int[][] array = new int[rects.size()][5];
                        int target = 0;
                        int source = 0;
                        while (target < array.length) {
                            array[target] = (int[]) rects.elementAt(source);
                            ++target;
                            ++source;
                        }
                        // The key packs the frame, state and frame index as j<<16 | k<<8 | l,
                        // matching how drawFrame unpacks ids. Each of k and l must stay below 256.
                        GameData.frameRects.put(String.valueOf(j << 16 | k << 8 | l), array);
                    }
                }
            }
        }
    }

    private static void drawFrame(final Graphics graphics, final int id, final int[] rect) {
        if (gate7 != BuildGate.checks[7]) {
            return;
        }
        // The id uses the same 8-bit packing: frame in bits 16-23, state in bits 8-15 and frame
        // index in bits 0-7.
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
            // Placeholder parts are skipped with their two offsets, because they only define areas
            // and are not drawn.
            if (sub[0] < 0) {
                i += 2;
                continue;
            }
            final short transform;
            if (sub.length > 5) {
                transform = sub[5];
            } else {
                transform = 0;
            }
            final short dx = parts[i++];
            final short dy = parts[i++];
            if (GameData.images[sub[0]] == null) {
                System.out.println("UI image=null! subImgID=" + subId);
                System.out.println("\tid=" + frameId + "  state=" + state + "  frameID=" + frameIndex);
            }
            // Each part is drawn centered on the rect center plus its offset, anchored top-left
            // with the sub-image's transform.
            ImageUtil.drawRegion(graphics, GameData.images[sub[0]], sub[1], sub[2], sub[3], sub[4], centerX + dx - (sub[3] >> 1), centerY + dy - (sub[4] >> 1), 20, transform);
        }
    }

    private static void drawScreenFrame(final Graphics graphics, final int id) {
        if (gate5 != BuildGate.checks[5]) {
            return;
        }
        drawFrame(graphics, id, GameData.screenRect);
    }

    /**
     * rect uses indices 1 to 4 for x, y, width and height. Index 0 is not read here. The anchor
     * codes are Graphics anchor combinations. An unknown anchor yields the point (0, 0).
     */
    private static int[] anchorPoint(final int[] rect, final int anchor) {
        if (gate0 != BuildGate.checks[0]) {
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
                // Baseline-centered text gets GameText.textCenterOffset added so it sits
                // vertically centered in the rect.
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
        if (gate0 != BuildGate.checks[0]) {
            return;
        }
        if (text != null) {
            final int[] point = anchorPoint(rect, anchor);
            graphics.drawString(text, point[0], point[1], anchor);
        }
    }

    public static final void drawMessage(final Graphics graphics, final String value, final int x, final int y) {
        if (gate4 != BuildGate.checks[4]) {
            return;
        }
        // The screen center (120, 160) selects the boxed message style. It draws frame 12 and
        // fills its first placeholder rect with a translucent color. Any other point draws plain
        // centered text.
        if (x == 120 && y == 160) {
            final int[] box = getFrameRects(12)[0];
            drawScreenFrame(graphics, 12);
            DrawUtil.fillAlphaRect(graphics, box[1], box[2], box[3], box[4], -536264124);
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

    private static int parseLeadingInt(final String s) {
        if (gate4 != BuildGate.checks[4]) {
            return 0;
        }
        try {
            // The number before the first space is parsed. A string without a space makes
            // substring throw StringIndexOutOfBoundsException, which is not caught. Only a
            // non-numeric prefix falls back to 0.
            return Integer.parseInt(s.substring(0, s.indexOf(" ")), 10);
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
            return 0;
        }
    }

    public static final String[] vectorToStrings(final Vector vector) {
        if (gate6 != BuildGate.checks[6]) {
            return null;
        }
        final String[] array = new String[vector.size()];
        for (int i = 0; i < array.length; ++i) {
            array[i] = (String) vector.elementAt(i);
        }
        return array;
    }

    public static final String[][] vectorToStringArrays(final Vector vector) {
        if (gate4 != BuildGate.checks[4]) {
            return null;
        }
        final String[][] array = new String[vector.size()][];
        for (int i = 0; i < array.length; ++i) {
            array[i] = vectorToStrings((Vector) vector.elementAt(i));
        }
        // The source vector is emptied after conversion. Callers cannot reuse its contents.
        vector.removeAllElements();
        return array;
    }

    // Records line start offsets; "/r" forces a break, otherwise lines wrap at rect[3].
    private static void splitLines(final String s, final int[] rect) {
        if (gate4 != BuildGate.checks[4]) {
            return;
        }
        GameData.scrollOffset = 0;
        GameData.lineBreaks = new Vector();
        GameData.lineBreaks.addElement(new Integer(0));
        int lineStart = 0;
        for (int i = 0; i < s.length(); ++i) {
            // The two-character sequence "/r" is a forced line break. The next line starts after
            // it, and both characters are skipped.
            if (s.charAt(i) == '/' && i + 1 < s.length() && s.charAt(i + 1) == 'r') {
                GameData.lineBreaks.addElement(new Integer(i + 2));
                i++;
                lineStart = i + 1;
            } else if (GameText.smallFont.stringWidth(s.substring(lineStart, i)) > rect[3]) {
                GameData.lineBreaks.addElement(new Integer(i));
                lineStart = i;
            }
        }
        // The final offset is the text length, so each line i spans lineBreaks[i] to
        // lineBreaks[i+1].
        GameData.lineBreaks.addElement(new Integer(s.length()));
        GameData.scrollLine = 0;
    }

    private static int checkSliderKeys() {
        if (gate1 != BuildGate.checks[1]) {
            return 0;
        }
        if (KeyInput.isKeyDown(2)) {
            // Scrolling moves 5 pixels per held key. Scrolling down is undone once the offset
            // would pass textHeight minus 150 pixels of view. The offset never rises above 0.
            GameData.scrollOffset -= 5;
            if (GameData.scrollOffset <= -GameData.textHeight + 150) {
                GameData.scrollOffset += 5;
            }
        } else if (KeyInput.isKeyDown(1)) {
            GameData.scrollOffset += 5;
            if (GameData.scrollOffset > 0) {
                GameData.scrollOffset = 0;
            }
        } else if (KeyInput.isKeyPressed(8192)) {
            return -2;
        }
        // This is the first visible line. The value is zero or negative, since the offset is never
        // positive.
        GameData.scrollLine = GameData.scrollOffset / GameText.fontHeight;
        return 0;
    }

    public static void drawScrollText(final Graphics graphics, final String s, final int[] textBounds) {
        if (gate0 != BuildGate.checks[0]) {
            return;
        }
        graphics.setColor(16777215);
        // The drawn text height is recorded for the scroll limit in checkSliderKeys.
        GameData.textHeight = DrawUtil.drawWrappedText(graphics, s, GameData.scrollOffset, textBounds, 20);
    }

    public static void setOwner(final Hero owner) {
        if (gate1 != BuildGate.checks[1]) {
            return;
        }
        GameData.hero = owner;
    }

    public static void reloadCurrent() {
        if (gate7 != BuildGate.checks[7]) {
            return;
        }
        dispatchUpdate(GameData.currentScreen);
    }

    public static void drawHistory(final Graphics graphics) {
        if (gate7 != BuildGate.checks[7]) {
            return;
        }
        // Every screen in the history is painted from the bottom up, so the current screen ends up
        // on top.
        for (int i = 0; i <= GameData.stackTop; ++i) {
            dispatchPaint(graphics, GameData.screenStack[i]);
        }
    }

    public static void pushHistory(final int screen) {
        if (gate3 != BuildGate.checks[3]) {
            return;
        }
        boolean found = false;
        // Re-entering a screen already in the history truncates the history back to it instead of
        // pushing a duplicate.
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
            // The stack has no bounds check here. Its capacity must cover the deepest screen
            // chain.
            GameData.screenStack[++GameData.stackTop] = GameData.currentScreen;
        }
        dispatchInput(GameData.currentScreen);
    }

    private static void popHistory() {
        if (gate4 != BuildGate.checks[4]) {
            return;
        }
        // Popping the last screen leaves no current screen (-1), and the top index is clamped at
        // -1.
        if (--GameData.stackTop >= 0) {
            GameData.currentScreen = GameData.screenStack[GameData.stackTop];
            if (GameData.stackTop > 0) {
                GameData.previousScreen = GameData.screenStack[GameData.stackTop - 1];
            } else {
                GameData.previousScreen = -1;
            }
        } else {
            GameData.currentScreen = -1;
            if (GameData.stackTop < -1) {
                GameData.stackTop = -1;
            }
        }
    }

}
