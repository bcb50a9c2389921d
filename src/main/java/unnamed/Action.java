package unnamed;

public abstract class Action
{
	
	public abstract void execute(Scene2 data);

}
