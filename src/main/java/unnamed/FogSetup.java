/*
 * Wraps an M3G Fog set up with the colour from makeColor(0, 0, 0) and a density of 1/65536.
 */
package unnamed;

import javax.microedition.m3g.Fog;

public class FogSetup
{
	public Fog fog;
	
	public FogSetup ()
	{
		this.fog  = new Fog();
		
		short[] color = GameCore.makeColor(0, 0, 0);
		if (color != null)
		{
			this. fog.setColor(GameCore.toRgb(color));
		}
	
		// The switch value is the constant 0, so the mode is always EXPONENTIAL.
		switch (0) {
			case 0 : 
				this.fog.setMode(Fog.EXPONENTIAL);
				break;
			case 1 :
				this.fog.setMode(Fog.LINEAR);
				break;
			default :
				Exception e = new Exception("Unrecognized flag !");
				e.printStackTrace();
				break;

		}
		
		// The division is done in float, giving about 0.0000153 rather than the int result 0.
		this.fog.setDensity((float)1/0x10000);
		

	}     
	
}
