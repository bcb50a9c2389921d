/*
 * Holds the state for one scene: queues, vectors, poses and mesh nodes. The kind given to the
 * constructor decides which of these are created, and the rest stay null or zero.
 * GameCore.initScene prepares every kind except 2, and kind 2 instead owns a nested kind 0 Scene2
 * as its child.
 */
package unnamed;

import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;

public class Scene2 {
    public byte kind;
    public int mode;
    public int counter;
    public int generation;
    public int depthBias;
    public PoolHolder poolHolder;
    public int layer;

    public Points pool;
    public Points lights;
    public Points extraQueue;
    public Scene scene;
    public Segment clipRect;
    public Segment viewSegment;
    public FaceSet faces;
    public boolean dirtyFlag;
    public boolean dirty;
    public boolean loaded;
    public boolean active;
    public boolean clearing;
    public boolean paused;
    public boolean ready;

    public boolean flipped;

    public Point pointA;
    public Point pointE;
    public Point pointR;
    public Point pointR2;

    public Points queueP;
    public Points queueS;
    public Points queueX;
    public Points queueB;
    public Points queueF;
    public Points queueO;
    public Points queueY;
    public Points buffers;
    public PointCounter hits;

    public Vec3 origin;
    public Vec3 gravity;
    public Vec3 lookAt;
    public Vec3 target;
    public Vec3 offset;

    public Matrix4 cameraPose;
    public Matrix4 worldPose;

    public Scene2 child;
    public MeshNode key;
    public Camera camera;
    public Graphics3D graphics;
    public MeshNode headNode;

    public MeshNode backNode;
    public MeshNode overlay;
    public MeshNode rootNode;
    public MeshNode keyNode;
    public MeshNode clip;
    public MeshNode stageNode;

    public Scene2(int kind) {
        this.kind = (byte) kind;
        // The switch uses the int argument, while the field keeps only its low byte.
        switch (kind) {
            case 2:
                mode = 0;
                generation = 0;
                counter = 0;
                // Kind 2 builds a camera pose from 65536, a zero vector and 16, plus a world pose,
                // a target and a hit counter, without calling initScene on itself.
                cameraPose = new Matrix4(65536, new Vec3(0, 0, 0), 16);
                // The child is kind 0, which takes the default branch, so nesting stops after one
                // level.
                child = new Scene2(0);
                hits = new PointCounter();
                worldPose = new Matrix4();
                target = new Vec3();
                break;
            case 1:
                GameCore.initScene(this);
                break;
            // Kind 0 and any unlisted kind run initScene, then create six Points queues of 16, a
            // Camera and the shared Graphics3D instance; the scene starts active but not ready.
            default:
                GameCore.initScene(this);
                this.queueF = new Points(16);
                this.queueB = new Points(16);
                this.active = true;
                this.queueO = new Points(16);
                this.buffers = new Points(16);
                this.pool = new Points(16);
                this.lights = new Points(16);
                this.camera = new Camera();
                this.graphics = Graphics3D.getInstance();
                this.ready = false;
        }
    }
}
