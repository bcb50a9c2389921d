package unnamed;

/** An on-screen button: 0 up, 2 pressed, 3 off. */
public class ButtonRow extends GroupNode
{
	/**
	 * press sets this field; the current screen then hears of it through onChildChanged.
	 */
	public byte state;

	public ButtonRow()
	{
		super(0);
	}
}
