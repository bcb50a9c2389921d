package unnamed;

/**
 * The lane being played: its physics world, the book of recorded rolls and
 * the state of the throw in progress.
 */
public class Match
{
	public Game world;
	public ScoreBoard scores;
	public short pins;
	public boolean replayPending;
	public boolean inputLocked;
	public boolean continueMatch;
	public boolean enabled;
	public boolean tileShown;
	/** The chosen ball, lane and pins. */
	public Bits[] names = new Bits[3];

	public Match()
	{
		world = new Game();
		scores = new ScoreBoard();
		// 1023 is 2^10 - 1: the ten low bits set, as many as a rack's ten pins.
		pins = 1023;
		enabled = true;
		tileShown = true;
	}
}
