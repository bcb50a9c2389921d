/*
 * A rigid body that keeps a position, a linear offset, an angular anchor and a pivot matrix, along
 * with the reciprocals of its mass and inertia. applyForces accumulates impulses into offset and
 * anchor, and resetVectors copies the current state out into objects the caller supplies. The
 * constructor also records a snapshot of the starting state in the scalar fields and in pivotCopy.
 */
package unnamed;

public class TrackedBody extends Renderer {
    public boolean active;
    public int startX, stepX, startA, stepY, startB, startZ, startC, depth;
    public Vec3 position, anchor;
    /**
     * The field initializer builds offset before the constructor body runs, so it is ready when
     * the snapshot reads it.
     */
    public Vec3 offset = new Vec3(GameCore.defaultVec(16));

    public int curX, curA, curZ;
    public Matrix4 pivotCopy, curPivot;
    public int invInertia, invMass;
    public boolean locked;

    public void setEnabled(boolean v) {
        this.active = v;
    }

    public int getInverseMass() {
        return this.invMass;
    }

    public int getInverseInertia() {
        return this.invInertia;
    }

    public void applyForces(Vec3 linear, Vec3 angular) {
        GameCore.addVector(linear, this.offset);
        GameCore.addVector(angular, this.anchor);
    }

    /**
     * Fills the four caller-owned outputs field by field and leaves the body itself unchanged.
     */
    public void resetVectors(Vec3 origin, Matrix4 out, Vec3 velocity, Vec3 angularVelocity) {
        origin.x = position.x;
        origin.y = position.y;
        origin.z = position.z;
        velocity.x = this.offset.x;
        velocity.y = this.offset.y;
        velocity.z = this.offset.z;
        angularVelocity.x = this.anchor.x;
        angularVelocity.y = this.anchor.y;
        angularVelocity.z = this.anchor.z;
        out.w = this.curPivot.w;
        out.z = this.curPivot.z;
        out.x = this.curPivot.x;
        out.y = this.curPivot.y;
    }

    public TrackedBody(int mass, int inertia, int sleepSteps, int restSteps, Vec3 initialPos, Matrix4 initialPivot) {
        this.anchor = new Vec3(GameCore.defaultVec(16));
        // 4294967296 is 2^32, so with values scaled by 65536 the result is the reciprocal: mass
        // 65536 gives 65536 and mass 131072 gives 32768; a mass or inertia of 0 throws
        // ArithmeticException.
        this.invMass = (int) (4294967296L / mass);
        this.invInertia = (int) (4294967296L / inertia);
        this.position = new Vec3(initialPos);
        this.curPivot = new Matrix4(initialPivot);
        this.startB = sleepSteps;
        this.stepY = restSteps;
        this.curX = 0;
        this.startA = 0;
        this.startX = 0;
        this.curA = 0;
        this.stepX = 0;
        this.curZ = 0;
        this.depth = 0;
        this.startZ = 0;
        this.startC = 0;
        this.pivotCopy = new Matrix4();
        // The zeroed fields are now overwritten with the starting state: curX, startA and startX
        // take position, curA, stepX and curZ take offset, and depth, startZ and startC take
        // anchor.
        this.curX = this.position.x;
        this.startA = this.position.y;
        this.startX = this.position.z;
        this.curA = this.offset.x;
        this.stepX = this.offset.y;
        this.curZ = this.offset.z;
        this.depth = this.anchor.x;
        this.startZ = this.anchor.y;
        this.startC = this.anchor.z;
        this.pivotCopy.w = this.curPivot.w;
        this.pivotCopy.z = this.curPivot.z;
        this.pivotCopy.x = this.curPivot.x;
        this.pivotCopy.y = this.curPivot.y;
        this.locked = this.active;
    }
}
