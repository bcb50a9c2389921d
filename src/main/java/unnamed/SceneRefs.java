package unnamed;

/** The soft key bar: its back, and the left and right keys' labels. */
public class SceneRefs extends GroupNode
{
	/**
	 * All three stay null until assigned; the constructor sets none of them.
	 */
	public GroupNode backNode;
	public SceneNode primary;
	public SceneNode secondary;

	public SceneRefs()
	{
		super(1);
	}
}
