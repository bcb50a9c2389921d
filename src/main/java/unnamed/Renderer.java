package unnamed;

public class Renderer
{
	
	public void resetVectors(Vec3 iv0, Matrix4 mat, Vec3 ov0, Vec3 ov5) {

		iv0.z = 0;
		iv0.y = 0;
		iv0.x = 0;
		
		ov0.z = 0;
		ov0.y = 0;
		ov0.x = 0;
		
		ov5.z = 0;
		ov5.y = 0;
		ov5.x = 0;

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
	public int getKind(){return 0;}

	public int getCount(){return 0;}

	
}
