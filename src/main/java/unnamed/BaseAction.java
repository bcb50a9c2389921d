/*
 * Abstract Action that adds a target action and an enabled flag that starts true.
 */
package unnamed;

public abstract class BaseAction extends Action
{
	public Action target;
	public boolean enabled = true;

}
