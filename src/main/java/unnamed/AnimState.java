package unnamed;

/**
 * A recorded state: of a 3D node (MeshNode), or of a frame of the
 * ScoreBoard, whose last roll it keeps for the replay: the ball's and the
 * lane's names, the throw (score, bonus, total, best), the pins that stood
 * (count) and what the frame was (kind, label).
 */
public class AnimState extends Action
{
	public boolean isIdentity;
	public Bits title = new Bits();
	public Bits subtitle = new Bits();
	public Bits caption = new Bits();
	public Bits label = new Bits();
	/**
	 * score, bonus, total and best hold the aim, power, direction and spin that beginRoll passed
	 * to placeBall, all in 16.16.
	 */
	public int score;
	public int bonus;
	public int total;
	public int best;
	/**
	 * The pins standing before the roll, pin i in bit i (see packPins).
	 */
	public short count;
	/**
	 * 4 strike, 2 spare, 0 other, as frameKind gives them.
	 */
	public byte kind;
	public boolean customLabel;
}
