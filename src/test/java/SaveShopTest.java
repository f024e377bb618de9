/*
 * Plays the emulator-backed game only through key masks and ticks, from the title through the
 * field, the menus, the shops and the paid prompts, and checks the results in private Game and
 * GameData statics read by reflection. Before each test every record store is deleted so no
 * earlier save shows up, and a new game is started from the title's first entry; after each test
 * the billing and clear-data flags that some tests set are put back. The helpers toField,
 * openSystem, toSavePrompt and toSkillPrompt build on each other and assert the state or screen
 * they reach, so a failed navigation step shows where it broke.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Saving, loading, the world map, the shop and the purchase prompts, driven by keys and ticks. */
public class SaveShopTest {
	/**
	 * OK is FIVE and MENU pressed together, 16384 | 4096.
	 */
	private static final int UP = 1, DOWN = 2, RIGHT = 8, MENU = 4096, BACK = 8192, FIVE = 16384,
			OK = 20480;

	/** Empty record stores, then a new game in the town from the title. */
	@Before
	public void newGame() throws Exception {
		// The emulator has to be up before RecordStore is used.
		EmulatorSetup.init();
		String[] stores = RecordStore.listRecordStores();
		// listRecordStores may return null when there are no stores, hence the null check.
		for (int i = 0; stores != null && i < stores.length; i++) {
			RecordStore.deleteRecordStore(stores[i]);
		}
		Game.init();
		cursor("titleCursor", 0);
		press(OK);
		// State 4 with map 0 is play in the town.
		assertEquals(4, state());
		assertEquals(0, Game.currentMap);
	}

	@After
	public void unpaid() {
		// Statics outlive a test, so the paid and clear-data flags are reset for the next one.
		Billing.paid = false;
		Game.hasClearData = false;
		Game.loadClearData = false;
	}

	private static void tick() {
		// KeyInput.update runs first so Game.update sees this tick's keys.
		KeyInput.update();
		Game.update();
	}

	private static void press(int mask) {
		KeyInput.keyPressed(mask);
		tick();
		// Released after the tick, so each press counts for exactly one tick.
		KeyInput.keyReleased(mask);
	}

	private static Object get(Class c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		// Static fields only: the value is read with a null instance.
		return f.get(null);
	}

	private static void cursor(String name, int i) throws Exception {
		((byte[]) get(GameData.class, name))[0] = (byte) i;
	}

	private static int state() throws Exception {
		return ((Byte) get(Game.class, "state")).intValue();
	}

	private static int screen() throws Exception {
		return ((Integer) get(GameData.class, "currentScreen")).intValue();
	}

	private static boolean flag(String name) throws Exception {
		return ((Boolean) get(GameData.class, name)).booleanValue();
	}

	/** The hero steps on the town's exit and the field loads. */
	private static void toField() {
		// Tile (11, 28) at 16 pixels a tile, plus 8 for the tile's centre; a single tick loads map
		// 1.
		Game.players[0].setPosition(11 * 16 + 8, 28 * 16 + 8);
		tick();
		assertEquals(1, Game.currentMap);
	}

	/** Menu, then "system": the system page in save mode, slot 1 picked. */
	private static void openSystem() throws Exception {
		press(MENU);
		cursor("gameMenuCursor", 5);
		press(OK);
		assertEquals(16, screen());
		cursor("slotCursor", 0);
	}

	@Test
	public void savingInTheFieldShowsTheSlotAsksBeforeOverwritingAndCountsDown() throws Exception {
		toField();
		// A known frame count fixes the time in the saved summary.
		Game.frameCounter = 999;
		openSystem();
		assertFalse(Game.slotSaved[0]);
		// Saving into an empty slot writes at once and uses one of three saves, leaving 2.
		press(OK);
		assertTrue(Game.slotSaved[0]);
		assertEquals(2, Game.counters[12]);
		assertArrayEquals(new String[] { "布尔村外", "等级：1", "时间：00:01:10" },
				((String[][]) get(GameData.class, "saveSummaries"))[0]);
		press(OK);
		assertTrue(flag("overwriteConfirmShown"));
		// Confirming on a saved slot first shows the overwrite question without using a save.
		assertEquals(2, Game.counters[12]);
		press(OK);
		assertEquals(1, Game.counters[12]);
	}

