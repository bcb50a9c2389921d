/*
 * Node of a render tree whose type byte picks its behaviour. Type 2 offsets the context position
 * by a transformed translation, and type 3 applies its rotation to the context transform. Type 4
 * renders each action of its binding, and other types replace the context rotation before drawing
 * the child. Every branch that changes the RenderContext saves the values it touches, renders
 * child, then restores them so siblings see the parent's state. readTranslation and readRotation
 * also set isIdentity, which lets render pass straight to the child.
 */
package unnamed;

import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexBuffer;

public class MeshNode extends AnimState {

  public TriangleStripArray triangles;
  public VertexBuffer vertexBuffer;
  public Matrix4 rotation;
  public Vec3 vector;
  public Config config;
  public Binding binding;
  public int count;
  public MeshNode head;
  public MeshNode next;
  public byte type;
  public Bounds3 bounds;
  public byte mode;
  public Object link;
  public MeshNode child;
  public BagList bag = new BagList();
  public BagList childList;
  public byte scale;
  public int distance;
  public AppearanceHolder appearance;
  public MeshNode bottomJoint;
  public MeshNode topJoint;

  public void readData(StreamReader reader) {
	  Engine.readAnimState(reader, (AnimState)this);
	  Engine.readVector(reader, vector);
  }

  public void readTranslation(StreamReader reader) {
	  Engine.readAnimState(reader, (AnimState)this);
	  Engine.readVector(reader, this.vector);
	  Vec3 vector = this.vector;
	  // A zero translation marks the node as identity, so render does not offset the position.
	  this.isIdentity = Engine.sameVector(Engine.origin(16), vector);
  }

  public void readRotation(StreamReader reader) {
	  Engine.readAnimState(reader, (AnimState)this);
	  Engine.readMatrix(reader, this.rotation);
	  Matrix4 rotation = this.rotation;
	  Matrix4 identity = Engine.identity();
	  // All four components must equal the identity's exactly; any difference keeps the rotation
	  // active.
	  this.isIdentity = rotation.w == identity.w
			  && rotation.x == identity.x
			  && rotation.y == identity.y
			  && rotation.z == identity.z;
  }

  /**
   * Copies pos and matrix into new objects.
   */
  public MeshNode(Vec3 pos, Matrix4 matrix, int mode, int type) {
	  this.type = (byte)type;
	  vector = new Vec3(pos);
	  rotation = new Matrix4(matrix);
	  this.mode = (byte)mode;
  }

  /**
   * Type 4 is set up as a group from the descriptor, every other type as a plain node.
   */
  public MeshNode(int descriptor, int type) {
    this.type = (byte)type;
    if (type != 4) {
      Engine.initNode(descriptor, this);
      return;
    }
    Engine.initGroup(descriptor, this);
  }

