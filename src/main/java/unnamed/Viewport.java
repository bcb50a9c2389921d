package unnamed;

/** The screen's rectangle: x, y, width, height. */
public class Viewport
{
	/**
	 * Defaults to a 176 by 220 screen at the origin, the size Player paints.
	 */
	public short[] viewport = {0, 0, 176, 220};
}
