import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EnemyRulesTest
{
	static GameScreen game;
	static AnimatedSprite player;

	/** Enemy id of level n, moved to x 100, with the player standing far off. */
	static AnimatedSprite enemy(int n, int id)
	{
		game = GameHarness.level(n);
		GameHarness.idle();
		player = GameScreen.player;
		player.buffer[1] = 0;
		player.x = 1000;
		player.y = 264;
		AnimatedSprite sprite = game.findActorById(id);
		sprite.x = 100;
		return sprite;
	}

	@Test
	public void inReachSeesAPlayerAheadWithinAScreen()
	{
		// level 0's first enemy
		AnimatedSprite fairy = enemy(0, 56);
		fairy.buffer[1] = 0;
		player.x = 150;
		assertTrue(game.inReach(fairy));
		assertEquals(35, fairy.buffer[16]);
		player.x = 50;
		assertFalse(game.inReach(fairy));
		assertEquals(34, fairy.buffer[16]);
		player.x = 100 + GameView.screenWidth;
		assertFalse(game.inReach(fairy));
		fairy.buffer[1] = 1;
		player.x = 50;
		assertTrue(game.inReach(fairy));
		// not while the player jumps, and the memory is kept
		fairy.buffer[16] = 20;
		player.buffer[1] = 6;
		assertFalse(game.inReach(fairy));
		assertEquals(20, fairy.buffer[16]);
		// nor above or below its band
		player.buffer[1] = 0;
		player.y = 264 - 50;
		assertFalse(game.inReach(fairy));
	}

	@Test
	public void updateStateSwitchesBetweenTheLanesTwoBehaviours()
	{
		// level 1's enemy of behaviour 3
		AnimatedSprite fairy = enemy(1, 86);
		assertEquals(3, fairy.buffer[4]);
		game.random = new Rolls(30);
		game.updateState(fairy, 0);
		assertEquals(1, fairy.buffer[14]);
		assertEquals(30 + 20 - 1, fairy.buffer[13]);
		fairy.buffer[13] = 0;
		game.random = new Rolls(0);
		game.updateState(fairy, 0);
		assertEquals(2, fairy.buffer[14]);
		assertEquals(19, fairy.buffer[13]);
		fairy.buffer[13] = 0;
		game.random = new Rolls(0);
		game.updateState(fairy, 2);
		assertEquals(7, fairy.buffer[14]);
	}

	@Test
	public void updateAimPicksTheAttackByDistance()
	{
		// the keyholder of level 8
		AnimatedSprite boss = enemy(8, 46);
		assertEquals(10, boss.buffer[4]);
		player.x = boss.x + 100;
		game.chooseBossAttack(boss);
		assertEquals(2, boss.buffer[34]);
		assertEquals(4, boss.buffer[2]);

		// the priest of level 14
		AnimatedSprite priest = enemy(14, 32);
		priest.x = 100;
		player.x = 200;
		game.random = new Rolls(0);
		game.chooseBossAttack(priest);
		assertEquals(1, priest.buffer[34]);
		priest.buffer[34] = 0;
		game.random = new Rolls(1);
		game.chooseBossAttack(priest);
		assertEquals(2, priest.buffer[34]);

		// close: the spell, facing the player; exactly 11 px: nothing
		priest.buffer[34] = 0;
		player.x = 95;
		game.chooseBossAttack(priest);
		assertEquals(3, priest.buffer[34]);
		assertEquals(1, priest.buffer[1]);
		priest.buffer[34] = 0;
		priest.buffer[2] = 0;
		player.x = 111;
		game.chooseBossAttack(priest);
		assertEquals(0, priest.buffer[34]);
		assertEquals(0, priest.buffer[2]);

		// resting after an attack
		priest.buffer[35] = 5;
		player.x = 200;
		game.chooseBossAttack(priest);
		assertEquals(4, priest.buffer[35]);
		assertEquals(0, priest.buffer[34]);
	}
}
