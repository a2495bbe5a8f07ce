import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class PauseMenuTest
{
	@Test
	public void pauseMenuResumesTogglesSoundShowsHelpAndExits() throws Exception
	{
		GameScreen game = GameHarness.newGame();
		AnimatedSprite player = GameScreen.player;
		// by the third sign, short of the first enemy
		GameHarness.goTo(29);
		GameHarness.hold(GameHarness.RIGHT, 500);
		GameHarness.waitFor(() -> player.buffer[1] == 0 && player.speedX == 0, 2000);
		GameHarness.press(GameHarness.SOFT_LEFT);
		GameHarness.waitFor(() -> GameScreen.stage == 2, 1000);
		GameHarness.sleep(250);
		int x = player.x, camera = GameView.cameraX;
		assertTrue(camera > 0);
		GameHarness.press(GameHarness.DOWN);
		int sound = GameView.options[0];
		GameHarness.press(GameHarness.FIRE);
		assertEquals(1 - sound, GameView.options[0]);

		// help from the pause menu returns to the level with its camera
		GameHarness.press(GameHarness.DOWN);
		GameHarness.press(GameHarness.FIRE);
		GameHarness.waitFor(() -> GameScreen.stage == 3, 1000);
		assertEquals(0, GameView.cameraX);
		GameHarness.press(GameHarness.FIRE);
		GameHarness.waitFor(() -> GameScreen.stage == 9, 1000);
		// the camera may take one more step towards the player
		assertTrue(Math.abs(GameView.cameraX - camera) <= 6);
		assertEquals(x, player.x);

		// the application being paused opens the menu; Continue resumes the level as it was
		MIDletBridge.getMIDletAccess().pauseApp();
		GameHarness.waitFor(() -> GameScreen.stage == 2, 1000);
		MIDletBridge.getMIDletAccess().startApp();
		GameHarness.sleep(300);
		assertEquals(2, GameScreen.stage);
		assertEquals("Continue", game.pauseMenuItems[game.pauseCursor % 4]);
		GameHarness.press(GameHarness.FIRE);
		GameHarness.waitFor(() -> GameScreen.stage == 9, 1000);
		assertEquals(x, player.x);

		GameHarness.press(GameHarness.SOFT_RIGHT);
		GameHarness.press(GameHarness.UP);
		GameHarness.press(GameHarness.FIRE);
		GameHarness.waitFor(() -> GameScreen.stage == 1, 2000);
		assertNull(GameScreen.player);
	}
}
