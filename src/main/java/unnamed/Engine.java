package unnamed;

/** The game's screens and helpers under the name J2MEApp and GameScreen use. */
public class Engine extends GameCore
{
	public Engine(int menuId)
	{
		// The constructors only pass their arguments through to GameCore.
		super(menuId);
	}

	public Engine(byte menuId, Node parent, int keys)
	{
		super(menuId, parent, keys);
	}
}
