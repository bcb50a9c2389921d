package unnamed;

/** A timed overlay: it runs for its time while it is let run and not locked, then is done. */
public class KeyPad
{
	public Node owner;
	public int elapsed;
	public int duration;
	public boolean done;
	public boolean consumed;
	public boolean locked;

	public void update(int delta, boolean running)
	{
		// A finished overlay stays done; a paused or locked one keeps its elapsed time.
		if (done || !running || locked)
		{
			return;
		}
		elapsed += delta;
		// Reaching the duration exactly also ends it.
		if (elapsed >= duration)
		{
			done = true;
			consumed = false;
		}
	}
}
