package unnamed;

/** The players' score rows between turns. */
public class ScoreScreen extends ChoiceMenu
{
	public ScoreScreen()
	{
		// TwoPlayerTest builds one directly and hands it to switchTo.
		super((byte) 0);
	}
}
