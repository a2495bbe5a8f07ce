import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelPlayTest
{
	static GameScreen game;
	static AnimatedSprite player;

	/** Level 0, loaded afresh through the game's own level event. */
	static void level0()
	{
		game = GameHarness.level(0);
		player = GameScreen.player;
		game.manaRegenRate = 0;
		game.healthRegenRate = 0;
	}

	/** The unit (11 px) under the middle of the player. */
	static int unit()
	{
		return (player.x + player.frameWidth / 2) / 11;
	}

	/** A swamp in place of the floor tiles two units ahead. Call while idle. */
	static AnimatedSprite swampAhead()
	{
		int u = unit() + 2;
		for (AnimatedSprite a = GameScreen.firstEntity; a != null; a = a.next)
			if (a.buffer[0] == 2 && a.x >= u * 11 - 11 && a.x <= u * 11 + 11)
				a.enabled = false;
		return GameHarness.place(game, 31, u, 27);
	}

	static void down(int key) { GameHarness.display().keyPressed(key); }
	static void up(int key) { GameHarness.display().keyReleased(key); }

	@Test
	public void a_playerWalksJumpsCrouchesAttacksAndDies()
	{
		level0();
		int x = player.x, y = player.y;
		GameHarness.holdUntil(GameHarness.RIGHT, () -> player.speedX == GameScreen.dashSpeed, 2000);
		GameHarness.waitFor(() -> player.speedX == 0 && player.buffer[1] == 0, 2000);
		assertTrue(player.x > x + 10);
		GameHarness.press(GameHarness.LEFT);
		assertEquals(1, player.buffer[0]);
		GameHarness.waitFor(() -> player.speedX == 0 && player.buffer[1] == 0, 2000);

		int mp = player.buffer[9];
		down(GameHarness.KEY_3);
		GameHarness.waitFor(() -> player.y < y - 30, 1000);
		up(GameHarness.KEY_3);
		assertEquals(mp - 5, player.buffer[9]);
		GameHarness.waitFor(() -> player.buffer[1] == 0 && player.y == y, 3000);

		down(GameHarness.DOWN);
		GameHarness.waitFor(() -> player.buffer[1] == 2, 1000);
		up(GameHarness.DOWN);
		GameHarness.waitFor(() -> player.buffer[1] == 0, 1000);

		down(GameHarness.FIRE);
		GameHarness.waitFor(() -> player.buffer[1] == 3, 1000);
		up(GameHarness.FIRE);
		GameHarness.waitFor(() -> player.buffer[1] == 0, 1000);

		// at 5 HP the swamp's 10% is fatal: three dying frames, then the defeat screen
		GameHarness.idle();
		swampAhead();
		player.buffer[7] = 5;
		GameHarness.resume();
		GameHarness.holdUntil(GameHarness.RIGHT, () -> player.buffer[1] == 5, 3000);
		GameHarness.waitFor(() -> GameScreen.stage == 12, 2000);
		GameHarness.waitFor(() -> GameScreen.achievements[12], 1000);
	}

	@Test
	public void b_fairyChasesStrikesAndDiesForScoreAndExperience()
	{
		level0();
		GameHarness.idle();
		AnimatedSprite fairy = GameHarness.place(game, 101, unit() + 8, 24);
		GameHarness.resume();
		int hp = player.buffer[7];
		GameHarness.waitFor(() -> player.buffer[7] < hp, 20000);
		assertTrue(fairy.x < (unit() + 8) * 11);

		fairy.buffer[7] = 10;
		player.buffer[10] = 90;
		int score = game.score;
		GameHarness.holdUntil(GameHarness.FIRE, () -> fairy.buffer[2] == 3, 20000);
		int points = 20 + 20 * fairy.buffer[33] * 15 / 100;
		assertEquals(score + points, game.score);
		assertEquals(90 + points, player.buffer[10]);
		// enough experience for level 2, with its popup
		GameHarness.waitFor(() -> player.buffer[24] == 2 && game.levelUpSprite != null, 2000);
		// it blinks out
		GameHarness.waitFor(() -> fairy.buffer[9] == 1, 3000);
		assertTrue(fairy.visible);
	}

	@Test
	public void c_pickupsHealBuffAndArmThePlayerAndAKeyFiresItsEvent()
	{
		level0();
		GameHarness.idle();
		int u = unit();
		AnimatedSprite potion = GameHarness.place(game, 35, u, 26);
		AnimatedSprite buff = GameHarness.place(game, 46, u, 26);
		AnimatedSprite armour = GameHarness.place(game, 38, u, 25);
		AnimatedSprite dagger = GameHarness.place(game, 41, u, 26);
		player.buffer[7] = 50;
		GameHarness.resume();
		GameHarness.press(GameHarness.DOWN);
		GameHarness.waitFor(() -> !potion.enabled && !buff.enabled && !armour.enabled && !dagger.enabled, 2000);
		assertEquals(75, player.buffer[7]);
		assertEquals(25, game.bonusPopupValue);
		assertTrue(player.buffer[14] > 200);
		assertEquals(10, game.bonusDefense);
		assertEquals(25, game.weaponBonus);

		GameHarness.idle();
		AnimatedSprite key = GameHarness.place(game, 44, u, 26);
		key.buffer[39] = 94;
		GameHarness.resume();
		GameHarness.press(GameHarness.DOWN);
		// door 103 starts opening
		GameHarness.waitFor(() -> game.findActorById(103).buffer[6] == 1, 2000);
	}

	@Test
	public void d_panelShowsTheBarsAndTheBackgroundScrollsAtATenth()
	{
		level0();
		GameHarness.holdUntil(GameHarness.RIGHT, () -> GameView.cameraX > 300, 10000);
		GameHarness.idle();
		player.buffer[7] = 50;
		player.buffer[9] = 100;
		GameScreen.stage = 9;
		GameHarness.sleep(300);
		GameHarness.idle();
		int[] screen = GameHarness.screen();
		int hpColumns = 0, mpColumns = 0;
		for (int x = 0; x < 176; x++)
		{
			if ((screen[200 * 176 + x] & 0xFFFFFF) == 16524806) hpColumns++;
			if ((screen[200 * 176 + x] & 0xFFFFFF) == 449788) mpColumns++;
		}
		// HP fills its share of 38 px, every other column in colour; MP likewise
		assertEquals((50 * 38 / player.buffer[6] + 1) / 2, hpColumns);
		assertEquals((100 * 38 / player.buffer[8] + 1) / 2, mpColumns);
		int bgWidth = GameView.getBitmap("pl/gamebg").getWidth();
		assertEquals(Math.floorMod(-GameView.cameraX / 10, bgWidth) - (Math.floorMod(-GameView.cameraX / 10, bgWidth) == 0 ? 0 : bgWidth), game.cameraStart[0]);
		GameHarness.resume();
	}

	@Test
	public void e_movingPlatformCarriesThePlayerAndASwampBounces()
	{
		level0();
		GameHarness.idle();
		AnimatedSprite platform = GameHarness.place(game, 53, unit() + 3, 24);
		player.x = platform.x - 12;
		player.y = platform.y - player.frameHeight;
		GameHarness.resume();
		GameHarness.waitFor(() -> game.target == platform, 1000);
		GameHarness.sleep(200);
		GameHarness.idle();
		int offset = player.x - platform.x, start = platform.x;
		GameHarness.resume();
		GameHarness.sleep(500);
		GameHarness.idle();
		assertSame(platform, game.target);
		assertTrue(platform.x != start);
		assertEquals(offset, player.x - platform.x);

		// back on the floor, walking onto a swamp costs 10% of HP and bounces
		player.x = platform.x - 40;
		player.y = 297 - player.frameHeight;
		swampAhead();
		int hp = player.buffer[7];
		GameHarness.resume();
		GameHarness.holdUntil(GameHarness.RIGHT, () -> player.buffer[7] < hp, 3000);
		// 10% a landing check; the check runs more than once a tick
		assertEquals(0, (hp - player.buffer[7]) % (player.buffer[6] / 10));
		assertEquals(6, player.buffer[1]);
		assertTrue(player.speedY < 0);
	}

	@Test
	public void f_playerClimbsARopeAndDropsThroughAPlatform()
	{
		level0();
		GameHarness.idle();
		int u = unit() + 3;
		for (int y = 18; y <= 25; y++)
			GameHarness.place(game, 34, u, y);
		// the rope is 8 px wide: its left edge inside the player's 14-px box
		player.x = u * 11 - 12;
		GameHarness.resume();
		GameHarness.press(GameHarness.UP);
		GameHarness.waitFor(() -> player.buffer[1] == 7, 1000);
		int y = player.y;
		GameHarness.holdUntil(GameHarness.UP, () -> player.y < y - 20, 3000);
		assertEquals(7, player.buffer[1]);
		// sideways in the facing direction leaves the rope, falling back to the floor
		GameHarness.press(GameHarness.RIGHT);
		GameHarness.waitFor(() -> player.buffer[1] == 0 && player.y + player.frameHeight == 297, 3000);

		// a platform on the way: crouch on it and jump to drop through to the floor
		GameHarness.idle();
		u = unit() + 6;
		for (int x = u; x < u + 3; x++)
			GameHarness.place(game, 20, x, 24);
		player.x = u * 11;
		player.y = 264 - player.frameHeight;
		game.updateVisibleRange();
		GameHarness.resume();
		GameHarness.frames();
		GameHarness.waitFor(() -> player.buffer[1] == 0, 1000);
		assertEquals(264, player.y + player.frameHeight);
		down(GameHarness.DOWN);
		GameHarness.waitFor(() -> player.buffer[1] == 2 && player.subFrame == 1, 1000);
		GameHarness.press(GameHarness.KEY_1);
		up(GameHarness.DOWN);
		GameHarness.waitFor(() -> player.buffer[1] == 0 && player.y + player.frameHeight == 297, 3000);
	}
}
