import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MainMenuTest
{
	@Test
	public void gameLoadsAndOpensTheMainMenu()
	{
		GameScreen game = GameHarness.mainMenu();
		assertEquals(1, GameScreen.stage);
		assertEquals(game.resourcePaths.length, GameScreen.loadIndex);
		// every image the game names is in the bitmap cache
		java.util.List<String> loaded = java.util.Arrays.asList(GameView.bitmapNames);
		for (int i = 0; i < game.resourcePaths.length; i++)
			assertTrue(game.resourcePaths[i], loaded.contains(game.resourcePaths[i]));
		// an image that cannot be loaded gives null
		assertEquals(null, GameView.getBitmap("menu/none"));
		assertFalse(game.running);
		assertEquals(13, GameScreen.counters[1]);
	}
}
