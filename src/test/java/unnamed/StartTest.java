/*
 * Starts the MIDlet and checks that the title screen has its text and paints more than 50 white
 * pixels, and that a key leads to menu 7, which asks whether to enable sound.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest
{
	@Test
	public void theTitleScreenPaintsItsTextAndAKeyMovesOn()
	{
		Player.start("memory");
		assertTrue(Player.text(), Player.text().indexOf("Press any key") >= 0);
		assertTrue("the title's text is painted", Player.paint() > 50);

		Player.press(Player.FIRE);
		Player.waitFor("the next screen", new Player.Check()
		{
			public boolean holds()
			{
				return !(Player.screen() instanceof TitleScreen);
			}
		});
		assertEquals(7, ((GameCore) Player.screen()).menuId);
		assertTrue(Player.text(), Player.text().indexOf("Enable sound?") >= 0);
	}
}
