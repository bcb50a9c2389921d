/*
 * A vehicle body built on Entity. The constructor hangs a chain of bounds nodes along one axis
 * from tip and sets a wide box. applyForces adds impulses, with a one-shot special case.
 * setShadowColor either defers to Entity, snaps the body to rest at caster.origin, or computes a
 * sideways vector. Most thresholds come from the shared caster settings, so this.caster must
 * already be set by the Entity constructor.
 */
package unnamed;

public class Car extends Entity {
    public short kind;
    public int minX;
    public VectorPair box;
    public boolean braking, moving;
    public int turnRate, speed;
    public int drag;
    public BoundsNode hub;
    public int timer;
    public int targetY;

    public void updateShadow() {
        if (active) {
            // Below caster.offset the car is disabled and its body cleared through GameCore; an
            // inactive car is never checked.
            if (position.y < this.caster.offset) {
                setEnabled(false);
                GameCore.clearBody(false, false, this);
            }
        }
    }

    public void applyShadow() {
        // Clears the braking flag before the inherited shadow step runs.
        braking = false;
        super.applyShadow();
    }

    public void applyForces(Vec3 force, Vec3 pull) {
        // moving is consumed here, so the special handling applies to at most one call after the
        // flag is set.
        if (moving) {
            moving = false;
            // The rotated push applies only when force.z lies between minX and caster.idle
            // inclusive; the turn direction follows whether force.x reaches caster.idle.
            if (force.z >= minX && force.z <= this.caster.idle) {
                Vec3 pivot = GameCore.rotateAbout(force.x >= this.caster.idle ? turnRate : -turnRate, force.y, this.caster.idle);
                Vec3 dir = GameCore.allocVec();
                GameCore.fillVec(dir, pivot.x, pivot.y, pivot.z, drag, 16, force);
                Vec3 sum = GameCore.sumVector(dir, offset);
                GameCore.copyVector(sum, offset);
                // Hand the temporary vectors back to the pool
                GameCore.stack[++GameCore.stackTop] = pivot;
                GameCore.stack[++GameCore.stackTop] = dir;
                GameCore.stack[++GameCore.stackTop] = sum;
            } else {
                // For example, force.z of -400000 is below minX -327680, so offset.y gains force.y
                // plus the extra speed of 131072.
                if (force.z < minX) {
                    offset.x += force.x;
                    offset.y += force.y + speed;
                    offset.z += force.z;
                } else {
                    GameCore.addVector(force, offset);
                }
            }
        } else {
            GameCore.addVector(force, offset);
        }
        // The pull always goes into anchor, whichever branch handled the force.
        GameCore.addVector(pull, anchor);
    }

    public void setShadowColor(Vec3 stale, Vec3 v) {
        // If any one of these range checks fails, control goes to Entity's version unchanged.
        if (position.x < this.caster.idle || position.x > this.caster.xOffset || position.z < this.caster.minReach || velocity.y < this.caster.alpha || position.y > targetY || GameCore.dot(16, offset) >= this.caster.rate || GameCore.dot(16, anchor) > this.caster.radius) {
            super.setShadowColor(stale, v);
        } else {
            int dx = position.x - origin.x;
            int dy = position.y - origin.y;
            int dz = position.z - origin.z;
            // Each squared term is shifted right 16 to stay in the fixed-point scale, so a dx of
            // 131072 contributes 262144; a sum beyond caster.tail falls back to the inherited
            // handling.
            if ((int) ((long) dx * dx >> 16) + (int) ((long) dy * dy >> 16) + (int) ((long) dz * dz >> 16) > this.caster.tail) {
                super.setShadowColor(stale, v);
            } else {
                // When both the speed margin and the anchor measure are small, the body is snapped
                // to caster.origin, its rotation set to (0,0,0,268435456) and its velocity to
                // (0,65536,0), then deactivated; the early return skips the sideways vector.
                if (this.caster.baseSpeed - velocity.y < this.caster.order) {
                    if (GameCore.dot(16, anchor) < this.caster.bend) {
                        GameCore.copyVector(this.caster.origin, stale);
                        GameCore.copyVector(this.caster.origin, v);
                        GameCore.copyVector(this.caster.origin, anchor);
                        GameCore.copyVector(this.caster.origin, offset);

                        curPivot.w = 268435456;
                        curPivot.z = 0;
                        curPivot.x = 0;
                        curPivot.y = 0;
                        velocity.x = 0;
                        velocity.y = 65536;
                        velocity.z = 0;
                        active = false;
                        return;
                    }
                }
                // Fixed-point cross product, scaled by scaleH
                int edge = this.caster.idle << 8;
                int vx = velocity.x << 8;
                int vz = velocity.z << 8;
                // Multiplying by 16777216 and shifting right 24 leaves a value unchanged, and the
                // zero terms drop out, so cross is 0 and edge has no effect; the result is v =
                // height * (velocity.z, 0, -velocity.x) >> 16.
                int cross = (int) ((long) vx * 0 >> 24) - (int) ((long) 0 * vz >> 24);
                v.x = (int) ((long) this.caster.height * ((int) ((long) vz * 16777216 >> 24)
                        - (int) ((long) edge * 0 >> 24) >> 8) >> 16);
                v.y = (int) ((long) this.caster.height * (cross >> 8) >> 16);
                v.z = (int) ((long) ((int) ((long) 0 * edge >> 24)
                        - (int) ((long) vx * 16777216 >> 24) >> 8) * this.caster.height >> 16);
                // The sideways vector is summed with anchor scaled by caster.inset, and stale is
                // overwritten with caster.pivot.
                GameCore.copyVector(GameCore.sumVector(GameCore.scale(this.caster.inset, 16, anchor), v), v);
                GameCore.copyVector(this.caster.pivot, stale);
            }
        }
    }

