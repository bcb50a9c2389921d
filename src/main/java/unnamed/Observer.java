package unnamed;

/**
 * Base type offering an empty onLayout hook for subclasses.
 */
public class Observer
{
	public void onLayout(int i, int j)
	{
	}
	
}
