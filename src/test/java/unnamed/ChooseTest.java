/*
 * Drives the ball and lane picker in the emulator: it steps through the rings with the arrow keys,
 * reads each ring's current label, starts the match, and checks that the chosen ball and lane
 * reached MainGame and the play screen's text.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ChooseTest
{
	static String shown(int ring)
	{
		// Reads the label of the entry that the given ring now shows on the picker screen.
		GameScreen choice = (GameScreen) Player.screen();
		return GameCore.toString(GameCore.ringAt(ring, choice).current.label.bits);
	}

	@Test
	public void aPlayerStepsToAnotherBallAndLaneAndPlaysWithThem()
	{
		Player.start("memory");
		Player.toMainMenu();
		Player.choose("Play");
		Player.choose("1 player");
		Player.waitFor("the ball and lane", new Player.Check()
		{
			public boolean holds()
			{
				return Player.screen() instanceof GameScreen && ((GameScreen) Player.screen()).state == 3;
			}
		});
		assertEquals("Classic 14 lb", shown(0));
		Player.press(Player.LEFT);
		assertEquals("wraps at the start", "Light 10 lb", shown(0));
		Player.press(Player.RIGHT);
		Player.press(Player.RIGHT);
		assertEquals("Heavy 16 lb", shown(0));
		Player.press(Player.DOWN);
		Player.press(Player.RIGHT);
		assertEquals("Maple lane", shown(1));
		Player.press(Player.DOWN);
		Player.press(Player.RIGHT);
		// The pause lets the carousel finish its slide, so the next RIGHT is taken as a new step.
		Player.sleep(600);
		Player.press(Player.RIGHT);
		assertEquals("the pins' carousel slides and steps again", "Neon lane", shown(2));

		Player.press(Player.FIRE);
		Player.waitFor("the intro's roll", new Player.Check()
		{
			public boolean holds()
			{
				return Player.screen() instanceof GameScreen && ((GameScreen) Player.screen()).subState >= 8;
			}
		});
		Player.press(Player.FIRE);
		Player.waitForPlay();
		// The choices are read back from the running game, not from the picker, so a choice that
		// is lost on the way fails here.
		MainGame game = GameCore.game;
		assertEquals(2, game.primaryIndex);
		assertEquals(2, game.secondaryIndex);
		assertEquals("Heavy 16 lb", GameCore.toString((Bits) GameCore.readObject(0, game.primaryData)));
		assertEquals("Maple lane", GameCore.toString((Bits) GameCore.readObject(0, game.secondaryData)));
		// The play screen names the ball and lane in one line, joined by " / ".
		assertTrue(Player.text(), Player.text().indexOf("Heavy 16 lb / Maple lane") >= 0);
	}
}