	@Test
	public void theTownRefusesSaving() throws Exception {
		openSystem();
		press(OK);
		assertTrue(flag("townSaveRefusedShown"));
		// The refusal leaves all three saves; rereading the store shows slot 1 was not written.
		assertEquals(3, Game.counters[12]);
		Game.readSaveSlots();
		assertFalse(Game.slotSaved[0]);
		press(UP);
		assertFalse(flag("townSaveRefusedShown"));
	}

	@Test
	public void quittingToTheTitleAsksFirst() throws Exception {
		openSystem();
		// The third entry on the system page, whose confirm is cancelled with BACK and then
		// accepted with OK.
		press(DOWN);
		press(DOWN);
		press(OK);
		press(BACK);
		assertEquals(16, screen());
		press(OK);
		press(OK);
		assertEquals(2, state());
		assertEquals(0, screen());
	}

	@Test
	public void continueShowsTheSlotsAndResumesTheSavedGame() throws Exception {
		Hero hero = Game.players[0];
		hero.setGold(777);
		hero.addItem(Item.createItemsOfKind((byte) 1)[0]);
		assertTrue(hero.equipItem(0));
		hero.addConsumable((short) 0, 2);
		hero.stats[27] = 1;
		hero.spendSkillPoint((byte) 3);
		Game.shortcutSlots[4] = 13;
		toField();
		Game.players[0].setPosition(100, 200);
		short[] stats = (short[]) hero.stats.clone();
		short skill = Item.getSkillLevel((byte) 3);
		openSystem();
		cursor("slotCursor", 1);
		press(OK);
		// Back to play, another game in memory, then the title.
		press(BACK);
		press(BACK);
		// Skill level and game are changed in memory so the checks below show values read back
		// from the store.
		Item.skillLevels[3][0] = 0;
		Game.startGame(0);
		Game.init();
		cursor("titleCursor", 1);
		press(OK);
		assertEquals(16, screen());
		// Slot 2 was saved first: record 1 before it is an empty slot.
		assertFalse(Game.slotSaved[0]);
		assertTrue(Game.slotSaved[1]);
		assertEquals("布尔村外", ((String[][]) get(GameData.class, "saveSummaries"))[1][0]);
		cursor("slotCursor", 0);
		press(OK);
		assertTrue(flag("emptySlotShown"));
		press(OK);
		// After the empty-slot notice is closed, RIGHT moves to slot 2 before loading.
		press(RIGHT);
		press(OK);
		assertEquals(4, state());
		assertEquals(1, Game.currentMap);
		hero = Game.players[0];
		assertArrayEquals(stats, hero.stats);
		assertEquals(777, hero.getGold());
		// stats[28] is the inventory key of the equipped item.
		assertEquals("短剑", ((Item) hero.inventory.get(String.valueOf(hero.stats[28]))).getName());
		assertEquals(2, hero.consumableCounts[0]);
		assertEquals(skill, Item.getSkillLevel((byte) 3));
		assertEquals(13, Game.shortcutSlots[4]);
		assertEquals(2, Game.counters[12]);
		assertEquals(100, hero.attrs[8]);
		assertEquals(200, hero.attrs[9]);
	}

	@Test
	public void theWorldMapShowsTheCurrentMapAndClosesToTheMenu() throws Exception {
		press(MENU);
		cursor("gameMenuCursor", 6);
		press(OK);
		assertEquals(14, screen());
		Image img = Image.createImage(240, 320);
		Game.paint(img.getGraphics());
		// The current map's name is drawn near (40, 150) in yellow and another name near (130,
		// 110) is not.
		assertTrue(hasYellow(img, 40, 150));
		assertFalse(hasYellow(img, 130, 110));
		press(BACK);
		assertEquals(10, screen());
	}

