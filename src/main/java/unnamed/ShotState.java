/*
 * State of one shot: it starts at frame 1 and scale 0x10000 (65536), with x and y coordinate pairs
 * at zero.
 */
package unnamed;

public class ShotState
{
	public boolean isActive;
	public int state;
	public byte flag;
	public short[] xCoords;
	public short[] yCoords;
	public int frame;
	public Node owner;
	public boolean flipped;
	public int width;
	public int height;
	public int scale;
	public byte mode;
	
	public ShotState ()
	{
		this.state = 0;
		this.flag = 0;
		this.mode = 0;
		this.frame = 1;
		this.scale = 0x10000;
		this.xCoords = GameCore.newShortPair ((short)0, (short)0);
		this.yCoords = GameCore.newShortPair ((short)0, (short)0);
	}
	
}
