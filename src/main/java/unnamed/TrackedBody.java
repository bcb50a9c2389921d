package unnamed;

public class TrackedBody extends Renderer {
    public boolean active;
    public int startX, stepX, startA, stepY, startB, startZ, startC, depth;
    public Vec3 position, anchor;
    public Vec3 offset = new Vec3(GameCore.defaultVec(16));

    public int curX, curA, curZ;
    public Matrix4 pivotCopy, curPivot;
    public int pad, rateX;
    public boolean locked;

    public void setEnabled(boolean v) {
        this.active = v;
    }

    public int getCount() {
        return this.rateX;
    }

    public int getKind() {
        return this.pad;
    }

    public void applyForces(Vec3 torque, Vec3 angular) {
        GameCore.addScaled(torque, this.offset);
        GameCore.addScaled(angular, this.anchor);
    }

    public void resetVectors(Vec3 origin, Matrix4 out, Vec3 velocity, Vec3 acceleration) {
        origin.x = position.x;
        origin.y = position.y;
        origin.z = position.z;
        velocity.x = this.offset.x;
        velocity.y = this.offset.y;
        velocity.z = this.offset.z;
        acceleration.x = this.anchor.x;
        acceleration.y = this.anchor.y;
        acceleration.z = this.anchor.z;
        out.w = this.curPivot.w;
        out.z = this.curPivot.z;
        out.x = this.curPivot.x;
        out.y = this.curPivot.y;
    }

    public TrackedBody(int freqX, int freqY, int startA, int startB, Vec3 initialPos, Matrix4 initialPivot) {
        this.anchor = new Vec3(GameCore.defaultVec(16));
        this.rateX = (int) (4294967296L / ((long) freqX));
        this.pad = (int) (4294967296L / ((long) freqY));
        this.position = new Vec3(initialPos);
        this.curPivot = new Matrix4(initialPivot);
        this.startB = startA;
        this.stepY = startB;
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
