/*
 * Observer that holds an M3G Texture2D, which is null until set.
 */
package unnamed;

import javax.microedition.m3g.Texture2D;

public class TextureHolder extends Observer
{

	public Texture2D texture;
	

	public TextureHolder ()
	{
		super ();
		texture = null;
	}

}
