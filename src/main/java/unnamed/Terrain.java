package unnamed;

/**
 * Ground entity built from radius, margin and lane length.
 */
public class Terrain extends Entity
{
	public int offset;

	public Vec3 anchor;

	public Terrain(int radius, int margin, int mass, int inertia, Vec3 start, Matrix4 pose, int laneLength, Settings settings)
	{
		super(mass, inertia, start, pose, settings);
		// For example, radius 10 and lane length 15 give 40 - 15 = 25.
		offset = (radius << 2) - laneLength;
		anchor = new Vec3(0, margin, 0);
		boundsNode = new BoundsNode(radius, margin, 0, GameCore.toFixed(16));
		// The kind is set to 1 after the superclass constructor, so it overrides any value the
		// superclass set.
		kind = 1;
	}
}
