/*
 * Checks what the game keeps in MicroEmulator's "file" record store across restarts: sound and
 * hints turned off and a new high score are read back, while a stored record with another version
 * or length is ignored and the defaults are kept. Each test begins by deleting the store, and quit
 * leaves through Exit and the more-games page so the MIDlet ends.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

public class SettingsTest
{
	/** MicroEmulator keeps its "file" stores under the user's home. */
	@Before
	public void noStoreYet()
	{
		// Each suite directory under .microemulator may hold a store file named from JB3D.dat, and
		// each such file is deleted; listFiles gives null when a directory is missing, which the
		// loop guards skip.
		File[] suites = new File(System.getProperty("user.home"), ".microemulator").listFiles();
		for (int i = 0; suites != null && i < suites.length; i++)
		{
			File[] stores = suites[i].listFiles();
			for (int j = 0; stores != null && j < stores.length; j++)
			{
				if (stores[j].getName().startsWith("JB3D.dat"))
				{
					stores[j].delete();
				}
			}
		}
	}

	static void quit()
	{
		Player.choose("Exit");
		// Exit shows the more-games page, and its right soft key ends the MIDlet.
		Player.press(Player.SOFT_RIGHT);
		Player.waitForTheEnd();
	}

	@Test
	public void aChangedSettingAndANewHighScoreAreThereAfterARestart()
	{
		Player.start("file");
		Player.toMainMenu();
		Player.choose("Options");
		Player.choose("Sound: on");
		Player.choose("Hints: on");
		Player.press(Player.SOFT_RIGHT);
		Player.startGame(1);
		// Frames are thrown until the bonus screen shows; any ChoiceMenu between turns, such as
		// the score rows, is passed with FIRE.
		while (!(Player.screen() instanceof BonusScreen))
		{
			if (Player.screen() instanceof ChoiceMenu)
			{
				Player.press(Player.FIRE);
				continue;
			}
			Player.waitForPlay();
			assertTrue("hints are off: no frame shows the key hint", Player.text().indexOf(GameTest.HINT) < 0);
			// three steps right with some spin: into the pocket
			Player.press(Player.RIGHT);
			Player.press(Player.RIGHT);
			Player.press(Player.RIGHT);
			Player.press(Player.UP);
			Player.throwBall();
			Player.waitFor("the next throw or screen", new Player.Check()
			{
				public boolean holds()
				{
					Node s = Player.screen();
					return !(s instanceof GameScreen) || ((GameScreen) s).phase == 0;
				}
			});
		}
		// The total through frame index 9 is the score expected at the top of the high-score table
		// after the restart.
		int total = GameCore.score((byte) 0, (byte) 9, (byte) 0, GameCore.game.laneState);
		Player.press(Player.FIRE);
		Player.press(Player.SOFT_RIGHT);
		quit();

		Player.start("file");
		Player.press(Player.FIRE);
		// With a kept store, a key on the title screen goes straight to the main menu instead of
		// menu 7, which asks about sound.
		assertEquals("a returning player goes to the main menu", 0, ((GameCore) Player.screen()).menuId);
		assertFalse(GameCore.game.settings.active);
		assertTrue(GameCore.currentTile().hidden);
		Player.choose("High scores");
		assertTrue(Player.text(), Player.text().indexOf("1. " + total) >= 0);
		Player.press(Player.SOFT_RIGHT);
		Player.choose("Options");
		assertTrue(Player.text(), Player.text().indexOf("Sound: off") >= 0 && Player.text().indexOf("Hints: off") >= 0);
	}

	@Test
	public void aStoreOfAnotherVersionOrLengthIsNotRead() throws Exception
	{
		// The first record has a version one above saveVersion; the second has the right version
		// but a different length.
		byte[][] records = {
			{(byte) (GameCore.saveVersion + 1), 0, 0, 0, 1, 0},
			{GameCore.saveVersion, 0, 0, 0, 9, 0, 0, 0, 0, 0}};
		for (int k = 0; k < records.length; k++)
		{
			Player.start("file");
			// quitRequested ends the running MIDlet, so the test can write the store itself before
			// the next start.
			GameCore.game.quitRequested = true;
			Player.waitForTheEnd();
			RecordStore store = RecordStore.openRecordStore("JB3D.dat2", true);
			store.setRecord(1, records[k], 0, records[k].length);
			store.closeRecordStore();
			Player.start("file");
			// The defaults are sound on, hints on and a zero first high score.
			assertTrue("the defaults stand", GameCore.game.settings.active && GameCore.game.settings.showHints);
			assertEquals(0, GameCore.game.settings.scoreTable[0][0]);
		}
	}
}
