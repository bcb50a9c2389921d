package unnamed;

/** A bounding sphere: its centre and radius, and the hits and misses of its tests. */
public class PointCounter
{
	/**
	 * Allocated with the object, so totals is never null at first.
	 */
	public Vec3 totals = new Vec3();
	public int hits;
	public int misses;
}
