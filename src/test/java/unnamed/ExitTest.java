/*
 * Checks the three ways out of the main menu: Exit ends the MIDlet from the more-games page
 * without opening anything, while Buy and More games each open a URL before the MIDlet ends.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExitTest
{
	@Test
	public void exitEndsTheMidletFromTheMoreGamesPage()
	{
		Player.start("memory");
		Player.toMainMenu();
		Player.choose("Exit");
		assertTrue(Player.screen() instanceof MoreGamesScreen);
		Player.press(Player.SOFT_RIGHT);
		Player.waitForTheEnd();
		assertTrue("nothing is opened", Player.urls.isEmpty());
	}

	@Test
	public void buyOpensTheBuyUriAndQuits()
	{
		// Player.urls is static and kept across tests, so it is emptied before its first element
		// is checked.
		Player.urls.removeAllElements();
		Player.start("memory");
		Player.toMainMenu();
		Player.choose("Buy full game");
		assertTrue(Player.text(), Player.text().indexOf("Buy the game") >= 0);
		Player.press(Player.FIRE);
		Player.waitForTheEnd();
		assertEquals("http://localhost/jbowling3d/buy", Player.urls.elementAt(0));
	}

	@Test
	public void moreGamesOpensItsUriAndQuits()
	{
		Player.urls.removeAllElements();
		Player.start("memory");
		Player.toMainMenu();
		Player.choose("More games");
		Player.press(Player.SOFT_LEFT);
		Player.waitForTheEnd();
		assertEquals("http://localhost/jbowling3d/more-games", Player.urls.elementAt(0));
	}
}
