import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;

/** Each actor class at its job in the field (map 1), as Game loads the level and ticks it. */
public class ActorsTest {
	static final int UP = 1, DOWN = 2, LEFT = 4, FIVE = 16384;
	/**
	 * Game.init runs once per JVM; every test still gets a new game from startGame.
	 */
	static boolean started;
	Hero hero;

	/** A new game, then the field with the hero (and the partner on its spot) at (x, y). */
	void field(int x, int y) throws Exception {
		EmulatorSetup.init();
		if (!started) {
			Game.init();
			started = true;
		}
		Game.startGame(0);
		// The level's ShooterUnit is the one that splits only as the first of the run.
		Field first = ShooterUnit.class.getDeclaredField("createdCount");
		first.setAccessible(true);
		first.setInt(null, 0);
		Method load = Game.class.getDeclaredMethod("loadMap", int.class, int.class, int.class);
		load.setAccessible(true);
		// Loads map 1 with the hero at (x, y), as an exit into the field would.
		load.invoke(null, 1, x, y);
		// Removes effects left over from earlier tests, so flying sees only this test's effects.
		for (int i = 0; i < EffectFactory.pool.length; i++) {
			EffectFactory.pool[i].remove();
		}
		hero = Game.players[0];
	}

	static void tick(int n) {
		for (int i = 0; i < n; i++) {
			KeyInput.update();
			Game.update();
		}
	}

	static boolean flying(int anim) {
		for (int i = 0; i < EffectFactory.pool.length; i++) {
			// An effect is out while params[0] is not negative; params[4] holds its animation.
			if (EffectFactory.pool[i].params[0] >= 0 && EffectFactory.pool[i].params[4] == anim) {
				return true;
			}
		}
		return false;
	}

	static int count(Class c) {
		int n = 0;
		for (int i = 0; i < Game.actors.length; i++) {
			n += c.isInstance(Game.actors[i]) ? 1 : 0;
		}
		return n;
	}

	/**
	 * Ticks until the hero has lost HP, then 8 ticks more; returns whether an effect of the given
	 * animation was out meanwhile.
	 */
	boolean hurtHero(int ticks, int anim) {
		int hp = hero.stats[4];
		boolean seen = false;
		// Stops at the first tick the hero loses HP. If the cap runs out first, the assert below
		// fails.
		for (int i = 0; i < ticks && hero.stats[4] >= hp; i++) {
			tick(1);
			seen |= flying(anim);
		}
		assertTrue(hero.stats[4] < hp);
		// Effects are still checked for 8 more ticks, so one that appears after the damage is
		// counted too.
		for (int i = 0; i < 8; i++) {
			tick(1);
			seen |= flying(anim);
		}
		return seen;
	}

	@Test
	public void theEnemyKeepsToItsZoneStrikesAndShoots() throws Exception {
		field(104, 170);
		Actor enemy = Game.actors[0];
		int hp = hero.stats[4];
		boolean shot = false;
		for (int i = 0; i < 600 && !shot; i++) {
			// The player walks back up whenever a blow has pushed the hero out of the zone.
			if (hero.attrs[9] > 190) {
				KeyInput.keyPressed(UP);
			} else {
				KeyInput.keyReleased(UP);
			}
			tick(1);
			// Tracks the lowest HP seen, since the hero may heal between blows.
			hp = Math.min(hp, hero.stats[4]);
			// Most strikes also fire a shot ahead: animation 21 to the side, 22 up, 23 down.
			shot = flying(23);
			// The enemy's zone is 32..207 by 64..207, and it must stay inside on every tick.
			assertTrue(CollisionUtil.containsPoint(enemy.attrs[8], enemy.attrs[9], 32, 64, 207, 207));
		}
		KeyInput.keyReleased(UP);
		assertTrue(shot);
		assertTrue(hp < hero.stats[5]);
	}

