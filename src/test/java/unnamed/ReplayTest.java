/*
 * Checks the replay of a roll and the view of a throw in the emulator: a replay shows the recorded
 * ball and the same fallen pins and returns to the play screen at the turn's second roll; after a
 * host pause the view keeps its keys locked and ends by itself; a view skipped at its end leaves
 * the turn waiting for its second roll.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MIDletAccess;

public class ReplayTest
{
	@Test
	public void theReplayedRollHasTheRecordedBallAndPins()
	{
		Player.start("memory");
		Player.toMainMenu();
		Player.startGame(1);
		final GameScreen play = (GameScreen) Player.screen();
		Player.throwBall();
		Match match = GameCore.game.match;
		// The pins and the path length just after the throw are kept to compare with the replay.
		boolean[] thrown = new boolean[10];
		GameCore.readPins(thrown, match.world);
		int length = GameCore.getLength(match.world);

		Player.waitForPlay();
		Player.press(Player.SOFT_RIGHT);
		Player.choose("Replay the roll");
		Player.waitFor("the replay", new Player.Check()
		{
			public boolean holds()
			{
				return Player.screen() instanceof GameScreen && ((GameScreen) Player.screen()).state == 4;
			}
		});
		GameScreen replay = (GameScreen) Player.screen();
		// The replay's subState is the index of the ball used, plus one; when names[0] is null,
		// the ball's name comes from selectedName.
		assertEquals("the ball used", GameCore.indexOf((byte) 0, match.names[0] == null
				? GameCore.selectedName((byte) 0, match) : match.names[0], GameCore.game) + 1, replay.subState);
		assertTrue(Player.text(), Player.text().indexOf("Classic 14 lb / Oak lane") >= 0);
		boolean[] replayed = new boolean[10];
		GameCore.readPins(replayed, match.world);
		// Replaying rebuilds the world with the same fallen pins and the same path length.
		assertArrayEquals("the pins fall as they fell", thrown, replayed);
		assertEquals(length, GameCore.getLength(match.world));

		Player.press(Player.RIGHT);
		Player.press(Player.SOFT_RIGHT);
		Player.waitFor("the play again", new Player.Check()
		{
			public boolean holds()
			{
				return Player.screen() == play && play.phase == 0;
			}
		});
		// One ball has been thrown, so the turn goes on at roll 1, its second roll.
		assertEquals("the turn goes on at its second roll", 1, GameCore.game.laneState.roll);
	}

	@Test
	public void afterAPauseTheViewOfTheThrowKeepsItsKeysLockedAndEndsByItself() throws Exception
	{
		Player.start("memory");
		Player.toMainMenu();
		Player.startGame(1);
		final GameScreen play = (GameScreen) Player.screen();
		Player.press(Player.FIRE);
		Player.waitFor("the view of the throw", new Player.Check()
		{
			public boolean holds()
			{
				return Player.screen() instanceof GameScreen && ((GameScreen) Player.screen()).state == 2;
			}
		});
		GameScreen view = (GameScreen) Player.screen();
		MIDletAccess host = MIDletBridge.getMIDletAccess(GameCore.midlet);
		host.pauseApp();
		// The sleep lets the pause take effect before the resume.
		Player.sleep(300);
		host.startApp();
		// Two seconds after the resume the keys are still locked, so the left soft key below
		// leaves the same screen in place.
		Player.sleep(2000);
		assertTrue("the keys stay locked while the view plays itself", view.keyLocked);
		Player.press(Player.SOFT_LEFT);
		assertSame(view, Player.screen());
		Player.waitFor("the pins counted", new Player.Check()
		{
			public boolean holds()
			{
				return play.phase != 1 && Player.screen() == play;
			}
		});
	}

	@Test
	public void aViewSkippedInItsLastSecondLeavesTheTurnAtItsSecondRoll()
	{
		Player.start("memory");
		Player.toMainMenu();
		Player.startGame(1);
		GameScreen play = (GameScreen) Player.screen();
		Player.press(Player.FIRE);
		Player.waitFor("the view at the throw's end", new Player.Check()
		{
			public boolean holds()
			{
				return Player.screen() instanceof GameScreen && ((GameScreen) Player.screen()).locked;
			}
		});
		Player.press(Player.SOFT_LEFT);
		// The sleep gives the skipped view time to end before the screen and the roll are checked.
		Player.sleep(1500);
		assertSame(play, Player.screen());
		assertEquals("the turn waits for its second roll", 1, GameCore.game.laneState.roll);
	}
}
