/*
 * Screen on menu 48 that opens the URL in the MIDlet's "More-Games-URI" property and then asks
 * MainGame to quit.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

public class MoreGamesScreen extends GameCore
{
	/**
	 * When built with direct set to true, advancing asks to quit instead of using the normal
	 * advance.
	 */
	public void advanceScreen ()
	{
		if (this.isDirect)
		{
			MainGame mainGame = (MainGame) GameCore.resources.listener;
			mainGame.quitRequested = true;
		}

		else
		{
			super.advanceScreen ();
		}
	}


	public boolean isDirect;


	public MoreGamesScreen ()
	{
		this (false);
	}


	public MoreGamesScreen (boolean direct)
	{
		super (48, 0, 0x3);
		this.isDirect = direct;
	}




	public void onAction ()
	{
		MoreGamesScreen screen = this;

		MIDlet app =  screen.midlet;

		// getAppProperty returns null when the descriptor has no such property.
		String uri = app.getAppProperty("More-Games-URI");

		openUrl (uri, screen.midlet);

		MainGame mainGame = (MainGame) screen.resources.listener;

		mainGame.quitRequested = true;
	}
}
