/*
 * Plays a chapter door in the running game and checks that its progress survives a trip back to
 * the main menu. The test raises experience, score and bonus defense, then fires event 77 of level
 * 1, and expects the chapter map and then level 3. It then zeroes score and bonus defense in
 * memory and chooses Continue. The same chapter, the same level and all three values must come
 * back.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ContinueTest
{
	@Test
	public void chapterDoorSavesAndContinueStartsThatChapter()
	{
		GameScreen game = GameHarness.newGame();
		// level 1, whose door 77 leads to the map of chapter 2 (level 3)
		game.loadLevel(1);
		GameHarness.waitForLevel(1);
		GameScreen.player.buffer[10] = 200;
		game.score = 300;
		game.bonusDefense = 10;
		game.triggerEvent(77);
		// Stage 8 together with its flag in achievements is the shown chapter map, the same state
		// newGame waits for before it fires.
		GameHarness.waitFor(() -> GameScreen.stage == 8 && GameScreen.achievements[8], 3000);
		assertEquals(2, game.mapChapter);
		GameHarness.press(GameHarness.FIRE);
		GameHarness.waitFor(() -> GameScreen.stage == 9 && GameScreen.achievements[9], 5000);
		assertEquals(3, game.levelIndex);
		// Option 3 must equal 2 by now, matching the chapter the map showed.
		assertEquals(2, GameView.options[3]);

		// leave to the main menu and forget the game, as after a restart
		GameHarness.press(GameHarness.SOFT_LEFT);
		GameHarness.press(GameHarness.UP);
		GameHarness.press(GameHarness.FIRE);
		GameHarness.waitFor(() -> GameScreen.stage == 1, 3000);
		// Zeroing these shows that the later values come back through Continue and not from fields
		// left in memory.
		game.score = 0;
		game.bonusDefense = 0;
		// One press down from New Game puts the cursor on Continue.
		GameHarness.press(GameHarness.DOWN);
		assertEquals("Continue", MenuTest.entry(game));
		GameHarness.press(GameHarness.FIRE);
		GameHarness.waitFor(() -> GameScreen.stage == 8 && GameScreen.achievements[8], 3000);
		assertEquals(2, game.mapChapter);
		GameHarness.press(GameHarness.FIRE);
		GameHarness.waitFor(() -> GameScreen.stage == 9 && GameScreen.achievements[9], 5000);
		assertEquals(3, game.levelIndex);
		assertEquals(200, GameScreen.player.buffer[10]);
		assertEquals(300, game.score);
		assertEquals(10, game.bonusDefense);
	}
}
