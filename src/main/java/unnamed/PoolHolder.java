package unnamed;

/**
 * Owns one ChunkTable, created when the holder is constructed.
 */
public class PoolHolder
{
	public PoolHolder()
	{
		ChunkTable p = new ChunkTable();
		table = p;
	}

	public ChunkTable table;
}