	/** Whether the name drawn at (x, y) has pixels in the current map's yellow. */
	private static boolean hasYellow(Image img, int x, int y) {
		int[] rgb = new int[60 * 16];
		img.getRGB(rgb, 0, 60, x, y, 60, 16);
		for (int i = 0; i < rgb.length; i++) {
			// Red and green above 192 with blue under 96 counts as yellow.
			if ((rgb[i] >> 16 & 255) > 192 && (rgb[i] >> 8 & 255) > 192 && (rgb[i] & 255) < 96) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void theTitleOffersTheCarriedGameAndTheClearData() throws Exception {
		Game.players[0].setGold(555);
		// A RMS_JOIN record makes the title ask about loading the carried game, which keeps the
		// gold.
		Game.saveRecord("RMS_JOIN", 1);
		Game.init();
		cursor("titleCursor", 0);
		press(OK);
		assertTrue(GameData.loadArchiveConfirmShown);
		press(OK);
		assertEquals(4, state());
		assertEquals(0, Game.currentMap);
		assertEquals(555, Game.players[0].getGold());
		RecordStore.deleteRecordStore("RMS_JOIN");
		// With that store gone and clear data present, the title asks instead, and accepting
		// starts at level 20.
		Game.hasClearData = true;
		Game.init();
		cursor("titleCursor", 0);
		press(OK);
		assertTrue(GameData.loadSaveConfirmShown);
		press(OK);
		assertEquals(20, Game.players[0].stats[0]);
	}

	@Test
	public void theTownShopsSellAndBuyForMoney() throws Exception {
		Hero hero = Game.players[0];
		// Tile (5, 6) in town; FIVE there opens shop screen 20.
		hero.setPosition(5 * 16 + 8, 6 * 16 + 8);
		press(FIVE);
		assertEquals(20, screen());
		press(OK);
		press(OK);
		press(OK);
		assertEquals(1, hero.consumableCounts[0]);
		// Consumable 0 costs 50: 200 - 50 = 150.
		assertEquals(150, hero.getGold());
		hero.setGold(10);
		press(OK);
		press(OK);
		assertTrue(flag("noMoneyShown"));
		// With 10 gold the purchase is refused and the count stays 1.
		assertEquals(1, hero.consumableCounts[0]);
		press(BACK);
		press(BACK);
		press(RIGHT);
		press(OK);
		press(OK);
		press(OK);
		assertEquals(0, hero.consumableCounts[0]);
		// RIGHT goes to selling, and selling consumable 0 pays 25: 10 + 25 = 35.
		assertEquals(35, hero.getGold());
		press(BACK);
		assertEquals(4, state());
		// Tile (18, 6) is a second shop; its first entry costs 50 and lands at inventory key "0".
		hero.setPosition(18 * 16 + 8, 6 * 16 + 8);
		hero.setGold(1000);
		press(FIVE);
		press(OK);
		press(OK);
		press(OK);
		assertEquals(950, hero.getGold());
		assertEquals("短剑", ((Item) hero.inventory.get("0")).getName());
		press(BACK);
		assertEquals(4, state());
	}

	/** No saves left: saving in the field leads to prompt 18. */
	private static void toSavePrompt() throws Exception {
		toField();
		// No saves left, so saving in the field leads, one tick later, to state 18.
		Game.counters[12] = 0;
		openSystem();
		press(OK);
		tick();
		assertEquals(18, state());
	}

	/** Skill 0 at the level cap: upgrading it leads to prompt 17. */
	private static void toSkillPrompt() throws Exception {
		press(MENU);
		cursor("gameMenuCursor", 3);
		press(OK);
		cursor("skillCursor", 0);
		// bindView cleared so that OK on a skill upgrades it instead of binding it.
		Field view = GameData.class.getDeclaredField("bindView");
		view.setAccessible(true);
		view.setBoolean(null, false);
		press(OK);
		press(OK);
		tick();
		assertEquals(17, state());
	}

	@Test
	public void unpaidPromptsGrantNothingAndGoBack() throws Exception {
		toSavePrompt();
		press(OK);
		// The first OK advances the prompt to step 1; without payment the second returns to the
		// system page with no save added.
		assertEquals(1, ((Integer) get(Game.class, "promptStep")).intValue());
		press(OK);
		assertEquals(16, screen());
		assertEquals(0, Game.counters[12]);
		press(BACK);
		press(BACK);
		toSkillPrompt();
		press(OK);
		press(OK);
		assertEquals(13, screen());
		// Unpaid, the skill cap in counters[11] stays at 10.
		assertEquals(10, Game.counters[11]);
	}

	@Test
	public void paidPromptsRaiseTheSavesAndTheSkillCap() throws Exception {
		Billing.paid = true;
		toSavePrompt();
		press(OK);
		press(OK);
		// Paid, the prompt grants three saves, and the skill prompt raises the cap to 20.
		assertEquals(3, Game.counters[12]);
		press(BACK);
		press(BACK);
		toSkillPrompt();
		press(OK);
		assertEquals(20, Game.counters[11]);
		press(OK);
		assertEquals(13, screen());
	}
}
