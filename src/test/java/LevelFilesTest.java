import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class LevelFilesTest
{
	/** The actor types of level n's records in file order, read by the game's own loader. */
	static List<Integer> types(GameScreen game, int n)
	{
		game.levelIndex = n;
		byte[] data = game.loadLevelData();
		List<Integer> types = new ArrayList<>();
		for (int i = 0; i < data.length; i += 4)
			types.add(data[i] & 255);
		return types;
	}

	static boolean any(List<Integer> types, int from, int to)
	{
		for (int t : types)
			if (t >= from && t <= to)
				return true;
		return false;
	}

	@Test
	public void everyKindOfActorStandsInALevelAndLevel0HoldsWhatItsSignsSpeakOf()
	{
		GameScreen game = GameHarness.idle();
		int running = game.levelIndex;
		// level 0 after the hint of each sign: a chasm with platforms, a potion, the dagger and the
		// leather armour, an enemy
		List<Integer> level0 = types(game, 0);
		List<Integer> all = new ArrayList<>(level0);
		for (int n = 1; n < 15; n++)
			all.addAll(types(game, n));
		game.levelIndex = running;
		// the fairies of all nine behaviours, potions, buffs, armour, dagger, swamp, rope, bridge,
		// decorations, the man-eating flower and platforms to jump onto
		int[] kinds = { 101, 102, 103, 104, 105, 106, 107, 108, 109, 35, 36, 37, 46, 47, 48, 38, 41, 31, 34, 22, 23,
				24, 25, 26, 27, 28, 29, 30, 49, 19, 20, 21 };
		for (int t : kinds)
			assertTrue("type " + t, all.contains(t));
		// a drop-through platform, and moving platforms across and up
		assertTrue(any(all, 10, 18));
		assertTrue(any(all, 53, 76));
		assertTrue(any(all, 77, 100));

		int[] order = { 115, 19, 116, 35, 117, 41, 38, 118, 101 };
		int at = 0;
		for (int t : level0)
			if (at < order.length && t == order[at])
				at++;
		assertTrue(at == order.length);
	}
}
