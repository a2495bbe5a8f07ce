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

	public static void press(int keyCode)
	{
		hold(keyCode, 250);
	}
}
