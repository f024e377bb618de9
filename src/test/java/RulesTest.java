/*
 * Exercises the game's rules on a live game that PlayTest.start builds fresh before each test,
 * reading and setting the public stat, attribute and slot arrays of Hero, Actor and Game directly.
 * Each test sets up a position, number or key, runs one rule (a step, an experience share, a
 * shortcut key, a pickup tick, a route search, a sprite load) and checks the arrays after it. The
 * static Game state is shared between tests, so each relies on newGame replacing it. Private Actor
 * fields such as the popup text are read through reflection.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;

/** The rules the play rests on: collision, level-up, the shortcut keys' refusals, pickups into a full bag, routes, the sprite sheet's loading. */
public class RulesTest {
	/**
	 * Key masks for KeyInput: as the potion test shows, STAR acts on shortcut slot 4 and KEY9 on
	 * slot 3.
	 */
	static final int KEY9 = 512, STAR = 1024;
	Hero hero;

	@Before
	public void newGame() throws Exception {
		// A new game per test, so arrays changed by one test do not leak into the next.
		hero = PlayTest.start();
	}

	static Object field(Object o, String name) throws Exception {
		// Looked up on Actor itself, so this works for a Hero instance but only for fields Actor
		// declares; any other name throws NoSuchFieldException.
		Field f = Actor.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void wallsAndSolidActorsBlockAStepOthersAndAWayOutDoNot() {
		// The hero walks down for 32 ticks before actors 0 and 9 are read; the test needs both to
		// exist by then.
		PlayTest.hold(PlayTest.DOWN, 32);
		Actor enemy = Game.actors[0];
		Actor idle = Game.actors[9];
		// The tile under the feet decides: the body may reach over a wall, the feet may not enter it.
		hero.setPosition(20, 40);
		assertFalse(hero.moveInDirection(0));
		// A refused step leaves the position as it was.
		assertEquals(20, hero.attrs[8]);
		hero.setPosition(40, 19);
		assertFalse(hero.moveInDirection(2));
		assertTrue(hero.moveInDirection(0));
		// Heroes block nobody: a monster may step into the hero.
		hero.setPosition(enemy.attrs[8] + 18, enemy.attrs[9]);
		// With stats[2] set to 4, the monster's step toward the hero 18 pixels away must succeed.
		enemy.stats[2] = 4;
		assertTrue(enemy.moveInDirection(1));
		// Body boxes are 16 wide: a step that would only touch the monster's box is free, one more is not.
		hero.setPosition(enemy.attrs[8] + 23, enemy.attrs[9]);
		assertTrue(hero.moveInDirection(0));
		assertFalse(hero.moveInDirection(0));
		// The first step from +23 ends exactly at +16, where the two 16-wide boxes touch; the
		// second would overlap and is refused.
		assertEquals(enemy.attrs[8] + 16, hero.attrs[8]);
		// Out of an overlap, and through an actor of a kind that is not solid.
		hero.setPosition(enemy.attrs[8] + 4, enemy.attrs[9]);
		// Four pixels into the monster's box, direction 1 still moves.
		assertTrue(hero.moveInDirection(1));
		hero.setPosition(idle.attrs[8] + 20, idle.attrs[9]);
		assertTrue(hero.moveInDirection(0));
		assertTrue(hero.moveInDirection(0));
		// A dying monster no longer blocks.
		hero.setPosition(enemy.attrs[8] + 20, enemy.attrs[9]);
		// Flag 128 on the monster is what lets the hero pass here.
		enemy.setFlag(128);
		assertTrue(hero.moveInDirection(0));
	}

	@Test
	public void experienceCrossesTheThresholdsAndThePartnerSharesOnlyWhileItHasJoined() {
		Hero partner = Game.players[1];
		PlayTest.hold(PlayTest.DOWN, 32);
		Actor monster = Game.actors[0];
		// Level 1 with 14 experience: one share adds 15, giving 29, still under the level-1
		// threshold.
		hero.stats[12] = 14;
		hero.shareExperience(monster);
		assertEquals(1, hero.stats[0]);
		assertEquals(29, hero.stats[12]);
		hero.stats[4] = 1;
		// 29 + 15 = 44 crosses a threshold of 30, leaving 14 at level 2; the next threshold is 45
		// and HP is refilled to its maximum.
		hero.shareExperience(monster);
		assertEquals(2, hero.stats[0]);
		assertEquals(14, hero.stats[12]);
		assertEquals(45, hero.stats[25]);
		assertEquals(hero.stats[5], hero.stats[4]);
		assertEquals(2, hero.stats[26]);
		// The joined partner received both shares, 30 in all, and sits at level 2 with nothing
		// left over.
		assertEquals(0, partner.stats[12]);
		assertEquals(2, partner.stats[0]);
		// Several thresholds at once: 45 to level 3, 70 to level 4, then 105 is not reached.
		hero.stats[12] = 45 + 70 + 10;
		// 125 - 45 = 80 reaches level 3, 80 - 70 = 10 reaches level 4; levelUp returns the new
		// level.
		assertEquals(4, hero.levelUp());
		assertEquals(10, hero.stats[12]);
		assertEquals(105, hero.stats[25]);
		partner.clearFlag(8192);
		hero.shareExperience(monster);
		// Without flag 8192 the partner gets no share, and with 8192 and 256 together it still
		// gets none.
		assertEquals(0, partner.stats[12]);
		partner.setFlag(8192 | 256);
		hero.shareExperience(monster);
		assertEquals(0, partner.stats[12]);
		hero.stats[0] = 80;
		hero.stats[12] = hero.stats[25];
		// Level 80 is the cap: a full threshold there keeps the level and empties the experience.
		assertEquals(80, hero.levelUp());
		assertEquals(80, hero.stats[0]);
		assertEquals(0, hero.stats[12]);
	}

	@Test
	public void aSkillKeyIsRefusedOnCooldownShortOfMpLockedOrMidSkill() {
		// Shortcut slot 4 holds skill 0, whose cost is 200 MP; 199 is one short, so nothing is
		// spent and attrs[3] stays 0.
		Game.shortcutSlots[4] = 0;
		hero.stats[7] = 500;
		hero.stats[6] = 199;
		PlayTest.press(STAR);
		assertEquals(199, hero.stats[6]);
		assertEquals(0, hero.attrs[3]);
		hero.stats[6] = 500;
		hero.buffTimers[0] = 2;
		PlayTest.press(STAR);
		assertEquals(500, hero.stats[6]);
		// A refused press during cooldown still lets the cooldown count down from 2 to 1 in that
		// tick.
		assertEquals(1, hero.buffTimers[0]);
		Game.shortcutSlots[4] = 3;
		// Skill 3 is locked in a new game, so binding it refuses the key too.
		PlayTest.press(STAR);
		assertEquals(500, hero.stats[6]);
		Game.shortcutSlots[4] = 0;
		// One more tick runs the cooldown out before the exact 200 MP is spent.
		PlayTest.tick(1);
		hero.stats[6] = 200;
		PlayTest.press(STAR);
		assertEquals(0, hero.stats[6]);
		assertEquals(5, hero.attrs[3]);
		assertEquals(114, hero.buffTimers[0]);
		hero.stats[6] = 500;
		hero.buffTimers[0] = 0;
		// Cooldown cleared and MP full, but attrs[3] still holds 5 from the running skill, so the
		// key is refused.
		PlayTest.press(STAR);
		assertEquals(500, hero.stats[6]);
	}

	@Test
	public void aPotionShortcutHealsUpToTheMaximumAndDoesNothingWithoutPotions() {
		// Slot values from 13 up name consumables: 13 is consumable 0, 16 consumable 3.
		Game.shortcutSlots[3] = 13 + 0;
		Game.shortcutSlots[4] = 13 + 3;
		hero.stats[4] = 100;
		hero.stats[6] = 100;
		PlayTest.press(STAR);
		assertEquals(100, hero.stats[4]);
		hero.addConsumable((short) 3, 1);
		hero.addConsumable((short) 0, 1);
		// Two shortcut keys in one tick: only the higher slot acts.
		KeyInput.keyPressed(KEY9);
		PlayTest.press(STAR);
		KeyInput.keyReleased(KEY9);
		// Consumable 3 refilled HP and left MP alone; consumable 0, used next by KEY9, refills MP.
		assertEquals(hero.stats[5], hero.stats[4]);
		assertEquals(0, hero.consumableCounts[3]);
		assertEquals(100, hero.stats[6]);
		PlayTest.press(KEY9);
		assertEquals(hero.stats[7], hero.stats[6]);
		assertEquals(0, hero.consumableCounts[0]);
	}

	@Test
	public void aFullBagLeavesTheDropWarnsOnceAndStillTakesMoney() throws Exception {
		for (int i = 0; i < 51; i++) {
			// The bag takes 51 items and refuses the 52nd.
			assertTrue(hero.addItem(Item.createTemplate((byte) 0)));
		}
		assertFalse(hero.addItem(Item.createTemplate((byte) 0)));
		ItemPickup drop = ItemPickup.create((byte) -1, 6);
		drop.setPosition(hero.attrs[8], hero.attrs[9]);
		PlayTest.tick(1);
		assertEquals(51, hero.inventory.size());
		// The refused drop stays in its actor slot under the hero.
		assertSame(drop, Game.actors[drop.attrs[1]]);
		assertEquals("装备栏已满！", field(hero, "popupText"));
		ItemPickup.create((byte) 2, 30).setPosition(hero.attrs[8], hero.attrs[9]);
		PlayTest.tick(1);
		// The money pickup is taken despite the full bag: 200 + 30 = 230.
		assertEquals(230, hero.getGold());
		assertEquals("金钱30", field(hero, "popupText"));
		PlayTest.tick(1);
		// The drop is still underfoot, yet the full-bag text does not come back.
		assertEquals("金钱30", field(hero, "popupText"));
		// The inventory is keyed by strings; freeing key "0" makes room for the drop on the next
		// tick.
		hero.inventory.remove("0");
		PlayTest.tick(1);
		assertEquals(51, hero.inventory.size());
		assertNull(Game.actors[drop.attrs[1]]);
	}

	@Test
	public void aDropThatRollsNothingLeavesItsSlotFree() {
		int slot = Game.findFreeActorSlot();
		// A pool index one past the last pool rolls nothing: create returns null and the free slot
		// stays empty.
		assertNull(ItemPickup.create((byte) -1, Item.randomPools.length));
		assertNull(Game.actors[slot]);
	}

	@Test
	public void aRouteLeadsFromStartToGoalOnALargeMapAndIsEmptyWhenTheyMeet() {
		short[][] map = new short[200][200];
		// Start and goal are both (1, 1), so the route has no steps.
		assertEquals(0, PathFinder.findRoute(map, 0, 0, 3, 3, 1, 1, 1, 1).length);
		// 200 by 200 cells: the goal is queued past entry 32767. Directions: 0 left, 1 right, 2 up, 3 down.
		byte[] route = PathFinder.findRoute(map, 0, 0, 200, 200, 0, 0, 199, 199);
		int x = 0, y = 0;
		for (int i = 0; i < route.length; i++) {
			x += route[i] == 0 ? -1 : route[i] == 1 ? 1 : 0;
			y += route[i] == 2 ? -1 : route[i] == 3 ? 1 : 0;
		}
		// 199 steps right plus 199 down, the shortest route on an open map.
		assertEquals(398, route.length);
		assertEquals(199, x);
		assertEquals(199, y);
	}

	@Test
	public void spritesLoadFromAStreamThatHandsOutAFewBytesAtATime() throws Exception {
		DataInputStream plain = new DataInputStream(Actor.class.getResourceAsStream("/bin/sprites.bin"));
		DataInputStream chunked = new DataInputStream(new FilterInputStream(Actor.class.getResourceAsStream("/bin/sprites.bin")) {
			public int read(byte[] b, int off, int len) throws IOException {
				// Hands back at most 16 bytes per read, so the loader has to keep reading after
				// short reads.
				return super.read(b, off, Math.min(len, 16));
			}
		});
		PalettedImageSet.load(plain);
		PalettedImageSet.load(chunked);
		// The animation data that follows is read from the same place.
		assertEquals(plain.readShort(), chunked.readShort());
		assertEquals(plain.readShort(), chunked.readShort());
	}

	@Test
	public void aNewGameStartsTheSkillLevelsAgain() throws Exception {
		Item.skillLevels[3] = new short[] { 5, 1 };
		hero.stats[27] = 1;
		// stats[27] is one skill point, spent on skill 0 before the restart.
		hero.spendSkillPoint((byte) 0);
		hero = PlayTest.start();
		// The restart puts skill 0 back at 10, skill 3 at 0 and locked, skill 7 unlocked.
		assertEquals(10, Item.getSkillLevel((byte) 0));
		assertEquals(0, Item.getSkillLevel((byte) 3));
		assertFalse(Item.isUnlocked((byte) 3));
		assertTrue(Item.isUnlocked((byte) 7));
		assertEquals(200, Item.getSkillManaCost((byte) 0));
	}
}
