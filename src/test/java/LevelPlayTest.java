import static org.junit.Assert.assertEquals;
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

	/** Level n, loaded afresh through the game's own level event, with regeneration off. */
	static void level(int n)
	{
		game = GameHarness.level(n);
		player = GameScreen.player;
		game.manaRegenRate = 0;
		game.healthRegenRate = 0;
	}

	/** Crouches at actor id until it is picked up. */
	static void pickUp(int id)
	{
		AnimatedSprite item = GameHarness.goTo(id);
		GameHarness.press(GameHarness.DOWN);
		GameHarness.waitFor(() -> !item.enabled, 2000);
	}

	static void down(int key) { GameHarness.display().keyPressed(key); }
	static void up(int key) { GameHarness.display().keyReleased(key); }

	@Test
	public void a_playerWalksJumpsCrouchesAttacksAndDies()
	{
		level(0);
		int x = player.x, y = player.y;
		GameHarness.holdUntil(GameHarness.RIGHT, () -> player.speedX == GameScreen.playerSpeed, 2000);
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

		// at 5 HP the swamp at the bottom of the chasm ahead takes 10%, which is fatal: three dying
		// frames, then the defeat screen
		player.buffer[7] = 5;
		GameHarness.holdUntil(GameHarness.RIGHT, () -> player.buffer[1] == 5, 5000);
		GameHarness.waitFor(() -> GameScreen.stage == 12, 2000);
		GameHarness.waitFor(() -> GameScreen.achievements[12], 1000);
	}

	@Test
	public void b_fairyChasesStrikesAndDiesForScoreAndExperience()
	{
		level(0);
		// the first enemy of level 0, past the sign that warns of it, sees the player 100 px away
		AnimatedSprite fairy = game.findActorById(56);
		int start = fairy.x;
		GameHarness.idle();
		player.x = start - 100;
		GameView.cameraX = player.x - 60;
		game.updateVisibleRange();
		GameHarness.resume();
		int hp = player.buffer[7];
		GameHarness.waitFor(() -> player.buffer[7] < hp, 20000);
		assertTrue(fairy.x < start);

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
	public void c_pickupsHealArmAndBuffThePlayer()
	{
		// level 0's potion, dagger and leather armour, by the signs that speak of them
		level(0);
		player.buffer[7] = 50;
		pickUp(23);
		assertEquals(75, player.buffer[7]);
		assertEquals(25, game.bonusPopupValue);
		pickUp(32);
		assertEquals(25, game.weaponBonus);
		pickUp(35);
		assertEquals(10, game.bonusDefense);
		// the armour buff before the keyholder
		level(8);
		pickUp(26);
		assertTrue(player.buffer[14] > 200);
	}

	@Test
	public void d_panelShowsTheBarsAndTheBackgroundScrollsAtATenth()
	{
		level(0);
		GameHarness.goTo(38);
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
		assertEquals(Math.floorMod(-GameView.cameraX / 10, bgWidth) - (Math.floorMod(-GameView.cameraX / 10, bgWidth) == 0 ? 0 : bgWidth), game.bgX[0]);
		GameHarness.resume();
	}

	@Test
	public void e_movingPlatformCarriesThePlayerOverASwampThatBounces()
	{
		// level 4's platform over a swamp, moving right first
		level(4);
		AnimatedSprite platform = game.findActorById(43);
		GameHarness.idle();
		// its feet on the platform's middle piece and the end piece after it: the middle one counts
		player.x = platform.x - 7;
		player.y = platform.y - player.frameHeight;
		GameView.cameraX = player.x - 60;
		game.updateVisibleRange();
		GameHarness.resume();
		GameHarness.waitFor(() -> game.standingOn == platform, 1000);
		GameHarness.sleep(200);
		GameHarness.idle();
		int offset = player.x - platform.x, start = platform.x;
		GameHarness.resume();
		GameHarness.waitFor(() -> platform.x >= platform.buffer[22] - 4, 10000);
		GameHarness.idle();
		assertSame(platform, game.standingOn);
		assertTrue(platform.x > start);
		assertEquals(offset, player.x - platform.x);

		// walking off it into the swamp costs 10% of HP and bounces
		int hp = player.buffer[7];
		GameHarness.resume();
		GameHarness.holdUntil(GameHarness.LEFT, () -> player.buffer[7] < hp, 3000);
		// 10% a landing check; the check runs more than once a tick
		assertEquals(0, (hp - player.buffer[7]) % (player.buffer[6] / 10));
		assertEquals(6, player.buffer[1]);
		assertTrue(player.speedY < 0);
	}

	@Test
	public void f_playerClimbsTheRopeOntoItsPlatformAndDropsThroughAnother()
	{
		// level 1's rope up to a platform with a buff on it, and its raised ground further on
		level(1);
		AnimatedSprite rope = game.findActorById(55);
		GameHarness.idle();
		// the rope is 8 px wide: its left edge inside the player's 14-px box
		player.x = rope.x - 12;
		GameView.cameraX = player.x - 60;
		game.updateVisibleRange();
		GameHarness.resume();
		GameHarness.press(GameHarness.UP);
		GameHarness.waitFor(() -> player.buffer[1] == 7, 1000);
		int y = player.y;
		// climbing up to the rope's top, where the player jumps off
		GameHarness.holdUntil(GameHarness.UP, () -> player.buffer[1] == 6, 5000);
		assertTrue(player.y < y - 40);
		GameHarness.hold(GameHarness.RIGHT, 300);
		GameHarness.waitFor(() -> player.buffer[1] == 0 && player.y + player.frameHeight == rope.y, 3000);

		// crouching on the raised ground and jumping drops through it to the floor
		AnimatedSprite block = game.findActorById(103);
		GameHarness.idle();
		player.x = block.x - 7;
		player.y = block.y - player.frameHeight;
		GameView.cameraX = player.x - 60;
		game.updateVisibleRange();
		GameHarness.resume();
		GameHarness.frames();
		GameHarness.waitFor(() -> player.buffer[1] == 0, 1000);
		assertEquals(block.y, player.y + player.frameHeight);
		down(GameHarness.DOWN);
		GameHarness.waitFor(() -> player.buffer[1] == 2 && player.subFrame == 1, 1000);
		GameHarness.press(GameHarness.KEY_1);
		up(GameHarness.DOWN);
		GameHarness.waitFor(() -> player.buffer[1] == 0 && player.y + player.frameHeight == 297, 3000);
	}
}
