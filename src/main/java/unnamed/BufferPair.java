package unnamed;

/** A part of a widget: its node and slide, its home position and its two tracks. */
public class BufferPair
{
	/**
	 * matrixHolder.owner is the part's node: initControls adds it under the carousel and
	 * updateShots slides it.
	 */
	public ShotState matrixHolder = new ShotState();
	public Track secondaryBuffer = new Track();
	public Track primaryBuffer = new Track();
	public short[] indexBuffer = new short[2];
}
