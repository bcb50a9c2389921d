package unnamed;

/** What a 3D node is drawn with: the place and rotation of its parent. */
public class RenderContext
{
	public int posX;
	public int posY;
	public int posZ;
	public Vec3 temp = new Vec3();
	/**
	 * Both are allocated up front, and the transform starts as the identity rotation.
	 */
	public Matrix4 transform = new Matrix4();
}
