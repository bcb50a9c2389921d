package unnamed;

public class Terrain extends Entity
{
	public int offset;

	public Vec3 anchor;

	public Terrain(int i, int j, int k, int l, Vec3 vec3, Matrix4 matrix4, int i1, Settings settings)
	{
		super(k, l, vec3, matrix4, settings);
		offset = (i << 2) - i1;
		anchor = new Vec3(0, j, 0);
		boundsNode = new BoundsNode(i, j, 0, GameCore.toFixed(16));
		kind = 1;
	}
}
