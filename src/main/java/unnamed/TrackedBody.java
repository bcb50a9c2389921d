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
        origin.c = position.c;
        origin.b = position.b;
        origin.a = position.a;
        velocity.c = this.offset.c;
        velocity.b = this.offset.b;
        velocity.a = this.offset.a;
        acceleration.c = this.anchor.c;
        acceleration.b = this.anchor.b;
        acceleration.a = this.anchor.a;
        out.d = this.curPivot.d;
        out.a = this.curPivot.a;
        out.c = this.curPivot.c;
        out.b = this.curPivot.b;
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
        this.curX = this.position.c;
        this.startA = this.position.b;
        this.startX = this.position.a;
        this.curA = this.offset.c;
        this.stepX = this.offset.b;
        this.curZ = this.offset.a;
        this.depth = this.anchor.c;
        this.startZ = this.anchor.b;
        this.startC = this.anchor.a;
        this.pivotCopy.d = this.curPivot.d;
        this.pivotCopy.a = this.curPivot.a;
        this.pivotCopy.c = this.curPivot.c;
        this.pivotCopy.b = this.curPivot.b;
        this.locked = this.active;
    }
}
