/*
 * Base of all actions, whose execute on a Scene2 and render on a context do nothing unless a
 * subclass overrides them.
 */
package unnamed;

public abstract class Action
{
	
	public void execute(Scene2 data)
	{
	}

	public void render(RenderContext context)
	{
	}

}
