/*
 * Pairs a translation vector with a rotation matrix, both created fresh for each instance.
 */
package unnamed;

public class Transform {
    public Vec3 translation;

    public Matrix4 rotation;

    public Transform() {
        this.translation = new Vec3();
        this.rotation = new Matrix4();
    }
}