	@Test
	public void thePathEnemyWalksHomeRoundAWallAlongItsRoute() throws Exception {
		field(264, 400);
		PathEnemy walker = (PathEnemy) Game.actors[4];
		// Home above the wall of tiles (13..14, 10..11), the walker below it; the hero is out of its zone.
		walker.homeX = 216;
		walker.homeY = 150;
		walker.setPosition(216, 215);
		short[][] map = GameConfig.getMap();
		// Ends when the walker is idle (state 0) with its feet in tile row 9; home y 150 / 16 = 9.
		for (int i = 0; i < 200 && !(walker.attrs[3] == 0 && walker.attrs[9] / 16 == 9); i++) {
			int x = walker.attrs[8];
			int y = walker.attrs[9];
			tick(1);
			// The walker's feet are on a free tile every tick.
			assertEquals(0, map[walker.attrs[9] / 16][walker.attrs[8] / 16]);
			// It moves at most 2 px a tick, counting both axes together.
			assertTrue(Math.abs(walker.attrs[8] - x) + Math.abs(walker.attrs[9] - y) <= 2);
		}
		assertEquals(0, walker.attrs[3]);
		assertEquals(13, walker.attrs[8] / 16);
		// Round the wall: two steps more than the four straight up.
		assertEquals(6, walker.path.length);
	}

	/** The hero stands on a slant from the monster at (x, y), inside its zone: it comes up and strikes. */
	void chasesAndStrikes(int slot, int x, int y) throws Exception {
		field(x + 36, y + 36);
		Actor monster = Game.actors[slot];
		// Its strike (ChasingMonster) or shot (the shooting ChaseAgent) is animation 18.
		assertTrue(hurtHero(200, 18));
		// The monster must have moved more than 10 px from its spot, so it came up to the hero
		// rather than striking from where it stood.
		assertTrue(Math.abs(monster.attrs[8] - x) + Math.abs(monster.attrs[9] - y) > 10);
	}

	@Test
	public void theChaseAgentChasesStrikesAndShoots() throws Exception {
		chasesAndStrikes(3, 408, 280);
	}

	@Test
	public void theChasingMonsterChasesAndStrikesWhereTheHeroStood() throws Exception {
		chasesAndStrikes(1, 408, 120);
	}

	@Test
	public void thePatrolAgentWandersItsZoneAndStepsAwayFromTheHero() throws Exception {
		field(248, 56);
		Actor patrol = Game.actors[8];
		int min = 999;
		int max = 0;
		for (int i = 0; i < 300; i++) {
			tick(1);
			// The patrol's zone is 320..463 by 416..479.
			assertTrue(CollisionUtil.containsPoint(patrol.attrs[8], patrol.attrs[9], 320, 416, 463, 479));
			min = Math.min(min, patrol.attrs[8]);
			max = Math.max(max, patrol.attrs[8]);
		}
		// It wandered more than one tile across.
		assertTrue(max - min > 16);
		// The hero is placed 30 px to the patrol's right.
		hero.setPosition(patrol.attrs[8] + 30, patrol.attrs[9]);
		for (int i = 0; i < 40 && patrol.attrs[3] != 9; i++) {
			tick(1);
		}
		assertEquals(9, patrol.attrs[3]);
		assertEquals(0, patrol.attrs[14]);
	}

	@Test
	public void theProximitySensorRollsOnceTheHeroComesNear() throws Exception {
		field(248, 56);
		Actor sensor = Game.actors[11];
		// With the hero far off, the sensor stays at x 472.
		tick(30);
		assertEquals(472, sensor.attrs[8]);
		hero.setPosition(400, 60);
		// The return value is ignored; the call only waits for the hero to be hurt.
		hurtHero(40, -1);
		assertEquals(1, sensor.attrs[3]);
		assertTrue(sensor.attrs[8] < 472);
	}

	@Test
	public void theIdleAgentStaysAndTheEdgeMoverLeavesOverTheMapEdge() throws Exception {
		field(248, 56);
		Actor idle = Game.actors[9];
		Actor mover = Game.actors[12];
		tick(100);
		// After 100 ticks the mover has reached x 140.
		assertEquals(140, mover.attrs[8]);
		tick(400);
		// Flag 256 marks the actor gone, and its pool slot then holds another actor.
		assertTrue(mover.hasFlag(256));
		assertFalse(Game.actors[12] == mover);
		assertEquals(56, idle.attrs[8]);
		assertEquals(0, idle.attrs[3]);
	}

