/*
 * Checks level rules on hand-built sprite chains instead of loaded levels. chain() links ground
 * tiles through next and previous and points the game's first, last and visible entity fields at
 * them, so each test swaps in the list the game walks. Every test first stops the loop with
 * idle(), so no frame runs over the swapped list.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LevelRulesTest
{
	/** A chain of ground tiles at the given x and y, ids 0..n-1, in file order. */
	static AnimatedSprite[] chain(int[] xs, int[] ys)
	{
		AnimatedSprite[] s = new AnimatedSprite[xs.length];
		for (int i = 0; i < s.length; i++)
		{
			s[i] = new AnimatedSprite("pl/ground_unit3", 1, new int[] { 1 });
			s[i].x = xs[i];
			s[i].y = ys[i];
			s[i].buffer[0] = 2;
			// buffer[39] holds the id that triggerEvent matches against the event rows below.
			s[i].buffer[39] = i;
			if (i > 0)
			{
				s[i - 1].next = s[i];
				s[i].previous = s[i - 1];
			}
		}
		GameScreen.firstEntity = GameScreen.firstVisible = s[0];
		GameScreen.lastEntity = GameScreen.lastVisible = s[s.length - 1];
		return s;
	}

	@Test
	public void landingPicksTheHighestEnabledSupport()
	{
		GameScreen game = GameHarness.idle();
		GameView.cameraX = 0;
		// Of these tops (300, 293, 297, 291) the last is disabled, so the body must come to rest
		// on 293, the highest enabled support.
		AnimatedSprite[] s = chain(new int[] { 0, 5, 10, 15 }, new int[] { 300, 293, 297, 291 });
		s[3].enabled = false;
		AnimatedSprite body = new AnimatedSprite("spr/protfairy", 14, game.fairyFrameSteps);
		body.x = 0;
		body.y = 297 - body.frameHeight;
		assertTrue(game.checkLanding(body, 0));
		assertEquals(293, body.y + body.frameHeight);

		body.y = 200;
		// With its feet well above every top, no landing is reported.
		assertFalse(game.checkLanding(body, 0));
	}

	@Test
	public void groundPushesThePlayerOutDownToItsFeet()
	{
		GameScreen game = GameHarness.idle();
		AnimatedSprite before = GameScreen.player;
		AnimatedSprite player = GameScreen.player = GameHarness.newPlayer();
		try
		{
			// the player's box is x 109..123, its feet at y 297
			player.x = 100;
			player.y = 264;
			// A tile at x 115 lies inside the box 109..123, but with its top level with the feet
			// at 297 it does not block.
			AnimatedSprite wall = chain(new int[] { 115 }, new int[] { 297 })[0];
			game.collideSideFull(wall);
			assertEquals(100, player.x);
			// ground that rises one pixel above the feet pushes the player back to its left
			wall.y = 296;
			game.collideSideFull(wall);
			assertEquals(92, player.x);
		}
		finally
		{
			GameScreen.player = before;
		}
	}

	@Test
	public void visibleWindowCoversTheCameraPlus88()
	{
		GameScreen game = GameHarness.idle();
		int[] xs = new int[21], ys = new int[21];
		for (int i = 0; i < xs.length; i++)
			xs[i] = i * 100;
		AnimatedSprite[] s = chain(xs, ys);
		// The tiles stand every 100 px. With the camera at 500 the window must run from tile 4 to
		// tile 8, and with the camera at 0 from tile 0 to tile 3.
		GameView.cameraX = 500;
		game.updateVisibleRange();
		assertSame(s[4], GameScreen.firstVisible);
		assertSame(s[8], GameScreen.lastVisible);
		GameView.cameraX = 0;
		game.updateVisibleRange();
		assertSame(s[0], GameScreen.firstVisible);
		assertSame(s[3], GameScreen.lastVisible);
	}

	@Test
	public void triggerEventRunsEveryMatchingRow()
	{
		GameScreen game = GameHarness.idle();
		AnimatedSprite[] s = chain(new int[] { 0, 11, 22, 33 }, new int[] { 297, 297, 297, 297 });
		for (int i = 0; i < s.length; i++)
			s[i].enabled = false;
		// event 5 shows actors 1 and 3, event 6 shows actor 2
		game.levelEvents = new int[] { 5, 3, 1, -1, 6, 3, 2, -1, 5, 3, 3, -1 };
		// Rows are groups of four ending in -1. Both rows for event 5 run, not only the first
		// match, while the row for event 6 leaves actor 2 hidden.
		game.triggerEvent(5);
		assertTrue(s[1].enabled);
		assertFalse(s[2].enabled);
		assertTrue(s[3].enabled);
		// An actor the event shows also gets buffer[38] set to 1.
		assertEquals(1, s[3].buffer[38]);
		assertFalse(s[0].enabled);
	}
}
