package unnamed;

/**
 * A part of a body's collision shape: a sphere (type 0), a bounding sphere of
 * its attached parts (type 2) or a capsule between two spheres (type 3, made
 * by GameCore.link), with its offset from the body's centre of mass.
 */
public class BoundsNode {
    public int radius;
    public int type;
    public Vec3 offset;
    /**
     * The part's world position, recomputed on every physics step by placeShape.
     */
    public Vec3 center = new Vec3();
    public BoundsNode first, second;
    public BoundsNode child, next;

    public BoundsNode(int radius, int margin, int type, Vec3 offset) {
        // The margin is folded into the radius once; the collision tests use radius as it stands.
        this.radius = radius + margin;
        this.type = type;
        // Copied, so the caller may reuse its vector.
        this.offset = new Vec3(offset);
    }
}
