/*
 * Drives the menus and the pause handling in the emulator: Options and Help are entered and left
 * with the right soft key, and a pause from the host stops GameCore.time and the intro's count
 * until startApp, after which the time goes on without jumping over the paused span.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class MenuTest
{
	@Test
	public void keysMoveThroughTheMenusAndBackReturns()
	{
		Player.start("memory");
		Player.toMainMenu();
		Player.choose("Options");
		Player.waitFor("the options", new Player.Check()
		{
			public boolean holds()
			{
				return Player.text().indexOf("Sound: on") >= 0;
			}
		});
		Player.choose("Sound: on");
		assertTrue(Player.text(), Player.text().indexOf("Sound: off") >= 0);
		assertFalse(GameCore.game.settings.active);
		// Turning sound off clears the setting and also hides the sound player's tile.
		assertTrue("the sound player is silent", GameCore.currentTile().hidden);

		Player.press(Player.SOFT_RIGHT);
		// Menu 0 is the main menu, the one that toMainMenu waits for.
		assertEquals(0, ((GameCore) Player.screen()).menuId);
		Player.choose("Help");
		assertTrue(Player.text(), Player.text().indexOf("strike") >= 0);
		Player.press(Player.SOFT_RIGHT);
		assertEquals(0, ((GameCore) Player.screen()).menuId);
	}

	@Test
	public void pauseFreezesTheGameAndResumeGoesOnWhereItWas() throws Exception
	{
		Player.start("memory");
		Player.toMainMenu();
		Player.choose("Play");
		Player.choose("1 player");
		Player.press(Player.FIRE);
		Player.waitFor("the countdown", new Player.Check()
		{
			public boolean holds()
			{
				return Player.screen() instanceof GameScreen && ((GameScreen) Player.screen()).subState == 1;
			}
		});
		GameScreen intro = (GameScreen) Player.screen();
		MIDletAccess host = MIDletBridge.getMIDletAccess(GameCore.midlet);
		host.pauseApp();
		// The short sleep lets the pause take effect before the clock and the count are read.
		Player.sleep(300);
		long clock = GameCore.time;
		int count = intro.count;
		Player.sleep(1500);
		assertEquals("the clock stands still while paused", clock, GameCore.time);
		assertEquals(count, intro.count);

		host.startApp();
		Player.sleep(600);
		assertTrue("the clock goes on", GameCore.time > clock);
		// Only 600 ms pass awake, so a gap under 1000 ms shows the 1500 ms spent paused were not
		// counted.
		assertTrue("from where it was, the paused time skipped", GameCore.time - clock < 1000);
		Player.waitFor("the countdown's end", new Player.Check()
		{
			public boolean holds()
			{
				return ((GameScreen) Player.screen()).subState >= 7;
			}
		});

		// resumed before the game thread saw the pause: it goes on all the same
		synchronized (GameCore.lock)
		{
			host.pauseApp();
			host.startApp();
		}
		// A pause and resume made together must still leave the clock moving within 600 ms.
		clock = GameCore.time;
		Player.sleep(600);
		assertTrue("a resume that follows a pause at once goes on", GameCore.time > clock);
	}
}