  public void render(RenderContext context)
  {
	  // Types 2, 3 and the default case need child set; type 2 and the default case also need
	  // vector.
	  switch(type){
	  case 2:
		  if(isIdentity){
			  // relative to parent
			  child.render(context);
		  }
		  else {
		      int oldx = context.posX;
		      int oldy = context.posY;
		      int oldz = context.posZ;
		      Vec3 t = context.temp;
		      Vec3 translation = vector;

		      // The translation is taken through the current context transform, then added to the
		      // saved position.
		      Engine.transformVector(
		    		  t,
		    		  translation.x, translation.y, translation.z,
		    		  16, context.transform);

		      context.posX = oldx + t.x;
		      context.posY = oldy + t.y;
		      context.posZ = oldz + t.z;

		      child.render(context);

		      // Restored after the child so siblings keep the parent position.
		      context.posX = oldx;
		      context.posY = oldy;
		      context.posZ = oldz;
		  }
		  return;
	  case 3:
		  if(isIdentity){
			  // relative to parent
			  child.render(context);
		  }
		  else {
			  Matrix4 oldMatrix = context.transform;

			  int oldW = oldMatrix.w;
			  int oldX = oldMatrix.x;
			  int oldY = oldMatrix.y;
			  int oldZ = oldMatrix.z;

			  // Engine.multiply works on the context matrix in place, so its four components are
			  // saved first and written back afterwards.
			  Engine.multiply(rotation, oldMatrix);

			  child.render(context);

			  oldMatrix.w = oldW;
			  oldMatrix.x = oldX;
			  oldMatrix.y = oldY;
			  oldMatrix.z = oldZ;
		  }
		  return;
	  // Group nodes render the binding's actions in order and leave the context as it was.
	  case 4:
		  // node set, dispatch
		  for(int i=0;i<binding.actions.size();i++){
			  ((Action)binding.actions.elementAt(i)).render(context);
		  }
		  return;
	  default:
	  {
		  Matrix4 oldm = context.transform;
		  // push
		  int oldW = oldm.w;
		  int oldX = oldm.x;
		  int oldY = oldm.y;
		  int oldZ = oldm.z;

	      Vec3 currentTranslationVector = vector;

	      // A non-zero vector serves as the axis to turn about; a zero vector takes the whole
	      // rotation from Engine.viewRotation instead.
	      if(!Engine.sameVector(Engine.origin(16), currentTranslationVector)) {
		      Matrix4 scaleMatrix = new Matrix4(Engine.identity());
		      Vec3 posV = new Vec3(context.posX, context.posY, context.posZ);
		      Vec3 forward = context.temp;

		      // forward is the -Z unit vector (-65536 is -1.0) taken through an identity matrix
		      // and stored in context.temp.
		      Engine.transformVector(forward, 0, 0, -65536, 16, scaleMatrix);

		      Vec3 cameraPosition = Engine.copyOf(Engine.subtract(Engine.eyePosition(context), posV));
		      Engine.normalize(16, cameraPosition);
		      Vec3 objectPosition = new Vec3(cameraPosition);

		      // The turn about the axis is computed only when it differs from the unit eye
		      // direction by more than 10 units; otherwise scaleMatrix stays the identity.
		      boolean flag = Engine.length(16, Engine.subtract(this.vector, objectPosition)) > 10;
		      if(flag){
	    	      int cosAngle = Engine.dot(forward, 16, this.vector);
	    	      Vec3 upVector = new Vec3(
	    			  Engine.subtract(
	    				  Engine.scale(cosAngle, 16, this.vector), forward));

		          Vec3 side = Engine.tempVector();
		          Engine.cross(objectPosition, 16, side, this.vector);
		          Vec3 sideUnit = Engine.copyOf(side);
		          Engine.normalize(16, sideUnit);
		          Vec3 lookat = new Vec3(sideUnit);
		          Vec3 axis = this.vector;
		          Vec3 rightVector = Engine.tempVector();
		          Engine.cross(axis, 16, rightVector, lookat);
		          Vec3 viewDirection = Engine.copyOf(rightVector);
		          Engine.normalize(16, viewDirection);

		          int cosTheta = Engine.dot(upVector, 16, new Vec3(viewDirection));
		          int cosAlpha = -Engine.dot(upVector, 16, lookat);

		          // 205887 is pi in 16.16 fixed point
		          int angle;
		          // A cosTheta under 10 units skips the division: the angle is 0 if cosAlpha is
		          // also near zero, else plus or minus 102943, half of pi.
		          if((cosTheta < 0 ? -cosTheta : cosTheta) < 10){
		        	  if((cosAlpha < 0 ? -cosAlpha : cosAlpha) < 10){
		        		  angle = 0;
		        	  }
		        	  else if(cosAlpha >= 0){
		        		  angle = 205887 >> 1;
		        	  }
		        	  else{
		        		  angle = -(205887 >> 1);
		        	  }
		          }
		          else{
		        	  // Widened to long so cosAlpha << 16 cannot overflow; example: cosAlpha 32768
		        	  // and cosTheta 65536 give ratio 32768, 0.5 in 16.16.
		        	  int ratio = (int)(((long)cosAlpha << 16) / cosTheta);
		        	  if(cosTheta < 0){
		        		  // With negative cosTheta the angle is pi minus the arctan of the
		        		  // absolute ratio, signed by cosAlpha, covering the half turn the ratio
		        		  // alone cannot.
		        		  int turned = 205887 - Engine.arctan(16, ratio < 0 ? -ratio : ratio);
		        		  angle = cosAlpha < 0 ? -turned : turned;
		        	  }
		        	  else{
		        		  angle = Engine.arctan(16, ratio);
		        	  }
		          }

		          // Builds the rotation about this.vector by angle and copies its components into
		          // scaleMatrix.
		          Matrix4 temp2 = new Matrix4(this.vector, angle, 16);
		          scaleMatrix.w = temp2.w;
		          scaleMatrix.x = temp2.x;
		          scaleMatrix.y = temp2.y;
		          scaleMatrix.z = temp2.z;
		      }

		      int oldx_ = context.posX;
		      int oldy_ = context.posY;
		      int oldz_ = context.posZ;

		      context.posX = posV.x;
		      context.posY = posV.y;
		      context.posZ = posV.z;

			  // The context rotation is replaced, not combined, for the child, and restored
			  // afterwards.
			  oldm.w = scaleMatrix.w;
			  oldm.x = scaleMatrix.x;
			  oldm.y = scaleMatrix.y;
			  oldm.z = scaleMatrix.z;

			  child.render(context);

			  oldm.w = oldW;
			  oldm.x = oldX;
			  oldm.y = oldY;
			  oldm.z = oldZ;

			  context.posX = oldx_;
			  context.posY = oldy_;
			  context.posZ = oldz_;
	      }
	      else {
	  		  Matrix4 temp2 = Engine.viewRotation(context);
			  oldm.w = temp2.w;
			  oldm.x = temp2.x;
			  oldm.y = temp2.y;
			  oldm.z = temp2.z;

			  child.render(context);

			  oldm.w = oldW;
			  oldm.x = oldX;
			  oldm.y = oldY;
			  oldm.z = oldZ;
	      }
	      return;
	  }
	  }
  }

  /**
   * Allocates only what each type uses: type 0 a vertex buffer with count 4, 1 a config, 2 and 6 a
   * vector at the origin, 3 an identity rotation, 4 a group of 8, 7 a zero vector with count 0, 5
   * nothing, and others a node with 16.
   */
  public MeshNode(int type) {
    this.type = (byte)type;

    switch(type)
    {
    case 0:
      count = 4;
      vertexBuffer = new VertexBuffer();
      return;
    case 1:
      this.config = new Config(16);
      return;
    case 2:
      vector = new Vec3(Engine.origin(16));
      return;
    case 3:
      rotation = new Matrix4(Engine.identity());
      return;
    case 4:
      Engine.initGroup(8, this);
      return;
    case 5:
      return;
    case 6:
      vector = new Vec3(Engine.origin(16));
      return;
    case 7:
      vector = new Vec3();
      count = 0;
      return;
    default:
      Engine.initNode(16, this);
      return;
    }
  }
}
