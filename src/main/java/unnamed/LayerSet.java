/*
 * Loads four shared menu layers (menus 24, 26, 18 and 17) from MainGame's rootGroup into
 * layers[0..3], with a matching byte per layer that starts at 0.
 */
package unnamed;

public class LayerSet
{
	
	public StreamReader2[] layers;
	public byte[] bytes;

	public LayerSet ()
	{
		this.layers = new StreamReader2[4];
		this.bytes = new byte[4];
		// Needs GameCore.resources.listener to be a MainGame whose rootGroup is already loaded.
		StreamReader2 rootGroup = ((MainGame) GameCore.resources.listener).rootGroup;


		layers[0] = GameCore.loadMenu (24, rootGroup);
		layers[1] = GameCore.loadMenu (26, rootGroup);
		layers[2] = GameCore.loadMenu (18, rootGroup);
 layers[3] = GameCore.loadMenu (17, rootGroup);

		for (int i = 0; i < 4; ++i)
		{
			byte zero=(byte)0;
			bytes[i] =zero;
		}

	}

	
}
