/*
 * Copies a scene node's position and rotation into its owner's model. It tests the node's bounding
 * sphere against six frustum faces and stops if the sphere lies outside any of them. If the node
 * is kept, it rebuilds the owner's world transform when marked dirty. It then hands the mesh its
 * appearance, world matrix and joints. The bounds template on this object is copied into the
 * node's boundsInfo before each test, so the template itself is never moved.
 */
package unnamed;

public class PoseAdjuster extends Action
{
	public MeshNode topJoint;
	public MeshNode bottomJoint;
	public PointCounter bounds;
	public AppearanceHolder target;
	
	public PoseAdjuster()
	{
		this.bounds = new PointCounter();
	}
	
	public void apply(SceneNode node)
	{
		SceneNode owner = node.owner;
		int posX = node.posX;
		int posY = node.posY;
		int posZ = node.posZ;
		Matrix4 rotation = node.rotation;
		Vec3 position = GameCore.modelAt(owner.modelIndex).model.vector;
		position.x = posX;
		position.y = posY;
		position.z = posZ;
		// Owners in mode 1 are not flagged dirty, so their cached transform is not rebuilt below.
		if(owner.mode != 1)
			owner.dirty = true;
		Matrix4 orientation = GameCore.modelAt(owner.modelIndex).model.rotation;
		orientation.w = rotation.w;
		orientation.x = rotation.x;
		orientation.z = rotation.z;
		orientation.y = rotation.y;
		if(owner.mode != 1)
			owner.dirty = true;

		FaceSet faceSet = GameCore.frustumFor(node);
		PointCounter counter = node.boundsInfo;
		PointCounter template = bounds;
		// The template supplies the local center in totals and the radius-like value in hits. The
		// center is then rotated, offset by the node position and written back as the world
		// center.
		GameCore.copyVector(template.totals, counter.totals);
		counter.hits = template.hits;
		counter.misses = template.misses;
		Vec3 center = node.worldCenter;
		Vec3 totals = counter.totals;
		GameCore.transformPoint(center, totals.x, totals.y, totals.z, 16, node.rotation);
		center.x += node.posX;
		center.y += node.posY;
		center.z += node.posZ;
		GameCore.copyVector(center, counter.totals);
		// Test the bounds against the six faces; 64 marks a face it lies fully outside of.
		int i = 0;
		int j = 1;
		int k = 0;
		do
		{
			if(k >= 6)
				break;
			// j is the bit for face k (1, 2, 4 up to 32), and i collects the bits of faces the
			// bounds straddle.
			if((0x3f & j) != 0)
			{
				MeshNode face = faceSet.faces[k];
				// n is the center's signed distance past face k. For example, with hits 10: n 15
				// is outside and culled, n -20 is inside with no bit set, and n 3 straddles and
				// sets bit j.
				int n = GameCore.dot(face.vector, 16, counter.totals) - face.distance;
				int m;
				if(n <= counter.hits)
					m = 1;
				else
					m = 0;
				int i1;
				if(m != 0)
				{
					int i2;
					if(n <= -counter.hits)
						i2 = 1;
					else
						i2 = 0;
					if(i2 != 0)
						i1 = 1;
					else
						i1 = 0;
				} else
				{
					i1 = -1;
				}
				if(i1 == 0)
					i |= j;
				else if(i1 == -1)
				{
					i = 64;
					break;
				}
			}
			j <<= 1;
			k++;
		} while(true);
		// A culled node returns before any transform or mesh field is touched.
		if (i == 64)
			return;

		MeshNode lower = bottomJoint;
		MeshNode upper = topJoint;
		AppearanceHolder appearance = target;
		SceneNode root = node.owner;
		MeshNode mesh = GameCore.meshAt(root.meshIndex);
		// The owner transform is rebuilt only when dirty, and the flag is cleared first.
		if(root.dirty)
		{
			root.dirty = false;
			GameCore.resetTransform(16, root.transform);
			MeshNode model = GameCore.modelAt(root.modelIndex).model;
			GameCore.composeTransform(root.localMatrix, root.workMatrix, root.offset, model);
			GameCore.multiply(root.workMatrix, root.transform, 16, root.localMatrix);
			GameCore.copyTransform(root.workMatrix, root.transform);
			// The mirrored bounds are built once per owner; boundsReady stops later dirty passes
			// from repeating this.
			if(!root.boundsReady)
			{
				MeshNode source = root.sourceNode;
				Counters worldBounds = root.worldBounds;
				Counters minBounds = root.minBounds;
				Counters maxBounds = root.maxBounds;
				Matrix4 inverse = root.inverseRotation;
				MeshNode mirror = root.mirrorNode;
				Matrix4 sourceRotation = source.rotation;
				// The inverse keeps w and negates x, y and z. The source position is rotated by it
				// and stored with the same scale in the mirror node.
				inverse.w = sourceRotation.w;
				inverse.x = (-sourceRotation.x);
				inverse.z = (-sourceRotation.z);
				inverse.y = (-sourceRotation.y);
				int sourceX = GameCore.position(source.vector).x;
				int sourceY = GameCore.position(source.vector).y;
				int sourceZ = GameCore.position(source.vector).z;
				byte scale = source.scale;
				Vec3 temp = GameCore.tempVector();
				GameCore.transformPoint(temp, sourceX, sourceY, sourceZ, scale, inverse);
				byte mirrorScale = source.scale;
				GameCore.copyVector(temp, mirror.vector);
				Matrix4 mirrorRotation = mirror.rotation;
				mirrorRotation.w = inverse.w;
				mirrorRotation.x = inverse.x;
				mirrorRotation.z = inverse.z;
				mirrorRotation.y = inverse.y;
				mirror.scale = (byte) mirrorScale;
				GameCore.buildBounds(worldBounds, minBounds, maxBounds, mirror);
				root.boundsReady = true;
			}
			// The world matrix is refreshed on every dirty pass, including passes where the bounds
			// were already built.
			GameCore.multiply(root.worldMatrix, root.transform, 16, root.worldBounds);
		}
		// These four assignments run for every node that is not culled, whether or not the
		// transform was rebuilt.
		mesh.appearance = appearance;
		GameCore.copyTransform(root.worldMatrix, mesh.config);
		mesh.bottomJoint = lower;
		mesh.topJoint = upper;
	}
}
