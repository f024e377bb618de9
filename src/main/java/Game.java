import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The engine: the maps, the actor pool, the hero and the partner, the camera and the states that
 * GameData's screens switch. State 2 shows the title screens, 4 is play, 10 shows the in-game
 * menus over the world.
 *
 * Level data: /map/N.txt for map N, whitespace-separated tokens (";" comments to the line end):
 * columns, rows; one token per row with a character per tile ('#' wall, anything else free);
 * the exit count, then per exit: tile box x1 y1 x2 y2, target map, target tile x y; the shop
 * count, then per shop spot: tile x y, shop mode; the actor count, then per actor: the attrs
 * length and the attrs (attrs[0] = kind; kind 5 is the hero's start, 6 the partner).
 */
public class Game {
	public static final Hero[] players = new Hero[2];
	public static final Actor[] actors = new Actor[64];
	/**
	 * Rebuilt each tick before any actor moves. paint draws from this same list.
	 */
	public static final int[] activeIndices = new int[64];
	public static int activeCount;
	/** Per kind: 1 = the hero's attacks hit it, 2 = hostile. */
	public static final byte[] typeFlags = new byte[60];
	/** [1] is the sprite set of pickup icons. */
	public static final short[] actorDefaults = { 0, 1 };
	/** The camera rectangle in world pixels: left, top, right, bottom. */
	public static final int[] bounds = new int[4];
	/** The current map. */
	public static int currentMap;
	/** [11] skill level cap, [12] saves left, [39] and [40] story gates. */
	public static int[] counters = new int[41];
	public static int[] questCounts = new int[68];
	private static byte[] questStates = new byte[Item.questTexts.length >> 1];
	public static int frameCounter;
	public static byte[] shortcutSlots = { -1, -1, -1, -1, -1 };
	public static final int[] defaultKeyBindings = { 32, 64, 256, 512, 1024 };
	public static final int[] keyBindings = { 32, 64, 256, 512, 1024 };
	public static boolean shortcutsEnabled = true;
	public static int toggleEnabled;
	public static final String[] aboutTexts = { GameText.companyInfo[0] + "/r" + GameText.companyInfo[1] + "/r"
			+ GameText.companyInfo[2] + "/r" + GameText.companyInfo[3] };
	public static boolean musicOn;
	public static boolean hasClearData;
	public static boolean loadClearData;
	public static final boolean[] slotSaved = new boolean[2];
	public static final byte[][] saveData = new byte[2][];

	private static byte state;
	private static int shakeTicks;
	/** Per exit: tile box x1, y1, x2, y2, target map, target tile x, y. */
	private static int[][] exits;
	/** Per shop spot: tile x, y, shop mode. */
	private static int[][] shops;
	/** The purchase prompt: 0 the offer, 1 refused, 2 granted. */
	private static int promptStep;
	private static final String[] promptTexts = { "是否购买技能等级上限提升？", "是否购买3次存档机会？", "未付费，购买失败", "购买成功" };

	static {
		// Both bits are set: these kinds are hostile and take the hero's attacks. Every other kind
		// has 0, and steps and effects pass through it.
		for (int kind = 7; kind <= 11; kind++) {
			typeFlags[kind] = 3;
		}
		typeFlags[26] = 3;
		typeFlags[27] = 3;
		typeFlags[34] = 3;
		typeFlags[41] = 3;
		typeFlags[59] = 3;
	}

	/**
	 * The class each kind creates: 1 Pet (shown while the hero is in its zone), 2 and 3
	 * ProjectileUnit, 4 Spawner, 7 Enemy, 8 ChasingMonster, 9 ShooterUnit, 10 ChaseAgent that
	 * shoots, 11 PathEnemy that shoots, 26 and 27 PathEnemy (passive while counters[40] is 0), 28
	 * PatrolAgent, 29 IdleAgent, 30 Trap, 31 ProximitySensor, 32 EdgeMover, 33 wandering Pet, 34
	 * ChaseAgent, 41 PlayerUnit (passive while counters[39] is 0), 59 Turret. Kind 5 is the hero
	 * and 6 the partner, which are not pool actors.
	 */
	private static Actor create(int kind) {
		switch (kind) {
			case 1:
				return new Pet(1);
			case 2:
			case 3:
				return new ProjectileUnit();
			case 4:
				// Spawner.instance points at the newest spawner. loadMap clears it together with
				// the pool.
				return Spawner.instance = new Spawner();
			case 7:
				return new Enemy();
			case 8:
				return new ChasingMonster();
			case 9:
				return ShooterUnit.create();
			case 10:
				return new ChaseAgent(2);
			case 11:
				return new PathEnemy(1);
			case 26:
			case 27:
				return new PathEnemy(0);
			case 28:
				return new PatrolAgent(0);
			case 29:
				return new IdleAgent();
			case 30:
				return new Trap();
			case 31:
				return new ProximitySensor();
			case 32:
				return new EdgeMover();
			case 33:
				return new Pet(2);
			case 34:
				return new ChaseAgent(0);
			case 41:
				return new PlayerUnit();
			case 59:
				return new Turret();
		}
		return null;
	}

	/** Puts a new actor of the record's kind in a free slot; null when no slot is free. */
	private static Actor spawn(short[] attrs) {
		int slot = findFreeActorSlot();
		if (slot == -1) {
			return null;
		}
		Actor a = create(attrs[0]);
		// The record array itself becomes attrs, not a copy. attrs[1] keeps the slot so remove can
		// free it.
		a.attrs = attrs;
		a.attrs[1] = (short) slot;
		a.homeX = attrs[8];
		a.homeY = attrs[9];
		actors[slot] = a;
		a.initState();
		return a;
	}

	/** A copy of the actor, with its state, in a free slot; null when no slot is free. */
	public static Actor cloneActor(Actor a) {
		short[] attrs = new short[a.attrs.length];
		System.arraycopy(a.attrs, 0, attrs, 0, attrs.length);
		// The copy starts idle, not in the state the original is in.
		attrs[3] = 0;
		Actor c = spawn(attrs);
		// Stats are copied after spawn, overwriting whatever initState set up.
		if (c != null && a.stats != null) {
			System.arraycopy(a.stats, 0, c.stats, 0, a.stats.length);
		}
		return c;
	}

	/** Start-up: images and frames, the hero for the screens, the title. */
	public static void init() {
		GameData.loadImages();
		Actor.loadAnimations();
		players[0] = new Hero();
		players[1] = new Companion();
		GameData.setOwner(players[0]);
		GameData.pushHistory(0);
		state = 2;
	}

	/** A new game on map 0. */
	public static void startGame(int map) {
		players[0] = new Hero();
		players[1] = new Companion();
		GameData.setOwner(players[0]);
		// The skill levels are static: skills 0..6 start unlearnt again (7 and 8 stay learnt).
		for (int i = 0; i < 7; i++) {
			Item.skillLevels[i] = new short[2];
		}
		// Mode 2 when loadClearData is set, 1 otherwise.
		players[0].startGame((short) (loadClearData ? 2 : 1));
		// Mode 0 gives level-1 stats without the skill points mode 1 adds to the shared skill 0.
		players[1].startGame((short) 0);
		// Every progress table is a fresh array, so nothing from a loaded or earlier game carries
		// over.
		counters = new int[41];
		questCounts = new int[68];
		questStates = new byte[Item.questTexts.length >> 1];
		shortcutSlots = new byte[] { -1, -1, -1, -1, -1 };
		// The skill level cap starts at 10, and a purchase sets it to 20. Saves start at 3, and
		// each purchase adds 3.
		counters[11] = 10;
		counters[12] = 3;
		questStates[0] = 1;
		frameCounter = 0;
		loadMap(map, -1, -1);
		state = 4;
	}

	public static void changeState(byte newState) {
		if (newState == 2) {
			GameData.pushHistory(0);
			state = 2;
		} else if (newState == 4 || newState == 8) {
			state = 4;
		} else {
			state = newState;
		}
	}

	public static void exitGame() {
		GameMIDlet.instance.notifyDestroyed();
	}

	public static boolean isQuestInState(int quest, byte questState) {
		return questStates[quest] == questState;
	}

	/** Event 4: the town portal scroll takes the hero back to town and to play. */
	public static void notifyEvent(byte event) {
		if (event == 4) {
			loadMap(0, -1, -1);
			state = 4;
		}
	}

	/** Shakes the view for the given milliseconds. */
	public static void triggerEffect(int kind, int ms) {
		// Ticks are 70 ms: 700 ms shakes for 10 ticks, and anything under 70 ms does not shake at
		// all.
		shakeTicks = ms / 70;
	}

	public static void drawRegion(Graphics g, Image img, int sx, int sy, int w, int h, int x, int y, int transform,
			int anchor) {
		g.drawRegion(img, sx, sy, w, h, transform, x, y, anchor);
	}

	public static int findFreeActorSlot() {
		for (int i = 0; i < actors.length; i++) {
			if (actors[i] == null) {
				return i;
			}
		}
		return -1;
	}

	/*
	 * Saving and loading. RecordStore "RMS_GAME" records 1 and 2 are the two slots, "RMS_JOIN"
	 * record 1 the game carried over from the previous part. A record: int play time (70 ms
	 * ticks), int map, the hero's stats (short length, then stats[0] = the level ...), the hero's
	 * attrs (position), the partner's stats and attrs, the hero's next item id, use counts,
	 * key-item counts and buff timers, the inventory (key, name, tier, attributes, extra
	 * attacks), the skill levels Item.skillLevels, the shortcut slots, counters, questCounts and
	 * the quest states.
	 */
	/** Reads the carried-over game into play when there is one, for the title to offer it. */
	public static boolean checkSave() {
		byte[] data = readRecord("RMS_JOIN", 1);
		if (data != null) {
			// The carried-over game replaces the players and progress at once, before the title
			// offers it.
			loadRecord("RMS_JOIN", 1);
		}
		return data != null;
	}

	public static void saveRecord(String store, int id) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			Hero hero = players[0];
			// Fields are written in the exact order loadRecord reads them, so a change must be
			// made in both.
			out.writeInt(frameCounter);
			out.writeInt(currentMap);
			writeShorts(out, hero.stats);
			writeShorts(out, hero.attrs);
			writeShorts(out, players[1].stats);
			writeShorts(out, players[1].attrs);
			out.writeShort(hero.nextItemId);
			writeInts(out, hero.consumableCounts);
			writeInts(out, hero.questItemCounts);
			// Timed potion bonuses: stats 33 and 34 hold them until the timers run out.
			writeInts(out, hero.buffTimers);
			writeInts(out, hero.skillBonuses);
			out.writeShort(hero.inventory.size());
			for (Enumeration e = hero.inventory.keys(); e.hasMoreElements();) {
				String key = (String) e.nextElement();
				Item item = (Item) hero.inventory.get(key);
				out.writeUTF(key);
				out.writeUTF(item.name);
				out.writeShort(item.tier);
				writeShorts(out, item.attributes);
				for (int i = 0; i < item.extraAttacks.length; i++) {
					writeShorts(out, item.extraAttacks[i]);
				}
			}
			for (int i = 0; i < Item.skillLevels.length; i++) {
				writeShorts(out, Item.skillLevels[i]);
			}
			out.write(shortcutSlots);
			writeInts(out, counters);
			writeInts(out, questCounts);
			out.write(questStates);
			byte[] data = bytes.toByteArray();
			RecordStore rs = RecordStore.openRecordStore(store, true);
			// Record ids start at 1: empty records fill the ids below the slot's.
			while (rs.getNextRecordID() <= id) {
				rs.addRecord(null, 0, 0);
			}
			rs.setRecord(id, data, 0, data.length);
			rs.closeRecordStore();
		} catch (Exception e) {
			// A failed save is only logged, and the caller is not told.
			e.printStackTrace();
		}
	}

	/** Puts the recorded game in place of the current one, currentMap its map. */
	public static void loadRecord(String store, int id) {
		try {
			// A missing record fails here, before anything is replaced. The hero and partner are
			// swapped in only after everything was read, but skill levels, slots, counters and
			// quest states are replaced as they are read.
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(readRecord(store, id)));
			Hero hero = new Hero();
			Hero partner = new Companion();
			frameCounter = in.readInt();
			currentMap = in.readInt();
			hero.stats = readShorts(in);
			hero.attrs = readShorts(in);
			partner.stats = readShorts(in);
			partner.attrs = readShorts(in);
			hero.nextItemId = in.readShort();
			hero.consumableCounts = readInts(in);
			hero.questItemCounts = readInts(in);
			hero.buffTimers = readInts(in);
			hero.skillBonuses = readInts(in);
			for (int left = in.readShort(); left > 0; left--) {
				String key = in.readUTF();
				Item item = new Item();
				item.name = in.readUTF();
				item.tier = in.readShort();
				item.attributes = readShorts(in);
				for (int i = 0; i < item.extraAttacks.length; i++) {
					item.extraAttacks[i] = readShorts(in);
				}
				hero.inventory.put(key, item);
			}
			for (int i = 0; i < Item.skillLevels.length; i++) {
				Item.skillLevels[i] = readShorts(in);
			}
			// Lengths come from the current arrays, as saveRecord writes these two without a
			// length.
			in.readFully(shortcutSlots = new byte[shortcutSlots.length]);
			counters = readInts(in);
			questCounts = readInts(in);
			in.readFully(questStates = new byte[questStates.length]);
			players[0] = hero;
			players[1] = partner;
			GameData.setOwner(hero);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The slots' records, a missing store or record leaving its slot empty. */
	public static void readSaveSlots() {
		for (int i = 0; i < 2; i++) {
			saveData[i] = readRecord("RMS_GAME", i + 1);
			slotSaved[i] = saveData[i] != null;
		}
	}

	/** Play resumes on the map where the loaded hero stands. */
	public static void loadSlot(int map) {
		loadMap(map, players[0].attrs[8], players[0].attrs[9]);
		state = 4;
	}

	/** Play resumes with the loaded game at the map's start. */
	public static void loadGame(int map) {
		loadMap(map, -1, -1);
		state = 4;
	}

	/** A record's bytes; null when the store or the record is missing or empty. */
	private static byte[] readRecord(String store, int id) {
		byte[] data = null;
		try {
			RecordStore rs = RecordStore.openRecordStore(store, false);
			try {
				data = rs.getRecord(id);
			} finally {
				rs.closeRecordStore();
			}
		} catch (Exception e) {
		}
		// An empty record, such as the padding saveRecord adds, counts as missing.
		return data != null && data.length > 0 ? data : null;
	}

	private static void writeShorts(DataOutputStream out, short[] a) throws IOException {
		out.writeShort(a.length);
		for (int i = 0; i < a.length; i++) {
			out.writeShort(a[i]);
		}
	}

	private static short[] readShorts(DataInputStream in) throws IOException {
		short[] a = new short[in.readShort()];
		for (int i = 0; i < a.length; i++) {
			a[i] = in.readShort();
		}
		return a;
	}

	private static void writeInts(DataOutputStream out, int[] a) throws IOException {
		out.writeShort(a.length);
		for (int i = 0; i < a.length; i++) {
			out.writeInt(a[i]);
		}
	}

	private static int[] readInts(DataInputStream in) throws IOException {
		int[] a = new int[in.readShort()];
		for (int i = 0; i < a.length; i++) {
			a[i] = in.readInt();
		}
		return a;
	}

	/** One tick. */
	public static void update() {
		// The purchase prompt takes every key, and the world stands still meanwhile.
		if (state == 17 || state == 18) {
			updatePrompt();
			return;
		}
		if (state != 4) {
			// Outside play only the screens run, and frameCounter, the play time, does not
			// advance.
			GameData.reloadCurrent();
			return;
		}
		frameCounter++;
		// Opening the menus skips the world update for this tick.
		if (KeyInput.isPressed(4096)) {
			GameData.pushHistory(10);
			state = 10;
			return;
		}
		// 5 with the hero on a shop spot talks to the shop: even modes sell consumables, odd ones
		// equipment.
		for (int i = 0; i < shops.length && KeyInput.isPressed(16384); i++) {
			int x = shops[i][0] * GameConfig.TILE_WIDTH;
			int y = shops[i][1] * GameConfig.TILE_HEIGHT;
			if (CollisionUtil.rectsOverlap(players[0].getBodyBox(), new short[] { (short) x, (short) y,
					(short) (x + GameConfig.TILE_WIDTH), (short) (y + GameConfig.TILE_HEIGHT) })) {
				GameData.setMode((byte) shops[i][2]);
				GameData.pushHistory(20);
				state = 20;
				return;
			}
		}
		// The list is built before anyone moves, so an actor spawned this tick waits for the next
		// one. Removed actors are skipped by the null check below.
		activeCount = 0;
		for (int i = 0; i < actors.length; i++) {
			if (actors[i] != null && !actors[i].hasFlag(256)) {
				activeIndices[activeCount++] = i;
			}
		}
		// The hero moves first, then the partner, then the pool, then the effects, so effects hit
		// actors where they stand after moving.
		players[0].updateActive();
		players[1].updateActive();
		for (int i = 0; i < activeCount; i++) {
			Actor a = actors[activeIndices[i]];
			if (a != null) {
				a.updateActive();
			}
		}
		EffectFactory.updateAll();
		if (shakeTicks > 0) {
			shakeTicks--;
		}
		Hero hero = players[0];
		// Exits are tested by the tile under the hero's feet, and exit boxes include their edge
		// tiles.
		int tx = hero.attrs[8] / GameConfig.TILE_WIDTH;
		int ty = hero.attrs[9] / GameConfig.TILE_HEIGHT;
		for (int i = 0; i < exits.length; i++) {
			int[] e = exits[i];
			if (CollisionUtil.containsPoint(tx, ty, e[0], e[1], e[2], e[3])) {
				// The hero lands at the centre of the target tile, e.g. tile x 3 gives 3 *
				// TILE_WIDTH + TILE_WIDTH / 2.
				loadMap(e[4], e[5] * GameConfig.TILE_WIDTH + (GameConfig.TILE_WIDTH >> 1),
						e[6] * GameConfig.TILE_HEIGHT + (GameConfig.TILE_HEIGHT >> 1));
				// Only the first matching exit is taken. loadMap has replaced exits, so the loop
				// must stop.
				break;
			}
		}
		follow();
		// A removed hero ends play and returns to the title.
		if (hero.hasFlag(256)) {
			changeState((byte) 2);
		}
	}

	/** The camera centres on the hero inside the map. */
	private static void follow() {
		// The 240x320 view is clamped to the map. With the hero at x 100 the left edge is 0, not
		// -20, and a map narrower than 240 px also gives 0.
		bounds[0] = Math.max(0, Math.min(players[0].attrs[8] - 120, GameConfig.MAP_WIDTH - 240));
		bounds[1] = Math.max(0, Math.min(players[0].attrs[9] - 160, GameConfig.MAP_HEIGHT - 320));
		bounds[2] = bounds[0] + 240;
		bounds[3] = bounds[1] + 320;
	}

	/** One frame. */
	public static void paint(Graphics g) {
		g.setClip(0, 0, 240, 320);
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		if (state == 2) {
			GameData.drawHistory(g);
			return;
		}
		int ox = bounds[0];
		int oy = bounds[1];
		// The shake is horizontal only, -3 to 3 px. The HUD is drawn after the translate back, so
		// it stays still.
		int sx = shakeTicks > 0 ? CollisionUtil.randomInt(7) - 3 : 0;
		g.translate(sx, 0);
		int tw = GameConfig.TILE_WIDTH;
		int th = GameConfig.TILE_HEIGHT;
		short[][] map = GameConfig.map;
		for (int y = Math.max(0, oy / th); y < map.length && y * th < oy + 320; y++) {
			for (int x = Math.max(0, ox / tw); x < map[y].length && x * tw < ox + 240; x++) {
				// Walls are the -1 tiles that loadMap writes for '#'.
				g.setColor(map[y][x] < 0 ? 0x4a4a4a : (currentMap == 0 ? 0x9c8a62 : 0x4f8a3a));
				g.fillRect(x * tw - ox, y * th - oy, tw, th);
			}
		}
		for (int i = 0; i < exits.length; i++) {
			int[] e = exits[i];
			g.setColor(0x3050c0);
			// Exit boxes are inclusive tile ranges, hence the +1.
			g.fillRect(e[0] * tw - ox, e[1] * th - oy, (e[2] - e[0] + 1) * tw, (e[3] - e[1] + 1) * th);
		}
		for (int i = 0; i < shops.length; i++) {
			g.setColor(0xd0a020);
			g.fillRect(shops[i][0] * tw - ox, shops[i][1] * th - oy, tw, th);
		}
		for (int i = 0; i < activeCount; i++) {
			draw(g, actors[activeIndices[i]]);
		}
		// The partner and then the hero are drawn after the pool actors, so they stay on top.
		draw(g, players[1]);
		draw(g, players[0]);
		EffectFactory.drawAll(g);
		g.translate(-sx, 0);
		if (state == 4) {
			GameData.paintScene(g, 0);
			GameData.paintScene(g, 1);
		} else {
			GameData.drawHistory(g);
		}
		if (state == 17 || state == 18) {
			CollisionUtil.fillTranslucentRect(g, 10, 106, 220, 106, 0x80404040);
			g.setColor(0xFFFFFF);
			// Step 0 shows the offer for state 17 or 18, and steps 1 and 2 show texts 2 and 3.
			// Anchor 65 is HCENTER | BASELINE, 36 LEFT | BOTTOM and 40 RIGHT | BOTTOM.
			g.drawString(promptTexts[promptStep == 0 ? state - 17 : promptStep + 1], 120, 160, 65);
			if (promptStep == 0) {
				g.drawString("是", 15, 212, 36);
				g.drawString("否", 225, 212, 40);
			}
		}
	}

	/**
	 * States 17 (a skill at the level cap) and 18 (no saves left) offer a purchase: confirm asks
	 * the billing service, and only a paid answer grants the raise; then any key goes back to
	 * the skill or system page.
	 */
	private static void updatePrompt() {
		if (promptStep == 0 && KeyInput.isPressed(20480)) {
			// Only a paid answer changes the counters; a refusal leaves them as they were.
			if (!Billing.pay()) {
				promptStep = 1;
			} else {
				if (state == 17) {
					// The cap is set to 20, not raised by 10, so paying again adds nothing. Saves
					// grow by 3 on each purchase.
					counters[11] = 20;
				} else {
					counters[12] += 3;
				}
				promptStep = 2;
			}
		} else if (promptStep == 0 ? KeyInput.isPressed(8192) : KeyInput.anyKeyPressed()) {
			promptStep = 0;
			// Returns to the page the prompt belongs to: 13 for the skill cap, 16 for saves.
			GameData.pushHistory(state == 17 ? 13 : 16);
			state = 10;
		}
	}

	private static void draw(Graphics g, Actor a) {
		if (a != null && a.hasFlag(16)) {
			a.draw(g, a.attrs[8] - bounds[0], a.attrs[9] - bounds[1]);
		}
	}

	/**
	 * Loads the given map and puts the hero at (x, y) in pixels, or at the map's start when x is negative.
	 */
	private static void loadMap(int map, int x, int y) {
		String[] tokens = readTokens("/map/" + map + ".txt");
		int pos = 0;
		int cols = Integer.parseInt(tokens[pos++]);
		int rows = Integer.parseInt(tokens[pos++]);
		short[][] grid = new short[rows][cols];
		for (int r = 0; r < rows; r++) {
			String row = tokens[pos++];
			for (int c = 0; c < cols; c++) {
				// Only walls are kept. Every other character becomes tile 0, the one value
				// DEFAULT_PASS lets actors enter.
				grid[r][c] = (short) (row.charAt(c) == '#' ? -1 : 0);
			}
		}
		GameConfig.map = grid;
		GameConfig.MAP_WIDTH = cols * GameConfig.TILE_WIDTH;
		GameConfig.MAP_HEIGHT = rows * GameConfig.TILE_HEIGHT;
		exits = new int[Integer.parseInt(tokens[pos++])][7];
		for (int i = 0; i < exits.length; i++) {
			for (int j = 0; j < 7; j++) {
				exits[i][j] = Integer.parseInt(tokens[pos++]);
			}
		}
		shops = new int[Integer.parseInt(tokens[pos++])][3];
		for (int i = 0; i < shops.length; i++) {
			for (int j = 0; j < 3; j++) {
				shops[i][j] = Integer.parseInt(tokens[pos++]);
			}
		}
		for (int i = 0; i < actors.length; i++) {
			actors[i] = null;
		}
		Spawner.instance = null;
		currentMap = map;
		// Read before the records. If it is null, the partner has no attrs yet and takes the spot
		// in its own record instead of the hero's.
		short[] partnerAttrs = players[1].attrs;
		int count = Integer.parseInt(tokens[pos++]);
		for (int i = 0; i < count; i++) {
			short[] attrs = new short[Integer.parseInt(tokens[pos++])];
			for (int j = 0; j < attrs.length; j++) {
				attrs[j] = (short) Integer.parseInt(tokens[pos++]);
			}
			// attrs[5] is the record's index in the file.
			attrs[5] = (short) i;
			if (attrs[0] == 5) {
				// A hero that already has attrs keeps them across maps. The kind-5 record still
				// gives the start point when x is negative.
				if (players[0].attrs == null) {
					players[0].attrs = attrs;
				}
				if (x < 0) {
					x = attrs[8];
					y = attrs[9];
				}
			} else if (attrs[0] == 6) {
				if (players[1].attrs == null) {
					players[1].attrs = attrs;
				}
			} else {
				spawn(attrs);
			}
		}
		players[0].setPosition(x, y);
		// The partner comes along onto the hero's spot: an overlap never blocks the hero's way out.
		if (partnerAttrs != null) {
			players[1].setPosition(x, y);
		}
		// Nothing is drawn from the pool until the next update rebuilds activeIndices.
		activeCount = 0;
		follow();
	}

	/** The whitespace-separated tokens of a text resource, without ";" comments. */
	private static String[] readTokens(String name) {
		Vector list = new Vector();
		try {
			InputStream in = Game.class.getResourceAsStream(name);
			StringBuffer sb = new StringBuffer();
			boolean comment = false;
			for (int c = in.read(); c >= 0; c = in.read()) {
				// ';' starts a comment to the end of the line, and the newline then separates
				// tokens like any space.
				if (c == ';') {
					comment = true;
				} else if (c == '\n') {
					comment = false;
				}
				// Every byte up to space, control characters included, separates tokens. Bytes are
				// appended as single chars, so tokens must be ASCII.
				if (comment || c <= ' ') {
					if (sb.length() > 0) {
						list.addElement(sb.toString());
						sb.setLength(0);
					}
				} else {
					sb.append((char) c);
				}
			}
			if (sb.length() > 0) {
				list.addElement(sb.toString());
			}
			in.close();
		} catch (Exception e) {
			// A missing or unreadable resource yields the tokens read so far, possibly none.
			e.printStackTrace();
		}
		String[] tokens = new String[list.size()];
		list.copyInto(tokens);
		return tokens;
	}
}