	@Test
	public void theTrapShowsWhenTheHeroStepsInAndIsGoneLater() throws Exception {
		field(248, 56);
		Actor trap = Game.actors[10];
		tick(20);
		// Flag 16 is clear while the hero is away.
		assertFalse(trap.hasFlag(16));
		KeyInput.keyPressed(DOWN);
		tick(10);
		KeyInput.keyReleased(DOWN);
		assertTrue(trap.hasFlag(16));
		tick(72);
		assertTrue(trap.hasFlag(256));
	}

	@Test
	public void theTurretIsPushedByTheHeroAndBrokenByFallingShots() throws Exception {
		field(150, 456);
		Actor turret = Game.actors[6];
		KeyInput.keyPressed(LEFT);
		tick(12);
		KeyInput.keyReleased(LEFT);
		// The hero walking left pushed the turret past x 120, and the turret keeps at least a tile
		// (16 px) from the hero.
		assertTrue(turret.attrs[8] < 120);
		assertTrue(hero.attrs[8] - turret.attrs[8] >= 16);
		// Only a ProjectileUnit's shot wears it down (20 of them break it), the hero's blow does not.
		Actor shot = Game.actors[7];
		int left = turret.stats[18];
		assertFalse(turret.onHit(hero, true));
		assertEquals(left, turret.stats[18]);
		// The loop stops with 1 left, so the hurt state 6 can be checked before the last shot
		// gives state 8.
		while (turret.stats[18] > 1) {
			assertTrue(turret.onHit(shot, true));
		}
		assertEquals(6, turret.attrs[3]);
		turret.onHit(shot, true);
		assertEquals(8, turret.attrs[3]);
		tick(70);
		// 70 ticks after breaking, it is gone and its slot is reused.
		assertTrue(turret.hasFlag(256));
		assertFalse(Game.actors[6] == turret);
	}

	@Test
	public void theShooterUnitSplitsIntoClonesThatDoNotSplitAgain() throws Exception {
		field(248, 56);
		ShooterUnit original = (ShooterUnit) Game.actors[2];
		tick(200);
		assertTrue(count(ShooterUnit.class) >= 2);
		tick(800);
		// The original's six clone slots bound the family.
		assertTrue(count(ShooterUnit.class) <= 7);
		for (int i = 0; i < Game.actors.length; i++) {
			if (Game.actors[i] instanceof ShooterUnit) {
				assertEquals(Game.actors[i] == original, ((ShooterUnit) Game.actors[i]).isOriginal);
			}
		}
	}

	@Test
	public void theShooterUnitStrikesBackAfterThreeHits() throws Exception {
		field(248, 56);
		ShooterUnit unit = (ShooterUnit) Game.actors[2];
		// HP 10000 keeps the unit alive through three blows.
		unit.stats[27] = 0;
		unit.stats[4] = 10000;
		for (int i = 0; i < 3; i++) {
			assertTrue(unit.onHit(hero, false));
			// Waits for it to get back to idle, so each blow starts from state 0.
			for (int t = 0; t < 60 && unit.attrs[3] != 0; t++) {
				tick(1);
			}
		}
		for (int t = 0; t < 60 && unit.attrs[3] == 0; t++) {
			tick(1);
		}
		// After the third hit it strikes back (state 5).
		assertEquals(5, unit.attrs[3]);
	}

