package unnamed;

/** A cell of a level {@link Grid}: ten rows of five values. */
public class Tile2
{
	/**
	 * Allocated whole, so all 50 values start at zero.
	 */
	public short[][] values = new short[10][5];
}
