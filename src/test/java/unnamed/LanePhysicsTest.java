/*
 * Runs the lane's physics on a Match's world, without the emulator: applyPins racks the pins,
 * placeBall places and throws the ball, readPins and countPins show what still stands, and
 * samplePath gives where the ball was at a step of its path.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The lane's world: a throw is simulated in fixed point and knocks the pins it reaches. */
public class LanePhysicsTest
{
	static boolean[] standing(Match match)
	{
		boolean[] pins = new boolean[10];
		GameCore.readPins(pins, match.world);
		return pins;
	}

	@Test
	public void aThrowAtTheHeadPinKnocksPinsAndEndsInThePit()
	{
		Match match = new Match();
		// A null rack sets up all ten pins, as the count of 10 in the gutter test shows.
		GameCore.applyPins(null, match.world);
		GameCore.placeBall(32768, 65536, 32768, 0, match);
		// A ball rolled at the lane's middle leaves at most five pins standing.
		assertTrue(GameCore.countPins(standing(match)) <= 5);
		Vec3 ball = new Vec3();
		assertTrue(GameCore.samplePath(GameCore.getLength(match.world), ball, match.world));
		assertTrue("behind the deck and below it", ball.z < -1255427 && ball.y < 0);
		// samplePath succeeds up to getLength and fails one step past the end of the recorded
		// path.
		assertFalse(GameCore.samplePath(GameCore.getLength(match.world) + 1, ball, match.world));
	}

	@Test
	public void aGutterBallKnocksNone()
	{
		Match match = new Match();
		Vec3 ball = new Vec3();
		for (int side = 0; side < 2; side++)
		{
			GameCore.applyPins(null, match.world);
			// Side 0 and side 1 put the ball at the lane's two edges, where it drops into a
			// gutter.
			GameCore.placeBall(side * 65536, 65536, side * 65536, 0, match);
			assertEquals(10, GameCore.countPins(standing(match)));
			assertTrue(GameCore.samplePath(1200, ball, match.world));
			assertTrue("in the gutter", ball.y < 0 && (ball.x < 0 || ball.x > 69075));
		}
	}

	@Test
	public void onlyTheRackedPinsTakePart()
	{
		Match match = new Match();
		boolean[] racked = new boolean[10];
		racked[3] = true;
		racked[6] = true;
		GameCore.applyPins(racked, match.world);
		GameCore.placeBall(32768, 65536, 32768, 0, match);
		// Only the pins marked in the rack are set up, so the same two pins are standing
		// afterwards.
		assertArrayEquals(racked, standing(match));
	}
}
