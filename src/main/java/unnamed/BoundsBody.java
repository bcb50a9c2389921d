/*
 * A Renderer carrying a min/max vector pair, with its mode set from the buffer id.
 */
package unnamed;

public class BoundsBody extends Renderer {
    public VectorPair bounds;

    public BoundsBody(Vec3 min, Vec3 max, byte bufferId) {
        this.bounds = new VectorPair(min, max);
        this.mode = (short) bufferId;
    }
}
