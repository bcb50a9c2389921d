/*
 * Resource node whose kind comes from q. Kinds 0 to 2 set at most one field; any other kind gets
 * four child slots and four values, registers itself as resources.loading, and gets one kind-1
 * item whose code is 0xff.
 */
package unnamed;

import javax.microedition.media.Player;

public class Tile
{
	    public short code;

	     public byte[]   data;
	    public byte   kind;
	     public Player player;
	    public boolean visible;
	    public boolean hidden;
	    public boolean dirty;

	   	public Tile[] items;
	  	public Tile[] children;
	   public int[] values;
	public int extra;
	public Tile parent;
	public String getName(){return "Undefined";}
	public Tile (int q)
	{	
			this.kind = (byte)q;
			
			switch (q) {
			case 0:
				this.data = null;
				break;
			case 1:
				this.code = 0xff;
				break;
			case 2:
				break;
			default:
				{
					this.items = null;
					this.children = new Tile[4];
					this.values = new int[4];
					
					// The tile is registered as resources.loading while it is still being built,
					// before items is filled.
					GameCore.resources.loading = this;


                    int resCount = 1;
                    Tile[] arr =  new Tile[resCount];

					for (int i = 0; i < resCount; ++i) {
						arr[i] = new Tile (1);
					}
					this.items = arr;
					
				}
		}
}  

}
