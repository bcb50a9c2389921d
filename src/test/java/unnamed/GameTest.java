/*
 * Plays a one-player match in the emulator through its first frame: the roll is recorded, the pins
 * left standing match it, the score screen shows the total and the frame's label, and a match
 * given up from the pause menu is replaced by a new one.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameTest
{
	static final String HINT = "Left/right: aim";

	@Test
	public void aFrameIsThrownCountedAndScored()
	{
		Player.start("memory");
		Player.toMainMenu();
		Player.startGame(1);
		assertTrue(Player.text(), Player.text().indexOf("Player 1   Frame 1   Roll 1") >= 0);
		assertTrue("hints are on: frame 1 shows the key hint", Player.text().indexOf(HINT) >= 0);

		Player.throwBall();
		LaneState lanes = GameCore.game.laneState;
		int first = lanes.rolls[0][0][0];
		assertTrue("the ball knocks pins", first > 0);
		boolean[] standing = new boolean[10];
		GameCore.readPins(standing, GameCore.game.match.world);
		// The standing pins in the world agree with the recorded roll: 10 minus the pins knocked.
		assertEquals(10 - first, GameCore.countPins(standing));
		assertTrue("the pins left standing are shown", Player.text().indexOf(". ") >= 0);

		Player.playTurn();
		assertTrue("the turn's end shows the scores", Player.screen() instanceof ScoreScreen);
		int total = GameCore.score((byte) 0, (byte) 0, (byte) 0, lanes);
		assertEquals(GameCore.frameScore(0, 0, lanes), total);
		assertTrue(Player.text(), Player.text().indexOf("\n" + total + "\n") >= 0);
		AnimState book = GameCore.game.match.scores.frames[0];
		// The frame's label is Strike when the first roll took all ten pins, Spare when the
		// frame's total is 10, and Other for any other frame.
		String label = first == 10 ? "Strike" : total == 10 ? "Spare" : "Other";
		assertEquals(label, GameCore.toString(book.label));

		Player.press(Player.FIRE);
		Player.press(Player.FIRE);
		Player.waitForPlay();
		// Frame 2 no longer shows the key hint that frame 1 showed.
		assertTrue(Player.text(), Player.text().indexOf("Frame 2") >= 0 && Player.text().indexOf(HINT) < 0);

		// given up from the pause menu, the match is over: Play starts a new one
		Player.press(Player.SOFT_RIGHT);
		Player.choose("Main menu");
		Player.startGame(1);
		assertTrue(Player.text(), Player.text().indexOf("Player 1   Frame 1   Roll 1") >= 0);
		// The LaneState from the old match is read again, and its first roll reads -1 in the new
		// match.
		assertEquals(-1, lanes.rolls[0][0][0]);
	}
}
