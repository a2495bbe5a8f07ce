package com.nokia.mid.sound;

/**
 * Stand-in for the phone's Nokia sound API, which no registry serves: it keeps the sound data and
 * whether it is playing or stopped, and makes no sound.
 */
public class Sound
{
	public static final int FORMAT_TONE = 1;
	public static final int FORMAT_WAV = 5;
	public static final int SOUND_STOPPED = 1;
	private static final int SOUND_PLAYING = 0;

	private final byte[] data;
	private final int format;
	private int state = SOUND_STOPPED;

	public Sound(byte[] data, int format)
	{
		this.data = data;
		this.format = format;
	}

	public int getState()
	{
		return state;
	}

	public void play(int loop)
	{
		state = SOUND_PLAYING;
	}

	public void stop()
	{
		state = SOUND_STOPPED;
	}
}
