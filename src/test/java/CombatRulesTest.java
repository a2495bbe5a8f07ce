import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CombatRulesTest
{
	static GameScreen game;
	static AnimatedSprite player;

	/** Level 0 stopped, with a player of level 2 at full health in world 1 (area level 2). */
	static void setUp()
	{
		if (game == null)
		{
			game = GameHarness.newGame();
			GameHarness.idle();
		}
		player = GameScreen.player;
		for (int i = 0; i < player.buffer.length; i++)
			player.buffer[i] = 0;
		player.buffer[6] = 100;
		player.buffer[7] = 100;
		player.buffer[24] = 2;
		player.buffer[1] = 0;
		game.world = 1;
		game.defense = 10;
		game.weaponBonus = 0;
	}

	@Test
	public void applyDamageRollsDodgeDefenseStatusAndDeath()
	{
		setUp();
		// range 20 - 2 + 5 = 23: rolls 20 dealt, no dodge, no poison, no stun; defense takes 10%
		game.random = new Rolls(20, 50, 50, 50);
		assertEquals(20, game.applyDamage(20, 5));
		assertEquals(82, player.buffer[7]);
		assertEquals(4, player.buffer[1]);
		assertEquals(5, player.buffer[13]);
		assertEquals(20, player.buffer[32]);

		// a dodge roll under 20 leaves the health alone
		game.random = new Rolls(20, 19);
		assertEquals(0, game.applyDamage(20, 5));
		assertEquals(82, player.buffer[7]);

		// a stunned player never dodges, and no new status is rolled
		player.buffer[28] = 10;
		game.random = new Rolls(20, 0);
		assertEquals(20, game.applyDamage(20, 2));
		assertEquals(64, player.buffer[7]);
		player.buffer[28] = 0;

		// poison below 5, else stun below 2
		game.random = new Rolls(20, 50, 4);
		game.applyDamage(20, 2);
		assertEquals(100, player.buffer[27]);
		player.buffer[27] = 0;
		game.random = new Rolls(20, 50, 50, 1);
		game.applyDamage(20, 2);
		assertEquals(50, player.buffer[28]);
		player.buffer[28] = 0;

		// the buff lowers the range under 1: the floor of 1 makes every roll a dodge
		player.buffer[14] = 100;
		game.random = new Rolls(7, 50);
		assertEquals(0, game.applyDamage(0, 2));
		player.buffer[14] = 0;

		player.buffer[7] = 5;
		game.random = new Rolls(20, 50, 50, 50);
		game.applyDamage(20, 2);
		assertEquals(5, player.buffer[1]);

		// poison that drains the last health kills too
		setUp();
		player.buffer[7] = 5;
		player.buffer[27] = 10;
		game.updatePlayer();
		assertEquals(0, player.buffer[7]);
		assertEquals(5, player.buffer[1]);
	}

	@Test
	public void hitEnemyBlocksStunsKnocksDownAndKills()
	{
		setUp();
		player.buffer[24] = 1;
		// level 0's first enemy
		AnimatedSprite fairy = game.findActorById(56);
		assertEquals(1, fairy.buffer[33]);
		// not blocked (20), no stun (5), no knockdown (2); attack is 5 + level
		game.random = new Rolls(50, 50, 50);
		game.hitEnemy(fairy);
		assertEquals(90 - 6, fairy.buffer[7]);
		assertEquals(2, fairy.buffer[2]);

		game.random = new Rolls(19);
		game.hitEnemy(fairy);
		assertEquals(84, fairy.buffer[7]);
		assertEquals(10, fairy.buffer[32]);

		game.random = new Rolls(50, 4);
		game.hitEnemy(fairy);
		assertEquals(100, fairy.buffer[17]);
		fairy.buffer[17] = 0;
		game.random = new Rolls(50, 50, 1);
		game.hitEnemy(fairy);
		assertEquals(50, fairy.buffer[18]);

		// a kill: points by the enemy's level, experience doubled five levels up
		fairy.buffer[7] = 1;
		fairy.buffer[18] = 0;
		fairy.buffer[33] = 10;
		player.buffer[10] = 0;
		int score = game.score;
		// nine levels up: block below 65, stun below 14, knockdown below 11
		game.random = new Rolls(70, 50, 50);
		game.hitEnemy(fairy);
		assertEquals(3, fairy.buffer[2]);
		assertEquals(score + 50, game.score);
		assertEquals(100, player.buffer[10]);
		// nothing for an enemy more than five levels below
		AnimatedSprite weak = game.findActorById(76);
		player.buffer[24] = 10;
		player.buffer[10] = 0;
		game.killEnemy(weak);
		assertEquals(0, player.buffer[10]);

		// the keyholder of level 8 blocks while not resting, unless it is knocked down; it is never
		// knocked down
		game.random = new java.util.Random();
		GameHarness.level(8);
		setUp();
		AnimatedSprite boss = game.findActorById(46);
		game.random = new Rolls(50, 50, 50);
		game.hitEnemy(boss);
		assertEquals(10, boss.buffer[32]);
		assertEquals(boss.buffer[6], boss.buffer[7]);
		boss.buffer[35] = 1;
		// seven levels up: block below 55, knockdown below 9
		game.random = new Rolls(60, 50, 1);
		game.hitEnemy(boss);
		assertEquals(0, boss.buffer[18]);
		assertTrue(boss.buffer[7] < boss.buffer[6]);
	}

	@Test
	public void updateLevelFollowsTheThresholds()
	{
		setUp();
		int[] experience = { 0, 99, 100, 299, 300, 599, 600 };
		int[] level = { 1, 1, 2, 2, 3, 3, 4 };
		for (int i = 0; i < experience.length; i++)
		{
			player.buffer[10] = experience[i];
			game.updateExperienceLevel();
			assertEquals(level[i], player.buffer[24]);
		}
		game.levelUpTimer = 0;
		player.buffer[10] = 1000;
		game.updateExperienceLevel();
		assertEquals(10, game.levelUpTimer);
		// a continued game shows no popup for the levels it comes back with
		game.levelUpTimer = 0;
		game.continueGame = true;
		player.buffer[10] = 1500;
		game.updateExperienceLevel();
		assertEquals(0, game.levelUpTimer);
		assertFalse(game.continueGame);
	}

	@Test
	public void overlapsCountTouchingEdgesOnlyAgainstASmallerBox()
	{
		setUp();
		player.x = 100;
		player.y = 264;
		// the player's box is x 109..123, y 264..297
		AnimatedSprite small = new AnimatedSprite("items/key", 1, new int[] { 2 });
		small.y = 286;
		small.x = 123;
		assertTrue(game.overlapsPlayer(small));
		small.x = 124;
		assertFalse(game.overlapsPlayer(small));
		AnimatedSprite wide = new AnimatedSprite("items/hut1", 1, new int[] { 1 });
		wide.y = 250;
		wide.x = 123;
		assertFalse(game.overlapsPlayer(wide));
		wide.x = 122;
		assertTrue(game.overlapsPlayer(wide));
		// margins shrink the sprite's box
		assertFalse(game.overlaps(wide, 2, 0, 0, 0));
	}
}
