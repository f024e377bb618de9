import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameData {
	private static final int[] layoutCodes;
	private static int currentIndex;
	private static int scrollOffset;
	private static int itemCount;
	private static Image[] iconImages;
	private static int tickCounter;
	private static int cursorX;
	private static Hero hero;
	private static final String[] titleMenuItems;
	private static byte[] titleCursor;
	private static boolean exitConfirmShown;
	public static boolean loadSaveConfirmShown;
	public static boolean loadArchiveConfirmShown;
	private static int arrowBlink;
	private static final String[] helpMenuItems;
	private static byte[] helpStates;
	private static final String[] commandTable;
	private static int scoreValue;
	private static byte[] optionStates;
	private static final String[] headers;
	private static byte[] configCursor;
	private static byte[] configSlot;
	private static byte[] gameMenuCursor;
	private static final String[] gameMenuItems;
	private static final String[] labels;
	private static final String[] infoPrefix;
	private static String infoLine;
	private static String[] infoLines;
	public static int activeScreen2;
	public static final byte[][] animFrames;
	private static final short[] animSequence;
	private static short[][] animParams;
	private static short animIndex;
	private static byte[] statCursor;
	private static final String[] combatStatNames;
	private static final String[] basicStatNames;
	private static String[] combatStatValues;
	private static String[] basicStatValues;
	private static byte[][] equipSlotFlags;
	private static final String[] equipSlotNames;
	private static final String[] categoryNames;
	private static String[] equipSlotValues;
	private static String[][][] dialogTable;
	private static boolean dirty;
	private static final String[] captions;
	private static boolean buyPending;
	private static final String[] noticeTexts;
	public static final String[] sharedTexts;
	private static boolean alive;
	private static boolean refreshFlag;
	private static final short[][] coordTable;
	private static int selectedSlot;
	private static final String[] onOffLabels;
	private static boolean holdFlag;
	public static boolean activeFlag;

	// Integrity values; each routine runs only while its value matches BuildGate.values.
	public static int gate0;
	public static int gate1;
	public static int gate2;
	public static int gate4;
	public static int gate5;
	public static int gate6;
	public static int gate7;
	static {
		gate0 = 3995;
		gate1 = 26494;
		gate2 = 45149;
		gate4 = 33453;
		gate5 = 58671;
		gate6 = 13744;
		gate7 = 32349;
	}

	private static final void checkGuard2() {
		if (gate2 != BuildGate.values[2]) {
			return;
		}
	}

	/**
	 * Confirmation dialogs take input ahead of the menu, and each returns so the menu cursor
	 * cannot move while a dialog is open.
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
					// The key is checked again to pick the branch; if 20480 and 8192 are both
					// pressed, 20480 wins.
					if (KeyInput.isPressed(20480)) {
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
							if (Game.hasClearData) {
								loadSaveConfirmShown = true;
								break;
							}
							if (Game.checkSave()) {}
							popHistory();
							Game.startGame(0);
							break;
						case 1:
							popHistory();
							// Page 16 opens from here with the flag false and from the in-game
							// menu with it true, so that page can tell which one opened it.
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

	private static final void drawTitleMenu(Graphics g) {
		if (gate2 == BuildGate.values[2]) {
			// Anchor 3 centres the image on (120, 160); 33 below puts the string's bottom edge,
			// centred, at y = 317.
			g.drawImage(iconImages[9], 120, 160, 3);
			g.setColor(16777215);
			g.drawString(titleMenuItems[titleCursor[0]], 120, 317, 33);
			// The arrows move apart by arrowBlink pixels, which cycles 0..5: at 5 the test 5 > 4
			// passes and the value resets to 0.
			g.drawString("<", 80 - arrowBlink, 317, 33);
			g.drawString(">", 160 + arrowBlink, 317, 33);
			if (arrowBlink++ > 4) {
				arrowBlink = 0;
			}
			if (exitConfirmShown) {
				Painter.fillTranslucent(g, 10, 106, 220, 106, -2143272896);
				g.setColor(16777215);
				g.drawString("\u9000\u51fa\u6e38\u620f\u5417\uff1f", 120, 160, 65);
				// Anchors 36 and 40 place these two strings bottom-left at x = 15 and bottom-right
				// at x = 225, so they sit at the dialog's two edges.
				g.drawString("\u662f", 15, 212, 36);
				g.drawString("\u5426", 225, 212, 40);
			}
			if (loadSaveConfirmShown) {
				Painter.fillTranslucent(g, 10, 106, 220, 106, -2143272896);
				g.setColor(16777215);
				g.drawString("\u662f\u5426\u8bfb\u53d6\u901a\u5173\u6570\u636e\uff1f", 120, 160, 65);
				g.drawString("\u662f", 15, 212, 36);
				g.drawString("\u5426", 225, 212, 40);
			}
			if (loadArchiveConfirmShown) {
				Painter.fillTranslucent(g, 10, 106, 220, 106, -2143272896);
				g.setColor(16777215);
				g.drawString("\u662f\u5426\u8bfb\u53d6\u4e0a\u90e8\u7684\u5b58\u6863\uff1f", 120, 160, 65);
				g.drawString("\u662f", 15, 212, 36);
				g.drawString("\u5426", 225, 212, 40);
			}
		}
	}

	private static final void checkGuard0() {
		if (gate0 != BuildGate.values[0]) {
			return;
		}
	}

	private static final void handleItemInput() {
		if (gate5 == BuildGate.values[5]) {
			switch (handleKeys(helpStates)) {
				case -2:
					popHistory();
					pushHistory(0);
					break;
				case -1:
					popHistory();
					// The chosen help index becomes scoreValue, which the help text page then uses
					// to index commandTable.
					scoreValue = helpStates[0];
					pushHistory(2);
					break;
				default:
					break;
			}

		}
	}

	private static final void drawMenuItems(Graphics g) {
		if (gate2 == BuildGate.values[2]) {
			drawFrameById(g, 262144);
			int[] rect = getFrames(262144)[0];

			for (int i = 0; i < helpMenuItems.length; ++i) {
				if (i == helpStates[0]) {
					g.setColor(5744123);
				} else {
					g.setColor(16777215);
				}

				g.drawString(helpMenuItems[i], rect[1], rect[2] + GameText.fontHeight * i, 20);
			}

		}
	}

	private static final void openItemPage() {
		if (gate7 == BuildGate.values[7]) {
			scrollOffset = 0;
			// Paging state is reset before wrapLines, so the page always opens scrolled to the
			// top.
			itemCount = 10;
			wrapLines(commandTable[scoreValue], getFrames(262144)[0]);
		}
	}

	private static final void handleBackInput() {
		if (gate6 == BuildGate.values[6]) {
			switch (pollKey()) {
				case -2:
					popHistory();
					pushHistory(1);
					break;
				default:
					break;
			}

		}
	}

	private static final void drawItemList(Graphics g) {
		if (gate5 == BuildGate.values[5]) {
			drawFrameById(g, 262144);
			int[] rect = getFrames(262144)[0];
			drawScrolledText(g, commandTable[scoreValue], rect);
		}
	}

	private static final void resetOptions() {
		if (gate4 == BuildGate.values[4]) {
			optionStates[0] = 0;
		}
	}

	private static final void handleListInput() {
		if (gate4 == BuildGate.values[4]) {
			switch (handleKeys(optionStates)) {
				case -2:
					popHistory();
					pushHistory(0);
					break;
				default:
					break;
			}

		}
	}

	private static final void drawAboutPage(Graphics g) {
		if (gate5 == BuildGate.values[5]) {
			drawFrameById(g, 262144);
			int[] rect = getFrames(262144)[0];
			g.setColor(16777215);
			Painter.drawTextPage(g, Game.aboutTexts[0], 50, 0, 0, 240, 320, 17);
		}
	}

	private static final void checkGuard5() {
		if (gate5 != BuildGate.values[5]) {
			return;
		}
	}

	private static final void updateKeyConfig() {
		if (gate0 == BuildGate.values[0]) {
			int action = handleKeys(configCursor);
			if (configCursor[0] == 0) {
				configCursor[0] = 1;
			}
			if (KeyInput.isPressed(4) || KeyInput.isPressed(8) || KeyInput.isPressed(32) || KeyInput.isPressed(64)
					|| KeyInput.isPressed(256) || KeyInput.isPressed(512) || KeyInput.isPressed(1024)) {
				action = handleKeys(configSlot);
				// Keys 4 and 8 only move the slot cursor through handleKeys(configSlot); the other
				// five keys are the ones bound to the selected slot.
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
					if (configCursor[0] == 0) {
						Game.shortcutsEnabled = !Game.shortcutsEnabled;
						break;
					}
					if (configCursor[0] == 2) {
						Game.shortcutsEnabled = true;
						// Restoring defaults also turns shortcuts back on.
						System.arraycopy(Game.defaultKeyBindings, 0, Game.keyBindings, 0,
								Game.defaultKeyBindings.length);
					}
					break;
				default:
					break;
			}
		}
	}

	private static final void drawKeyConfig(Graphics g) {
		if (gate5 == BuildGate.values[5]) {
			drawFrameById(g, 262400);
			int[][] frames = getFrames(262400);
			g.setColor(16777215);
			int[] switchLabel = frames[0];
			g.drawString(headers[0], switchLabel[1], switchLabel[2], 20);
			drawAnchoredText(g, Game.shortcutsEnabled ? onOffLabels[0] : onOffLabels[1], frames[2], 65);
			if (configCursor[0] == 0) {
				int[] box = frames[2];
				g.setColor(5744123);
				g.drawRect(box[1], box[2], box[3], box[4]);
			}
			g.setColor(16777215);
			int[] keysLabel = frames[1];
			g.drawString(headers[1], keysLabel[1], keysLabel[2], 20);
			String keyName = null;
			for (int i = 0; i < Game.keyBindings.length; ++i) {
				g.setColor(16777215);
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
				// keyName is not cleared between slots, so a binding outside the five listed keys
				// shows the previous slot's name.
				drawAnchoredText(g, keyName, frames[3 + i], 65);
				if (configCursor[0] == 1 && configSlot[0] == i) {
					int[] box = frames[3 + i];
					g.setColor(5744123);
					g.drawRect(box[1], box[2], box[3], box[4]);
				}
			}
			g.setColor(16777215);
			drawAnchoredText(g, headers[2], frames[8], 65);
			if (configCursor[0] == 2) {
				int[] box = frames[8];
				g.setColor(5744123);
				g.drawRect(box[1], box[2], box[3], box[4]);
			}
		}
	}

	private static final void openGameMenu() {
		if (gate5 == BuildGate.values[5]) {
			refreshInfo();
		}
	}

	private static void refreshInfo() {
		if (gate4 == BuildGate.values[4]) {
			// This must run before drawGameMenu. drawValueBox splits each of these strings at its
			// first space, so every string needs a space.
			infoLine = new StringBuffer().append(infoPrefix[0]).append(hero.stats[0]).toString();
			infoLines[0] = new StringBuffer().append(labels[0]).append(hero.stats[4]).append("/")
					.append(hero.stats[5]).toString();
			infoLines[1] = new StringBuffer().append(labels[1]).append(hero.stats[6]).append("/")
					.append(hero.stats[7]).toString();
			infoLines[2] = new StringBuffer().append(labels[2]).append(hero.stats[12]).append("/")
					.append(hero.stats[25]).toString();
			infoLines[3] = new StringBuffer().append(labels[3]).append(hero.getExtraInfo()).toString();
		}
	}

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
							setHasSave(true);
							pushHistory(16);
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

	private static final void drawGameMenu(Graphics g) {
		if (gate7 == BuildGate.values[7]) {
			drawFrameById(g, 65536);
			drawFrameById(g, 0);
			int[][] frames = getFrames(65536);
			g.setColor(13660160);
			drawAnchoredText(g, "\u5361\u7f57\u7279\u7eb3", frames[1], 65);
			g.setColor(16777215);
			int[] nameRect = frames[3];
			drawValueBox(g, infoLine, nameRect[1], nameRect[2], nameRect[3], nameRect[4], false, 0);
			int[] infoRect = frames[4];
			for (int i = 0; i < infoLines.length; ++i) {
				drawValueBox(g, infoLines[i], infoRect[1], infoRect[2] + GameText.fontHeight * i, infoRect[3],
						GameText.fontHeight, false, 0);
			}
			int[] buttonRect = frames[0];
			for (int i = 0; i < gameMenuItems.length; ++i) {
				// buttonRect is frames[0] itself, not a copy, so this loop rewrites that frame's
				// geometry. After the loop, frames[0] holds the last button's rectangle.
				buttonRect[1] = frames[6][1];
				// Buttons are stacked fontHeight + 2 pixels apart. Example: with fontHeight 16,
				// button 3 starts 54 pixels below frames[6].
				buttonRect[2] = frames[6][2] + i * (GameText.fontHeight + 2);
				buttonRect[3] = frames[6][3];
				buttonRect[4] = 15;
				drawMenuButton(g, gameMenuItems[i], buttonRect, i == gameMenuCursor[0], 0);
			}
			drawPortrait(g, frames[2]);
		}
	}

	private static final void drawSeparator(Graphics g, int x1, int x2, int y) {
		if (gate7 == BuildGate.values[7]) {
			g.setColor(8882054);
			// This draws a two-tone line: colour 8882054 one pixel above y, then colour 4605510 at
			// y.
			g.drawLine(x1, y - 1, x2, y - 1);
			g.setColor(4605510);
			g.drawLine(x1, y, x2, y);
		}
	}

	// text is "label value"; the value is drawn in a framed box after the label
	private static final void drawValueBox(Graphics g, String text, int x, int y, int width, int height,
			boolean selected, int arrow) {
		if (gate4 == BuildGate.values[4]) {
			g.setColor(16777215);
			// text must contain a space; without one indexOf returns -1 and substring throws
			// StringIndexOutOfBoundsException. Example: "ATK 12" gives the label "ATK" and the
			// value "12".
			String label = text.substring(0, text.indexOf(" "));
			g.drawString(label, x, y, 20);
			// Label width assumes every character is charWidth wide.
			int labelWidth = label.length() * GameText.charWidth;
			if (arrow != 0) {
				// 12 pixels are kept free for the 11-pixel arrow frame plus a 1-pixel gap.
				width -= 12;
			}
			int boxX = x + labelWidth;
			int boxY = y + 2;
			int boxWidth = width - labelWidth;
			int boxHeight = height - 4;
			g.setColor(1920347);
			g.fillRoundRect(boxX, boxY, boxWidth, boxHeight, 3, 3);
			int defaultCorner = 2;
			int corner;
			if (selected) {
				g.setColor(5744123);
				corner = 2;
			} else {
				g.setColor(798520);
				corner = 1;
			}
			g.drawRect(boxX, boxY, boxWidth, boxHeight);
			// The four small squares mark the box corners: 2-pixel squares when selected, 1-pixel
			// when not.
			g.drawRect(boxX, boxY, corner, corner);
			g.drawRect(boxX + boxWidth - 2, boxY, corner, corner);
			g.drawRect(boxX, boxY + boxHeight - 2, corner, corner);
			g.drawRect(boxX + boxWidth - 2, boxY + boxHeight - 2, corner, corner);
			String value = text.substring(text.indexOf(" ") + 1);
			g.setColor(15832078);
			// Anchor 65 centres the value on its baseline; baselineOffset + 3 lowers it so it sits
			// inside the box.
			g.drawString(value, boxX + (boxWidth >> 1), boxY + (boxHeight >> 1) + GameText.baselineOffset + 3, 65);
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

	private static final void drawMenuButton(Graphics g, String text, int[] rect, boolean selected, int style) {
		if (gate6 == BuildGate.values[6]) {
			// Style 1 uses frame 10 instead of frame 1 as the button background.
			drawFrame(g, 1 + (style == 1 ? 9 : 0), rect);
			if (selected) {
				g.setColor(16777215);
			} else {
				g.setColor(10526880);
			}
			drawAnchoredText(g, text, rect, 65);
			if (selected) {
				// The counter advances once per selected button drawn, so the highlight cycles
				// through animFrames[style][0..2].
				activeScreen2++;
				drawFrame(g, animFrames[style][activeScreen2 % 3], rect);
			}
		}
	}

	private static final void drawIcon(Graphics g, int[] rect, int group, int index) {
		if (gate6 == BuildGate.values[6]) {
			if (index < 0) {
				return;
			}
			// The frame id keeps group in bits 8 and up and index in the low 8 bits. Example:
			// group 2, index 3 gives 515. An index of 256 or more spills into the group bits; a
			// negative index draws nothing.
			drawFrame(g, 0 | group << 8 | index, rect);
		}
	}

	private static final void drawPortrait(Graphics g, int[] rect) {
		if (gate6 == BuildGate.values[6]) {
			short animationId = Game.player.appearance[6];
			Animation animation = AnimationBank.animations[animationId];
			// update and draw use the same sequence entry, so the drawn frame is the one just
			// advanced.
			animation.update(animSequence[animIndex], animParams[animIndex]);
			animation.draw(g, animSequence[animIndex], animParams[animIndex][0], rect[1] + (rect[3] >> 1),
					rect[2] + rect[4], false, Game.player.direction);
			// Move on to the next sequence once the current one has finished
			if (animParams[animIndex][0] == 0 && animParams[animIndex][1] == 0) {
				animIndex++;
				if (animIndex >= animSequence.length) {
					animIndex = 0;
				}
			}
		}
	}

	private static final void openStatusPage() {
		if (gate0 == BuildGate.values[0]) {
			refreshStats();
		}
	}

	private static void refreshStats() {
		if (gate1 == BuildGate.values[1]) {
			infoLine = new StringBuffer().append(labels[0]).append(hero.stats[0]).toString();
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

	private static final void updateStatusPage() {
		if (gate7 == BuildGate.values[7]) {
			int action = handleKeys(statCursor);
			// Up/down jumps between the two rows of the 2x2 grid
			if (KeyInput.isPressed(1) || KeyInput.isPressed(2)) {
				// The four basic stats form a 2x2 grid, with 0 and 1 on top and 2 and 3 below. Up
				// or down toggles the row. Example: 1 becomes 3, and 3 becomes 1.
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
				case -1:
					// Only cells 0 to 2 raise a stat, and each one re-reads the values so the page
					// shows the change at once. Cell 3 does nothing.
					switch (statCursor[0]) {
						case 0:
							hero.raiseFirstStat();
							refreshStats();
							return;
						case 1:
							hero.raiseSecondStat();
							refreshStats();
							return;
						case 2:
							hero.raiseThirdStat();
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

	private static final void drawStatusPage(Graphics g) {
		if (gate1 == BuildGate.values[1]) {
			drawFrameById(g, 67328);
			drawFrameById(g, 0);
			int[][] frames = getFrames(67328);
			int[] combatRect = frames[0];
			for (int i = 0; i < combatStatValues.length; ++i) {
				// Entries fill two columns: i % 2 picks the left or right half, and i / 2 picks
				// the row. Example: i = 5 lands in the right half of row 2.
				drawValueBox(g, combatStatValues[i], combatRect[1] + (i % 2 == 0 ? 0 : combatRect[3] >> 1),
						combatRect[2] + GameText.fontHeight * (i / 2), combatRect[3] >> 1, GameText.fontHeight,
						false, 0);
			}
			g.setColor(4605510);
			int[] basicRect = frames[1];
			for (int i = 0; i < basicStatValues.length; ++i) {
				drawValueBox(g, basicStatValues[i], basicRect[1] + (i % 2 == 0 ? 0 : basicRect[3] >> 1),
						basicRect[2] + GameText.fontHeight * (i / 2), basicRect[3] >> 1, GameText.fontHeight,
						i == statCursor[0], i == statCursor[0] && hero.stats[26] > 0 && i != 3 ? 1 : i == 3 ? 0 : -1);
			}
		}
	}

	private static final void openEquipPage() {
		if (gate5 == BuildGate.values[5]) {
			refreshEquipment();
		}
	}

	private static final void refreshEquipment() {
		if (gate6 == BuildGate.values[6]) {
			Item equipped0 = hero.findItem(hero.stats[28]);
			equipSlotValues[0] = new StringBuffer().append(equipSlotNames[0]).append("\uff1a")
					.append(equipped0 != null ? equipped0.getName() : " ").toString();
			Item equipped1 = hero.findItem(hero.stats[29]);
			equipSlotValues[1] = new StringBuffer().append(equipSlotNames[1]).append("\uff1a")
					.append(equipped1 != null ? equipped1.getName() : " ").toString();
			Item equipped2 = hero.findItem(hero.stats[30]);
			equipSlotValues[2] = new StringBuffer().append(equipSlotNames[2]).append("\uff1a")
					.append(equipped2 != null ? equipped2.getName() : " ").toString();
			Item equipped3 = hero.findItem(hero.stats[31]);
			equipSlotValues[3] = new StringBuffer().append(equipSlotNames[3]).append("\uff1a")
					.append(equipped3 != null ? equipped3.getName() : " ").toString();
			Item equipped4 = hero.findItem(hero.stats[32]);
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
				// Inventory keys are parsed as numbers, so a non-numeric key throws
				// NumberFormatException.
				int itemId = Integer.parseInt(key);
				Vector entry = new Vector<>();
				// An item whose id matches any of the five equipped ids gets an extra suffix after
				// its name.
				if (itemId != hero.stats[28] && itemId != hero.stats[29] && itemId != hero.stats[30]
						&& itemId != hero.stats[31] && itemId != hero.stats[32]) {
					// Each entry starts with "id name", so splitting at the first space recovers
					// the id.
					entry.addElement(new StringBuffer().append(key).append(" ").append(item.getName()).toString());
				} else {
					entry.addElement(new StringBuffer().append(key).append(" ").append(item.getName())
							.append("(\u5df2\u88c5\u5907)").toString());
				}
				// The second element of each entry is the item's attributes[25].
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
				// Items whose category is outside 0 to 4 are left out of every list.
				if (category == 4) {
					list4.addElement(entry);
				}
			}
			dialogTable[0] = vectorToStringArrays(list0);
			dialogTable[1] = vectorToStringArrays(list1);
			dialogTable[2] = vectorToStringArrays(list2);
			dialogTable[3] = vectorToStringArrays(list3);
			dialogTable[4] = vectorToStringArrays(list4);
			// These calls come after dialogTable is rebuilt, so each one uses its list's new
			// length, which may now be 0.
			seekPage(equipSlotFlags[0], dialogTable[0].length);
			seekPage(equipSlotFlags[1], dialogTable[1].length);
			seekPage(equipSlotFlags[2], dialogTable[2].length);
			seekPage(equipSlotFlags[3], dialogTable[3].length);
			seekPage(equipSlotFlags[4], dialogTable[4].length);
		}
	}
}
