/*
 * Plays whole sessions through the game's own input path. Each test starts a new game from the
 * title, then feeds key masks to KeyInput and ticks Game, painting every tick into a 240x320
 * off-screen image so HUD pixels can be read back. Reflection reaches private state in Game and
 * GameData (menu cursors, the current screen, the game state) to place cursors directly and check
 * where a key led. The helpers build on each other: press and hold on tick; menu, backToPlay and
 * skillPage on press; walkTo and kill on hold. Statics outlive a test, so start and reset put them
 * back.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** A player's session: a new game from the title, keys and ticks as the canvas gives them, each tick painted. */
public class PlayTest {
	/**
	 * The masks follow KeyInput's bits; OK sets the fire bit and the left soft key bit in one
	 * press (16384 + 4096 = 20480).
	 */
	static final int UP = 1, DOWN = 2, LEFT = 4, RIGHT = 8, KEY1 = 32, POUND = 2048, MENU = 4096, BACK = 8192,
			FIVE = 16384, OK = 20480;
	/**
	 * Each start replaces this image; tick paints into it, and pixel and barWidth read it back.
	 */
	static Image screen;
	Hero hero;

	@Before
	public void newGame() throws Exception {
		hero = start();
	}

	/** The title's first entry: a new game (with the clear data when there is some), the HUD in its first layout. */
	static Hero start() throws Exception {
		EmulatorSetup.init();
		screen = Image.createImage(240, 320);
		// The HUD settings are static and poundCyclesTheHudLayouts changes the layout, so each
		// start puts them back to the first layout with the minimap off.
		GameData.hudLayout = 0;
		GameData.showPlayerBars = GameData.showShortcutBar = true;
		GameData.showMinimap = false;
		// The menu history of a test that failed halfway is dropped.
		Field top = GameData.class.getDeclaredField("stackTop");
		top.setAccessible(true);
		top.setInt(null, -1);
		Game.init();
		// The title cursor is set straight to its first entry; a second OK is pressed only when
		// Game.hasClearData is set.
		cursor("titleCursor", 0);
		press(OK);
		if (Game.hasClearData) {
			press(OK);
		}
		return Game.players[0];
	}

	@After
	public void reset() {
		// Both clear-data flags are static; thePartnerSharesTheHealingAndShowsItsBars sets
		// hasClearData, and clearing it here returns the next start to a single OK.
		Game.hasClearData = false;
		Game.loadClearData = false;
	}

	static void tick(int n) {
		for (int i = 0; i < n; i++) {
			// The same order as MainCanvas.run (latch, update, paint), without the 70 ms wait.
			KeyInput.update();
			Game.update();
			Game.paint(screen.getGraphics());
		}
	}

	static void press(int mask) {
		// The key is released before the tick, but KeyInput has latched it, so the tick sees it
		// through isPressed and isHeld, for exactly one tick.
		KeyInput.keyPressed(mask);
		KeyInput.keyReleased(mask);
		tick(1);
	}

	static void hold(int mask, int ticks) {
		// The key stays down through every tick; the release comes after the last one, so the
		// following tick no longer sees it.
		KeyInput.keyPressed(mask);
		tick(ticks);
		KeyInput.keyReleased(mask);
	}

