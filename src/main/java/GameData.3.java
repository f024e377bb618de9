import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class GameData {
    private static final int[] attrBases;

    private static Hashtable cache;

    private static int tickCounter;

    private static Hero activeScreen;

    private static final String[] headers;

    private static final String[] titles;

    private static final String[] footers;

    private static final String[] captions;

    private static final String[] detailLabels;

    private static final String[] combatStatNames;

    private static final String[] equipSlotNames;

    public static final String[] buttonLabels3;

    public static final String[] confirmLabels;

    private static String infoLine;

    private static String[] infoLines;

    public static int activeScreen2;
    public static boolean fullscreen;

    private static byte[] buffer;

    private static int currentTab;

    private static byte[] cursorState;

    private static byte[] choiceState;

    private static byte[] auxBuffer;

    private static int counterX;

    // Integrity guards: each method only runs while its value matches BuildGate.keys.
    public static int gate0 = 3995;
    public static int gate1 = 26494;
    public static int gate2 = 45149;
    public static int gate3 = 44800;
    public static int gate4 = 33453;
    public static int gate5 = 58671;
    public static int gate6 = 13744;
    public static int gate7 = 32349;

    private static final void updateMain() {
        if (gate0 != BuildGate.keys[0]) {
            return;
        }
        // Only one of the notice, discard-confirm and drop states is handled per frame, in this
        // order, so a pending notice blocks the menu choices underneath it.
        if (actionActive) {
            if (dirty) {
                if (KeyInput.anyKeyPressed()) {
                    dirty = false;
                }
            } else if (loseFlag) {
                // Confirming the discard removes the item from the inventory by its id as a string
                // key and rebuilds the list strings so the page no longer shows it.
                if (KeyInput.isPressed(20480)) {
                    activeScreen.inventory.remove(String.valueOf(bonusCount));
                    refreshListStrings();
                    loseFlag = false;
                    actionActive = false;
                } else if (KeyInput.isPressed(8192)) {
                    loseFlag = false;
                }
            } else if (dropPending) {
                if (KeyInput.anyKeyPressed()) {
                    dropPending = false;
                }
            } else {
                // handleKeys returns -2 to back out and -1 to confirm; on back the action menu
                // closes and the list stays where it was.
                switch (handleKeys(choiceState)) {
                    case -2 -> actionActive = false;
                    case -1 -> {
                        switch (choiceState[0]) {
                            case 0 -> {
                                if (equipMode) {
                                    activeScreen.unequipItem(bonusCount);
                                    actionActive = false;
                                    refreshListStrings();
                                } else if (!activeScreen.equipItem(bonusCount)) {
                                    dirty = true;
                                } else {
                                    actionActive = false;
                                    refreshListStrings();
                                }

                            }
                            case 1 -> {
                                if (equipMode) {
                                    dropPending = true;
                                } else {
                                    loseFlag = true;
                                }

                            }
                        }

                    }
                }
            }
        } else {
            handleKeys(GameData.cursorState);
            currentTab = GameData.cursorState[0];
            switch (stepPage(equipSlotFlags[currentTab])) {
                case -1 -> {
                    // The third byte of the page state is checked before opening the action menu,
                    // so an empty slot list never indexes dialogTable.
                    if (equipSlotFlags[currentTab][2] > 0) {
                        actionActive = true;
                        String[] s = dialogTable[currentTab][pageOffset(equipSlotFlags[currentTab])];
                        // The list entry's first string starts with the item id, so the id is read
                        // back from the text rather than kept separately.
                        bonusCount = parseLeadingInt(s[0]);
                        // Whether the entry is shown as equipped decides if option 0 unequips or
                        // equips and if option 1 drops or discards.
                        equipMode = s[0].endsWith("(已装备)");
                    }

                }
                case 0 -> {
                }
                // Backing out replaces the top history entry with screen 10 instead of stacking
                // it.
                case -2 -> {
                    popHistory();
                    pushHistory(10);
                }
            }
        }
    }

    private static String[] equipSlotValues;

    private static byte[][] equipSlotFlags;

    private static String[][][] dialogTable;

    private static boolean actionActive;

    private static boolean dirty;

    private static boolean equipMode;

    private static boolean dropPending;

    private static boolean loseFlag;

    private static int bonusCount;

    private static final void drawActionMenu(Graphics g) {
        if (gate6 != BuildGate.keys[6]) {
            return;
        }
        // Frame sets are looked up by id; each frame is an int array of the form {id, x, y, width,
        // height}, as the later index use shows.
        final int[][] frames = getFrames(65792);
        drawFrameById(g, 65792);
        drawFrameById(g, 0);
        Object unused = null;
        Item item1 = null;
        byte tab = GameData.cursorState[0];
        int[] frame3 = frames[2];
        g.setColor(16777215);
        g.drawString(equipSlotValues[tab], frame3[1], frame3[2], 20);
        drawPager(g, equipSlotFlags[tab], frames[4]);
        String[][] sAttr = dialogTable[tab];
        if (sAttr.length != 0) {
            // The item under the cursor is looked up from the id at the start of the current page
            // entry; with an empty list no item is shown and the icon slot is drawn empty.
            item1 = activeScreen.getItem(parseLeadingInt(sAttr[pageOffset(equipSlotFlags[tab])][0]));
            drawIconAt(g, frames[5], 1, item1.attributes[23]);
        } else {
            drawIconAt(g, frames[5], 1, -1);
        }
        // Tabs 0 to 3 map to stat slots 28 to 31 holding the equipped item id for that slot; any
        // other tab uses 32.
        int type = switch (tab) {
            case 0 -> 28;
            case 1 -> 29;
            case 2 -> 30;
            case 3 -> 31;
            default -> 32;
        };
        Item item2 = activeScreen.getItem(activeScreen.stats[type]);
        drawIconAt(g, frames[0], 1, item2 != null ? item2.attributes[23] : -1);

        frame3 = frames[2];
        int row = 0;
        drawLabelBox(g, combatStatNames[0] + activeScreen.stats[8], frame3[1], frame3[2] + GameText.lineHeight,
                frame3[3], GameText.lineHeight, false, 0);

        // The arrow shows the sign of the selected item's attribute minus the equipped one's, with
        // a missing item counting as 0; for example 12 against 9 draws the up arrow and equal
        // values draw nothing.
        drawArrowIndicator(g,
                (item1 != null ? item1.attributes[0] : (short) 0) -
                        (item2 != null ? item2.attributes[0] : (short) 0),
                frame3[1] + frame3[3], frame3[2] + GameText.lineHeight + 3, 10, 10);
        drawLabelBox(g, combatStatNames[1] + activeScreen.stats[9], frame3[1], frame3[2] + GameText.lineHeight * 2,
                frame3[3], GameText.lineHeight, false, 0);
        drawArrowIndicator(g,
                (item1 != null ? item1.attributes[1] : (short) 0) -
                        (item2 != null ? item2.attributes[1] : (short) 0),
                frame3[1] + frame3[3], frame3[2] + GameText.lineHeight * 2 + 3, 10, 10);
        drawLabelBox(g, "暴击 " + activeScreen.stats[35], frame3[1], frame3[2] + GameText.lineHeight * 3,
                frame3[3], GameText.lineHeight, false, 0);
        drawArrowIndicator(g,
                (item1 != null ? item1.attributes[16] : (short) 0) -
                        (item2 != null ? item2.attributes[16] : (short) 0),
                frame3[1] + frame3[3], frame3[2] + GameText.lineHeight * 3 + 3, 10, 10);


        frame3 = frames[3];
        drawSeparator(g, 0, 240, frame3[2]);
        drawSeparator(g, 0, 240, frame3[2] + frame3[4]);
        for (int i = 0; i < GameData.equipSlotNames.length; i++) {
            // Slot tabs are laid out 36 pixels apart but drawn 38 wide, so neighbours overlap by 2
            // pixels.
            final int[] frame4 = new int[]{
                    0, frame3[1] + 36 * i, frame3[2], 38, frame3[4],
            };
            drawSelectableText(g, GameData.equipSlotNames[i], frame4, i == GameData.cursorState[0], 0);
        }


        paintScene(g, frames[1]);

        if (actionActive) {
            final int[] frame5 = drawDetailPanel(g, item1);
            String op0str = equipMode ? buttonLabels3[3] : buttonLabels3[0];
            g.setColor(16777215);
            g.drawString(op0str, frame5[1] + 4, frame5[2] + frame5[4] - 4, 36);
            if (GameData.choiceState[0] == 0) {
                g.setColor(5744123);
                g.drawRoundRect(frame5[1] + 2,
                        frame5[2] + frame5[4] - 4 - GameText.lineHeight,
                        GameText.smallFont.stringWidth(op0str) + 4,
                        GameText.lineHeight + 2, 4, 4);
                g.drawRoundRect(frame5[1] + 3,
                        frame5[2] + frame5[4] - 3 - GameText.lineHeight,
                        GameText.smallFont.stringWidth(op0str) + 2,
                        GameText.lineHeight, 4, 4);
            }
            g.setColor(16777215);
            // The second button is placed after the width of buttonLabels3[0] even when option 0
            // shows buttonLabels3[3], so its position does not move between equip and unequip.
            g.drawString(buttonLabels3[1], frame5[1] + 4 + GameText.smallFont.stringWidth(buttonLabels3[0]) + 6,
                    frame5[2] + frame5[4] - 4, 36);
            if (GameData.choiceState[0] == 1) {
                g.setColor(5744123);
                g.drawRoundRect(frame5[1] + 4 +
                                GameText.smallFont.stringWidth(buttonLabels3[0]) + 4,
                        frame5[2] + frame5[4] - 4 - GameText.lineHeight,
                        GameText.smallFont.stringWidth(buttonLabels3[1]) + 4,
                        GameText.lineHeight + 2, 4, 4);
                g.drawRoundRect(frame5[1] + 4 +
                                GameText.smallFont.stringWidth(buttonLabels3[0]) + 5,
                        frame5[2] + frame5[4] - 3 - GameText.lineHeight,
                        GameText.smallFont.stringWidth(buttonLabels3[1]) + 2,
                        GameText.lineHeight, 4, 4);
            }
            g.setColor(16777215);
            g.drawString(buttonLabels3[2], frame5[1] + frame5[3] - 4,
                    frame5[2] + frame5[4] - 4, 40);

            if (dropPending) {
                drawLabel(g, captions[0], 120, 160);
            }
            if (loseFlag) {
                drawLabel(g, captions[1], 120, 160);
            }

            if (GameData.dirty) {
                drawLabel(g, captions[2], 120, 160);
            }
        }
    }

    private static void drawArrowIndicator(Graphics g, int n, int x, int y, int w, int h) {
        if (gate0 != BuildGate.keys[0]) {
            return;
        }
        // A difference of zero draws no arrow at all.
        if (n == 0) {
            return;
        }
        final int[] frame8 = {0, x, y, 10, 10};
        if (n > 0) {
            drawFrame(g, 7, frame8);
        } else if (n < 0) {
            drawFrame(g, 8, frame8);
        }
    }

    private static int[] drawDetailPanel(Graphics g, Item item) {
        if (gate2 != BuildGate.keys[2]) {
            return null;
        }
        // Each detail line is prefixed with one colour code character that the draw loop reads and
        // strips before drawing.
        final String colorRare = "2";
        final String colorNPC = "0";
        final String colorNor = "1";


        final Vector vector = new Vector();

        String line = colorNPC;
        vector.addElement(line + "< " + item.getName() + " >");
        vector.addElement(line + (item.getLevel() == 0 ? detailLabels[0] :
                detailLabels[1] + item.getLevel()));
        for (int i = 0; i < item.attributes.length; i++) {
            if (Item.attributeIndexMap[i] != -1 && item.attributes[i] > 0) {
                // Attributes 0 to 4 use the normal colour and all others the rare colour; only
                // attributes with a mapped index and a positive value are listed.
                line = i >= 0 && i <= 4 ? colorNor : colorRare;
                String extra = "";
                switch (i) {
                    case 17, 19 -> {
                        // Attributes 17 to 20 carry extra values indexed from 0 by subtracting 17;
                        // 17 and 19 show both minimum attack and cooldown, 18 only attack and 20
                        // only cooldown.
                        extra = "，" + item.getExtraAttackMin(i - 17) +
                                "，" + item.getExtraCooldown(i - 17);
                    }
                    case 18 -> {
                        extra = "，" + item.getExtraAttackMin(i - 17);
                    }
                    case 20 -> {
                        extra = "，" + item.getExtraCooldown(i - 17);
                    }
                }

                vector.addElement(line + Item.attributeNames[i] + item.attributes[i] + extra);
            }
        }

        final int[][] frames = getFrames(65793);
        // One spare line is reserved below the text for the button row; for example 5 lines at a
        // line height of 16 gives 6 * 16 + 4 = 100 pixels.
        int height = (vector.size() + 1) * (GameText.lineHeight) + 4;


        // The shared frame array from getFrames is edited in place, so its y and height stay
        // changed for later users of frame set 65793.
        final int[] frame6 = frames[0];
        // The panel is centred vertically on a 320 pixel high screen; a height of 100 puts its top
        // at 110.
        frame6[2] = (320 - height) >> 1;
        frame6[4] = height;

        drawCornerMarks(g, frame6);
        Object snap = null;

        for (int i = 0; i < vector.size(); i++) {
            line = (String) vector.elementAt(i);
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
                    frame6[1] + (frame6[3] >> 1), frame6[2] + i * (GameText.lineHeight),
                    17);
        }
        return frame6;
    }


    private static void drawCornerMarks(Graphics g, int[] region) {
        if (gate4 != BuildGate.keys[4]) {
            return;
        }
        // Each corner mark is a 24 pixel sprite set 9 pixels outside the region, and the right and
        // bottom ones 15 pixels in from the far edge.
        drawFrame(g, 65794, new int[]{0, region[1] - 9, region[2] - 9, 24, 24});
        drawFrame(g, 65795, new int[]{0, region[1] + region[3] - 15, region[2] - 9, 24, 24});
        drawFrame(g, 65796, new int[]{0, region[1] - 9, region[2] + region[4] - 15, 24, 24});
        drawFrame(g, 65797, new int[]{0, region[1] + region[3] - 15, region[2] + region[4] - 15, 24, 24});

        // The translucent fill is drawn after the corner marks, so it covers their inner parts.
        CollisionUtil.fillTranslucentRect(g, region[1], region[2], region[3], region[4], -536264124);
    }

    private static String[][][] itemDetails;

    private static final void refreshItems() {
        if (gate3 != BuildGate.keys[3]) {
            return;
        }
        rebuildLists();
    }

    private static final void rebuildLists() {
        if (gate3 != BuildGate.keys[3]) {
            return;
        }
        final Vector vector0 = new Vector();
        final Vector vector1 = new Vector();

        for (int i = 0; i < activeScreen.useCounts.length; i++) {
            if (activeScreen.useCounts[i] > 0) {
                final Vector sAttr = new Vector();
                // The id is written first and followed by a space so parseLeadingInt can recover
                // it from the label.
                sAttr.addElement(String.valueOf(i) + " " + Item.consumableInfo[i][0]);
                sAttr.addElement(Item.consumableInfo[i][1]);
                sAttr.addElement(" " + activeScreen.useCounts[i]);
                vector0.addElement(sAttr);
            }
        }

        for (int i = 0; i < activeScreen.slotCounts.length; i++) {
            if (activeScreen.slotCounts[i] > 0) {
                final Vector vector2 = new Vector();

                vector2.addElement(String.valueOf(i) + " " + Item.rareItemInfo[i][0]);

                vector2.addElement(Item.rareItemInfo[i][1]);
                vector2.addElement(String.valueOf(activeScreen.slotCounts[i]));
                vector1.addElement(vector2);
            }
        }
        itemDetails[0] = vectorToStringArrays(vector0);
        itemDetails[1] = vectorToStringArrays(vector1);

        // The pagers are set back to the new list lengths so a cursor past a now shorter list is
        // moved into range.
        seekPage(enemyBuffer[0], itemDetails[0].length);
        seekPage(enemyBuffer[1], itemDetails[1].length);

        buildInfoStrings();
    }

    private static byte[] flags;

    private static byte[][] enemyBuffer;

    private static final void updateMenuInput() {
        if (gate0 != BuildGate.keys[0]) {
            return;
        }
        if (bossFlag) {
            switch (handleKeys(attackBuffer)) {
                case -2:
                    bossFlag = false;
                    break;
                case -1:
                    // Shortcut slots store consumable ids offset by the length of consumableInfo.
                    GameState.shortcuts[attackBuffer[0]] = (byte)
                            (Item.consumableInfo.length + parseLeadingInt(itemDetails[0]
                                    [pageOffset(enemyBuffer[currentTab])][0]));
                    break;
            }


        } else if (GameData.buyPending) {
            switch (handleKeys(buyChoice)) {
                case -2:
                    GameData.buyPending = false;
                    break;
                case -1:
                    switch (buyChoice[0]) {
                        case 0:
                            {
                                final int itemId = parseLeadingInt(itemDetails[0]
                                        [pageOffset(enemyBuffer[currentTab])][0]);
                                activeScreen.useItem(itemId);
                                rebuildLists();
                                GameData.buyPending = false;
                                // Using item 12 pops two history entries, leaving this screen and
                                // the one below it.
                                if (itemId == 12) {
                                    popHistory();
                                    popHistory();
                                }
                                break;
                            }
                        case 1:
                            bossFlag = true;
                            GameData.buyPending = false;
                            break;
                    }
            }

        } else if (flagV) {
            if (KeyInput.anyKeyPressed()) {
                flagV = false;
            }
        } else {
            handleKeys(flags);
            currentTab = flags[0];
            switch (stepPage(GameData.enemyBuffer[currentTab])) {
                case 0 -> {
                }
                case -1 -> {
                    // Confirm on an empty tab does nothing; tab 0 opens the use dialog and other
                    // tabs only show the description.
                    if (GameData.itemDetails[currentTab].length > 0) {
                        if (currentTab == 0) {
                            GameData.buyPending = true;
                        } else {
                            flagV = true;
                        }

                    }
                }
                case -2 -> {
                    popHistory();
                    pushHistory(10);
                }
            }
        }
    }

    private static boolean buyPending;

    private static boolean flagV;

    private static byte[] buyChoice;

    private static boolean bossFlag;

    private static byte[] attackBuffer;

    private static final void drawBuyMenu(Graphics g) {
        if (gate5 != BuildGate.keys[5]) {
            return;
        }
        int[][] frames = getFrames(66048);
        drawFrameById(g, 66048);
        drawFrameById(g, 0);

        int[] frame3 = frames[2];
        drawLabelBox(g, infoLine, frame3[1], frame3[2], frame3[3], GameText.lineHeight, false, 0);
        drawLabelBox(g, infoLines[0], frame3[1], frame3[2] + GameText.lineHeight, frame3[3], GameText.lineHeight, false, 0);
        drawLabelBox(g, infoLines[1], frame3[1], frame3[2] + 2 * GameText.lineHeight, frame3[3], GameText.lineHeight, false, 0);
        if (flags[0] == 0 && itemDetails[0].length != 0) {
            final byte page = pageOffset(enemyBuffer[0]);
            final int itemId = parseLeadingInt(itemDetails[0][page][0]);
            // Only ids 0 to 6 are read from shopData; type 6 marks the second info row and type 4
            // the first, and item 6 also marks the second row.
            if (itemId <= 6) {
                final short type = Item.shopData[itemId][0];
                if (type == 6 || type == 4) {
                    drawArrowIndicator(g, 1, frame3[1] + frame3[3], frame3[2] + 3 + GameText.lineHeight * (type == 6 ? 2 : 1), 10, 10);
                    if (itemId == 6) {
                        drawArrowIndicator(g, 1, frame3[1] + frame3[3], frame3[2] + 3 + GameText.lineHeight * 2, 10, 10);
                    }
                }
            }
        }


        frame3 = frames[3];
        drawSeparator(g, 0, 240, frame3[2]);
        drawSeparator(g, 0, 240, frame3[2] + frame3[4]);
        for (int i = 0; i < GameData.footers.length; i++) {
            final int[] frame4 = new int[]{
                    0, frame3[1] + 76 * i, frame3[2], 76, frame3[4],
            };
            drawSelectableText(g, GameData.footers[i], frame4, i == flags[0], 1);
        }

        int itemId = 0;
        String itemDesc = "";


        final byte newTab = flags[0];

        int[] frame5 = frames[4];
        // Tabs other than 0 replace the pager frame with a wide one spanning x 5 to 235 at the
        // same y and height.
        frame5 = newTab == 0 ? frame5 : new int[]{
                0, 5,
                frame5[2], 230, frame5[4],
        };

        drawPager(g, enemyBuffer[newTab], frame5);

        if (itemDetails[newTab].length != 0) {
            final byte page = pageOffset(enemyBuffer[newTab]);
            itemId = parseLeadingInt(itemDetails[newTab][page][0]);
            if (newTab == 0) {
                itemDesc = Item.consumableInfo[itemId][1];
            } else {
                itemDesc = Item.rareItemInfo[itemId][1];
            }
            if (newTab == 0) {
                drawIconAt(g, frames[5], 2, itemId);
            }
        } else {
            drawIconAt(g, frames[5], 2, -1);
        }


        paintScene(g, frames[1]);

        if (GameData.buyPending || flagV) {
            // The message box reserves its button row only on tab 0, matching the buttons drawn
            // below.
            final int[] frame6 = drawMessageBox(g, itemDesc);

            if (flags[0] == 0) {
                {
                    g.setColor(16777215);
                    g.drawString(confirmLabels[0], frame6[1] + 4, frame6[2] + frame6[4] - 4, 36);
                    if (buyChoice[0] == 0) {
                        g.setColor(5744123);
                        g.drawRoundRect(frame6[1] + 2,
                                frame6[2] + frame6[4] - 4 - GameText.lineHeight,
                                GameText.smallFont.stringWidth(confirmLabels[0]) + 4,
                                GameText.lineHeight + 2, 4, 4);
                        g.drawRoundRect(frame6[1] + 3,
                                frame6[2] + frame6[4] - 3 - GameText.lineHeight,
                                GameText.smallFont.stringWidth(confirmLabels[0]) + 2,
                                GameText.lineHeight, 4, 4);
                    }
                }
                {
                    g.setColor(16777215);
                    g.drawString(confirmLabels[1], frame6[1] + 4 +
                                    GameText.smallFont.stringWidth(confirmLabels[0]) + 6,
                            frame6[2] + frame6[4] - 4, 36);
                    if (buyChoice[0] == 1) {
                        g.setColor(5744123);
                        g.drawRoundRect(frame6[1] + 4 +
                                        GameText.smallFont.stringWidth(confirmLabels[0]) + 4,
                                frame6[2] + frame6[4] - 4 - GameText.lineHeight,
                                GameText.smallFont.stringWidth(confirmLabels[1]) + 4,
                                GameText.lineHeight + 2, 4, 4);
                        g.drawRoundRect(frame6[1] + 4 +
                                        GameText.smallFont.stringWidth(confirmLabels[0]) + 5,
                                frame6[2] + frame6[4] - 3 - GameText.lineHeight,
                                GameText.smallFont.stringWidth(confirmLabels[1]) + 2,
                                GameText.lineHeight, 4, 4);
                    }
                }
                g.setColor(16777215);
                g.drawString(buttonLabels3[2], frame6[1] + frame6[3] - 4,
                        frame6[2] + frame6[4] - 4, 40);
            }
        }

        if (bossFlag) {
            final int[][] frame7 = getFrames(66305);
            CollisionUtil.fillTranslucentRect(g, frame7[0][1], frame7[0][2],
                    frame7[0][3], frame7[0][4], -536264124);
            drawTextBox(g, Item.consumableInfo[itemId][0], itemDesc, frame7[0]);
            drawFrameById(g, 66305);

            drawItemIcons(g, frame7, 1);
            // The highlight is drawn only around the selected shortcut and the method returns once
            // it is found.
            for (int i = 0; i < GameState.shortcuts.length; i++) {
                if (i == attackBuffer[0]) {
                    g.setColor(5744123);
                    g.drawRect(frame7[1 + i][1], frame7[1 + i][2], frame7[1 + i][3], frame7[1 + i][4]);
                    g.drawRect(frame7[1 + i][1] - 1, frame7[1 + i][2] - 1, frame7[1 + i][3], frame7[1 + i][4]);
                    return;
                }
            }
            return;
        }
    }

    private static int[] drawMessageBox(Graphics g, String text) {
        if (gate5 != BuildGate.keys[5]) {
            return null;
        }
        final String colorNPC = "0";


        final Vector vector = new Vector();
        int nWordsPerLine = 10;
        // The text is split every 10 characters with the last line rounded up; for example 23
        // characters give 3 lines of 10, 10 and 3.
        int nLines = text.length() / nWordsPerLine;
        if (text.length() % nWordsPerLine != 0) {
            nLines++;
        }
        String line = colorNPC;
        int width0 = 0;
        int width1 = 0;
        for (int i = 0; i < nLines; i++) {
            int begin = i * nWordsPerLine;
            int end = begin + nWordsPerLine;
            // The last line is cut at the text end so substring never passes its length.
            vector.addElement(line + text.substring(begin, end > text.length() ?
                    text.length() :
                    end));
        }

        final int[][] frames = getFrames(65793);
        int height = (vector.size() + (flags[0] == 0 ? 1 : 0)) * (GameText.lineHeight) + 4;


        final int[] frame6 = frames[0];
        frame6[2] = (320 - height) >> 1;
        frame6[4] = height;

        drawCornerMarks(g, frame6);
        Object snap = null;

        for (int i = 0; i < vector.size(); i++) {
            line = (String) vector.elementAt(i);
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
                    frame6[1] + (frame6[3] >> 1), frame6[2] + i * (GameText.lineHeight),
                    17);
        }
        return frame6;
    }

    private static void drawItemIcons(Graphics g, int[][] frames, int offset) {
        if (gate7 != BuildGate.keys[7]) {
            return;
        }
        for (int i = 0; i < GameState.shortcuts.length; i++) {
            final int[] frame9 = frames[i + offset];
            // Shortcut values below 0 are treated as empty slots and draw nothing.
            if (GameState.shortcuts[i] >= Item.consumableInfo.length) {
                final int index = GameState.shortcuts[i] - Item.consumableInfo.length;
                // A consumable shortcut is drawn only while its count is above zero, with the
                // count under the icon.
                if (GameState.hero.useCounts[index] > 0) {
                    drawIconAt(g, frame9, 2, index);
                    g.setColor(16777215);
                    g.drawString(String.valueOf(GameState.hero.useCounts[index]),
                            frame9[1], frame9[2] + frame9[4], 36);
                }
            } else if (GameState.shortcuts[i] >= 0) {
                drawIconAt(g, frame9, 3, GameState.shortcuts[i]);
            }
        }
    }

    public static final int drawTextBox(Graphics g, String title, String content, int[] rect) {
        if (gate1 != BuildGate.keys[1]) {
            return 0;
        }
        int nLines = 0;
        if (title != null) {
            g.setColor(16777215);
            g.drawString(title, rect[1] + (rect[3] >> 1),
                    rect[2] + 2, 17);
            nLines++;
        }
        g.setColor(16777215);
        int fontWidth = GameText.charSize;
        // The first content line is indented by two character widths; wrapped lines start at the 4
        // pixel margin.
        int cursorX = rect[1] + 4 + (fontWidth << 1);
        int cursorY = rect[2] + 4 + (title == null ? 0 : GameText.lineHeight);
        for (int i = 0; i < content.length(); i++) {
            fontWidth = GameText.smallFont.charWidth(content.charAt(i));
            // Text wraps one character at a time when the next glyph would cross the 4 pixel right
            // margin, so words can be split.
            if (cursorX + fontWidth > rect[1] + rect[3] - 4) {
                cursorY += GameText.lineHeight;
                cursorX = rect[1] + 4;
                nLines++;
            }
            g.drawChar(content.charAt(i), cursorX, cursorY, Graphics.LEFT | Graphics.TOP);
            cursorX += fontWidth;
        }
        // The returned value is the count of title lines plus wraps, so a single unwrapped content
        // line with no title returns 0.
        return nLines++;
    }

    public static final String[] bannerTable;

    private static final void tickFlush() {
        if (gate3 != BuildGate.keys[3]) {
            return;
        }
        clearFrame();
    }

    private static final void clearFrame() {
        if (gate1 != BuildGate.keys[1]) {
            return;
        }
    }

}
