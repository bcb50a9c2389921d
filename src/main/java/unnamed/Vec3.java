package unnamed;

/**
 * Integer 3-D vector; every constructor and reset leave it fully set.
 */
public class Vec3
{
    public int y;
    public int z;
    public int x;

    public Vec3()
    {
        x = 0;
        y = 0;
        z = 0;
    }

    public Vec3(int x, int y, int z)
    {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void reset()
    {
        x = 0;
        y = 0;
        z = 0;
    }

    /**
     * Copies the components, so later changes to the source do not affect it.
     */
    public Vec3(Vec3 vec3)
    {
        x = vec3.x;
        y = vec3.y;
        z = vec3.z;
    }
}
