package unnamed;

/** An animation track of a widget's part: its keys and their times. */
public class Track
{
	/**
	 * Nothing here allocates data or attrs; both are null until set.
	 */
	public short[] data;
	public int[] attrs;
	public byte channels;
	public int stride;
	public int capacity;
}
