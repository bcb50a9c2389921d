package unnamed;

    /**
     * Axis-aligned box: min, max and center vectors plus integer state and tag.
     */
    public class Bounds3 {
    public Vec3 min;
    public Vec3 max;
    public int state = 0;
    public int tag = 0;
    public Vec3 center;
    
    public Bounds3() {
    min = new Vec3();
    center = new Vec3();
    max = new Vec3();
    }
    }
