import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameData {
    public static final short[][] rectTable;
    private static Hashtable cache;
    private static int currentIndex, scrollOffset;
    private static Image[] images;
    private static int listIndex;
    private static int listCount;
    private static Hero hero;
    private static final String[] labels;
    private static final String[] categoryNames;
    private static final String[] helpMenuItems;
    public static int counter;
    private static short currentId;
    private static byte[] dataBytes;
    private static String[] textLines;
    private static final String[] titleTexts;
    private static final String[] hintTexts;
    private static boolean enabled;
    private static byte[] stateBytes;
    private static final String[] promptTexts;
    private static boolean active;
    private static final String[] menuTexts;
    public static final String[] sharedTexts;
    private static final short[][] frameRects;
    private static byte[] flagBytes;

    private static byte mode;
    private static byte[] selection;

    public static boolean fullscreen;
    private static byte dropChance;
    private static byte[] offsetY;

    public static boolean autoSave, isPaused;
    private static byte slideOffset;

    public static int gate0 = 0xF9B;
    public static int gate1 = 26494;
    public static int gate3 = 44800;
    public static int gate4 = 33453;
    public static int gate5 = 58671;
    public static int gate6 = 13744;
    public static int gate7 = 0x7E5D;

    private static void drawPanel(Graphics g, int[] layout) {
		if (gate4 != BuildGate.codes[4])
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

    private static String[][][] branchTable;
    private static byte[][] chunkBuffer;

    /**
     * Rebuilds the buy list for the current mode and then the sell list. Even modes list
     * consumables of a group; odd modes list freshly created catalog items. Any other mode leaves
     * both lists empty.
     */
    private final static void refreshEntries() {
		if (gate0 != BuildGate.codes[0])
			return;
		// The shop always opens on the buy column.
		selection[0] = 0;
		Vector thisX= new Vector();
		switch (mode) {
		case 0:
		case 2:
		case 4:
		case 6:

			inCatalogMode = false;
			catalogItems = null;
			byte[] kinds = Item.copyGroup(mode);
			for (int i = 0; i < kinds.length; i++) {
				byte kind = kinds[i];
				Vector thisY = new Vector();

				thisY.addElement(kind + " "
						+ Item.consumableInfo[kind][0]);
				thisY.addElement(Item.consumableInfo[kind][1]);
				thisY.addElement(" " + Item.prices[kind]);
				thisX.addElement(thisY);
			}
			break;
		case 7:
		case 5:
		case 3:
		case 1:
			inCatalogMode = true;
			catalogItems = Item.createItemsOfKind(mode);
			for (int i = 0; i < catalogItems.length; i++) {
				Item item = catalogItems[i];

				Vector thisY = new Vector();
				// In catalog mode the leading number is the array index into catalogItems, not an
				// item kind, and the buy handler reads it back the same way.
				thisY.addElement(i + " " + item.getName());
				thisY.addElement("");
				thisY.addElement(" " + item.getBuyPrice());
				thisX.addElement(thisY);
			}
			break;
		}
		// Paging has to be set up before seekPage uses the row count of the new table.
		GameData.initPaging(chunkBuffer[0], 0, 6,
				(byte) -1, (byte) 2);
		branchTable[0] = vectorToStrings(thisX);
		GameData.seekPage(chunkBuffer[0], branchTable[0].length);

        // The sell list depends on inCatalogMode, so it must be rebuilt after the buy list sets
        // that flag.
        refreshCatalog();
    }
    private static boolean inCatalogMode;
    private static Item[] catalogItems;

    private final static void refreshCatalog() {
		if (gate5 != BuildGate.codes[5])
			return;
		Vector thisX= new Vector();
		if (inCatalogMode) {
			Enumeration keys = hero.inventory.keys();
			while (keys.hasMoreElements()) {
				String key = (String) keys.nextElement();
				int keyData= Integer.parseInt(key);
				// Item keys that match hero.stats[28] through hero.stats[32] are left out of the
				// sell list, so those entries can never be removed here.
				if (hero.stats[28] == keyData ||  hero.stats[29] ==keyData ||  hero.stats[30] ==keyData  || hero.stats[31] == keyData || hero.stats[32] == keyData)  continue;
				Item item = (Item) hero.inventory.get(key);
				Vector thisY = new Vector();

				thisY.addElement(key + " " + item.getName());
				thisY.addElement("");
				// Items in the hero's inventory are listed at half their buy price; this is the
				// amount added back when the item is sold.
				thisY.addElement(" " + (item.getBuyPrice() >> 1));
				thisY.addElement(" " + String.valueOf(item.attributes[25]));
				thisX.addElement(thisY);
			}
		} else {
			for (int i = 0; i < Item.consumableInfo.length; i++) {
				if (hero.useCounts[i] > 0) {
					Vector info = new Vector();
					info.addElement(i + " " + Item.consumableInfo[i][0]);
					info.addElement(Item.consumableInfo[i][1]);
					info.addElement(" " + (Item.prices[i] >> 1));
					info.addElement(" " + hero.useCounts[i]);
					thisX.addElement(info);
				}
			}
		}
		// The sell list is stored before paging is set up for it, which is the reverse of the buy
		// list order.
		branchTable[1] = vectorToStrings(thisX);
		GameData.initPaging(chunkBuffer[1], 0, 5,
				(byte) 0, (byte) 3);
		GameData.seekPage(chunkBuffer[1], branchTable[1].length);
    }

    private static boolean confirmFlag, repeatFlag, hideFlag,
            scrollFlag, buyFailed, confirmingBuy;
    private static int frameIndex;

    public final static void setMode(byte mode) {
		if (gate4 != BuildGate.codes[4])
			return;
		GameData.mode = mode;
    }

	/**
	 * Handles input for the shop. Each pending flag absorbs the whole key press and returns, so
	 * only one prompt reacts per frame; they are checked from the innermost prompt (error notice)
	 * out to the list.
	 */
	private final static void handleInput2() {
		if (gate0 != BuildGate.codes[0])
			return;
        int i = 0;
        if (hideFlag) {
            if (KeyInput.anyPressed())
                hideFlag = false;
            return;
        }
        if (buyFailed) {
            if (KeyInput.anyPressed())
                buyFailed = false;
            return;
        }
        if (confirmingBuy) {
            // 20480 is the confirm mask and 8192 the cancel mask throughout this handler.
            if (KeyInput.isPressed(20480)) {
                if (branchTable[0].length > 0) {
                    boolean b;
                    // Confirming a purchase re-reads the highlighted row; the number before the
                    // first space is the row index in catalog mode and the consumable kind
                    // otherwise.
                    i = GameData.parseLeadingInt(branchTable[0][GameData.pageOffset(chunkBuffer[0])][0]);
                    if (inCatalogMode)
                        b = hero.addItem( catalogItems[i]);

                    else
                        b = hero.addItemUse((short) i, 1);
                    if (b) {
                        // The price is taken from frameIndex, which was set when the buy prompt
                        // was opened, so the amount charged is the price shown on that prompt.
                        hero.setExperience(hero.getExperience() - frameIndex);
                        refreshCatalog();
                    } else {
                        buyFailed = true;
                    }
                }
                // Closing the confirmation also closes the buy prompt it came from, whether or not
                // the purchase went through.
                confirmingBuy = false;
                repeatFlag = false;
            } else if (KeyInput.isPressed(8192))
                confirmingBuy = false;
            return;
        }
        if (scrollFlag) {
            if (KeyInput.isPressed(20480)) {
                i = GameData.parseLeadingInt(branchTable[1][GameData.pageOffset(chunkBuffer[1])][0]);
                scrollFlag = false;
                confirmFlag = false;
                if (inCatalogMode) {
                    // In catalog mode the row's leading number is the inventory key, so that exact
                    // entry is removed from the Hashtable.
                    hero.inventory.remove(String.valueOf(i));
                } else {
                    // For consumables the use count drops by one; the sell list only shows kinds
                    // with a count above zero, so the count is at least 1 here.
                    hero.addItemUse((short) i, -1);
                }
                // The refund uses frameIndex, which the sell branch sets from column 2 of the
                // highlighted row, so it matches the half price shown in the list.
                hero.addExperience(frameIndex);
                refreshCatalog();
            } else if (KeyInput.isPressed(8192))
                scrollFlag = false;
            return;
        }
        if (confirmFlag) {
            if (KeyInput.isPressed(20480))
                scrollFlag = true;
            else if (KeyInput.isPressed(8192))
                confirmFlag = false;
            return;
        }

        if (repeatFlag) {
            if (KeyInput.isPressed(20480)) {
                // Column 2 holds the price as " " + value, so trim is required before parseInt can
                // read it.
                frameIndex = Integer.parseInt(branchTable[0][GameData.pageOffset(chunkBuffer[0])][2].trim());

                // With too little experience the buy prompt stays open and only the hideFlag
                // notice is raised; any key clears it.
                if (hero.getExperience() >= frameIndex) {
                    confirmingBuy = true;
                } else {
                    hideFlag = true;
                }
            } else if (KeyInput.isPressed(8192))
                repeatFlag = false;
            return;
        }
		handleKeys(selection);
        switch (selection[0]) {
            case 0:
                i = GameData.stepPage(chunkBuffer[0]);
                switch (i) {
                    case -2:
                        GameData.popHistory();
                        Game.setScreen((byte) 8);
                        return;

                    case -1:
                        if (branchTable[0].length > 0) {
                            repeatFlag = true;
                        }
					return;
                }
                break;
            case 1:

                i = GameData.stepPage(chunkBuffer[1]);

                switch (i) {
                    case -1:
					if (branchTable[1].length > 0) {
                        frameIndex = Integer.parseInt(branchTable[1][GameData.pageOffset(chunkBuffer[1])][2].trim());
						confirmFlag = true;
					}

                        break;
                    case -2:
                        GameData.popHistory();
                        Game.setScreen((byte) 8);
						break;
				}
				break;
		}
	}

	private static final String[] shopActionNames;
	private final static void drawMenu(Graphics g) {
		if (gate5 != BuildGate.codes[5])
			return;
		int[][] var2 = getFrames(131072);
		drawFrameById(g, 131072);
		drawFrameById(g, 0);
		for (int i = 0; i < shopActionNames.length; i++)
			drawSelectableText(g, shopActionNames[i], new int[]{0,
					var2[2][1] + i * 35, var2[2][2], 35,
					GameText.lineHeight}, i == selection[0], 0);
		g.setColor(0xFFFFFF);
		g.drawString(String.valueOf(hero.getExperience()), var2[3][1]
				+ var2[3][3], var2[3][2] + var2[3][4], 40);

		String removeItem = "";
		drawPager(g, chunkBuffer[selection[0]], var2[4]);
		if (branchTable[selection[0]].length != 0)
				removeItem = branchTable[selection[0]][GameData.pageOffset(chunkBuffer[selection[0]])][1];
		if (repeatFlag || confirmFlag) {
			int[] pagerLayout;
			if (inCatalogMode) {
				// The detail panel comes from catalogItems for the buy column and from the
				// inventory for the sell column, because the leading number is an index in one and
				// a key in the other.
				int s= GameData.parseLeadingInt(branchTable[selection[0]][GameData.pageOffset(chunkBuffer[selection[0]])][0]);
				if(selection[0] == 0)
				pagerLayout = drawDetailPanel(g, catalogItems[s]);
				else
				pagerLayout = drawDetailPanel(g, (Item) hero.inventory.get(String.valueOf(s)));
			} else {
				pagerLayout = drawMessageBox(g, removeItem);
			}
			g.setColor(0xFFFFFF);
			if (selection[0] == 0)
				g.drawString(buttonLabels[0], pagerLayout[1] + 4, pagerLayout[2]
					+ pagerLayout[4] - 4, 20 | 16);
			else
				g.drawString(buttonLabels[2], pagerLayout[1] + 4, pagerLayout[2]
						+ pagerLayout[4] - 4, 20 | 16);
			g.setColor(0xFFFFFF);
			g.drawString(buttonLabels[1], pagerLayout[1] + pagerLayout[3] - 4,
					pagerLayout[2] + pagerLayout[4] - 4, 40);
			if (hideFlag)
				drawLabel(g, achievementNames[2], 120, 160);
			if (confirmingBuy)
				drawLabel(g, achievementNames[0], 120, 160);
			if (scrollFlag)
				drawLabel(g, achievementNames[1], 120, 160);
		}
		if (buyFailed)
			drawLabel(g,achievementNames[3], 120, 160);
		g.setColor(0xFFFFFF);
		g.drawString(String.valueOf(mode), 0, 0, 0);
	}

    private static final String[] buttonLabels;

    private static final String[] achievementNames;


    /**
     * Slides the overlays in and out by 3 pixels each frame. For block 0, the markers move along a
     * diagonal until dropChance reaches 50 and then stop being drawn; the player bars stop once
     * offsetY[1] reaches 30. Any other block moves the stock bars until slideOffset reaches -30.
     */
    public static void paintScene(Graphics g, int cameraBlock) {
		if (gate6 != BuildGate.codes[6])
			return;
		if (cameraBlock == 0) {
            if (isPaused) {
                if (dropChance > 0) {
                    // This is clamped at 0 because 3 does not evenly divide every starting value;
                    // the upward step stops at the first value of 50 or more.
                    dropChance -= 3;
                    if (dropChance < 0)
                        dropChance = 0;
                }
            } else {
                if (dropChance < 50) {
                    dropChance += 3;
                }
            }
            if (fullscreen) {
                if (offsetY[1] > 0) {
                    offsetY[0] -= 3;
                    // The vertical shift is always half the horizontal one; for example,
                    // offsetY[0] = 24 gives offsetY[1] = 12.
                    offsetY[1] = (byte) (offsetY[0] >> 1);
                }
            } else {
                if (offsetY[1] < 30) {
                    offsetY[0] += 3;
                    offsetY[1] = (byte) (offsetY[0] >> 1);
                }
            }
            if (dropChance != 50) {
                // The translation is undone right after drawing so later painting is not shifted.
                g.translate(dropChance, -dropChance);
                drawMarkers(g);
                g.translate(-dropChance, dropChance);
            }
            if (offsetY[1] != 30) {
                g.translate(-offsetY[0], -offsetY[1]);
                drawPlayerBars(g);
                g.translate(offsetY[0], offsetY[1]);
            }
        } else {
            if (autoSave) {
                if (slideOffset < 0) {
                    slideOffset += 3;
                    if (slideOffset > 0) slideOffset = 0;
                }
            } else {
                if (slideOffset > -30) {
                    slideOffset -= 3;
                }
            }
            if (slideOffset != -30) {
                g.translate(0, -slideOffset);
                drawStockBars(g);
                g.translate(0, slideOffset);
            }
        }
    }

    private final static void drawPlayerBars(Graphics g) {
		if (gate1 != BuildGate.codes[1])
			return;
		// Draws the companion first and then the player. The companion is skipped unless it has
		// flag 8192.
		for (int i = 1; i >= 0; i--) {
			Actor player;
			if (i == 0) {
				player = Game.player;
			} else {
				if (!Game.companion.hasFlag(8192))
					continue;
				player = Game.companion;
			}
            if (!player.hasFlag(16) || player.hasFlag(256))
                continue;
            int[][] layout = getFrames(0x30002 + i);
            int width = 0;
            drawFrameById(g, 0x30002 + i);
            int[] hlayout = layout[0];
            g.setColor(0);
            // The first bar uses stats[4] out of stats[5]. The unfilled part is painted black from
            // the right; for example, 30 of 60 on a 40-pixel bar blacks out the last 20 pixels. A
            // stats[5] of 0 would throw.
            width = player.stats[4] * hlayout[3] / player.stats[5];
            g.fillRect(hlayout[1] + width, hlayout[2], hlayout[3] - width, hlayout[4]);
            hlayout = layout[1];
            g.setColor(0);
            width = player.stats[6] * hlayout[3] / player.stats[7];
            g.fillRect(hlayout[1] + width, hlayout[2], hlayout[3] - width, hlayout[4]);
            hlayout = layout[2];
            g.setColor(0);
            // This bar fills from the left as stats[12] falls below stats[25], so it shows the
            // amount missing rather than the amount left.
            width = (player.stats[25] - player.stats[12]) * hlayout[3] / player.stats[25];
            g.fillRect(hlayout[1] + hlayout[3] - width, hlayout[2], width, hlayout[4]);
        }
    }

    private static void drawStockBars(Graphics g) {
		if (gate1 != BuildGate.codes[1])
			return;
		int[][] layout = getFrames(0x30000);

        drawFrameById(g, 0x30000);
        drawItemIcons(g, layout, 0);
        int lastIndex = -1;
        for (int i = 4; i >= 0; i--) {
            byte id = Game.equippedKinds[i];
            if (id < 0 || id >= Item.consumableInfo.length)
                continue;
            int[] slot = layout[i];
            // grey out slots that are locked or cost more mana than available
            if (!Item.isUnlocked(id) || Game.player.stats[6] < Item.getSellPrice(id)) {
                CollisionUtil.fillAlphaRect(g, slot[1], slot[2], slot[3], slot[4], 0xC0C0C0C0);

            }
            if (Game.player.stockCounts[id] > 0) {
                // The cooldown overlay height scales with the remaining stock count relative to
                // the base cost; for example, a count of 5 with a cost of 10 covers half of a
                // 20-pixel slot.
                int height = Game.player.stockCounts[id] * slot[4] / Item.getBaseCost(id);
                CollisionUtil.fillAlphaRect(g, slot[1], slot[2], slot[3], height, 0xC0C0C0C0);

            }
        }
    }

	private static void drawMarkers(Graphics g) {
		if (gate7 != BuildGate.codes[7])
			return;
		int[][] result = getFrames(0x30001);
		int[] markerLayout = result[0];
        // The clip is 2 pixels larger than the rectangle so the round rect's right and bottom
        // edges are not cut off.
        g.setClip(markerLayout[1], markerLayout[2], markerLayout[3] + 2, markerLayout[4] + 2);
        g.setColor(0x03292A);
        g.drawRoundRect(markerLayout[1], markerLayout[2], markerLayout[3], markerLayout[4], 8, 8);
        for (int i = Game.sprites.length - 1; i >= 0; i--) {
            if (Game.sprites[i] == null)
                continue;
            Actor marker = Game.sprites[i];
            if (marker.data[0] == -99 || !marker.hasFlag(16))
                continue;
            int colorIndex = -1;
            if (marker.data[0] >= 7 && marker.data[0] <= 25) {
                colorIndex = 0;
            } else if (marker.data[0] == 1) {
                colorIndex = 1;
            } else {
                byte flags = Game.flagsTable[marker.data[0]];
                if ((flags & 2) == 2 || (flags & 4) == 4) {
                    colorIndex = 2;
                }
                // These two kinds are shown in the purple colour only while their counters are
                // zero, and this overrides the red colour set just above.
                if (marker.data[0] == 41 && Game.counters[39] == 0 ||
                        marker.data[0] == 26 && Game.counters[40] == 0) {
                    colorIndex = 0;
                }
            }
            if (colorIndex == -1)
                continue;
            // World coordinates are scaled down to the minimap; for example, x = 500 in a world
            // 1000 wide on a 60-pixel map lands 30 pixels in.
            int x = markerLayout[1] + marker.data[8] * markerLayout[3] / World.width;
            int y = markerLayout[2] + marker.data[9] * markerLayout[4] / World.height;
            switch (colorIndex) {
                case 0:
                    g.setColor(0x9900CC);
                    g.fillRect(x - 1, y - 1, 2, 2);
                    break;
                case 1:
                    // Kind 1 blinks by being drawn only on every third frame.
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
        for (int i = 1; i >= 0; i--) {
            if (!Game.players[i].hasFlag(16))
                continue;
            int x = markerLayout[1] + Game.players[i].data[8] * markerLayout[3] / World.width;
            int y = markerLayout[2] + Game.players[i].data[9] * markerLayout[4] / World.height;
			if (Game.players[i] instanceof Companion)
                g.setColor(0xff00);
            else
                g.setColor(0xFFFF33);
            g.fillRect(x - 1, y - 1, 3, 3);
        }
    }

    public final static void paintPanel(Graphics g, int mapId) {
        if (gate6 != BuildGate.codes[6])
            return;
        int[] layout = getLayout(mapId)[0];
        g.setClip(layout[1], layout[2], layout[3], layout[4]);
        CollisionUtil.drawGradientPanel(g, layout, 2338, 0x184262, true);
		drawFrameById(g, mapId);
    }
    public final static int[][] getLayout(int frame) {
        if (gate6 != BuildGate.codes[6])
            return null;
        return getFrames(frame);
    }


	/**
	 * Maps a screen state to its setup routine. dispatchUpdate and dispatchPaint use the same
	 * state numbers; for example, 20 is the shop in all three.
	 */
	private static void dispatchInput(int state) {
		if (gate4 != BuildGate.codes[4])
			return;
		switch (state) {
		case 11:
							updateListData();	break;
		case 14:
			checkStateSync();
			break;
		case 2:
			openItemPage();
			break;
		case 10:
			updateInfo();
			break;
		case 16:
			saveSettings();
			break;
		case 3:
			resetSelection(); break;
		case 12:
			refreshItems();
			break;
		case 4:
			checkGuard5();
			break;
		case 15:
			buildAchievementList();
			break;
		case 1:
			checkGuard0();
			break;
		case 20:
			refreshEntries();
			break;
		case 17:
			updateStatus();
			break;
		case 13:
			tickFlush();
			break;
		case 0:
			checkGuard2();
			break;
		}
	}

	private static void dispatchUpdate(int state) {
		if (gate5 != BuildGate.codes[5])
			return;
		int tickCounter = 0;
        switch (state) {
            case 13:
				handleInput();
				break;
			case 14:
				handleCancel();
				break;
			case 11:
				updateMain();
				break;
			case 2:
				handleBackInput(); break;
			case 10:
				handleOptionsInput();
				break;
			case 16:
				handleSaveSlotInput();
				break;
			case 12:
				updateMenuInput();
				break;
			case 1:
				handleItemInput();
				break;
			case 4:
				handleKeyConfig();
				break;
			case 17:
				handleStatusInput();
				break;
			case 20:
				handleInput2();
				break;
			case 3:
				 handleListInput(); break;
			case 15:
				updateLoadMenu();
				break;
			case 0:
				updateMenu();
				break;
			}
		}

	private static void dispatchPaint(Graphics g, int action) {
		if (gate3 != BuildGate.codes[3])
			return;
		switch (action) {
		case 17:
			drawStatusPage(g);
			break;
		case 2:
			drawItemList(g);
			break;
		case 13:
			drawMainMenu(g);
			break;
		case 10:
			drawInfoScreen(g);
			break;
		case 15:
			drawSaveProgress(g);
			break;
		case 16:
			drawSaveMenu(g);
			break;
		case 3:
			drawBackground(g);
			break;
			case 11:
				drawActionMenu(g);
				break;
		case 14:
			drawTopLevelItems(g);
			break;
			case 20:
				drawMenu(g);
				break;
			case 0:
				drawDialogs(g);
				break;
			case 1:
				drawMenuItems(g);
				break;
			case 4:
				drawKeyConfig(g);
				break;
			case 12:
				drawBuyMenu(g);
				break;
			}
		}
}
