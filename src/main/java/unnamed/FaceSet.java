/*
 * Creates six MeshNode entries, each built with argument 7, and keeps them in faces.
 */
package unnamed;

public class FaceSet {
    public MeshNode[] faces;

    public FaceSet() {
        MeshNode[] faces = new MeshNode[6];
        for (int i = 0; i < 6; i++) {
            faces[i] = new MeshNode(7);
        }
        this.faces = faces;
    }
}
