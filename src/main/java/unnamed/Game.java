/*
 * Builds the starting state of the lane scene. This includes integer tuning values, empty vectors,
 * transform tables, a ball, ten pins, two side blocks and three walls. One Settings object,
 * camera, is handed to the ball and every pin, and its fields set the block and wall bounds.
 * GameCore.initGame runs last, after every field is assigned.
 */
package unnamed;

public class Game extends Actor
{
	public int alpha;
	public Vec3 leftPos;
	public Vec3 rightPos;
	public int tilt;
	public Settings  camera;
	public Bounds3 pathFinder;
	public int timerTick;
	public int energy;
	public Vec3  origin;
	public Vec3  gravity;
	public Vec3  aim;
	public Vec3  velocity;
	public Vec3  upVector;

	public BoundsBody leftBlock;
	public BoundsBody rightBlock;
	public AxisRotation leftWall;
	public AxisRotation rightWall;
	public AxisRotation topWall;
	
	public Car[] pins = new Car[10];

	public int rateLimit;
	public int maxHealth;
	public int drag;
	
	public int lives;
	public int level;
	public int startHealth;
	public int scoreMult;
	public int spinRate;
	public int ammo;
	public int cooldown;
	public int jumpForce;
	public int reload;

	public boolean ready;
	public int resp;
	public int maxLives;
	public int lifeMax;
	public int speedLimit;
	public int fuel;
	public int health;
	public int bonus;
	public int chunkSize;
	public int score;
	public Terrain ball;

	public Transform[] sectors;
	public Transform[][] sectorGrid;
	public int[] heights;
	// recorded samples of the last throw, first sample of the pins' paths
	public int samples;
	public int pinFrom;

	public boolean paused;
	public boolean finished;
	public boolean over;

	public Game() {
		super(524, 32768, 50, 66, 30, 111411, 32768, 5899);

	// Ten rows of 123 Transforms each, every slot filled so that none is null.
	this.sectorGrid     =  new Transform[10][];
	for (int lcv = 0; lcv < 10; lcv++) {
	this.sectorGrid[lcv] = new Transform[123];
	for(int j = 0; j < 123; j++)
		this.sectorGrid[lcv][j] = new Transform();
	}
	this.sectors= GameCore.newTransforms(160);
	this.heights= GameCore.newIntArray(160);
	this.rateLimit=262;
	this.maxHealth=45875;
	this.drag=45875;
	this.startHealth=655;
	this.scoreMult=45220;
	this.spinRate=36045;
	this.ammo=36045;
	this.cooldown=655;
	this.jumpForce=26214;
	this.reload=32768;
	this.resp=3277;
	this.maxLives=19661;
	this.lifeMax=11796;
	this.speedLimit=7864;
	this.fuel=7864;
	this.health=1311;
	this.bonus=29491;
	this.chunkSize=9830;
	this.score=9830;

	this.leftPos=new Vec3(16712, -11403, -62325);
	this.rightPos=new Vec3(-16712, -11403, -62325);
	// Worked in long and shifted left 16; 28180 << 16 divided by 179804 gives 10271.
	this.alpha=(int) (((long) 28180 << 16) / 179804);
	// camera must exist before the ball, the pins and the blocks, since all of them read
	// this.camera.
	this.camera=new Settings();
	this.pathFinder=new Bounds3();
	this.timerTick=0;
	this.energy=0;
	this.origin=new Vec3();
	this.gravity=new Vec3();
	this.aim=new Vec3();
	this.velocity=new Vec3();
	this.upVector=new Vec3();
	this.ball=new Terrain(5767, 1311, 476447, 1476, new Vec3(34537, 7734, 22938), GameCore.newRandom(), 1198522, this.camera);
	 Vec3 baseOfCar=new Vec3(34537, 9568, -1198522);
	 Vec3 end=new Vec3(baseOfCar);
	 int rowStart=0;
	 int offsetX=0;
	 int offsetZ=0;
	 int i1 = 0;
	 // On cases 1, 3, 6 and 10 a row starts further back, with its first pin one step left of the
	 // last row's start, and other pins step 19922 right. Tracing the loop gives x offsets of 0
	 // for pin 1, then -9961 and 9961, then -19922, 0 and 19922, then -29883, -9961, 9961 and
	 // 29883, with z offsets of 0, -17302, -34604 and -51906 for the four rows. The row set up on
	 // case 10 gets no pin because the loop ends there.
	 for(int i=1;i<=10;i++)
	 {
	  // Each pin gets its number from 1 to 10 and the position held in end at that point in the
	  // loop.
	  pins[i1] = new Car((short)i,100270,1303,end,GameCore.newRandom(),this.camera);
	  switch(i){
	      default:
	   offsetX += 19922;
	   break;
	                        
	      case 1:
	      case 3:
	      case 6:
	      case 10:
	   // a new row starts further back and shifted sideways
	   offsetX = rowStart -= 9961;
	   offsetZ -= 17302;
	       break;
	  }
	  end.x= baseOfCar.x+offsetX;end.z= baseOfCar.z+offsetZ;
	  i1++;
	 }
	 
	 // Both blocks have their corners shifted by this vector through sumVector, which lowers them
	 // by 7537 in y.
	 Vec3 wall=new Vec3(0,-7537,0);

  this.leftBlock=new BoundsBody(GameCore.sumVector(new Vec3(0,this.camera.smallLimit,-this.camera.maxReach),wall),GameCore.sumVector(new Vec3(this.camera.bias,7537,299631),wall),(byte)2);
  this.rightBlock=new BoundsBody(GameCore.sumVector(new Vec3(-14811,this.camera.smallLimit,-this.camera.maxReach),wall),GameCore.sumVector(new Vec3(this.camera.bias + 14811,0,299631),wall),(byte)4);

	 // The left and right walls sit at x = -14811 and x = camera.bias + 14811, matching the
	 // blocks' outer edges, and the top wall sits at -(camera.maxReach + 49938) on axis 2.
	 this.leftWall=new AxisRotation(-14811,(byte)0,true,(byte)8);
	 this.rightWall=new AxisRotation(this.camera.bias + 14811,(byte)0,false,(byte)8);
 	this.topWall=new AxisRotation(-(this.camera.maxReach + 49938),(byte)2,true,(byte)32);
	GameCore.initGame(null,this);
}

}
