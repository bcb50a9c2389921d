package unnamed;

/** The lane where a match is played, from its first frame. */
public class Stage extends GameScreen
{
	public Stage()
	{
		// Takes no arguments; it always builds its GameScreen with 0.
		super(0);
	}
}
