/*
 * Checks a two-player match in the emulator: the turn passes from player 1 to player 2 with the
 * score rows and a screen naming the next player between them, and a match finished directly on
 * the LaneState shows the winner or a draw with the top score.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TwoPlayerTest
{
	static void waitForScreen(final Class kind)
	{
		Player.waitFor(kind.getName(), new Player.Check()
		{
			public boolean holds()
			{
				// isInstance is false for a null screen, so the wait goes on until a screen of
				// that kind shows.
				return kind.isInstance(Player.screen());
			}
		});
	}

	@Test
	public void playersBowlInTurnAndTheNextIsNamed()
	{
		Player.start("memory");
		Player.toMainMenu();
		Player.startGame(2);
		assertTrue(Player.text(), Player.text().indexOf("Player 1   Frame 1") >= 0);
		Player.playTurn();
		waitForScreen(ScoreScreen.class);
		String rows = Player.text();
		assertTrue(rows, rows.indexOf("P1\n") >= 0 && rows.indexOf("P2\n") >= 0 && rows.indexOf("P3\n") < 0);
		Player.press(Player.FIRE);
		assertTrue(Player.text(), Player.text().indexOf("Player #2") >= 0);
		Player.press(Player.FIRE);
		Player.waitForPlay();
		assertTrue(Player.text(), Player.text().indexOf("Player 2   Frame 1") >= 0);
	}

	/** Ends a two-player match with these totals (a roll a frame, then the tenth) and shows its scores. */
	static String result(int first, int second)
	{
		synchronized (GameCore.lock)
		{
			LaneState lanes = GameCore.game.laneState;
			lanes.playerCount = 2;
			GameCore.newMatch(lanes);
			// In each of the ten frames both players roll 0 twice, except that in frame index 9
			// each player's second roll is that player's total; an open tenth frame ends the
			// match.
			for (int f = 0; f < 10; f++)
			{
				GameCore.addRoll(0, lanes);
				GameCore.addRoll(f == 9 ? first : 0, lanes);
				GameCore.addRoll(0, lanes);
				GameCore.addRoll(f == 9 ? second : 0, lanes);
			}
			// The score rows are shown; the FIRE below moves on to the result, which is shown on a
			// GameCore menu screen.
			GameCore.switchTo((byte) 2, new ScoreScreen(), -2);
		}
		Player.press(Player.FIRE);
		waitForScreen(GameCore.class);
		return Player.text();
	}

	@Test
	public void theHigherTotalWinsAndEqualTotalsDraw()
	{
		Player.start("memory");
		Player.toMainMenu();
		String shown = result(5, 9);
		// Player 2's 9 beats player 1's 5, and only the winner is named.
		assertTrue(shown, shown.indexOf("Player 2\nwins!\nTop score:\n9") >= 0);
		assertFalse(shown, shown.indexOf("Player 1\n") >= 0);
		Player.press(Player.FIRE);
		shown = result(7, 7);
		assertTrue(shown, shown.indexOf("A draw!\nTop score:\n7") >= 0);
		// Kind 4 is the value that BowlingRulesTest also expects once the last player's tenth
		// frame is done.
		assertEquals(4, GameCore.game.laneState.kind);
	}
}
