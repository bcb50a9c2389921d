package unnamed;

/**
 * The players of a match and their rolls, by the rules of ten-pin bowling.
 * rolls[player][frame][roll] holds the pins a roll knocked down, -1 before it
 * is rolled.
 */
public class LaneState
{
	/**
	 * A match has at least one player; the rolls table holds up to four.
	 */
	public byte playerCount = 1;
	/** The first start's question has been answered. */
	public boolean unlocked;
	/** The next player has been named. */
	public boolean locked;
	/** The match was paused. */
	public boolean mode;
	/** The player to bowl. */
	public int index;
	/** The player who bowled last. */
	public int last;
	/** 0 before a match, 1 while it is played, 4 when it is over. */
	public byte kind;
	/** The frame being played, 0 to 9; 10 when every frame is played. */
	public int frame;
	/** Rolls made in the current player's frame. */
	public int roll;
	/** A player's frame has ended and the next player has not begun. */
	public boolean pending;
	/** A one-player match is over: there is no ranking to show. */
	public boolean complete;
	/**
	 * Four players, ten frames, three rolls each: only the tenth frame may take a third roll.
	 */
	public int[][][] rolls = new int[4][10][3];
}
