/*
 * Holds one body's position, anchor, velocity and step vectors, a ground flag and two Renderer
 * references, with fresh vectors per instance.
 */
package unnamed;

public class BodyState {
    public Vec3 position;
    public Vec3 anchor;
    public Vec3 velocity;
    public int offset;

    public Vec3 step = new Vec3();
    public boolean grounded;
    public Renderer owner;
    public Renderer target;

    public BodyState() {
        position = new Vec3();
        anchor = new Vec3();
        velocity = new Vec3();
        offset = 0;
    }
}
