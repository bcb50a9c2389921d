/*
 * Box given by a min and a max Vec3.
 */
package unnamed;

public class  VectorPair {

	public Vec3 min;
	public Vec3 max;

	public VectorPair() {
		this.min = new Vec3();
		this.max = new Vec3();
	}
	
	/**
	 * Each bound passes through new Vec3(...), so min and max are new objects rather than the
	 * arguments themselves.
	 */
	public VectorPair(Vec3 vecMin, Vec3 vecMax) {
		this.min = new Vec3(vecMin);
		this.max = new Vec3(vecMax);
	}
	
}
