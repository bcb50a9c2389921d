/*
 * Physics settings with three pivot nodes, two base vectors, a mode and integer speeds, limits and
 * offsets.
 */
package unnamed;

public class PhysicsState
{

	public MeshNode pivot;
	public MeshNode pivotB;
	public MeshNode pivotC;

	public Vec3 baseA;
	public Vec3 baseB;

	public byte mode;

	/**
	 * mode starts at 2, and the ints get fixed start values, some negative; pivot nodes stay null
	 * until set elsewhere.
	 */
	public PhysicsState () {  

		this.mode = (byte)2;

 		 this.startY = (int)0 ;
 		 this.cursor = (int)0 ;
 		 this.limitC = (int)-47776 ;
 		 this.speedB = (int)-4522 ;
 		 this.startX = (int)0 ;
 		 this.rotation = (int)0 ;
 		 this.countA = (int)-13369 ;
 		 this.colorA = (int)19399 ;
 		 this.offsetB = (int)0 ;
 		 this.speed = (int)-5571 ;

 		 this.limitE = (int)131072000 ;
 		 this.limitA = (int)131072000 ;
 		 this.limitD = (int)32768000 ;

		this.baseA = new Vec3();
		this.baseB = new Vec3();
	}  
	public int startY;
	public int cursor;
	public int limitC;
	public int speedB;
	public int startX;
	public int rotation;
	public int countA;
	public int colorA;
	public int offsetB;
	public int speed;
	public int limitE;
	public int limitA;
	public int limitD;

}
