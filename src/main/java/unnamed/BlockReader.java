package unnamed;

/** Reads a queued request's data block. */
public class BlockReader
{
	public byte[] data;
	public int position;

	public BlockReader(byte[] data, int start)
	{
		this.data = data;
		// position indexes data; playAnimation reads the action byte found there.
		position = start;
	}
}
