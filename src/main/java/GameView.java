/*
 * Base full-screen canvas for the game. run repaints at a fixed rate, and paint publishes its
 * Graphics in the static graphics field and calls the subclass's renderFrame; initGame is called
 * once from initialize. Most state is static and shared with other classes: camera position,
 * screen size, a bit mask of held keys kept by keyPressed and keyReleased, caches of images and
 * sounds looked up by name, and high scores and options kept in the record stores "hs" and "s".
 * setMidlet has to run before initialize and before any sound is loaded, because screen size and
 * the resource lookup in readSound depend on it.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public abstract class GameView extends FullCanvas implements Runnable
{
	public static int cameraX = 0;
	public static int cameraY = 0;

	public static int worldLeft = 0;
	public static int counter = 0;
	public static int worldRight = 500;
	public static int panelHeight = 208;

	public static MainMidlet midlet = null;
	public static boolean paused = true;
	public static boolean started = false;

	public static int screenWidth;
	public static int screenHeight;
	public static Graphics graphics = null;
	public static Thread thread = null;
	public static int frameTime = 100;
	public static int keyState = 0;
	public static boolean soundEnabled = true;

	public static Image[] bitmaps;
	public static String[] bitmapNames;

	public static Sound[] sounds = new Sound[10];
	public static String[] soundNames = new String[10];

	/**
	 * Each entry is kept in store "s" as one byte in record i + 1; playSound and stopSound read
	 * entry 0 as the sound switch.
	 */
	public static int[] options = { 0, 1, 1, 1, 0, 0, 0, 0, 0, 0, };
	public static String playerName = "Oyuncu";
	public static String[] highScoreNames =
	{
		"Kartal",
		"Ejder",
		"Tilki",
		"Pars",
		"Baykus"
	};
	public static int[] highScores =
	{
		10000, 5000, 2500, 1250, 625
	};

	/**
	 * Store "hs" holds records 1 to 5, each with a name as 6 chars written by writeChars (12
	 * bytes) and then the score int (4 bytes); record 6 holds playerName as 6 chars. fillRecords
	 * adds records to an empty store; otherwise records are overwritten by id, which needs all six
	 * to exist already.
	 */
	public static boolean saveHighScores(boolean fillRecords)
	{
		try
		{
			// Names are padded with spaces or cut to exactly 6 chars in place, because
			// loadHighScores reads back a fixed 6 chars per name.
			for (int i = 0; i < highScoreNames.length; i++)
			{
				if (highScoreNames[i].length() < 6)
				{
					int l = 6 - highScoreNames[i].length();
					for (int k = 0; k < l; k++) highScoreNames[i] = highScoreNames[i] + " ";
				}
				else
				if (highScoreNames[i].length() > 6)
				{
					String s = "";
					for (int k = 0; k < 6; k++)
						s = s + highScoreNames[i].charAt(k);
					highScoreNames[i] = s;
				}
			}
			RecordStore rs = RecordStore.openRecordStore("hs", true);
			for (int i = 0; i < highScoreNames.length; i++)
			{
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(baos);
				dos.writeChars(highScoreNames[i]);
				dos.writeInt(highScores[i]);
				byte[] b = baos.toByteArray();
				// On a fresh store the records are added in order, so they get ids 1 to 6, the
				// same ids that setRecord uses.
				if (fillRecords)
					rs.addRecord(b, 0, b.length);
				else
					rs.setRecord(i + 1, b, 0, b.length);
				baos.close();
				dos.close();
			}
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			// Padded or cut to 6 chars like the names above, as loadHighScores reads 6 back.
			dos.writeChars((playerName + "      ").substring(0, 6));
			byte[] b = baos.toByteArray();
			if (fillRecords)
				rs.addRecord(b, 0, b.length);
			else
				rs.setRecord(highScoreNames.length + 1, b, 0, b.length);
			baos.close();
			dos.close();
			rs.closeRecordStore();

			return true;
		} catch (Exception e) { return false; }
	}

	public static boolean loadHighScores()
	{
		try
		{
			RecordStore rs = RecordStore.openRecordStore("hs", true);
			// A new or empty store gets the current defaults written, and the result of that write
			// is returned; nothing is read back.
			if (rs.getNumRecords() == 0)
			{
				rs.closeRecordStore();
				return saveHighScores(true);
			}
			else
			for (int i = 0; i < highScoreNames.length; i++)
			{
				byte[] data = rs.getRecord(i + 1);
				ByteArrayInputStream si = new ByteArrayInputStream(data);
				DataInputStream ds = new DataInputStream(si);
				highScoreNames[i] = "";
				// Names come back as exactly 6 chars and keep the space padding that
				// saveHighScores added.
				for (int k = 0; k < 6; k++)
					highScoreNames[i] = highScoreNames[i] + ds.readChar();
				highScores[i] = ds.readInt();
				si.close();
				ds.close();
			}
			byte[] data = rs.getRecord(highScoreNames.length + 1);
			ByteArrayInputStream si = new ByteArrayInputStream(data);
			DataInputStream ds = new DataInputStream(si);
			playerName = "";
			for (int k = 0; k < 6; k++)
				playerName = playerName + ds.readChar();
			si.close();
			ds.close();
			rs.closeRecordStore();

			return true;
		} catch (Exception e) { return false; }
	}

	/**
	 * addHighScore keeps the table in descending order, so the last entry is the lowest.
	 */
	public static int getLowestScore()
	{
		return highScores[highScores.length - 1];
	}

	/**
	 * The new entry goes into the first slot whose score is strictly lower, so ties rank below
	 * older entries, and the last entry drops off. With the default scores, 3000 lands at index 2,
	 * giving {10000, 5000, 3000, 2500, 1250}; 5000 also lands at index 2, after the existing 5000.
	 * The table and playerName are then saved over the existing records.
	 */
	public static boolean addHighScore(String name, int value)
	{
		int rank = 0;
		int[] tmpScores = new int[highScores.length];
		String[] tmpNames = new String[highScoreNames.length];

		while (rank < highScores.length && value <= highScores[rank]) rank++;
		for (int j = 0; j < rank; j++)
		{
			tmpScores[j] = highScores[j];
			tmpNames[j] = highScoreNames[j];
		}
		tmpScores[rank] = value;
		tmpNames[rank] = name;
		for (int j = rank + 1; j < tmpScores.length; j++)
		{
			tmpScores[j] = highScores[j - 1];
			tmpNames[j] = highScoreNames[j - 1];
		}
		System.arraycopy(tmpNames, 0, highScoreNames, 0, highScoreNames.length);
		System.arraycopy(tmpScores, 0, highScores, 0, highScores.length);
		playerName = name;
		return saveHighScores(false);
	}

	/**
	 * Store "s" holds one single-byte record per option. An empty store gets the current values
	 * written as defaults; otherwise the values are read back. Because of the byte cast, only
	 * values from -128 to 127 survive a round trip.
	 */
	public static boolean loadOptions()
	{
		try
		{
			RecordStore rs = RecordStore.openRecordStore("s", true);
			if (rs.getNumRecords() == 0)
				for (int i = 0; i < options.length; i++)
				{
					byte[] data = new byte[1];
					data[0] = (byte)options[i];
					rs.addRecord(data, 0, data.length);
				}
			else
			for (int i = 0; i < options.length; i++)
			{
				byte[] data = rs.getRecord(i + 1);
				options[i] = data[0];
			}
			rs.closeRecordStore();
			return true;
		} catch (Exception e) { return false; }
	}

	/**
	 * Loading first makes sure the store exists with all its records before setRecord overwrites
	 * the one for optionIndex; if loading fails, nothing is written and false is returned.
	 */
	public static boolean saveOption(int optionIndex, int optionValue)
	{
		if (loadOptions())
		{
			try
			{
				options[optionIndex] = optionValue;
				byte[] data = new byte[1];
				data[0] = (byte)optionValue;
				RecordStore rs = RecordStore.openRecordStore("s", true);
				rs.setRecord(optionIndex + 1, data, 0, data.length);
				rs.closeRecordStore();
				return true;
			} catch (Exception e) { return false; }
		}
		return false;
	}

	public void setMidlet(MainMidlet midlet)
	{
		// midlet is static, so this sets it for every class. Screen size is captured here once and
		// later used by the visibility and clip code.
		this.midlet = midlet;
		screenWidth = getWidth();
		screenHeight = getHeight();
	}

	/**
	 * Both caches are emptied before initGame so the subclass loads its images and sounds fresh;
	 * started and paused change only after initGame returns.
	 */
	public void initialize()
	{
		resetBitmaps();
		clearSounds();
		initGame();
		started = true;
		paused = false;
	}

	public long frameStart, frameElapsed;

	/**
	 * Never returns. Each pass repaints and waits for paint to finish, then sleeps for whatever is
	 * left of frameTime: at 100 ms, a frame that took 30 ms sleeps 70, so frames start about ten
	 * times a second, and slower frames run back to back.
	 */
	public void run()
	{
		while (true)
		{
			frameStart = System.currentTimeMillis();
			repaint();
			serviceRepaints();
			frameElapsed = System.currentTimeMillis() - frameStart;
			if (frameElapsed < frameTime)
				try
				{
					synchronized (this)
					{
						Thread.sleep(frameTime - frameElapsed);
					}
				} catch(Exception e) { }
		}
	}

	public abstract void initGame();

	public abstract void renderFrame();

	/**
	 * The Graphics is only valid during paint, so renderFrame must use the static graphics within
	 * this call.
	 */
	public void paint(Graphics g)
	{
		graphics = g;
		renderFrame();
	}

	public static void shutdown()
	{
		thread = null;
		System.gc();
		midlet.exitApp();
	}

	public void hideNotify()
    {
        paused = true;
    }

    public void showNotify()
    {
        paused = false;
    }

	/**
	 * Each key sets one bit of keyState. The first switch tests the raw code: bits 1024 to 524288
	 * for keys 0 to 9, then star, pound and the codes -5, -6 and -7. The second switch tests the
	 * mapped game action, using bits 2 to 512. A key that the device maps to a game action sets
	 * both its own bit and the action bit.
	 */
	public void keyPressed(int keyCode)
	{
		switch (keyCode)
		{
			case -7:
				keyState = keyState | 8388608;
				break;
			case -6:
				keyState = keyState | 4194304;
				break;
			case -5:
				keyState = keyState | 16777216;
				break;
			case Canvas.KEY_POUND:
				keyState = keyState | 2097152;
			 	break;
			case Canvas.KEY_STAR:
				keyState = keyState | 1048576;
				break;
			case Canvas.KEY_NUM0:
				keyState = keyState | 1024;
				break;
			case Canvas.KEY_NUM1:
				keyState = keyState | 2048;
				break;
			case Canvas.KEY_NUM2:
				keyState = keyState | 4096;
				break;
			case Canvas.KEY_NUM3:
				keyState = keyState | 8192;
				break;
			case Canvas.KEY_NUM4:
				keyState = keyState | 16384;
				break;
			case Canvas.KEY_NUM5:
				keyState = keyState | 32768;
				break;
			case Canvas.KEY_NUM6:
				keyState = keyState | 65536;
				break;
			case Canvas.KEY_NUM7:
				keyState = keyState | 131072;
				break;
			case Canvas.KEY_NUM8:
				keyState = keyState | 262144;
				break;
			case Canvas.KEY_NUM9:
				keyState = keyState | 524288;
				break;
		}
		switch (getGameAction(keyCode))
        {
			case Canvas.DOWN:
				keyState = keyState | 4;
        		break;
            case Canvas.LEFT:
                keyState = keyState | 8;
                break;
            case Canvas.RIGHT:
				keyState = keyState | 16;
                break;
            case Canvas.FIRE:
				keyState = keyState | 32;
                break;
            case Canvas.UP:
				keyState = keyState | 2;
               	break;
        	case Canvas.GAME_A:
				keyState = keyState | 64;
        		break;
        	case Canvas.GAME_B:
				keyState = keyState | 128;
        		break;
        	case Canvas.GAME_C:
				keyState = keyState | 256;
        		break;
        	case Canvas.GAME_D:
				keyState = keyState | 512;
        		break;
        }
	}

	public void keyReleased(int keyCode)
	{
		switch (keyCode)
		{
			case -7:
				// 0xFFFFFFFF is -1 as an int, so subtracting one bit from it gives a mask with
				// only that bit cleared.
				keyState = keyState & (0xFFFFFFFF - 8388608);
				break;
			case -6:
				keyState = keyState & (0xFFFFFFFF - 4194304);
				break;
			case -5:
				keyState = keyState & (0xFFFFFFFF - 16777216);
				break;
			case Canvas.KEY_POUND:
				keyState = keyState & (0xFFFFFFFF - 2097152);
			 	break;
			case Canvas.KEY_STAR:
				keyState = keyState & (0xFFFFFFFF - 1048576);
				break;
			case Canvas.KEY_NUM0:
				keyState = keyState & (0xFFFFFFFF - 1024);
				break;
			case Canvas.KEY_NUM1:
				keyState = keyState & (0xFFFFFFFF - 2048);
				break;
			case Canvas.KEY_NUM2:
				keyState = keyState & (0xFFFFFFFF - 4096);
				break;
			case Canvas.KEY_NUM3:
				keyState = keyState & (0xFFFFFFFF - 8192);
				break;
			case Canvas.KEY_NUM4:
				keyState = keyState & (0xFFFFFFFF - 16384);
				break;
			case Canvas.KEY_NUM5:
				keyState = keyState & (0xFFFFFFFF - 32768);
				break;
			case Canvas.KEY_NUM6:
				keyState = keyState & (0xFFFFFFFF - 65536);
				break;
			case Canvas.KEY_NUM7:
				keyState = keyState & (0xFFFFFFFF - 131072);
				break;
			case Canvas.KEY_NUM8:
				keyState = keyState & (0xFFFFFFFF - 262144);
				break;
			case Canvas.KEY_NUM9:
				keyState = keyState & (0xFFFFFFFF - 524288);
				break;
		}
		switch (getGameAction(keyCode))
        {
        	case Canvas.DOWN:
				keyState = keyState & (0xFFFFFFFF - 4);
                break;
            case Canvas.LEFT:
				keyState = keyState & (0xFFFFFFFF - 8);
                break;
            case Canvas.RIGHT:
				keyState = keyState & (0xFFFFFFFF - 16);
                break;
            case Canvas.FIRE:
				keyState = keyState & (0xFFFFFFFF - 32);
                break;
            case Canvas.UP:
				keyState = keyState & (0xFFFFFFFF - 2);
                break;
        	case Canvas.GAME_A:
				keyState = keyState & (0xFFFFFFFF - 64);
        		break;
        	case Canvas.GAME_B:
				keyState = keyState & (0xFFFFFFFF - 128);
        		break;
        	case Canvas.GAME_C:
				keyState = keyState & (0xFFFFFFFF - 256);
        		break;
        	case Canvas.GAME_D:
				keyState = keyState & (0xFFFFFFFF - 512);
        		break;
        }
	}

	public static void clearSounds()
	{
		for (int i = 0; i < sounds.length; i++)
		{
			sounds[i] = null;
			soundNames[i] = null;
		}
	}

	/**
	 * A name that is already loaded is skipped; otherwise the sound takes the first empty slot and
	 * is read from /res/snd/<name>.wav.
	 */
	public static void loadSound(String name, int length)
	{
		int i = 0;
		for (i = 0; i < soundNames.length; i++)
			if (soundNames[i] != null)
				if (soundNames[i].compareTo(name) == 0) return;
		if (i == soundNames.length)
			for (i = 0; i < soundNames.length; i++)
				if (soundNames[i] == null) break;
		soundNames[i] = name;
		sounds[i] = readSound("/res/snd/" + name + ".wav", length);
	}

	/**
	 * Reads at most length bytes with a single read call and keeps only the count actually read.
	 * Data under 256 bytes is passed on as tone format, anything longer as WAV. Any error, such as
	 * a missing resource, gives null.
	 */
	public static Sound readSound(String filename, int length)
	{
		try
		{
			DataInputStream dis = new DataInputStream(midlet.getClass().getResourceAsStream(filename));
			byte[] rawData = new byte[length];
			int l = dis.read(rawData);
			byte[] rawSound = new byte[l];
			System.arraycopy(rawData, 0, rawSound, 0, rawSound.length);
			Sound sound = new Sound(rawSound, l < 256 ? Sound.FORMAT_TONE : Sound.FORMAT_WAV);
			dis.close();
			return sound;
		} catch (Exception e) { return null; }
	}

	public static void stopSound(String name)
	{
		try
		{
			// options[0] starts at 0, so nothing plays or stops until it is set above zero.
			if (options[0] > 0)
			{
				int i = 0;
				for (i = 0; i < soundNames.length; i++)
					if (soundNames[i] != null)
						if (soundNames[i].compareTo(name) == 0)
						{
							sounds[i].stop();
							return;
						}
			}
		} catch (Exception e) { }
	}

	public static void playSound(String name, int loop)
	{
		try
		{
			if (options[0] > 0)
			{
				int i = 0;
				for (i = 0; i < soundNames.length; i++)
					if (soundNames[i] != null)
						if (soundNames[i].compareTo(name) == 0)
						{
							// Only a stopped sound is started, so calling this while the sound is
							// playing does not restart it. A slot whose load gave null throws
							// here, and the catch absorbs it.
							switch (sounds[i].getState())
							{
								case Sound.SOUND_STOPPED:
									sounds[i].play(loop);
									break;
								default:
									break;
							}
							return;
						}
			}
		} catch (Exception e) { }
	}

	public static void resetBitmaps()
	{
		// Drops every cached image; the cache has 100 slots that are looked up by name.
		bitmaps = new Image[100];
		bitmapNames = new String[100];
		for (int i = 0; i < 100; i++)
		{
			bitmaps[i] = null;
			bitmapNames[i] = null;
		}
	}

	/**
	 * If creating the image fails, the slot stays empty but the search still stops, so a failed
	 * name takes no slot and is tried again on the next call. Only a full cache reaches i == 100
	 * and logs.
	 */
	public static void loadBitmap(String name)
	{
		for (int i = 0; i < 100; i++)
			if (bitmaps[i] != null)
				if (bitmapNames[i].compareTo(name) == 0) return;
		int i;
		for (i = 0; i < 100; i++)
			if (bitmaps[i] == null)
			{
				try
				{
					bitmaps[i] = Image.createImage("/res/img/" + name + ".png");
					bitmapNames[i] = name;
				} catch (Exception e) { }
				break;
			}
		if (i == 100) logError("maximum number of bitmaps reached");
	}

	/**
	 * Cache lookup. On a miss it loads the image, then looks again once: an image that could not
	 * be loaded gives null.
	 */
	public static Image getBitmap(String name)
	{
		for (int i = 0; i < 100; i++)
			if (bitmaps[i] != null)
				if (bitmapNames[i].compareTo(name) == 0) return bitmaps[i];
		loadBitmap(name);
		for (int i = 0; i < 100; i++)
			if (bitmaps[i] != null)
				if (bitmapNames[i].compareTo(name) == 0) return bitmaps[i];
		return null;
	}

	public static void logError(String s)
	{
		// The exception is thrown and caught at once, so the call has no effect on the caller.
		try { throw new Exception(s); } catch (Exception e) { }
	}

	public static void clearKeys()
	{
		keyState = 0;
	}

	public static boolean hasKeys()
	{
		return anyKeyHeld();
	}

	/**
	 * Every bit that keyPressed sets lies below bit 31, so any held key makes keyState positive.
	 */
	public static boolean anyKeyHeld()
	{
		return keyState > 0;
	}

    public static boolean isUpHeld()
    {
    	return (keyState & 2) > 0;
    }

    public static boolean isDownHeld()
    {
    	return (keyState & 4) > 0;
	}

    public static boolean isLeftHeld()
    {
    	return (keyState & 8) > 0;
	}

    public static boolean isRightHeld()
    {
    	return (keyState & 16) > 0;
	}

    public static boolean isFireHeld()
    {
    	return (keyState & 32) > 0;
	}

    /**
     * 4194304 is the bit set for key code -6, and the 8388608 below is the bit for -7.
     */
    public static boolean isLeftSoftHeld()
    {
    	return (keyState & 4194304) > 0;
	}

    public static boolean isRightSoftHeld()
    {
    	return (keyState & 8388608) > 0;
	}

	public static boolean isKey1Held()
    {
    	return (keyState & 2048) > 0;
	}

	public static boolean isKey3Held()
    {
    	return (keyState & 8192) > 0;
	}
}
