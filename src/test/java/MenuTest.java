/*
 * Drives the main menu by key presses on the shared running game and checks each entry: the
 * opening ending, cursor wrap, the sound option with its store record, help scrolling and the
 * high-score screen. The methods run in name order, because each starts from the state the last
 * one left. entry() takes the cursor modulo the item count, so a cursor past the list still names
 * an item.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest
{
	static String entry(GameScreen game)
	{
		return game.mainMenuItems[game.menuCursor % game.mainMenuItems.length];
	}

	/** Moves the main-menu cursor to the entry and chooses it. */
	static void choose(GameScreen game, String name)
	{
		// The name must be one of the items, or this loop never ends.
		while (!entry(game).equals(name))
			GameHarness.press(GameHarness.DOWN);
		GameHarness.press(GameHarness.FIRE);
	}

	@Test
	public void a_keyDuringTheOpeningOnlyEndsItThenTheCursorWraps()
	{
		GameScreen game = GameHarness.game();
		// running is true while the opening plays. The first key only ends it, so the cursor stays
		// on New Game.
		assertTrue(game.running);
		GameHarness.press(GameHarness.RIGHT);
		assertFalse(game.running);
		assertEquals("New Game", entry(game));
		assertEquals(13, GameScreen.counters[1]);

		// Right goes one entry down, and up and left go back. From Continue, two steps back wrap
		// to Exit Game, and down from there wraps to New Game.
		GameHarness.press(GameHarness.RIGHT);
		assertEquals("Continue", entry(game));
		GameHarness.press(GameHarness.UP);
		GameHarness.press(GameHarness.LEFT);
		assertEquals("Exit Game", entry(game));
		GameHarness.press(GameHarness.DOWN);
		assertEquals("New Game", entry(game));
	}

	@Test
	public void b_soundEntryTogglesOptionZeroAndKeepsIt() throws Exception
	{
		GameScreen game = GameHarness.mainMenu();
		assertEquals(0, GameView.options[0]);
		assertEquals("Sound Off", game.mainMenuItems[2]);
		// the menu asks for its theme every frame; it plays only while the option is on
		com.nokia.mid.sound.Sound theme = GameHarness.sound("theme");
		// Gives the theme time to start, so that a still-stopped theme shows the option being off.
		GameHarness.sleep(300);
		assertEquals(com.nokia.mid.sound.Sound.SOUND_STOPPED, theme.getState());

		choose(game, "Sound Off");
		assertEquals(1, GameView.options[0]);
		assertEquals("Sound On", game.mainMenuItems[2]);
		assertEquals("Sound On", game.pauseMenuItems[1]);
		GameHarness.waitFor(() -> theme.getState() != com.nokia.mid.sound.Sound.SOUND_STOPPED, 2000);

		// Record 1 of store "s" keeps the option in its first byte.
		RecordStore rs = RecordStore.openRecordStore("s", false);
		assertEquals(1, rs.getRecord(1)[0]);
		rs.closeRecordStore();
		// started again: the defaults are back in memory and initGame reads the store
		GameView.options[0] = 0;
		game.initGame();
		assertEquals(1, GameView.options[0]);
		assertEquals("Sound On", game.mainMenuItems[2]);
		GameHarness.mainMenu();
	}

	@Test
	public void c_helpScrollsWithinItsEndsAndFireReturns()
	{
		GameScreen game = GameHarness.mainMenu();
		choose(game, "Help");
		GameHarness.waitFor(() -> GameScreen.stage == 3 && GameScreen.achievements[3], 3000);
		GameHarness.hold(GameHarness.DOWN, 6000);
		// Held long enough, scrolling stops at the text length minus 11 going down and at 0 going
		// up.
		assertEquals(GameScreen.helpText.length - 11, game.helpLine);
		GameHarness.hold(GameHarness.UP, 6000);
		assertEquals(0, game.helpLine);
		GameHarness.press(GameHarness.FIRE);
		GameHarness.waitFor(() -> GameScreen.stage == 1, 3000);
	}

	@Test
	public void d_highscoresShowTheStoreWithTheCurrentScoreInRed()
	{
		GameScreen game = GameHarness.mainMenu();
		// A nonzero score makes a current entry to show; any red pixel on screen counts as its
		// highlight.
		game.score = 2500;
		choose(game, "Highscores");
		GameHarness.waitFor(() -> GameScreen.stage == 4 && GameScreen.achievements[4], 3000);
		GameHarness.sleep(300);
		int[] screen = GameHarness.screen();
		int red = 0;
		for (int i = 0; i < screen.length; i++)
			if ((screen[i] & 0xFFFFFF) == 0xFF0000) red++;
		assertTrue(red > 0);
		// The third stored name must match this literal, trailing space included.
		assertEquals("Tilki ", GameView.highScoreNames[2]);
		GameHarness.press(GameHarness.LEFT);
		GameHarness.waitFor(() -> GameScreen.stage == 1, 3000);
	}
}