    public Car(short kind, int mass, int inertia, Vec3 start, Matrix4 pose, Settings settings) {
        super(mass, inertia, start, pose, settings);
        this.kind = kind;
        // The tuning constants are set first; timer and targetY are then overwritten once caster
        // values are read.
        drag = 58982;
        minX = -327680;
        turnRate = 131072;
        speed = 131072;
        timer = 0;
        box = new VectorPair();
        targetY = 0;
        Vec3 axisX = new Vec3(GameCore.newVec(16));
        // timer uses the same offset that positions tip below.
        timer = 12484 - this.caster.zeta;
        targetY = position.y + 2622;

        // The seven nodes sit along axisX at the given distances minus caster.zeta, each scaled
        // through GameCore.scale.
        BoundsNode head = new BoundsNode(813, 1311, 0, GameCore.scale(22413 - this.caster.zeta, 16, axisX));
        BoundsNode headMid = new BoundsNode(354, 1311, 0, GameCore.scale(19137 - this.caster.zeta, 16, axisX));
        BoundsNode neck = new BoundsNode(354, 1311, 0, GameCore.scale(16450 - this.caster.zeta, 16, axisX));
        BoundsNode forkTop = new BoundsNode(1514, 1311, 0, GameCore.scale(13107 - this.caster.zeta, 16, axisX));
        BoundsNode forkMid = new BoundsNode(2654, 1311, 0, GameCore.scale(7471 - this.caster.zeta, 16, axisX));
        BoundsNode fork = new BoundsNode(1514, 1311, 0, GameCore.scale(2818 - this.caster.zeta, 16, axisX));
        tip = new BoundsNode(13795, 1311, 2, GameCore.scale(12484 - this.caster.zeta, 16, axisX));

        // fork with forkTop, and neck with head, are linked into two joints; both joints hang from
        // tip and each node from its joint, with head kept as hub.
        BoundsNode forkJoint = GameCore.link(fork, forkTop, 3);
        BoundsNode headJoint = GameCore.link(neck, head, 3);
        GameCore.attach(forkJoint, tip);
        GameCore.attach(headJoint, tip);
        GameCore.attach(forkTop, forkJoint);
        GameCore.attach(forkMid, forkJoint);
        GameCore.attach(fork, forkJoint);
        GameCore.attach(head, headJoint);
        GameCore.attach(headMid, headJoint);
        GameCore.attach(neck, headJoint);
        hub = head;

        // The box spans an equal wide extent on x and z, and on y runs from -caster.zeta up to
        // 24969 minus zeta; copyVector writes it into box's own min and max.
        Vec3 low = new Vec3(-173933856, -this.caster.zeta, -173933856);
        Vec3 high = new Vec3(173933856, 24969 - this.caster.zeta, 173933856);
        VectorPair current = box;
        VectorPair bounds = new VectorPair(low, high);
        GameCore.copyVector(bounds.min, current.min);
        GameCore.copyVector(bounds.max, current.max);
        mode = 16;
    }
}
