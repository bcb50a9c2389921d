/*
 * Builds a camera body in one of four constructor shapes: a plain slot form, a kind-only form, a
 * game-bound form and a table-driven form. Each shape hands itself to GameCore for body setup and
 * then fills only the fields its kind uses. The shapes share no code beyond GameCore calls, so any
 * field a shape does not assign keeps its Java default of null, 0 or false. The table form does
 * the most work: it copies 45 table values into the weight, range and pivot arrays, and only then
 * calls finishBody.
 */
package unnamed;

public class Camera2 {

    public int yLimit;
    public int smallStep;
    public int zDepth;
    public SceneNode focus;
    public Vec3 zAxis;
    public int angle;
    public byte state;
    public Vec3 rightVector;
    public Vec3 center;
    public byte mode;
    public Scene2 scene;
    public Vec3 target;
    public int turnRate;
    public int heading;
    public Vec3 delta;
    public Matrix4 matrix;
    public int floorLevel;
    public Point screenPoint;
    public MeshNode bodyMesh;
    public Vec3 pivot;
    public SceneNode anchorNode;
    public byte kind;
    public int scale;
    public MeshNode headMesh;
    public Vec3 upVector;
    public Vec3 offset;
    public int[] yValues;
    public int[] weights;
    public MeshNode leftMesh;
    public boolean locked;
    public MeshNode rightMesh;
    public int spread;
    public Vec3 heightOffset;
    public int halfStep;
    public SceneNode parentNode;
    public SceneNode childNode;
    public Vec3 forwardVector;
    public short tilt;
    public Point gridPoint;
    public int minHeight;
    public int inverseTime;
    public short pitch;
    public int[] ranges;
    public Vec3 sideVector;
    public int reach;
    public int counter;
    public int xOffset;
    public Vec3 velocity;
    public Matrix4 viewMatrix;
    public boolean active;
    public Vec3[] pivots;
    public int limit;
    public int slot;
    public MeshNode shadowMesh;
    public int maxDistance;
    public SceneNode holderNode;
    public Vec3 lastPosition;
    public int lowZ;
    public MeshNode markerMesh;
    public Vec3 direction;
    public MeshNode trailMesh;
    public Matrix4 baseMatrix;
    public int gain;
    public Vec3 xAxis;
    public MainGame game;
    public int drop;
    public GroupNode group;
    public Vec3 homePosition;
    public boolean ready;
    public int margin;
    public short columns;
    public short rows;
    public int range;
    public boolean held;
    public Vec3 normal;
    public Matrix4 workMatrix;
    public int depthLimit;
    public int ease;

    public Camera2(int slot, int kind) {
        // kind is narrowed to a byte, so a value outside -128..127 wraps.
        this.kind = (byte) kind;

        GameCore.initBody(0, 0, 65536, 196608, this);

        this.slot = slot;
        yLimit = 34541;
        target = new Vec3();
        gridPoint = new Point();
        GameCore.setKind((byte) 1, this);
    }

    public Camera2(int kind) {
        this.kind = (byte) kind;

        // Only kinds 4 and 5 get a sized body. Any other kind just resets the body and returns,
        // which leaves rows, columns and state at 0.
        if (kind != 5) {
            if (kind != 4) {
                GameCore.resetBody(this);
                return;
            }

            // Kind 4 places the body at (-65536, -65536), lays out 6 columns and no rows, and
            // starts in state 1. Unlike kind 5, it does not call setKind.
            GameCore.initBody(-65536, -65536, 65536, 131072, this);

            this.columns = 6;
            this.rows = 0;
            this.state = 1;
            return;
        }

        GameCore.initBody(0, 0, 65536, 131072, this);
        rows = 4;
        columns = 4;
        GameCore.setKind((byte) 1, this);
    }

    public Camera2(MainGame game, int heading, int divisor, Point point, int kind) {
        this.kind = (byte) kind;

        GameCore.initBody(0x8000, 0, 0x10000, 0x60000, this);

        this.game = game;
        this.slot = 0;
        this.heading = heading;
        // This is 2^32 / divisor: a divisor of 65536 gives 65536, and 131072 gives 32768. A
        // divisor of 0 throws ArithmeticException.
        this.scale = (int) (4294967296L / divisor);
        // The point is copied, so later changes to the caller's Point do not move gridPoint.
        this.gridPoint = new Point(point);

        // 205887 << 1 is 411774.
        this.yLimit = 205887 << 1;

        this.angle = 0;
        this.workMatrix = new Matrix4();
        this.target = new Vec3();
        this.screenPoint = new Point();
    }

    public Camera2(SlotTable table, int kind) {
        this.kind = (byte) kind;

        // The body is reset before any field is filled. finishBody is called only at the end,
        // after every field and the pivot copy are set.
        GameCore.resetBody(this);

        this.yValues = GameCore.newArray(9);
        this.weights = GameCore.newArray(9);
        this.ranges = GameCore.newArray(9);
        this.pivots = GameCore.newVecArray(9);
        state = 0;

        direction = new Vec3(GameCore.makeArray(16));

        upVector = new Vec3(GameCore.makeArray(16));
        rightVector = new Vec3(GameCore.makeArray(16));
        sideVector = new Vec3(GameCore.makeArray(16));
        active = true;
        counter = 0;
        smallStep = 655;
        halfStep = 328;
        lowZ = -983040;
        xOffset = -2537;
        heading = -13897;
        drop = -83269;
        minHeight = -1146880;
        depthLimit = -851968;
        floorLevel = -1114112;
        margin = 262144;

        heightOffset = new Vec3(0, 19661, 0);
        zDepth = 3584;
        maxDistance = 1198522;
        range = 1255014;
        this.yLimit = 34541;
        scale = 3;
        reach = 117965;

        homePosition = new Vec3(34222, 13107, -1238630);
        ease = 49807;
        angle = 32768;
        turnRate = 20644;
        gain = 208404;
        spread = 85197;
        // 4294967296 / 65536000 truncates to 65.
        inverseTime = (int) (4294967296L / 65536000);
        forwardVector = new Vec3(GameCore.makeArray(16));
        this.baseMatrix = new Matrix4(GameCore.newCoords());
        xAxis = new Vec3(GameCore.makeVec(65536, 0, 0));
        target = new Vec3(GameCore.makeUniform(16));
        zAxis = new Vec3(GameCore.copyOf(GameCore.makeVec(0, 0, 65536)));
        pivot = new Vec3();
        center = new Vec3();
        slot = 0;
        velocity = new Vec3();
        delta = new Vec3();
        normal = new Vec3();
        offset = new Vec3();
        workMatrix = new Matrix4();
        viewMatrix = new Matrix4();

        // The table holds 9 weights, 9 ranges and then 9 pivot triples
        for (int i = 0; i < 9; i++) {
            // For i = 2 this reads the weight from values[2], the range from values[11] and the
            // pivot from values[24..26]. table.values needs at least 45 entries, because i = 8
            // reaches index 44.
            weights[i] = table.values[i];
            ranges[i] = table.values[i + 9];

            Vec3 ref = this.pivots[i];
            GameCore.copyVector(
                    new Vec3(
                            table.values[3 * i + 18],
                            table.values[3 * i + 18 + 1],
                            table.values[3 * i + 18 + 2]),
                    ref);
        }

        // This runs after the loop, so pivot takes the table's first pivot triple instead of
        // staying as it was constructed above.
        GameCore.copyVector(pivots[0], pivot);
        GameCore.finishBody(this);
    }
}
