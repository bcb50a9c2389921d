/*
 * Buy screen on menu 51 whose action opens the URL in the MIDlet's "Buy-URI" property and then
 * asks MainGame to quit.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

public class BuyScreen extends GameCore
{
	public BuyScreen ()
	{
		super(51, 0, 0x3);
	}

	public void onAction ()
	{
		BuyScreen screen = this;
		String uRI = ((MIDlet) screen.midlet).getAppProperty("Buy-URI");
		GameCore.openUrl (uRI, screen.midlet);
		MainGame mainGame = (MainGame)screen.resources.listener;
		mainGame.quitRequested = true;
	}
}
