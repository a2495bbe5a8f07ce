/*
 * Starts a new game on level 0 and walks the player through door 103 into level 1. The harness
 * holds keys and polls sprite fields until they change. Last, it checks that the player arrives
 * centred on door 1 and standing on the floor.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NewGameTest
{
	@Test
	public void newGameWalksThroughDoor103IntoLevel1()
	{
		GameScreen game = GameHarness.newGame();
		AnimatedSprite player = GameScreen.player;
		assertEquals(0, game.levelIndex);
		// standing on the floor, whose top is at 297
		assertEquals(297, player.y + player.frameHeight);
		assertNotNull(game.standingOn);

		AnimatedSprite door = game.findActorById(103);
		assertEquals(0, door.buffer[7]);
		// from past the hut, walking over record 94 opens the door
		GameHarness.goTo(90);
		GameHarness.holdUntil(GameHarness.RIGHT, () -> player.x > door.x, 10000);
		GameHarness.waitFor(() -> door.buffer[7] == 1, 2000);
		// The door's left edge must lie to the left of the camera's right edge.
		assertTrue(GameView.cameraX > door.x - GameView.screenWidth);

		GameHarness.press(GameHarness.UP);
		GameHarness.waitForLevel(1);
		AnimatedSprite door1 = game.findActorById(1);
		// The player is read again after the level change rather than reusing the sprite taken on
		// level 0.
		AnimatedSprite arrived = GameScreen.player;
		// Arrival centres the player on the door: a door 40 wide and a player 24 wide put the
		// player at door1.x + 8.
		assertEquals(door1.x + (door1.frameWidth - arrived.frameWidth) / 2, arrived.x);
		GameHarness.waitFor(() -> arrived.visible && arrived.buffer[1] == 0, 3000);
		assertEquals(297, arrived.y + arrived.frameHeight);
	}
}
