/*
 * Body helper whose only working method resets position, velocity and angular velocity to zero,
 * with mat set to x, y, z = 0 and w = 268435456.
 */
package unnamed;

public class Renderer
{
	
	public void resetVectors(Vec3 position, Matrix4 mat, Vec3 velocity, Vec3 angularVelocity) {

		position.z = 0;
		position.y = 0;
		position.x = 0;
		
		velocity.z = 0;
		velocity.y = 0;
		velocity.x = 0;
		
		angularVelocity.z = 0;
		angularVelocity.y = 0;
		angularVelocity.x = 0;

		// Only w is non-zero after a reset.
		mat.w = 268435456;
        mat.z = 0;
        mat.y = 0;
        mat.x = 0;
	} 

	public void setEnabled(boolean value) {
		
	}
	
	public void applyForces(Vec3 v1, Vec3 v2) {
		
	}

	public short mode;
	public int getInverseInertia(){return 0;}

	public int getInverseMass(){return 0;}

	
}
