package unnamed;

/** A timed overlay: it runs for its time unless held or locked, then is done. */
public class KeyPad
{
	public Node owner;
	public int elapsed;
	public int duration;
	public boolean done;
	public boolean consumed;
	public boolean locked;

	public void update(int delta, boolean hold)
	{
		if (done || hold || locked)
		{
			return;
		}
		elapsed += delta;
		if (elapsed >= duration)
		{
			done = true;
			consumed = false;
		}
	}
}
