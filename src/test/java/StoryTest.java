import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.nokia.mid.sound.Sound;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoryTest
{
	static GameScreen game;
	static AnimatedSprite player;

	static void level(int n)
	{
		game = GameHarness.level(n);
		player = GameScreen.player;
	}

	static void settle()
	{
		player = GameScreen.player;
		GameHarness.settle();
	}

	@Test
	public void a_aKeyOpensADoorInAnotherLevelAndAChapterDoorLeadsToTheNextChapter()
	{
		level(2);
		AnimatedSprite door4 = game.findActorById(4);
		GameHarness.press(GameHarness.DOWN);
		// the key enabled levelLoadEvents row 2, door 77 of level 1
		assertEquals(1, game.levelLoadEvents[2 * 5]);
		// trigger 7 opens door 4
		GameHarness.holdUntil(GameHarness.RIGHT, () -> door4.buffer[7] == 1, 5000);
		GameHarness.holdUntil(GameHarness.LEFT, () -> player.x < door4.x + 10, 5000);
		GameHarness.press(GameHarness.UP);
		GameHarness.waitForLevel(1);
		settle();
		AnimatedSprite door209 = game.findActorById(209);
		assertEquals(door209.x + (door209.frameWidth - player.frameWidth) / 2, player.x);

		AnimatedSprite door77 = GameHarness.goTo(77);
		GameHarness.waitFor(() -> door77.buffer[7] == 1, 2000);
		GameHarness.press(GameHarness.UP);
		GameHarness.waitFor(() -> GameScreen.stage == 8 && GameScreen.achievements[8], 5000);
		assertEquals(2, game.mapChapter);
		GameHarness.press(GameHarness.FIRE);
		GameHarness.waitForLevel(3);
		// placed at door 2, which opens, shows the player and closes behind
		AnimatedSprite door2 = game.findActorById(2);
		AnimatedSprite arrived = GameScreen.player;
		assertEquals(door2.x + (door2.frameWidth - arrived.frameWidth) / 2, arrived.x);
		GameHarness.waitFor(() -> arrived.visible && door2.buffer[9] == 1 && door2.buffer[7] == 0, 5000);

		// trigger 23 enables row 3, which opens door 251 (the map) when level 4 loads; trigger 4
		// opens door 253 beside it, and UP on door 253 enters it, not door 251
		GameHarness.goTo(23);
		assertEquals(1, game.levelLoadEvents[3 * 5]);
		level(4);
		AnimatedSprite door251 = game.findActorById(251);
		AnimatedSprite door253 = game.findActorById(253);
		GameHarness.goTo(4);
		GameHarness.goTo(253);
		GameHarness.waitFor(() -> door251.buffer[7] == 1 && door253.buffer[7] == 1, 5000);
		GameHarness.press(GameHarness.UP);
		GameHarness.waitForLevel(5);
	}

	@Test
	public void b_hiddenPlatformsAppearAndBridgesVanish()
	{
		level(4);
		AnimatedSprite hidden = game.findActorById(92);
		assertFalse(hidden.enabled);
		GameHarness.goTo(258);
		GameHarness.waitFor(() -> hidden.enabled && game.findActorById(126).enabled, 2000);

		level(6);
		AnimatedSprite bridge = GameHarness.goTo(67);
		GameHarness.waitFor(() -> !bridge.enabled, 10000);
	}

	@Test
	public void c_theOldManTalksAndHisLastWordsShowTheArmour()
	{
		level(5);
		AnimatedSprite armour = game.findActorById(38);
		assertFalse(armour.enabled);
		GameHarness.goTo(51);
		GameHarness.press(GameHarness.UP);
		GameHarness.waitFor(() -> GameScreen.stage == 15, 2000);
		assertEquals(9, game.dialogChoice);
		// dialog 9 has five lines: down scrolls to the last three and no further, up back to the first
		GameHarness.hold(GameHarness.DOWN, 800);
		assertEquals(2, game.dialogScroll);
		GameHarness.hold(GameHarness.UP, 800);
		assertEquals(0, game.dialogScroll);
		GameHarness.hold(GameHarness.DOWN, 0);
		GameHarness.press(GameHarness.FIRE);
		assertEquals(10, game.dialogChoice);
		assertEquals(0, game.dialogScroll);
		for (int i = 0; i < 20 && GameScreen.stage == 15; i++)
			GameHarness.press(GameHarness.FIRE);
		// the dialog ended in -2: dialogEndEvents row 2 shows actor 38
		assertEquals(9, GameScreen.stage);
		assertTrue(armour.enabled);
	}

	@Test
	public void d_theKeyholderStruckFromItsRightWhileItRestsDiesAndOpensTheWayOn()
	{
		level(8);
		AnimatedSprite boss = game.findActorById(46);
		GameHarness.idle();
		// 20 px right of it: near enough to strike it, too far for its close spell
		player.x = boss.x + 20;
		player.buffer[0] = 1;
		boss.buffer[7] = 5;
		GameView.cameraX = player.x - 100;
		game.updateVisibleRange();
		GameHarness.resume();
		int hp = player.buffer[7];
		// its rings fly left, away from the player; it blocks every blow but while it rests
		GameHarness.holdUntil(GameHarness.FIRE, () -> boss.buffer[2] == 3, 20000);
		assertTrue(player.buffer[7] >= hp);
		// its death enables levelLoadEvents row 5, which opens door 329 of level 7
		assertEquals(1, game.levelLoadEvents[5 * 5]);
	}

	@Test
	public void e_killingThePriestLeadsThroughHisLastWordsToVictory()
	{
		level(14);
		GameView.options[0] = 1;
		game.score = 0;
		AnimatedSprite priest = game.findActorById(32);
		GameHarness.idle();
		game.killEnemy(priest);
		GameHarness.resume();
		GameHarness.waitFor(() -> GameScreen.stage == 15, 2000);
		assertEquals(62, game.dialogChoice);
		GameHarness.press(GameHarness.FIRE);
		GameHarness.waitFor(() -> GameScreen.stage == 11 && GameScreen.achievements[11], 3000);
		GameHarness.waitFor(() -> GameHarness.sound("victory").getState() != Sound.SOUND_STOPPED, 2000);
		GameHarness.waitFor(() -> GameScreen.counters[11] > 30, 6000);
		GameHarness.press(GameHarness.FIRE);
		// a score no better than the lowest high score goes back to the menu
		GameHarness.waitFor(() -> GameScreen.stage == 1, 3000);
	}

	@Test
	public void f_deathShowsTheDefeatScreenAndAHighScoreOpensTheNameEntry()
	{
		level(0);
		GameView.options[0] = 1;
		game.score = 3000;
		GameHarness.idle();
		game.killPlayer();
		GameHarness.resume();
		GameHarness.waitFor(() -> GameScreen.stage == 12 && GameScreen.achievements[12], 3000);
		GameHarness.waitFor(() -> GameHarness.sound("defeat").getState() != Sound.SOUND_STOPPED, 2000);
		GameHarness.waitFor(() -> GameScreen.counters[12] > 30, 6000);
		GameHarness.press(GameHarness.FIRE);

		GameHarness.waitFor(() -> GameScreen.stage == 13 && GameScreen.achievements[13], 3000);
		assertEquals("Oyuncu", name());
		GameHarness.press(GameHarness.LEFT);
		assertEquals(5, game.cursor);
		GameHarness.press(GameHarness.RIGHT);
		GameHarness.press(GameHarness.RIGHT);
		assertEquals(1, game.cursor);
		// up steps the letter back through keyCodes, a step a frame while held
		GameHarness.press(GameHarness.UP);
		String name = name();
		assertTrue(name.charAt(1) < 'y');
		GameHarness.press(GameHarness.FIRE);
		GameHarness.waitFor(() -> GameScreen.stage == 4 && GameScreen.achievements[4], 3000);
		assertEquals(name, GameView.highScoreNames[2]);
		// the high scores stay until the next key
		GameHarness.sleep(500);
		assertEquals(4, GameScreen.stage);
		assertEquals(3000, GameView.highScores[2]);
	}

	static String name()
	{
		String s = "";
		for (int i = 0; i < game.nameIndices.length; i++)
			s += (char) GameScreen.keyCodes[game.nameIndices[i]];
		return s;
	}
}
