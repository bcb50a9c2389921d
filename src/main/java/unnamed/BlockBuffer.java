/*
 * Holds an array of Bits blocks, a count and a VectorList.
 */
package unnamed;

public class BlockBuffer
{
	public BlockBuffer()
	{
		blocks = null;
		list = new VectorList();
	}
	
	public Bits blocks[];
	public VectorList list;
	public int count;
}
