package unnamed;

/** A moving body of the lane (ball or pin): gravity, its up axis and its collision shape. */
public class Entity extends TrackedBody {
    public Settings caster;
    public Vec3 origin;
    public Vec3 velocity;
    public BoundsNode tip, boundsNode;
    public int kind;

    public Entity(int mass, int inertia, Vec3 position, Matrix4 orientation, Settings caster) {
        super(mass, inertia, caster.steps, 0, position, orientation);
        this.caster = caster;
        origin = new Vec3(position);
        velocity = new Vec3();
        // Mode 1 is the ball's in the physics' collision modes.
        mode = 1;
        // Fills velocity with the up axis at once, so the body's tilt can be read before its first
        // step.
        applyShadow();
    }

    public void applyShadow() {
        // Here velocity is the up axis, not the motion; the linear velocity is offset and the
        // angular one is anchor.
        GameCore.upAxis(curPivot, velocity);
    }

    public void setShadowColor(Vec3 force, Vec3 torque) {
        // The force is caster.pivot whatever the body's state; only the drag torque depends on
        // kind.
        GameCore.copyVector(caster.pivot, force);
        // a pin rolls to a stop
        int drag = kind == 0 ? -2 : 0;
        torque.x = drag * anchor.x;
        torque.y = drag * anchor.y;
        torque.z = drag * anchor.z;
    }

    public void updateShadow() {
        // A body that drops below caster.offset stops where it is and sleeps; it is not put back
        // at its start.
        if (active && position.y < caster.offset) {
            GameCore.clearBody(false, false, this);
        }
    }
}
