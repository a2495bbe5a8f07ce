import java.util.Random;

/** A Random whose nextInt gives the listed values in turn, so the game's rolls are known. */
public class Rolls extends Random
{
	private final int[] values;
	private int next;

	public Rolls(int... values)
	{
		this.values = values;
	}

	public int nextInt()
	{
		return values[next++];
	}
}
