/*
 * Checks the scoring and turn order that GameCore keeps in a LaneState, without the emulator: each
 * test starts a match on a fresh LaneState, feeds pin counts one roll at a time through addRoll,
 * and reads back frame scores, frame kinds, running totals and the turn fields.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules of ten-pin bowling that LaneState's rolls are scored by. */
public class BowlingRulesTest
{
	static LaneState lanes(int players)
	{
		LaneState lanes = new LaneState();
		lanes.playerCount = (byte) players;
		GameCore.newMatch(lanes);
		return lanes;
	}

	/** Rolls the pins for the player to bowl; returns the rack asked for next. */
	static int[] roll(LaneState lanes, int... pins)
	{
		// One entry per roll: racks[i] is what addRoll returned after pins[i].
		int[] racks = new int[pins.length];
		for (int i = 0; i < pins.length; i++)
		{
			racks[i] = GameCore.addRoll(pins[i], lanes);
		}
		return racks;
	}

	/** One player, nine frames gone with no pin down. */
	static LaneState atTheTenthFrame()
	{
		LaneState lanes = lanes(1);
		for (int f = 0; f < 9; f++)
		{
			// Nine open frames of 0 and 0 leave the lone player at frame index 9, the tenth.
			roll(lanes, 0, 0);
		}
		return lanes;
	}

	static int total(LaneState lanes, int player)
	{
		// The running total up to and including frame index 9, the tenth frame.
		return GameCore.score((byte) player, (byte) 9, (byte) 0, lanes);
	}

	@Test
	public void aStrikeEndsTheFrameAndScoresTheNextTwoRolls()
	{
		LaneState lanes = lanes(1);
		assertEquals(0, roll(lanes, 10)[0]);
		assertEquals(1, lanes.frame);
		roll(lanes, 3, 4);
		// The strike frame scores 10 plus the next two rolls, 3 and 4, for 17; the running total
		// through frame index 1 adds the open 7, for 24.
		assertEquals(17, GameCore.frameScore(0, 0, lanes));
		assertEquals(24, GameCore.score((byte) 0, (byte) 1, (byte) 0, lanes));
		assertEquals(4, GameCore.frameKind(0, 0, lanes));
	}

	@Test
	public void aSpareScoresTheNextRollAndAnOpenFrameItsPins()
	{
		LaneState lanes = lanes(1);
		int[] racks = roll(lanes, 6, 4, 5, 0);
		assertEquals("the pins left standing for the second roll", 1, racks[0]);
		assertEquals(15, GameCore.frameScore(0, 0, lanes));
		assertEquals(5, GameCore.frameScore(0, 1, lanes));
		assertEquals(2, GameCore.frameKind(0, 0, lanes));
		assertEquals(0, GameCore.frameKind(0, 1, lanes));
	}

	@Test
	public void theTenthFrameGivesItsExtraRolls()
	{
		LaneState lanes = lanes(1);
		for (int f = 0; f < 9; f++)
		{
			roll(lanes, 10);
		}
		assertEquals("a new rack after a strike", 2, roll(lanes, 10)[0]);
		assertEquals(2, roll(lanes, 10)[0]);
		assertEquals(0, roll(lanes, 10)[0]);
		// Twelve strikes in a row make every frame 10 + 10 + 10 = 30, and ten frames give 300.
		assertEquals(300, total(lanes, 0));
		assertEquals(4, lanes.kind);
		assertTrue(lanes.complete);

		lanes = atTheTenthFrame();
		assertEquals("a new rack after a spare", 2, roll(lanes, 7, 3)[1]);
		roll(lanes, 5);
		// Nine zero frames, then 7 + 3 + 5 in the tenth, give 15.
		assertEquals(15, total(lanes, 0));
		assertEquals(4, lanes.kind);

		lanes = atTheTenthFrame();
		assertEquals("an open tenth frame has two rolls", 0, roll(lanes, 7, 2)[1]);
		assertEquals(4, lanes.kind);

		lanes = atTheTenthFrame();
		assertEquals("the pins left after a strike and a roll", 1, roll(lanes, 10, 4)[1]);
		roll(lanes, 6);
		assertEquals(20, total(lanes, 0));
	}

	@Test
	public void playersBowlInTurnUntilTheTenthRound()
	{
		LaneState lanes = lanes(2);
		// Player 0's strike passes the turn to player 1, but the frame stays 0 until player 1 has
		// bowled it too.
		roll(lanes, 10);
		assertEquals(1, lanes.index);
		assertEquals(0, lanes.last);
		assertEquals(0, lanes.frame);
		roll(lanes, 3, 4);
		assertEquals(0, lanes.index);
		assertEquals(1, lanes.frame);
		for (int f = 1; f < 10; f++)
		{
			roll(lanes, 1, 1);
			assertEquals("the match goes on until the last player's tenth frame", 1, lanes.kind);
			roll(lanes, 1, 1);
		}
		assertEquals(4, lanes.kind);
		assertFalse("the players are ranked", lanes.complete);
		// Player 0 gets the strike plus the next two rolls, 1 and 1, for 12, then nine frames of 2
		// for 18; player 1 gets 3 + 4, then 18.
		assertEquals(12 + 18, total(lanes, 0));
		assertEquals(7 + 18, total(lanes, 1));
	}
}
