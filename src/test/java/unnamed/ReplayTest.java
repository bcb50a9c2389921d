package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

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
		assertEquals("the ball used", GameCore.indexOf((byte) 0, match.names[0] == null
				? GameCore.selectedName((byte) 0, match) : match.names[0], GameCore.game) + 1, replay.subState);
		assertTrue(Player.text(), Player.text().indexOf("Classic 14 lb / Oak lane") >= 0);
		boolean[] replayed = new boolean[10];
		GameCore.readPins(replayed, match.world);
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
		assertEquals("the turn goes on at its second roll", 1, GameCore.game.laneState.ticks);
	}
}
