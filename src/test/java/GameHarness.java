import java.util.function.BooleanSupplier;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game once per JVM from MainMidlet inside MicroEmulator with no display, and sends keys
 * to it through the emulator's display access.
 */
public class GameHarness
{
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7,
			KEY_1 = 49, KEY_3 = 51;

	private static GameScreen game;

	public static synchronized GameScreen game()
	{
		if (game == null)
		{
			Headless.main(new String[] { "--appclassloader", "system", "--resizableDevice", "176", "208", "MainMidlet" });
			waitFor(() -> MainMidlet.view != null && GameScreen.stage == 1 && !MainMidlet.view.running2
					&& !MainMidlet.view.running, 60000);
			game = MainMidlet.view;
		}
		return game;
	}

	public static void waitFor(BooleanSupplier condition, long timeoutMs)
	{
		long end = System.currentTimeMillis() + timeoutMs;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			sleep(20);
		}
	}

	public static void sleep(long ms)
	{
		try { Thread.sleep(ms); } catch (InterruptedException e) { throw new RuntimeException(e); }
	}

	static DisplayAccess display()
	{
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	/** Holds a key for the given time; the game reads held keys once a frame (100 ms). */
	public static void hold(int keyCode, long ms)
	{
		display().keyPressed(keyCode);
		sleep(ms);
		display().keyReleased(keyCode);
		sleep(120);
	}

	/** Holds a key until the condition holds. */
	public static void holdUntil(int keyCode, BooleanSupplier condition, long timeoutMs)
	{
		display().keyPressed(keyCode);
		try { waitFor(condition, timeoutMs); } finally { display().keyReleased(keyCode); }
		sleep(120);
	}

	/** From the main menu, New Game and fire on the chapter map: level 0 is running. */
	public static GameScreen newGame()
	{
		GameScreen game = game();
		press(FIRE);
		waitFor(() -> GameScreen.stage == 8 && GameScreen.achievements[8], 5000);
		press(FIRE);
		waitFor(() -> GameScreen.stage == 9 && GameScreen.achievements[9] && GameScreen.player.buffer[1] == 0, 5000);
		return game;
	}

	/** Stops the game loop (stage 5 draws and updates nothing) so a test can call the rules itself. */
	public static GameScreen idle()
	{
		GameScreen game = game();
		GameScreen.stage = 5;
		sleep(300);
		return game;
	}

	public static void press(int keyCode)
	{
		hold(keyCode, 250);
	}
}