	/**
	 * Reads a static field, private or not; the null receiver limits this helper to static fields.
	 */
	static Object get(Class c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	/**
	 * Writes element 0 of a private static byte array in GameData, putting a menu on the wanted
	 * entry without arrow presses.
	 */
	static void cursor(String name, int i) throws Exception {
		((byte[]) get(GameData.class, name))[0] = (byte) i;
	}

	static void set(String name, boolean b) throws Exception {
		Field f = GameData.class.getDeclaredField(name);
		f.setAccessible(true);
		f.setBoolean(null, b);
	}

	/** Left soft key, then the game menu's entry. */
	static void menu(int entry, int screen) throws Exception {
		// The screen id is checked so that a press that opened some other page fails here, not in
		// a later step.
		press(MENU);
		cursor("gameMenuCursor", entry);
		press(OK);
		assertEquals(screen, screenId());
	}

	/** Back from a menu page to the game menu, then to play. */
	static void backToPlay() throws Exception {
		// Two BACK presses must lead first to screen 10, the game menu, and then to state 4, play.
		press(BACK);
		assertEquals(10, screenId());
		press(BACK);
		assertEquals(4, state());
	}

	/** The skills page: the skill's level raised, or the skill bound to the shortcut slot. */
	static void skillPage(int skill, boolean raise, int slot) throws Exception {
		// Game menu entry 3 opens screen 13. bindView is forced off so the page opens in the same
		// view each time; the presses after the optional raise bind the skill to the slot, and
		// BACK then leaves the page.
		menu(3, 13);
		set("bindView", false);
		cursor("skillCursor", skill);
		if (raise) {
			press(OK);
		}
		press(DOWN);
		press(OK);
		cursor("shortcutCursor", slot);
		press(OK);
		press(BACK);
		backToPlay();
	}

	/** A monster that stays home and never dodges, with the hero beside it facing it. */
	Actor calmMonsterBeside() {
		// Collapsing attrs 10 to 13 onto its own position keeps it at home; stats[25] at 0 removes
		// the chance it blocks, as CombatRulesTest does for the same monster.
		Actor m = Game.actors[0];
		m.attrs[10] = m.attrs[12] = m.attrs[8];
		m.attrs[11] = m.attrs[13] = m.attrs[9];
		m.stats[25] = 0;
		// The hero is placed 18 px to its right, and one tick of LEFT turns the hero toward it.
		hero.setPosition(m.attrs[8] + 18, m.attrs[9]);
		hold(LEFT, 1);
		return m;
	}

	static int state() throws Exception {
		// The state is a private byte: 4 is play and 2 is the title, as the tests assert.
		return ((Byte) get(Game.class, "state")).intValue();
	}

	static int screenId() throws Exception {
		return ((Integer) get(GameData.class, "currentScreen")).intValue();
	}

	static int pixel(int x, int y) {
		int[] rgb = new int[1];
		screen.getRGB(rgb, 0, 1, x, y, 1, 1);
		// Alpha is masked off, so colours compare as 0xRRGGBB.
		return rgb[0] & 0xffffff;
	}

	/** The filled width of a HUD bar: the bar is blacked out from the right (a blank image under it). */
	static int barWidth(int frame, int row) throws Exception {
		Method m = GameData.class.getDeclaredMethod("getFrames", int.class);
		m.setAccessible(true);
		// As this scan uses it, a row gives the bar's left x in [1], its y in [2] and its full
		// width in [3].
		int[] r = ((int[][]) m.invoke(null, frame))[row];
		int w = 0;
		// Counts lit pixels from the left up to the first black one; with a full bar of 60 px, 250
		// of 300 HP reads 250 * 60 / 300 = 50.
		while (w < r[3] && pixel(r[1] + w, r[2]) != 0) {
			w++;
		}
		return w;
	}

	/** Walks with the arrows toward (x, y), one axis after the other, sliding along what blocks it. */
	void walkTo(int x, int y) {
		// slide picks the side of the sidestep; it flips only when the sidestep also fails to move
		// the hero, so the next attempt tries the other side.
		int slide = 0;
		// Stops within 6 px on both axes or after 300 rounds; x is walked first, and y only once x
		// is within 6.
		for (int i = 0; i < 300 && (Math.abs(x - hero.attrs[8]) > 6 || Math.abs(y - hero.attrs[9]) > 6); i++) {
			int dx = x - hero.attrs[8];
			int dy = y - hero.attrs[9];
			// Packs the position as x << 16 | y so one int compare tells whether the hero moved;
			// this holds while y fits in 16 bits.
			int at = hero.attrs[8] << 16 | hero.attrs[9];
			boolean across = Math.abs(dx) > 6;
			// Each step holds a key for two ticks: from x 100 toward x 140, dx is 40 > 6, so RIGHT
			// is held.
			hold(across ? (dx < 0 ? LEFT : RIGHT) : (dy < 0 ? UP : DOWN), 2);
			// No movement means something blocks the hero: it steps across the blocked direction
			// (DOWN or UP when walking along x, RIGHT or LEFT when walking along y).
			if (at == (hero.attrs[8] << 16 | hero.attrs[9])) {
				hold(across ? (slide == 0 ? DOWN : UP) : (slide == 0 ? RIGHT : LEFT), 2);
				if (at == (hero.attrs[8] << 16 | hero.attrs[9])) {
					slide ^= 1;
				}
			}
		}
	}

	/** Steps beside the monster, turns to it and strikes with 5 until it falls. */
	void kill(Actor m) {
		// Each of up to 80 rounds walks back beside the monster, since blows push it away. The
		// hero stands 18 px on its present side, turns toward it and strikes once; flag 128, set
		// when the monster starts to fall, ends the loop.
		for (int r = 0; r < 80 && !m.hasFlag(128); r++) {
			int side = hero.attrs[8] >= m.attrs[8] ? 1 : -1;
			walkTo(m.attrs[8] + side * 18, m.attrs[9]);
			hold(side > 0 ? LEFT : RIGHT, 1);
			press(FIVE);
			// Seven ticks pass before the next approach.
			tick(7);
		}
		assertTrue(m.hasFlag(128));
	}

	/** The hero walks onto the town's exit. */
	void toField() {
		// From the start spot, 32 ticks of DOWN reach the town's exit; map 1 is the field.
		hold(DOWN, 32);
		assertEquals(1, Game.currentMap);
	}

	@Test
	public void theHeroWalksTheTownWallsBlockItAndTheViewFollows() throws Exception {
		assertEquals(4, state());
		assertEquals(0, Game.currentMap);
		assertEquals(184, hero.attrs[8]);
		assertEquals(248, hero.attrs[9]);
		assertEquals(88, Game.bounds[1]);
		// Four ticks of RIGHT move x from 184 to 205, across the partner's spot, and leave
		// attrs[14] at 1, facing right.
		hold(RIGHT, 4);
		// The partner is no obstacle: heroes block nobody.
		assertEquals(205, hero.attrs[8]);
		assertEquals(1, hero.attrs[14]);
		hold(DOWN, 11);
		assertEquals(325, hero.attrs[9]);
		// Game.bounds[1] follows the hero's y: 88 at the start, 160 lower down, and 0 at the top
		// of the map.
		assertEquals(160, Game.bounds[1]);
		hold(UP, 60);
		// The feet stop in row 1, under the wall row.
		assertEquals(17, hero.attrs[9]);
		assertEquals(0, Game.bounds[1]);
		hold(LEFT, 30);
		assertEquals(16, hero.attrs[8]);
	}

	@Test
	public void monstersFallDropMoneyAndItemsAndTheHeroAndPartnerLevelUp() throws Exception {
		toField();
		Hero partner = Game.players[1];
		Actor enemy = Game.actors[0];
		int money = hero.getGold();
		kill(enemy);
		// The partner receives the same 15 experience as the hero.
		assertEquals(15, hero.stats[12]);
		assertEquals(15, partner.stats[12]);
		// After 12 ticks the fall has ended; flag 256 marks the freed pool slot, and the drops lie
		// on the field.
		tick(12);
		assertTrue(enemy.hasFlag(256));
		// The consumable and the money lie on the monster's tile: the hero walks over them.
		int consumables = 0;
		// Each ItemPickup is walked onto in turn; GameConfig's pick-up range is one tile on each
		// axis.
		for (int i = 0; i < Game.actors.length; i++) {
			if (Game.actors[i] instanceof ItemPickup) {
				walkTo(Game.actors[i].attrs[8], Game.actors[i].attrs[9]);
			}
		}
		for (int i = 0; i < hero.consumableCounts.length; i++) {
			consumables += hero.consumableCounts[i];
		}
		assertEquals(1, consumables);
		assertEquals(money + 20, hero.getGold());
		// The second kill raises both heroes to level 2: experience restarts at 0 and HP is
		// refilled to the maximum.
		kill(Game.actors[1]);
		assertEquals(2, hero.stats[0]);
		assertEquals(0, hero.stats[12]);
		assertEquals(45, hero.stats[25]);
		assertEquals(hero.stats[5], hero.stats[4]);
		assertEquals(2, partner.stats[0]);
		tick(12);
		for (int i = 0; i < Game.actors.length; i++) {
			if (Game.actors[i] instanceof ItemPickup) {
				walkTo(Game.actors[i].attrs[8], Game.actors[i].attrs[9]);
			}
		}
		assertEquals(1, hero.inventory.size());
	}

	@Test
	public void aMonsterHurtsTheHeroAndTheBarsFollowHpMpAndExperience() throws Exception {
		toField();
		walkTo(140, 120);
		int before = hero.stats[4];
		// before keeps the HP of the previous tick, so the loop ends on the tick that lost HP.
		for (int i = 0; i < 300 && hero.stats[4] >= before; i++) {
			before = hero.stats[4];
			tick(1);
		}
		assertTrue(hero.stats[4] < before);
		// A full bar is 60 px wide, so 250 of 310 HP reads 250 * 60 / 310 = 48.
		assertEquals(hero.stats[4] * 60 / hero.stats[5], barWidth(0x30002, 0));
		hero.stats[6] = 47;
		hero.stats[12] = 15;
		tick(1);
		assertEquals(47 * 60 / hero.stats[7], barWidth(0x30002, 1));
		// 15 experience gives 30 px, half the bar, so level 1 needs 30.
		assertEquals(30, barWidth(0x30002, 2));
	}

	@Test
	public void theHeroFallingAfterThePartnerEndsTheGameAtTheTitle() throws Exception {
		toField();
		Actor enemy = Game.actors[0];
		// The partner (index 1) falls first, then the hero; each is set to 1 HP and hit once.
		for (int i = 1; i >= 0; i--) {
			Hero h = Game.players[i];
			h.stats[4] = 1;
			assertTrue(h.takeHit(enemy));
			for (int t = 0; t < 100 && state() == 4 && !h.hasFlag(256); t++) {
				tick(1);
			}
			assertTrue(h.hasFlag(256));
		}
		// One more tick after the hero's fall moves the game to state 2 with screen 0.
		tick(1);
		assertEquals(2, state());
		assertEquals(0, screenId());
	}

	@Test
	public void poundCyclesTheHudLayouts() throws Exception {
		assertEquals(60, barWidth(0x30002, 0));
		press(POUND);
		assertEquals(1, GameData.hudLayout);
		tick(20);
		// The minimap: the hero's yellow dot and the partner's green one beside it.
		Hero partner = Game.players[1];
		// The minimap at (170, 5) scales map positions into 65 by 50 px; the partner's green pixel
		// is read one to the right of its scaled spot.
		assertEquals(0x00ff00, pixel(170 + partner.attrs[8] * 65 / GameConfig.MAP_WIDTH + 1,
				5 + partner.attrs[9] * 50 / GameConfig.MAP_HEIGHT));
		assertEquals(0xffff33, pixel(170 + hero.attrs[8] * 65 / GameConfig.MAP_WIDTH,
				5 + hero.attrs[9] * 50 / GameConfig.MAP_HEIGHT));
		// Three more presses reach layout 4, and the next two wrap to 0, so there are five
		// layouts.
		for (int i = 0; i < 3; i++) {
			press(POUND);
		}
		tick(20);
		assertEquals(4, GameData.hudLayout);
		assertFalse(pixel(64, 5) == 0);
		press(POUND);
		press(POUND);
		tick(20);
		assertEquals(0, GameData.hudLayout);
		assertEquals(60, barWidth(0x30002, 0));
	}

	@Test
	public void aSkillOnAShortcutCostsMpStartsItsCooldownAndHitsAMonster() throws Exception {
		skillPage(0, false, 0);
		assertEquals(0, Game.shortcutSlots[0]);
		// Skill 0 starts at level 10: 200 MP, more than level 1 has.
		press(KEY1);
		assertEquals(188, hero.stats[6]);
		assertEquals(0, hero.buffTimers[0]);
		// 30 experience lets levelUp run, lifting MP to 226; the cast then costs 200, leaving 26.
		hero.stats[12] = 30;
		hero.levelUp();
		assertEquals(226, hero.stats[6]);
		toField();
		Actor m = calmMonsterBeside();
		press(KEY1);
		assertEquals(5, hero.attrs[3]);
		assertEquals(26, hero.stats[6]);
		// buffTimers[0] carries the cooldown, 114 right after the cast.
		assertEquals(114, hero.buffTimers[0]);
		tick(10);
		// The hit takes stats[8] less the monster's stats[9] from its 100 HP, as in
		// CombatRulesTest, where 50 against 5 leaves 55.
		assertEquals(100 - (hero.stats[8] - m.stats[9]), m.stats[4]);
		// A press during the cooldown starts no cast, so the state stays 0.
		press(KEY1);
		assertEquals(0, hero.attrs[3]);
	}

	@Test
	public void theBagUsesAPotionAndBindsOneToAShortcutThatHeals() throws Exception {
		hero.addConsumable((short) 3, 2);
		hero.stats[4] = 20;
		menu(2, 12);
		cursor("bagTabCursor", 0);
		press(OK);
		cursor("useDialogCursor", 0);
		press(OK);
		// Consumable 3 heals 300 here: 20 becomes 320, and one of the two is used up.
		assertEquals(320, hero.stats[4]);
		assertEquals(1, hero.consumableCounts[3]);
		press(OK);
		cursor("useDialogCursor", 1);
		press(OK);
		cursor("shortcutCursor", 1);
		press(OK);
		// A consumable is stored in a shortcut slot as 13 plus its id.
		assertEquals(13 + 3, Game.shortcutSlots[1]);
		press(BACK);
		backToPlay();
		hero.stats[4] = 20;
		// 64 is key 3, which uses shortcut slot 1 as KEY1 uses slot 0.
		press(64);
		assertEquals(320, hero.stats[4]);
		assertEquals(0, hero.consumableCounts[3]);
	}

	@Test
	public void thePartnerSharesTheHealingAndShowsItsBars() throws Exception {
		// A new game with the clear data: level 20, skill 1 learnt at level 0.
		Game.hasClearData = true;
		hero = start();
		assertEquals(20, hero.stats[0]);
		Hero partner = Game.players[1];
		assertTrue(partner.hasFlag(8192));
		skillPage(1, true, 0);
		assertEquals(1, Item.getSkillLevel((byte) 1));
		hero.stats[33] = partner.stats[33] = 0;
		hero.stats[4] -= 200;
		partner.stats[4] = 100;
		int hp = hero.stats[4];
		press(KEY1);
		tick(10);
		// One cast heals the hero by 70 and the partner from 100 to 170.
		assertEquals(hp + 70, hero.stats[4]);
		assertEquals(170, partner.stats[4]);
		assertEquals(170 * 60 / partner.stats[5], barWidth(0x30003, 0));
	}

	@Test
	public void exitsLinkTheTownAndTheFieldAndTheScrollOpensThePortalHome() throws Exception {
		toField();
		assertEquals(248, hero.attrs[8]);
		// UP from the field's entry returns to the town at (184, 424), by the town's exit.
		hold(UP, 6);
		assertEquals(0, Game.currentMap);
		assertEquals(184, hero.attrs[8]);
		assertEquals(424, hero.attrs[9]);
		toField();
		hero.addConsumable((short) 12, 2);
		// The scroll is read twice, first in the field and then in the town; each time the hero
		// lands at (184, 248), one scroll is used up, and the town's portal takes the spot of the
		// one just used.
		for (int map = 1; map >= 0; map--) {
			assertEquals(map, Game.currentMap);
			Spawner portal = Spawner.instance;
			menu(2, 12);
			cursor("bagTabCursor", 0);
			press(OK);
			cursor("useDialogCursor", 0);
			press(OK);
			assertEquals(4, state());
			assertEquals(0, Game.currentMap);
			assertEquals(184, hero.attrs[8]);
			assertEquals(248, hero.attrs[9]);
			assertEquals(map, hero.consumableCounts[12]);
			// The town's portal takes the spot the scroll opened it on.
			assertEquals(portal.attrs[8], Spawner.instance.attrs[8]);
			assertEquals(portal.attrs[9], Spawner.instance.attrs[9]);
		}
	}

	@Test
	public void theStatusPageSpendsTheStatPoint() throws Exception {
		menu(0, 17);
		cursor("statCursor", 0);
		press(OK);
		press(OK);
		// Spending the point raises stats[22] to 6 and stats[8] from 50 to 60, and leaves
		// stats[26] at 0.
		assertEquals(6, hero.stats[22]);
		assertEquals(60, hero.stats[8]);
		assertEquals(0, hero.stats[26]);
		backToPlay();
	}

	@Test
	public void theEquipmentPageEquipsAndUnequipsADroppedItem() throws Exception {
		// A pickup placed under the hero is collected within one tick.
		ItemPickup.create((byte) -1, 6).setPosition(hero.attrs[8], hero.attrs[9]);
		tick(1);
		assertEquals(1, hero.inventory.size());
		Item item = hero.getItem(0);
		short[] stats = (short[]) hero.stats.clone();
		menu(1, 11);
		cursor("equipTabCursor", item.getCategory());
		press(OK);
		cursor("equipActionCursor", 0);
		press(OK);
		assertEquals(0, hero.stats[28 + item.getCategory()]);
		assertTrue(hero.stats[8] + hero.stats[9] + hero.stats[11] > stats[8] + stats[9] + stats[11]);
		press(OK);
		cursor("equipActionCursor", 0);
		press(OK);
		// Unequipping puts every stat back exactly as before.
		assertArrayEquals(stats, hero.stats);
		backToPlay();
	}

	@Test
	public void theQuestLogShowsTheFirstQuest() throws Exception {
		menu(4, 15);
		String[][] rows = (String[][]) get(GameData.class, "questRows");
		assertEquals(1, rows.length);
		// Each row starts with the quest's number, then its text.
		assertEquals("0 " + Item.questTexts[0], rows[0][0]);
		press(OK);
		assertTrue(((Boolean) get(GameData.class, "questTextShown")).booleanValue());
		press(OK);
		backToPlay();
	}
}
