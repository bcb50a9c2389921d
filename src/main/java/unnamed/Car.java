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
            boolean move = position.b < this.caster.speedLimit;
            if (move) {
                setEnabled(false);
                GameCore.clearBody(false, false, this);
            }
        }
    }

    public void applyShadow() {
        braking = false;
        super.applyShadow();
    }

    public void applyForces(Vec3 force, Vec3 pull) {
        if (moving) {
            moving = false;
            boolean off = force.a >= minX && force.a <= this.caster.edgeX;
            if (off) {
                Vec3 pivot = GameCore.rotateAbout(force.c >= this.caster.edgeX ? turnRate : -turnRate, force.b, this.caster.edgeX);
                Vec3 dir = GameCore.allocVec();
                GameCore.fillVec(dir, pivot.c, pivot.b, pivot.a, drag, 16, force);
                Vec3 scaled = GameCore.scaleVec(dir, offset);
                GameCore.addTo(scaled, offset);
                // Hand the temporary vectors back to the pool
                GameCore.stack[++GameCore.stackTop] = pivot;
                GameCore.stack[++GameCore.stackTop] = dir;
                GameCore.stack[++GameCore.stackTop] = scaled;
            } else {
                if (force.a < minX) {
                    offset.c += force.c;
                    offset.b += force.b + speed;
                    offset.a += force.a;
                } else {
                    GameCore.addScaled(force, offset);
                }
            }
        } else {
            GameCore.addScaled(force, offset);
        }
        GameCore.addScaled(pull, anchor);
    }

    public void setShadowColor(Vec3 stale, Vec3 v) {
        if (position.c < this.caster.speedLimitX || position.c > this.caster.ceilingX || position.a < this.caster.leftX || velocity.b < this.caster.cornerA || position.b > targetY || GameCore.dot(16, offset) >= this.caster.limitV || GameCore.dot(16, anchor) > this.caster.limitR) {
            super.setShadowColor(stale, v);
        } else {
            int dx = position.c - origin.c;
            int dy = position.b - origin.b;
            int dz = position.a - origin.a;
            if ((int) ((long) dx * dx >> 16) + (int) ((long) dy * dy >> 16) + (int) ((long) dz * dz >> 16) > this.caster.limitDist) {
                super.setShadowColor(stale, v);
            } else {
                if (this.caster.bandG - velocity.b < this.caster.bandL) {
                    if (GameCore.dot(16, anchor) < this.caster.bandO) {
                        GameCore.addTo(this.caster.bufferP, stale);
                        GameCore.addTo(this.caster.bufferP, v);
                        GameCore.addTo(this.caster.bufferP, anchor);
                        GameCore.addTo(this.caster.bufferP, offset);

                        curPivot.d = 268435456;
                        curPivot.a = 0;
                        curPivot.c = 0;
                        curPivot.b = 0;
                        velocity.c = 0;
                        velocity.b = 65536;
                        velocity.a = 0;
                        active = false;
                        return;
                    }
                }
                // Fixed-point cross product, scaled by scaleH
                int edge = this.caster.edgeX << 8;
                int vx = velocity.c << 8;
                int vz = velocity.a << 8;
                int cross = (int) ((long) vx * 0 >> 24) - (int) ((long) 0 * vz >> 24);
                v.c = (int) ((long) this.caster.scaleH * ((int) ((long) vz * 16777216 >> 24)
                        - (int) ((long) edge * 0 >> 24) >> 8) >> 16);
                v.b = (int) ((long) this.caster.scaleH * (cross >> 8) >> 16);
                v.a = (int) ((long) ((int) ((long) 0 * edge >> 24)
                        - (int) ((long) vx * 16777216 >> 24) >> 8) * this.caster.scaleH >> 16);
                GameCore.addTo(GameCore.scaleVec(GameCore.rotateVec(this.caster.offsetI, 16, anchor), v), v);
                GameCore.addTo(this.caster.offsetC, stale);
            }
        }
    }

    public Car(short kind, int x, int y, Vec3 start, Matrix4 pose, Settings settings) {
        super(x, y, start, pose, settings);
        this.kind = kind;
        drag = 58982;
        minX = -327680;
        turnRate = 131072;
        speed = 131072;
        timer = 0;
        box = new VectorPair();
        targetY = 0;
        Vec3 axisX = new Vec3(GameCore.newVec(16));
        timer = 12484 - this.caster.zOffset;
        targetY = position.b + 2622;

        BoundsNode head = new BoundsNode(813, 1311, 0, GameCore.rotateVec(22413 - this.caster.zOffset, 16, axisX));
        BoundsNode headMid = new BoundsNode(354, 1311, 0, GameCore.rotateVec(19137 - this.caster.zOffset, 16, axisX));
        BoundsNode neck = new BoundsNode(354, 1311, 0, GameCore.rotateVec(16450 - this.caster.zOffset, 16, axisX));
        BoundsNode forkTop = new BoundsNode(1514, 1311, 0, GameCore.rotateVec(13107 - this.caster.zOffset, 16, axisX));
        BoundsNode forkMid = new BoundsNode(2654, 1311, 0, GameCore.rotateVec(7471 - this.caster.zOffset, 16, axisX));
        BoundsNode fork = new BoundsNode(1514, 1311, 0, GameCore.rotateVec(2818 - this.caster.zOffset, 16, axisX));
        tip = new BoundsNode(13795, 1311, 2, GameCore.rotateVec(12484 - this.caster.zOffset, 16, axisX));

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

        Vec3 low = new Vec3(-173933856, -this.caster.zOffset, -173933856);
        Vec3 high = new Vec3(173933856, 24969 - this.caster.zOffset, 173933856);
        VectorPair current = box;
        VectorPair bounds = new VectorPair(low, high);
        GameCore.addTo(bounds.min, current.min);
        GameCore.addTo(bounds.max, current.max);
        mode = 16;
    }
}
