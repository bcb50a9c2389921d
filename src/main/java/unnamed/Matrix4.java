package unnamed;

/**
 * A rotation kept as a unit quaternion in 2.28 fixed point: w, x, y, z, with
 * the identity at w = 1 << 28.
 */
public class Matrix4
{
	public int w;
	public int x;
	public int y;
	public int z;

	public Matrix4()
	{
		w = 268435456;
	}

	public Matrix4(Matrix4 m)
	{
		w = m.w;
		x = m.x;
		y = m.y;
		z = m.z;
	}

	/** Rotation by angle (16.16 radians) about axis; shift is the axis' fixed-point shift. */
	public Matrix4(int angle, Vec3 axis, int shift)
	{
		// A quaternion holds the cosine and sine of half the rotation angle.
		int half = angle >> 1;
		int s = GameCore.sin(half);
		w = GameCore.cos(half) << 12;
		// The product is taken in long so axis times sine cannot overflow an int before the shift.
		x = (int) ((long) axis.x * s >> shift) << 12;
		y = (int) ((long) axis.y * s >> shift) << 12;
		z = (int) ((long) axis.z * s >> shift) << 12;
	}

	public Matrix4(Vec3 axis, int angle, int shift)
	{
		this(angle, axis, shift);
	}
}
