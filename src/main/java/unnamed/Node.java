package unnamed;

/**
 * Base scene-graph node kept in a sibling chain under an optional parent group.
 */
public abstract class Node extends Observer
{
	/** The next node in the sibling chain, or null if none. */
	public Node next;
	/** Whether this node is updated by its parent group. */
	public boolean active = true;
	/** The x position of this node. */
	public short bounds;
	/** The width of this node's area. */
	public short buffer;
	/** The parent group node, or null if this node is the root. */
	public GroupNode parent;
	/** The frame in which this node is painted. Set by {@link #updateFrame()}. */
	public int frameNumber;
	/** The height of this node's area. */
	public short bufferHeight;
	/** The y position of this node. */
	public short boundsY;
	
	/**
	 * Enables or disables this node. When disabled and the current screen
	 * belongs to this node, the screen is released.
	 *
	 * @param active true to enable this node, false to disable it
	 */
	public void setActive(boolean active)
	{
		this.active = active;
		if(!active)
		{
			// The screen is released only when it points back at this node.
			MainScreen screen = GameCore.resources.listener;
			if(screen.self == this)
				GameCore.releaseScreen((Node) screen, GameCore.resources.listener);
		}
	}
	
	public void onEnter()
	{
	}

	public void onExit()
	{
	}

	public void show()
	{
	}
	
	public void hide()
	{
	}
	
	/**
	 * Records the current clock tick as {@link #frameNumber}, switching the
	 * clock to mode 1 first if needed.
	 */
	public void updateFrame()
	{
		// The clock is put in mode 1 before it is read. The stored frame is one less than the
		// position, so position 10 gives frame 9.
		if(GameCore.clockMode() != 1)
			GameCore.setClockMode((byte)1, GameCore.clock);
		frameNumber = GameCore.clock.position - 1;
	}
	
	/**
	 * Renders this node into the given scene.  Subclasses must implement this.
	 *
	 * @param scene the scene to render into
	 */
	public abstract void paint(Scene scene);
	
	/**
	 * Paints only when i is the frame recorded by updateFrame.
	 */
	public void draw(Scene scene, int i)
	{
		if(frameNumber == i)
			paint(scene);
	}
	
	public Node getTarget() {
	return this;
	}
	
	public boolean handleEvent(Node n, int cmd, int data) {
	return false;
	}
	
	public boolean dispatch(Node n, int cmd, int data) {
	return false;
	}
	
}
