/*
 * Checks GameScreen's story rules by calling them directly on level 0. The rules are runEvent by
 * event type, the levelLoadEvents rows fired for a level, dialogs that end in -1, and the end-game
 * choice between the menu and the name entry. All tests share one game, which level0 builds on
 * first use and idles on every call. Tests run in name order, so each one meets whatever event
 * rows and actor fields the one before left in place.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoryRulesTest
{
	/**
	 * Built once and reused by every test rather than starting a new game each time.
	 */
	static GameScreen game;

	static GameScreen level0()
	{
		if (game == null)
			game = GameHarness.newGame();
		GameHarness.idle();
		return game;
	}

	@Test
	public void a_runEventActsOnTheActorByItsType()
	{
		level0();
		AnimatedSprite door = game.findActorById(103);
		// Types 0 and 1 are opposites on a door: 0 sets buffer[6] and clears buffer[9], and 1 does
		// the reverse. Type 0 also sets buffer[38].
		game.runEvent(0, 103, -1);
		assertEquals(1, door.buffer[6]);
		assertEquals(0, door.buffer[9]);
		assertEquals(1, door.buffer[38]);
		game.runEvent(1, 103, -1);
		assertEquals(0, door.buffer[6]);
		assertEquals(1, door.buffer[9]);

		AnimatedSprite sign = game.findActorById(4);
		sign.enabled = false;
		game.runEvent(3, 4, -1);
		assertTrue(sign.enabled);
		// Type 8 stores its third argument in buffer[25], here 7.
		game.runEvent(8, 4, 7);
		assertEquals(7, sign.buffer[25]);

		// a vanish is scheduled only by the first event that reaches the actor
		AnimatedSprite tile = game.findActorById(5);
		game.runEvent(6, 5, -1);
		// Type 6 writes its own number into both buffer[14] and buffer[26], so the later type 5
		// leaves buffer[26] at 6.
		assertEquals(6, tile.buffer[14]);
		assertEquals(6, tile.buffer[26]);
		game.runEvent(5, 5, -1);
		assertEquals(6, tile.buffer[26]);

		game.runEvent(12, 5, 20);
		// Rows of levelLoadEvents are five ints wide, so the enable flag of row 20 sits at index
		// 20 * 5 = 100.
		assertEquals(1, game.levelLoadEvents[20 * 5]);
		// The row is disabled again so it is off for the later tests.
		game.disableEvent(20);

		game.runEvent(2, 4, -1);
		// Type 2 clears the sign's buffer[7] and sets its buffer[2] to 3.
		assertEquals(0, sign.buffer[7]);
		assertEquals(3, sign.buffer[2]);

		// no actor with that id: nothing happens
		AnimatedSprite[] before = { GameScreen.firstEntity, GameScreen.lastEntity };
		assertNull(game.findActorById(5000));
		game.runEvent(3, 5000, -1);
		assertSame(before[0], GameScreen.firstEntity);

		// placing the player at a closed door hides the player until it opens
		game.runEvent(4, 103, 0);
		assertEquals(door.x + (door.frameWidth - GameScreen.player.frameWidth) / 2, GameScreen.player.x);
		// The hidden player waits with buffer[1] at 9.
		assertEquals(9, GameScreen.player.buffer[1]);
		assertFalse(GameScreen.player.visible);
		assertEquals(1, door.buffer[6]);
	}

	@Test
	public void b_fireEventsForLevelRunsTheEnabledRowsOfTheLevelOnce()
	{
		level0();
		AnimatedSprite door = game.findActorById(103);
		// The player's x is zeroed so that the move made by row 10 shows.
		GameScreen.player.x = 0;
		// row 10 places the player at door 103 of level 0; row 9 is for level 1
		game.enableEvent(10);
		game.enableEvent(9);
		game.fireEventsForLevel();
		assertEquals(door.x + (door.frameWidth - GameScreen.player.frameWidth) / 2, GameScreen.player.x);
		// Row 10 is spent once it has run, while row 9 of the other level stays enabled.
		assertEquals(0, game.levelLoadEvents[10 * 5]);
		assertEquals(1, game.levelLoadEvents[9 * 5]);
		GameScreen.player.x = 0;
		// A second call moves nothing, since row 10 was spent.
		game.fireEventsForLevel();
		assertEquals(0, GameScreen.player.x);
		game.disableEvent(9);
	}

	@Test
	public void c_aDialogEndingInMinusOneReturnsAndSpendsTheActorsEntry()
	{
		level0();
		AnimatedSprite sign = game.findActorById(20);
		GameScreen.player.visible = true;
		GameScreen.player.buffer[1] = 0;
		game.startDialog(sign, -1);
		// Starting with -1 on this sign shows dialog 2.
		assertEquals(2, game.dialogChoice);
		GameHarness.press(GameHarness.FIRE);
		GameHarness.waitFor(() -> GameScreen.stage == 9, 2000);
		// Ending in -1 writes -1 into the sign's buffer[25], so the next call ends at once.
		assertEquals(-1, sign.buffer[25]);
		// asked again, it ends at once
		GameHarness.idle();
		game.startDialog(sign, -1);
		GameHarness.waitFor(() -> GameScreen.stage == 9, 2000);
	}

	@Test
	public void d_endGameAtATieGoesToTheMenuAboveItToTheNameEntry()
	{
		level0();
		// A score equal to the lowest high score leads to state 1, the menu.
		game.score = GameView.getLowestScore();
		game.endGame();
		assertEquals(1, game.nextState);
		GameHarness.waitFor(() -> GameScreen.stage == 1, 3000);
		// One point above the lowest leads to state 13, the name entry.
		game.score = GameView.getLowestScore() + 1;
		game.endGame();
		assertEquals(13, game.nextState);
		GameHarness.waitFor(() -> GameScreen.stage == 13, 3000);
	}
}
