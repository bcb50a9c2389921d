/*
 * Builds an M3G PolygonMode with local camera lighting and perspective correction turned off, set
 * up through GameCore in three steps.
 */
package unnamed;

import javax.microedition.m3g.PolygonMode;

public class RenderState
{

	public PolygonMode polygonMode = new PolygonMode();

	public RenderState () {
		
			// initState and setupState with 1 run before the two flags are set, and configure with
			// 0 runs last.
			GameCore.initState(1, this);
			 	GameCore.setupState(1, this);
		
		this.polygonMode.setLocalCameraLightingEnable(false);
		this.polygonMode.setPerspectiveCorrectionEnable(false);
		GameCore.configure(0, this);

	}
	
}
