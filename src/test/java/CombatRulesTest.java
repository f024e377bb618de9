import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The rules the actors' jobs rest on: damage, hurt, block and death; the state hooks; shots. */
public class CombatRulesTest {
	final ActorsTest game = new ActorsTest();
	Hero hero;
	Actor enemy;

	/** The field with the hero at its entry, away from every monster; the Enemy never blocks by chance. */
	@Before
	public void field() throws Exception {
		game.field(248, 56);
		hero = game.hero;
		enemy = Game.actors[0];
		enemy.stats[25] = 0;
	}

	@Test
	public void blowsCostAttackLessDefencePushBackAndTheLastOnePaysExperience() {
		// The hero's blow: physical attack 50 against defence 5; the push goes the hero's way.
		hero.setDirection((short) 3);
		assertTrue(enemy.onHit(hero, true));
		// 100 - (50 - 5) = 55.
		assertEquals(55, enemy.stats[4]);
		// State 6 is hurt; a second blow lands in it and takes nothing.
		assertEquals(6, enemy.attrs[3]);
		assertFalse(enemy.onHit(hero, true));
		assertEquals(55, enemy.stats[4]);
		ActorsTest.tick(2);
		// Two ticks of push move the enemy's feet to y 126.
		assertEquals(126, enemy.attrs[9]);
		// Back on its feet off its home tile, it walks home.
		ActorsTest.tick(10);
		// Off its home tile with no hero in its zone, it walks home (state 4).
		assertEquals(4, enemy.attrs[3]);
		// The Enemy strikes by magic (40 against 30); a monster with no attack still takes 1.
		assertTrue(hero.takeHit(enemy));
		// 320 - (40 - 30) = 310.
		assertEquals(310, hero.stats[4]);
		assertFalse(hero.takeHit(enemy));
		// Back to idle first, because a hurt hero takes no hit.
		hero.setState((short) 0);
		assertTrue(hero.takeHit(Game.actors[3]));
		assertEquals(309, hero.stats[4]);
		// At 0 HP: the dying state, the experience, and the pool slot freed when the fall ends.
		enemy.stats[4] = 45;
		enemy.onHit(hero, true);
		assertEquals(8, enemy.attrs[3]);
		assertTrue(enemy.hasFlag(128));
		assertEquals(15, hero.stats[12]);
		ActorsTest.tick(10);
		assertTrue(enemy.hasFlag(256));
		assertFalse(Game.actors[0] == enemy);
	}

	@Test
	public void eachStateRunsItsClassHook() {
		// 7, block: it turns to the attacker, takes nothing, then strikes back with the second attack.
		enemy.stats[25] = 100;
		assertFalse(enemy.onHit(hero, true));
		assertEquals(100, enemy.stats[4]);
		assertEquals(7, enemy.attrs[3]);
		// Waits out the block state 7, 20 ticks at most.
		for (int i = 0; i < 20 && enemy.attrs[3] == 7; i++) {
			ActorsTest.tick(1);
		}
		assertEquals(5, enemy.attrs[3]);
		assertEquals(1, enemy.currentSkill);
		// 6, hurt: knocked out of its zone, the zone grows to hold it again.
		ActorsTest.tick(40);
		enemy.setPosition(40, 120);
		hero.setDirection((short) 0);
		enemy.stats[25] = 0;
		enemy.onHit(hero, true);
		ActorsTest.tick(7);
		// The push in direction 0 took it left of x 32, its zone's left edge.
		assertTrue(enemy.attrs[8] < 32);
		// attrs[10], the zone's left edge, moved out to hold the enemy again.
		assertTrue(enemy.attrs[10] < 32 && enemy.attrs[10] <= enemy.attrs[8]);
		// 4, the walk home (away from its home tile with no hero in the zone).
		for (int i = 0; i < 100 && enemy.attrs[8] / 16 != 6; i++) {
			ActorsTest.tick(1);
			// On the way home it is only ever idle or walking home.
			assertTrue(enemy.attrs[3] == 0 || enemy.attrs[3] == 4);
		}
		assertEquals(6, enemy.attrs[8] / 16);
	}

	@Test
	public void shotsFlyingAtChestHeightHitWhoStandsOnTheirRow() {
		// As the Enemy fires to the right (anim 21, 26 px above its feet), and as the hero's skill 3 to the left.
		hero.setPosition(enemy.attrs[8] + 60, enemy.attrs[9]);
		EffectFactory.spawn(null, 37, enemy.attrs[6], 21, -1, enemy.attrs[8] + 16, enemy.attrs[9] - 26, 0, 0, 0, 10,
				enemy);
		ActorsTest.tick(5);
		// One hit from the enemy's shot: 320 - 10.
		assertEquals(310, hero.stats[4]);
		hero.setState((short) 0);
		EffectFactory.spawn(null, 25, hero.attrs[6], 31, -1, hero.attrs[8] - 16, hero.attrs[9] - 16, 0, 0, 180, 15,
				hero, 0, true);
		ActorsTest.tick(3);
		// Hit once by the skill shot: 100 - 45.
		assertEquals(55, enemy.stats[4]);
	}
}
