import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameData {
    private static Image[]       iconImages;

    private static String[][]    achievementRows;

    private static int           scrollOffset;

    private static final String[] categoryNames;
    private static final String[] boxLabels;
    private static final String[] headers;
    private static final String[] helpTable;
    private static final String[] achievementNames;
    private static final String[] popupMessages;

    // 存档槽摘要：地图名、等级、游戏时间
    public static String[][] dialogOptions;

    public static final String[] bannerTable;

    private static final String[] labels;
    private static final String[] extraNames;

    public static final short[][] frameRects;

    private static byte[] attackBuffer, menuCursor, dataBuffer, graphBuffer, cellBuffer, buffer, effectBuffer;

    private static Hashtable dataTable;
    private static int frameCounter;
    private static PlayerState activeScreen;
    public static int selectedIndex;
    private static String[] textLines;

    private static int  counterX;

    private static int energyPoints;
    private static int  blinkPhase;

    private static boolean ammoFlag;
    private static boolean flagAG;
    private static boolean readyFlag;
    private static boolean returnToMain;
    private static boolean dirtyFlag;
    private static boolean alive;

    private static boolean showLoadPanel;
    private static boolean endFlag;

    private static boolean blinkFlag;
    private static boolean confirmOverwrite;
    private static boolean confirmSaveSlot;
    private static boolean fireFlag;
    private static boolean flagJ;

    private static Item[] catalogItems;

    public static boolean fullscreen;

    public static final String[] mapNames;

    // mapNames 各项的绘制坐标
    private static final short[][] coordTable;

    private static String infoLine;

    public static int gate1 = 26494;
    public static int gate5 = 58671;
    public static int gate6 = 13744;
    public static int gate7 = 32349;

        private static final void handleInput() {
            if (gate4 != BuildGate.gateValues[4]) return;

            // Popups are checked before menu input, and each one takes the whole input until a
            // press clears it. Only one state is handled per call.
            if (returnToMain)
            {
                returnToMain = false;
                popHistory();
                Game.changeScreen((byte) 17);
                return;
            }

            if (ammoFlag)
            {
                if (KeyInput.consumePress())
                {
                    ammoFlag = false;
                }
                return;
            }

            if (readyFlag)
            {
                if (KeyInput.consumePress())
                {
                    // When counter[11] is 20, dismissing the banner stays on this screen. Any
                    // other value sets returnToMain, and the next call leaves for screen 17.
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

            if (flagAG)
            {
                if (KeyInput.consumePress())
                {
                    flagAG = false;
                }
                return;
            }

            if (alive)
            {
                switch (handleKeys(attackBuffer))
                {
                    case -2:
                        alive = false;
                        break;
                    case -1:

                        // Slots 2, 4 and 6 cannot be bound to an equip slot, so choosing one shows
                        // the bannerTable[0] notice.
                        if (menuCursor[0] != 2 && menuCursor[0] != 4 && menuCursor[0] != 6)
                        {
                            Game.equipSlots[attackBuffer[0]] = menuCursor[0];
                        }
                        else
                        {
                            ammoFlag = true;
                        }
                        break;
                }
                return;
            }

            int result = handleKeys(menuCursor);

            // Either of these keys switches between the upgrade view and the binding view. This
            // runs before the result is handled, so a select on the same tick already uses the new
            // mode.
            if (KeyInput.isHeld(2) || KeyInput.isHeld(1))
            {
                dirtyFlag = !dirtyFlag;
            }

            switch (result)
            {
                case -2:
                    popHistory();
                    pushHistory(10);
                    break;
                case -1:
                    byte selected = menuCursor[0];

                    if (dirtyFlag)
                    {
                        alive = true;
                    }
                    else if (Item.getUseCount(selected) < Game.counters[11] && Item.isUnlocked(selected))
                    {
                        if (activeScreen.spendSkillPoint(selected))
                        {
                            clearFrame();
                        }
                    }
                    else if (Item.getUseCount(selected) >= Game.counters[11])
                    {
                        readyFlag = true;
                    }
                    else
                    {
                        flagAG = true;
                    }
                    break;
            }
        }

        private static final void drawMainMenu(Graphics graphics) {
            if (gate1 != BuildGate.gateValues[1]) return;

            int[][] skillPointsFrame = getFrames(66304);
            drawFrameById(graphics, 66304);

            drawFrameById(graphics, 0);

            drawLabelBox(graphics, infoLine, skillPointsFrame[2][1], skillPointsFrame[2][2], (skillPointsFrame[2][3] >> 1) - 3, GameText.fontHeight, false, 0);
            drawLabelBox(graphics, bannerTable[1] + String.valueOf(activeScreen.itemCounts[27]), skillPointsFrame[2][1] + (skillPointsFrame[2][3] >> 1), skillPointsFrame[2][2], (skillPointsFrame[2][3] >> 1) - 3, GameText.fontHeight, false, 0);

            graphics.setColor(16777215);
            graphics.fillRect(skillPointsFrame[3][1], skillPointsFrame[3][2] - 2, skillPointsFrame[3][3], 2);
            graphics.setColor(0);
            graphics.drawRect(skillPointsFrame[3][1], skillPointsFrame[3][2] - 2, skillPointsFrame[3][3], 2);
            String label = "";
            int count = 0;

            int x = skillPointsFrame[3][1] + (skillPointsFrame[3][3] >> 3);
            int y = skillPointsFrame[3][2] + 2;

            for (int slot = 0; slot < 4; slot++)
            {
                int index = slot;

                drawIconAt(graphics, new int[]{0, x - 10, y, 20, 20}, 3, slot);
                graphics.setColor(menuCursor[0] == slot && dirtyFlag ? 16777215 : 10526880);
                String text = categoryNames[index];

                // Names longer than three characters are cut to two plus "..", so the label fits a
                // quarter-width column.
                graphics.drawString(text.length() > 3 ? text.substring(0, 2) + ".." : text, x, y + 20 + (GameText.fontHeight >> 1) + GameText.textCenterOffset, 65);
                drawLabelBox(graphics, " " + Item.getUseCount((byte) index), x - (skillPointsFrame[3][3] >> 3), skillPointsFrame[3][2] + skillPointsFrame[3][4] - GameText.fontHeight, (skillPointsFrame[3][3] >> 2) - 3, GameText.fontHeight, menuCursor[0] == slot && !dirtyFlag, menuCursor[0] == slot && !dirtyFlag && activeScreen.itemCounts[27] > 0 && Item.isUnlocked((byte) index) ? 1 : -1);

                if (menuCursor[0] == slot)
                {
                    Image icon = iconImages[5];
                    int iconX = x - 20;
                    int iconY = y + 10;
                    int phase;
                    // The cursor sprite bobs up in one mode and down in the other. phase % 4 can
                    // be negative when blinkPhase goes below zero, so the offset then runs from -3
                    // to 0.
                    if (dirtyFlag)
                    {
                        phase = blinkPhase;
                        blinkPhase = phase + 1;
                    }
                    else
                    {
                        phase = blinkPhase;
                        blinkPhase = phase - 1;
                    }
                    Game.drawSprite(graphics, icon, 101, 0, 9, 6, iconX, iconY + phase % 4, 20,
                            dirtyFlag ? 2 : 0);
                }

                x += skillPointsFrame[3][3] >> 2;
            }

            graphics.setColor(16777215);
            graphics.fillRect(skillPointsFrame[4][1], skillPointsFrame[4][2] - 2, skillPointsFrame[4][3], 2);
            graphics.setColor(0);
            graphics.drawRect(skillPointsFrame[4][1], skillPointsFrame[4][2] - 2, skillPointsFrame[4][3], 2);
            int spare = 0;
            int x2 = skillPointsFrame[4][1] + (skillPointsFrame[4][3] >> 3);
            int y2 = skillPointsFrame[4][2] + 2;

            for (int row = 0; row < 3; row++)
            {
                int slot2 = 4 + row;

                drawIconAt(graphics, new int[]{0, x2 - 10, y2, 20, 20}, 3, slot2);
                graphics.setColor(menuCursor[0] - 4 == row && dirtyFlag ? 16777215 : 10526880);
                String text = categoryNames[slot2];

                graphics.drawString(text.length() > 3 ? text.substring(0, 2) + ".." : text, x2, y2 + 20 + (GameText.fontHeight >> 1) + GameText.textCenterOffset, 65);
                drawLabelBox(graphics, " " + Item.getUseCount((byte) slot2), x2 - (skillPointsFrame[4][3] >> 3), skillPointsFrame[4][2] + skillPointsFrame[4][4] - GameText.fontHeight, (skillPointsFrame[4][3] >> 2) - 3, GameText.fontHeight, menuCursor[0] - 4 == row && !dirtyFlag, menuCursor[0] - 4 == row && !dirtyFlag && activeScreen.itemCounts[27] > 0 && Item.isUnlocked((byte) slot2) ? 1 : -1);

                if (menuCursor[0] - 4 == row)
                {
                    Image icon = iconImages[5];
                    int iconX = x2 - 20;
                    int iconY = y2 + 10;
                    int phase;
                    if (dirtyFlag)
                    {
                        phase = blinkPhase;
                        blinkPhase = phase + 1;
                    }
                    else
                    {
                        phase = blinkPhase;
                        blinkPhase = phase - 1;
                    }
                    Game.drawSprite(graphics, icon, 101, 0, 9, 6, iconX, iconY + phase % 4, 20,
                            dirtyFlag ? 2 : 0);
                }

                x2 += skillPointsFrame[4][3] >> 2;
            }

            drawAnimatedFrame(graphics, skillPointsFrame[1]);

            if (alive)
            {
                int[][] itemRects = getFrames(66305);
                CollisionUtil.fillBox(graphics, itemRects[0][1], itemRects[0][2], itemRects[0][3], itemRects[0][4], -536264124);

                byte selected = menuCursor[0];
                String template = labels[selected];

                // 模板中的 'n' 与 'm' 分别替换为等级与加成值
                int nIndex = template.indexOf('n');
                int mIndex = template.indexOf('m');
                int value = 0;

                // Each skill slot reads its bonus from its own stat index, and slots 3 and 5 share
                // index 1. The slot list runs 0 to 6, matching the seven icons drawn above.
                switch (selected)
                {
                    case 0:
                        value = Item.getBonusFor((byte) selected, (byte) 0);
                        break;
                    case 1:
                        value = Item.getBonusFor((byte) selected, (byte) 5);
                        break;
                    case 2:
                        value = Item.getBonusFor((byte) selected, (byte) 2);
                        break;
                    case 3:
                        value = Item.getBonusFor((byte) selected, (byte) 1);
                        break;
                    case 4:
                        value = Item.getBonusFor((byte) selected, (byte) 3);
                        break;
                    case 5:
                        value = Item.getBonusFor((byte) selected, (byte) 1);
                        break;
                    case 6:
                        value = Item.getBonusFor((byte) selected, (byte) 4);
                        break;
                    default:
                        break;
                }

                // Both 'n' and 'm' must be in the template, with 'n' first. If either is missing,
                // indexOf returns -1 and substring throws.
                String text = template.substring(0, nIndex) + Item.getUseCount((byte) selected) + template.substring(nIndex + 1, mIndex) + value + template.substring(mIndex + 1);
                drawTextBox(graphics, categoryNames[selected], text, itemRects[0]);

                drawFrameById(graphics, 66305);

                drawItemIcons(graphics, itemRects, 1);

                for (int slot = 0; slot < Game.equipSlots.length; slot++)
                {
                    if (slot == attackBuffer[0])
                    {
                        graphics.setColor(5744123);
                        graphics.drawRect(itemRects[slot + 1][1], itemRects[slot + 1][2], itemRects[slot + 1][3], itemRects[slot + 1][4]);
                        graphics.drawRect(itemRects[slot + 1][1] - 1, itemRects[slot + 1][2] - 1, itemRects[slot + 1][3], itemRects[slot + 1][4]);
                    }
                }
            }

            if (ammoFlag)
            {
                drawLabel(graphics, bannerTable[0], 120, 160);
            }

            if (flagAG)
            {
                drawLabel(graphics, bannerTable[2], 120, 160);
            }

            if (readyFlag)
            {
                drawLabel(graphics, bannerTable[3], 120, 160);
            }
        }

    private static final void checkStateSync() {
        if (gate4 != BuildGate.gateValues[4]) return;
    }

private static final void handleCancel() {
    if (gate3 != BuildGate.gateValues[3]) return;

    if (KeyInput.isHeld(8192))
    {
        popHistory();
        pushHistory(10);
    }
}

private static final void drawTopLevelItems(Graphics graphics) {
    if (gate5 != BuildGate.gateValues[5]) return;

    drawFrameById(graphics, 0);

    for (int i = 0; i < mapNames.length; i++)
    {
        if (i == Game.selectedSlot)
        {
            graphics.setColor(16777215);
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
private static final void buildAchievementList() {
    if (gate3 != BuildGate.gateValues[3]) return;

    Vector vec = new Vector();

    // questTexts holds a title and a description for each quest, so there are half as many quests
    // as entries. Quests done with flag 0 are left out of the list.
    for (int i = 0; i < Item.questTexts.length >> 1; i++)
    {
        if (Game.isQuestDone(i, (byte) 0))
        {
            continue;
        }

        Vector line = new Vector();
        line.addElement(i + " " + Item.questTexts[i << 1] + (Game.isQuestDone(i, (byte) 99) || Game.isQuestDone(i, (byte) 100) ? "完成" : ""));

        String desc = Item.questTexts[(i << 1) + 1];
        // Kill counters sit at the end of questCounts, two per quest. Some cases use fixed indices
        // 13 to 17 in place of this base.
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

        line.addElement(desc);
        vec.addElement(line);
    }

    achievementRows = vectorToStringArrays(vec);
    // The pager is reset to the new row count. The rows stay aligned with the pager, so pageOffset
    // can index achievementRows.
    seekPage(cellBuffer, achievementRows.length);
}

private static final void updateLoadMenu() {
    if (gate1 != BuildGate.gateValues[1]) return;

    if (showLoadPanel)
    {
        if (KeyInput.consumePress())
        {
            showLoadPanel = false;
        }
        return;
    }

    switch (stepPage(cellBuffer))
    {
        case -2:
            popHistory();
            pushHistory(10);
            break;
        case -1:
            // The panel opens only when the page has entries. The scroll state is reset so the
            // text starts again from the bottom.
            if (cellBuffer[2] > 0)
            {
                showLoadPanel = true;
                energyPoints = 0;
                counterX = 0;
            }
            break;
    }
}

private static final void drawSaveProgress(Graphics graphics) {
    if (gate1 != BuildGate.gateValues[1]) return;

    int[][] rects = getFrames(66816);

    drawFrameById(graphics, 66816);
    drawFrameById(graphics, 0);

    int[] titleRect = rects[1];

    CollisionUtil.drawText(graphics, headers[0], titleRect[1], titleRect[2] + 3, 20, 16777215, 0);

    int[] area = rects[0];
    graphics.setColor(1920347);
    graphics.drawRect(area[1], area[2], area[3], area[4]);

    drawPager(graphics, cellBuffer, area);

    if (showLoadPanel)
    {
        int[] panel = getFrames(66817)[0];
        drawFrameById(graphics, 66817);

        CollisionUtil.fillBox(graphics, panel[1], panel[2], panel[3], panel[4], -536264124);

        graphics.setColor(16777215);

        // 说明文字向上滚动，滚出面板后从头开始
        energyPoints = CollisionUtil.drawScrollText(graphics, achievementRows[pageOffset(cellBuffer)][1], panel[4] - counterX,
                new int[]{panel[0], panel[1] + 10, panel[2] + 2, panel[3] - 10, panel[4] - 4},
                20);

        counterX += 2;

        // The scroll wraps after the text height returned by drawScrollText, plus the panel height
        // and a 10-pixel margin, have passed.
        if (counterX > panel[4] + energyPoints + 10)
        {
            counterX = 0;
        }
    }
}

private static final void saveSettings() {
    if (gate4 != BuildGate.gateValues[4]) return;

    // With a save present, the focus range has three rows (music, slots, quit). Without one there
    // are two rows, and focus starts on the slots.
    if (endFlag)
    {
        setPageRange(effectBuffer, 3, 1);
    }
    else
    {
        setPageRange(effectBuffer, 2, 1);
        effectBuffer[0] = 1;
    }

    loadSaveSummaries();
}

// 读取两个存档槽的摘要（地图、等级、游戏时间）
private static void loadSaveSummaries() {
    if (gate6 != BuildGate.gateValues[6]) return;

    Game.readSaveSlots();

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
                // The slot record starts with play time and map index as ints, then a short that
                // is skipped, then the level as a short. The reads must keep this order to match
                // the stored layout.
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

            // playTime counts ticks of 70 ms, so 1000 ticks give 70 seconds; 100000 ticks give
            // 7000 s, shown as 01:56:40. The multiply comes before the divide to keep the
            // fractional ticks, and it overflows int once playTime passes about 30.6 million.
            int totalSeconds = playTime * 70 / 1000;
            int hours = totalSeconds / 3600;
            int minutes = (totalSeconds % 3600) / 60;
            int seconds = totalSeconds % 60;

            // mapIndex is used as an index with no range check, so a stored value outside mapNames
            // throws here.
            dialogOptions[slot] = new String[]{mapNames[mapIndex], helpTable[4] + String.valueOf(level),
                helpTable[5] + CollisionUtil.padNumber(hours, 10, 2, '0') + ":"
                + CollisionUtil.padNumber(minutes, 10, 2, '0') + ":"
                + CollisionUtil.padNumber(seconds, 10, 2, '0')};
        }
    }
}

public static int gate3 = 44800;

public static final void setHasSave(boolean hasSave) {
    if (gate7 != BuildGate.gateValues[7]) return;

    endFlag = hasSave;
}

public static int gate4 = 33453;

private static final void handleSaveSlotInput() {
    if (gate1 != BuildGate.gateValues[1]) return;

    int action = 0;

    if (fireFlag)
    {
        fireFlag = false;
        popHistory();
        Game.changeScreen((byte) 18);
        return;
    }

    if (flagJ)
    {
        if (KeyInput.consumePress())
        {
            flagJ = false;
        }
        return;
    }

    if (confirmOverwrite)
    {
        if (KeyInput.isHeld(20480))
        {
            popHistory();
            Game.changeScreen((byte) 2);
            confirmOverwrite = false;
        }
        else if (KeyInput.isHeld(8192))
        {
            confirmOverwrite = false;
        }
        return;
    }

    if (confirmSaveSlot)
    {
        if (KeyInput.isHeld(20480))
        {
            confirmSaveSlot = false;
            // Record ids start at 1, so slot 0 is stored as record 1. The summaries are reloaded
            // so the list shows the new save.
            Game.saveRecord("RMS_GAME", graphBuffer[0] + 1);
            loadSaveSummaries();
            Game.counters[12]--;
        }
        else if (KeyInput.isHeld(8192))
        {
            confirmSaveSlot = false;
        }
        return;
    }

    if (blinkFlag)
    {
        if (KeyInput.consumePress())
        {
            blinkFlag = false;
        }
        return;
    }

    // In save mode the top-level focus decides which control gets keys. Focus 0 cannot stay on the
    // top row, so it is moved to the slot row at once.
    if (endFlag)
    {
        action = handleKeys(effectBuffer);
        if (effectBuffer[0] == 0)
        {
            effectBuffer[0] = 1;
        }
    }

    if (effectBuffer[0] == 1)
    {
        action = handleKeys(graphBuffer);
    }

    switch (action)
    {
        case -2:
            popHistory();
            if (endFlag)
            {
                pushHistory(10);
            }
            else
            {
                pushHistory(0);
            }
            break;
        case -1:
            if (effectBuffer[0] == 0)
            {
                Game.musicOn = !Game.musicOn;

            }
            else if (effectBuffer[0] == 1)
            {
                if (endFlag)
                {

                    // Saving is refused on map slot 0. Otherwise it uses up one of the remaining
                    // chances in counters[12], and an occupied slot needs a confirm first.
                    if (Game.selectedSlot == 0)
                    {
                        flagJ = true;
                    }
                    else if (Game.counters[12] > 0)
                    {
                        if (Game.slotSaved[graphBuffer[0]])
                        {
                            confirmSaveSlot = true;
                        }
                        else
                        {
                            Game.saveRecord("RMS_GAME", graphBuffer[0] + 1);
                            loadSaveSummaries();
                            Game.counters[12]--;
                        }
                    }
                    else
                    {
                        fireFlag = true;
                    }

                }
                else if (Game.slotSaved[graphBuffer[0]])
                {
                    // The history entry is popped before the record loads, so the loaded game does
                    // not return to this menu.
                    popHistory();
                    Game.loadRecord("RMS_GAME", graphBuffer[0] + 1);

                    Game.loadSlot(Game.selectedSlot);
                }
                else
                {
                    blinkFlag = true;
                }
            }
            else if (effectBuffer[0] == 2)
            {
                confirmOverwrite = true;
            }
            break;
    }
}

private static final void drawSaveMenu(Graphics graphics) {
    if (gate6 != BuildGate.gateValues[6]) return;

    int[][] saveRects = getFrames(67072);

    drawFrameById(graphics, 67072);
    drawFrameById(graphics, 0);

    drawSeparator(graphics, 0, 240, saveRects[1][2] - 4);
    drawSeparator(graphics, 0, 240, saveRects[2][2] - 4);
    drawSeparator(graphics, 0, 240, saveRects[2][2] + saveRects[2][4] + 4);
    drawSeparator(graphics, 0, 240, saveRects[3][2] - 4);

    graphics.setColor(16777215);

    if (endFlag)
    {
        drawAnchoredText(graphics, helpTable[0], saveRects[1], 65);
        drawAnchoredText(graphics, Game.musicOn ? extraNames[0] : extraNames[1], saveRects[4], 65);
        drawAnchoredText(graphics, helpTable[2], saveRects[3],
                65);

        if (effectBuffer[0] == 0)
        {
            graphics.setColor(5744123);
            graphics.drawRoundRect(saveRects[4][1], saveRects[4][2], saveRects[4][3], saveRects[4][4], 4, 4);
        }

        if (effectBuffer[0] == 2)
        {
            graphics.setColor(5744123);
            // The height is taken from row 4 while the position and width come from row 3.
            graphics.drawRoundRect(saveRects[3][1], saveRects[3][2], saveRects[3][3], saveRects[4][4], 4, 4);
        }
    }
    else
    {
        graphics.drawString(helpTable[3], saveRects[4][1], saveRects[4][2], 20);
    }

    graphics.setColor(16777215);
    drawAnchoredText(graphics, helpTable[1], saveRects[2], 65);
    graphics.setColor(16711680);
    // The remaining save count is drawn in red to the right of the slot header.
    graphics.drawString("剩余" + Game.counters[12] + "次存档机会", saveRects[2][1] + saveRects[2][3] + 20,
            saveRects[2][2], 20);

    int unusedCount = 0;

    for (int i = 0; i < 2; i++)
    {
        int row = 5 + i;

        drawPanel(graphics, new int[]{0, saveRects[row][1] - 1, saveRects[row][2] - 1, saveRects[row][3] + 2, saveRects[row][4] + 2});

        if (effectBuffer[0] == 1 && i == graphBuffer[0])
        {
            graphics.setColor(5744123);
            graphics.drawRoundRect(saveRects[row][1], saveRects[row][2], saveRects[row][3], saveRects[row][4], 4, 4);
        }

        if (Game.slotSaved[i])
        {
            graphics.setColor(16777215);
            graphics.drawString(dialogOptions[i][0], saveRects[row][1] + (saveRects[row][3] >> 1), saveRects[row][2], 17);
            graphics.drawString(dialogOptions[i][1], saveRects[row][1], saveRects[row][2] + GameText.fontHeight, 20);
            graphics.drawString(dialogOptions[i][2], saveRects[row][1], saveRects[row][2] + GameText.fontHeight * 2, 20);
        }
    }

    if (confirmSaveSlot)
    {
        drawLabel(graphics, popupMessages[0], 120, 160);
    }

    if (blinkFlag)
    {
        drawLabel(graphics, popupMessages[1], 120, 160);
    }

    if (confirmOverwrite)
    {
        drawLabel(graphics, popupMessages[2], 120, 160);
    }

    if (flagJ)
    {
        drawLabel(graphics, popupMessages[3], 120, 160);
    }
}
}
