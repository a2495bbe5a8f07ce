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
			waitFor(() -> MainMidlet.view != null && GameScreen.stage == 1 && !MainMidlet.view.running2, 60000);
			game = MainMidlet.view;
		}
		return game;
	}

	/** The main menu with its scroll open. */
	public static GameScreen mainMenu()
	{
		GameScreen game = game();
		waitFor(() -> GameScreen.stage == 1 && !game.running, 10000);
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

	/** The loaded sound of that name. */
	public static com.nokia.mid.sound.Sound sound(String name)
	{
		return GameView.sounds[java.util.Arrays.asList(GameView.soundNames).indexOf(name)];
	}

	/** The drawn screen as RGB pixels, row by row. */
	public static int[] screen()
	{
		try
		{
			java.lang.reflect.Field f = org.microemu.app.Common.class.getDeclaredField("emulatorContext");
			f.setAccessible(true);
			org.microemu.EmulatorContext context = (org.microemu.EmulatorContext) f.get(MIDletBridge.getMicroEmulator());
			org.microemu.device.MutableImage image = context.getDisplayComponent().getDisplayImage();
			int[] rgb = new int[image.getWidth() * image.getHeight()];
			image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
			return rgb;
		} catch (ReflectiveOperationException e) { throw new RuntimeException(e); }
	}

	public static DisplayAccess display()
	{
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	/** Waits until the game loop has run two more frames, so one whole frame saw the keys as they are. */
	public static void frames()
	{
		for (int i = 0; i < 2; i++)
		{
			long start = game.frameStart;
			waitFor(() -> game.frameStart != start, 5000);
		}
	}

	/** Holds a key for at least the given time and two frames; the game reads held keys once a frame. */
	public static void hold(int keyCode, long ms)
	{
		display().keyPressed(keyCode);
		sleep(ms);
		frames();
		display().keyReleased(keyCode);
		frames();
	}

	/** Holds a key until the condition holds. */
	public static void holdUntil(int keyCode, BooleanSupplier condition, long timeoutMs)
	{
		display().keyPressed(keyCode);
		try { waitFor(condition, timeoutMs); } finally { display().keyReleased(keyCode); }
		frames();
	}

	/** From the main menu, New Game and fire on the chapter map: level 0 is running. */
	public static GameScreen newGame()
	{
		GameScreen game = mainMenu();
		press(FIRE);
		waitFor(() -> GameScreen.stage == 8 && GameScreen.achievements[8], 5000);
		press(FIRE);
		waitFor(() -> GameScreen.stage == 9 && GameScreen.achievements[9] && GameScreen.player.buffer[1] == 0, 5000);
		return game;
	}

	/** Level n, loaded through the game's own level event from a running game, the player settled on the floor and unpoisoned. */
	public static GameScreen level(int n)
	{
		GameScreen game = game();
		// no game yet, or the last one ended: start one from the main menu
		if (GameScreen.player == null)
			newGame();
		game.loadLevel(n);
		waitForLevel(n);
		// poison and stun outlast a level load: none is left from an earlier test
		idle();
		GameScreen.player.buffer[27] = GameScreen.player.buffer[28] = 0;
		resume();
		settle();
		return game;
	}

	/** A new player sprite with the frames initPlayer gives it, placed nowhere yet. */
	public static AnimatedSprite newPlayer()
	{
		return new AnimatedSprite("spr/male", 17, new int[] { 3, 3, 4, 4, 2, 2, 4, 4, 3, 3, 3, 3, 2, 2, 3, 3, 3 });
	}

	/** Waits until the player stands still; the first frames of a level drop the player onto the floor. */
	public static void settle()
	{
		AnimatedSprite player = GameScreen.player;
		frames();
		frames();
		waitFor(() -> player.buffer[1] == 0 && player.speedX == 0, 5000);
	}

	/** Waits until level n is loaded and running. */
	public static void waitForLevel(int n)
	{
		waitFor(() -> game.levelIndex == n && GameScreen.stage == 9 && GameScreen.achievements[9], 5000);
	}

	/** Stops the game loop (stage 5 draws and updates nothing) so a test can call the rules itself. */
	public static GameScreen idle()
	{
		GameScreen game = game();
		if (GameScreen.stage != 5)
		{
			GameScreen.stage = 5;
			sleep(300);
		}
		return game;
	}

	/**
	 * Puts the player on the floor at actor id, stopping the game meanwhile: its feet span the
	 * actor's right edge, so of two floor tiles under them the actor's comes first.
	 */
	public static AnimatedSprite goTo(int id)
	{
		GameScreen game = idle();
		AnimatedSprite actor = game.findActorById(id);
		AnimatedSprite player = GameScreen.player;
		player.x = actor.x - 7;
		player.y = 297 - player.frameHeight;
		GameView.cameraX = player.x - 60;
		game.updateVisibleRange();
		resume();
		settle();
		return actor;
	}

	/** Lets a level that idle() stopped run again, unless the game has chosen another stage meanwhile. */
	public static void resume()
	{
		if (GameScreen.stage == 5)
			GameScreen.stage = 9;
	}

	public static void press(int keyCode)
	{
		hold(keyCode, 0);
	}
}
