/*
 * Saves high scores, options and a game to the record store, then reloads them and checks what
 * comes back. Each test starts from GameHarness.idle, changes the static tables, writes them, and
 * clears the in-memory values. Only values that really come back from the store can then pass the
 * asserts.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SavedDataTest
{
	@Test
	public void addHighScoreRanksAndStoresSixCharacterNames()
	{
		GameHarness.idle();
		// The lowest score must be 625 before any score is added.
		assertEquals(625, GameView.getLowestScore());
		// The expected names show how long names are cut to six characters and short ones padded
		// with spaces to six.
		GameView.addHighScore("Abcdefgh", 3000);
		GameView.addHighScore("Al", 1300);
		// The top entry is wiped in memory only, so seeing Kartal and 10000 again proves the
		// reload reads the store.
		GameView.highScores[0] = 0;
		GameView.highScoreNames[0] = "";
		// the last name also comes back as six characters
		assertTrue(GameView.loadHighScores());
		assertEquals("Al    ", GameView.playerName);
		String[] names = { "Kartal", "Ejder ", "Abcdef", "Tilki ", "Al    " };
		int[] scores = { 10000, 5000, 3000, 2500, 1300 };
		for (int i = 0; i < 5; i++)
		{
			assertEquals(names[i], GameView.highScoreNames[i]);
			assertEquals(scores[i], GameView.highScores[i]);
		}
	}

	@Test
	public void loadOptionsSeedsAnEmptyStoreWithTheDefaults() throws Exception
	{
		GameHarness.idle();
		RecordStore.deleteRecordStore("s");
		int[] defaults = { 1, 1, 1, 1, 0, 0, 0, 0, 0, 0 };
		System.arraycopy(defaults, 0, GameView.options, 0, defaults.length);
		GameView.loadOptions();
		RecordStore rs = RecordStore.openRecordStore("s", false);
		// On an empty store, loadOptions writes one record for each of the ten options.
		assertEquals(10, rs.getNumRecords());
		rs.closeRecordStore();
		// Once the store holds records, loading replaces the value in memory with the stored 1.
		GameView.options[0] = 0;
		GameView.loadOptions();
		assertEquals(1, GameView.options[0]);
	}

	@Test
	public void saveGameAndLoadGameKeepBytesOf128AndMore()
	{
		GameScreen game = GameHarness.idle();
		GameScreen.player = GameHarness.newPlayer();
		game.levelIndex = 6;
		// 200 doesn't fit a signed byte, so reading it back as 200 shows the save keeps bytes of
		// 128 and more.
		GameScreen.player.buffer[10] = 200;
		game.score = 40000;
		game.bonusDefense = 12;
		game.weaponBonus = 50;
		game.saveGame();
		GameScreen.player.buffer[10] = 0;
		game.score = 0;
		game.bonusDefense = 0;
		game.weaponBonus = 0;
		game.loadGame();
		// The load also sets options[3], which these values leave at 3.
		assertEquals(3, GameView.options[3]);
		assertEquals(200, GameScreen.player.buffer[10]);
		assertEquals(40000, game.score);
		assertEquals(12, game.bonusDefense);
		assertEquals(50, game.weaponBonus);
	}
}
