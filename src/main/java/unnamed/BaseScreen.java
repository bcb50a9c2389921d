package unnamed;

/**
 * A screen of the 3D world. The game calls its events as it is shown
 * (markDirty, startGame, platformRequest, then the signal -118 with 0),
 * covered (onInit), shown again (onRemoved) and closed (onHide); it hears
 * the clock through onLayout while it is the current screen.
 */
public class BaseScreen extends GroupNode
{
	public boolean enabled;
	public Node nextNode;
	/** 4 covered, 5 running, 6 closed. */
	public byte screenState;

	public BaseScreen()
	{
		super(1);
	}

	public void markDirty()
	{
	}

	public void startGame()
	{
	}

	public void platformRequest()
	{
	}

	public void hideNotify()
	{
	}

	public void onInit()
	{
	}

	public void onHide()
	{
	}

	public void onRemoved()
	{
	}

	public void onRefresh()
	{
	}

	/** The left soft key: back. */
	public void onLeftSoftKey()
	{
		// Pops whatever is on top, which is this screen whenever it receives the key.
		GameCore.popScreen();
	}

	/** The right soft key. */
	public void onRightSoftKey()
	{
	}

	public boolean isDone()
	{
		// For a MenuScreen2, tick ends the screen (onFinish, then afterFinish) the first step this
		// turns true.
		return false;
	}

	public void onFinish()
	{
	}

	public boolean handleSignal(Node from, int signal, int param)
	{
		// Signals seen here: -118 on entering, -122 for a key pressed and -121 for one let go (the
		// key code as param). False leaves the signal unhandled.
		return false;
	}

	public boolean dispatch(Node from, int signal, int param)
	{
		return handleSignal(from, signal, param);
	}

	public void paint(Scene scene)
	{
		// paint always goes through render, so subclasses override render.
		render(scene);
	}

	public void render(Scene scene)
	{
	}
}