	/**
	 * Both heroes fallen (the game ends after this tick): no monster has a target, and each one,
	 * from its chase or its strike, goes back to idle without one.
	 */
	@Test
	public void withBothHeroesFallenEveryMonsterStandsDown() throws Exception {
		field(248, 56);
		// Counter 39 set, so the PlayerUnit in slot 5 acts like the other monsters.
		Game.counters[39] = 1;
		for (int i = 0; i < Game.players.length; i++) {
			Game.players[i].setFlag(128);
			Game.players[i].setState((short) 8);
			Game.players[i].remove();
		}
		// Slots 0..5: Enemy, ChasingMonster, ShooterUnit, ChaseAgent, PathEnemy, PlayerUnit.
		short[][] states = { { 9, 9, 5, 10 }, { 9, 9, 5 }, { 9, 9, 5 }, { 9, 9, 5, 10 }, { 9, 9, 5, 11 }, { 9, 9, 5 } };
		for (int i = 0; i < states.length; i++) {
			Actor m = Game.actors[i];
			for (int j = 0; j < states[i].length; j++) {
				// At the left edge of its zone facing right; a fallen hero ahead in its reach, but
				// far off on the second chase.
				m.setPosition(m.attrs[10], m.attrs[9]);
				m.setDirection((short) 1);
				hero.setPosition(m.attrs[8] + (j == 1 ? 200 : 15), m.attrs[9]);
				m.setState(states[i][j]);
				boolean idle = false;
				for (int t = 0; t < 100; t++) {
					// Runs only the monster's own update, not Game.update, which would end the
					// game with both heroes fallen.
					m.updateActive();
					idle |= m.attrs[3] == 0;
				}
				assertTrue(m.getClass() + " from state " + states[i][j], idle);
			}
		}
	}

	@Test
	public void thePlayerUnitIsPassiveUntilCounter39() throws Exception {
		field(264, 470);
		Actor unit = Game.actors[5];
		KeyInput.keyPressed(UP);
		tick(1);
		KeyInput.keyReleased(UP);
		KeyInput.keyPressed(FIVE);
		tick(20);
		KeyInput.keyReleased(FIVE);
		// With counter 39 still 0, blows leave the unit at 150 HP and idle.
		assertEquals(150, unit.stats[4]);
		assertEquals(0, unit.attrs[3]);
		Game.counters[39] = 1;
		hurtHero(200, -1);
		// Once counter 39 is set, the unit moves down toward the hero, below y 440.
		assertTrue(unit.attrs[9] > 440);
	}

	@Test
	public void theProjectileUnitFallsOnTheHero() throws Exception {
		// Up the zone from the Turret, which would take the shots coming down on the hero behind it.
		field(130, 400);
		Actor shot = Game.actors[7];
		assertFalse(shot.hasFlag(16));
		int hp = hero.stats[4];
		int y = -1;
		for (int i = 0; i < 300 && hero.stats[4] >= hp; i++) {
			tick(1);
			// While falling (state 9), the shot is shown and its feet go down every tick.
			if (shot.attrs[3] == 9) {
				assertTrue(shot.hasFlag(16));
				assertTrue(shot.attrs[9] > y);
				y = shot.attrs[9];
			} else {
				// A new fall may start higher up, so the y check starts over.
				y = -1;
			}
		}
		assertTrue(hero.stats[4] < hp);
		// State 10 after it has struck the hero.
		assertEquals(10, shot.attrs[3]);
	}

	@Test
	public void aFallingShotHitsTheTurretWhereItMeetsIt() throws Exception {
		// The hero in the zone's far corner, the Turret on the way of a shot aimed at the hero.
		field(40, 480);
		Actor turret = Game.actors[6];
		Actor shot = Game.actors[7];
		shot.stats[20] = 100;
		int left = turret.stats[18];
		for (int i = 0; i < 100 && turret.stats[18] == left; i++) {
			tick(1);
		}
		assertEquals(left - 1, turret.stats[18]);
		// The shot's attack box overlaps the turret's body at the moment of the hit.
		assertTrue(CollisionUtil.rectsOverlap(shot.getAttackBox(), turret.getBodyBox()));
	}

	@Test
	public void thePetWandersInItsZone() throws Exception {
		field(248, 56);
		Actor pet = Game.actors[13];
		int moves = 0;
		for (int i = 0; i < 300; i++) {
			// x goes in the high 16 bits and y in the low 16, so one compare catches a move on
			// either axis.
			int x = pet.attrs[8] << 16 | pet.attrs[9];
			tick(1);
			moves += x != (pet.attrs[8] << 16 | pet.attrs[9]) ? 1 : 0;
			// The pet's zone is 416..495 on both axes.
			assertTrue(CollisionUtil.containsPoint(pet.attrs[8], pet.attrs[9], 416, 416, 495, 495));
		}
		assertTrue(moves > 30);
	}
}
