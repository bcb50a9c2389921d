/*
 * Base state for a simulated object. The constructor stores the value, size and classification
 * arguments, sets fixed-point defaults, and allocates each vector, rotation and transform. It then
 * registers the object with Engine, creates jointCount joints and resets the world transform.
 */
package unnamed;

public abstract class Actor
{
	public int targetIndex;
	public Vec3 position;
	public Joint[] joints = null;
	public int initialValue;
	public boolean removed;
	public int heightScaled;
	public int flags;
	public int layer;
	public Config transform;
	public Vec3 direction;
	public Vec3 velocity;
	public int phase;
	public int scale;
	public Config worldTransform;
	public Vec3 lastPosition;
	public short angle;
	public int halfScale;
	public Vec3 acceleration;
	public int maxValue;
	public boolean grounded;
	public int width;
	public int state;
	public int rate;
	public int radius;
	public boolean active;
	public int kind;
	public int currentValue;
	public int timer;
	public int lastTick = 0;
	public int counter;
	public Vec3 force;
	public Vec3 targetPosition;
	public int height;
	public int speed;
	public Vec3 forward;
	public Vec3 up;
	public Matrix4 rotation;
	public int jointCount;

	/**
	 * value seeds the current, initial and maximum values alike.
	 */
	public Actor(int value, int width, int height, int radius, int jointCount, int layer, int flags, int kind) {
		currentValue = value;
		initialValue = value;
		this.radius = radius;
		maxValue = value;
		this.width = width;
		// height also feeds heightScaled below as a per-mille 16.16 value: 500 gives (500 << 16) /
		// 1000 = 32768, which is 0.5; the shift is done in int, so heights of 32768 or more
		// overflow.
		this.height = height;
		// height per mille in 16.16 fixed point
		heightScaled = (height << 16) / 1000;
		timer = 0;
		this.jointCount = jointCount;
		this.layer = layer;
		this.flags = flags;
		this.kind = kind;
		speed = 0;
		// 1.0 and 0.5 in 16.16 fixed point.
		scale = 0x10000;
		halfScale = 0x8000;
		rate = 10;
		counter = 0;
		phase = 0;
		force = new Vec3();
		velocity = new Vec3();
		acceleration = new Vec3();
		rotation = new Matrix4();
		transform = new Config(16);
		worldTransform = new Config(16);
		lastPosition = new Vec3();
		position = new Vec3();
		targetPosition = new Vec3();
		direction = new Vec3();
		forward = new Vec3();
		up = new Vec3();

		// Registration happens before the joints exist, so Engine.registerActor sees joints still
		// null.
		Engine.registerActor(this);

		int count = this.jointCount;
		Joint[] jointArray = new Joint[count];

		for(int i = 0; i < count; i++) {
			jointArray[i] = new Joint();
		}

		joints = jointArray;

		Engine.resetTransform(16, worldTransform);
	}
}
