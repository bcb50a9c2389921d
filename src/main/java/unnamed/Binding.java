/*
 * Resolves a left and a right MeshNode and their PoseAdjuster targets in one constructor pass, by
 * walking fixed link chains down from a root mesh.
 */
package unnamed;

public class Binding {

    public AppearanceHolder leftBinding;
    public AppearanceHolder rightBinding;
    public MeshNode leftMesh;
    public MeshNode rootMesh;
    public MeshNode rightMesh;
    public java.util.Vector actions = new java.util.Vector();

    public Binding(MeshNode parent) {
        rootMesh = parent;
        MeshNode link = (MeshNode) rootMesh.link;
        MeshNode subLink = (MeshNode) link.link;

        // subLink.bag must hold at least two items, and each must cast to both Action and
        // MeshNode; otherwise elementAt or a cast throws.
        leftMesh = (MeshNode) ((MeshNode) (Action) subLink.bag.items.elementAt(0)).link;

        rightMesh = (MeshNode) ((MeshNode) (Action) subLink.bag.items.elementAt(1)).link;

        PoseAdjuster lAdj = 
                (PoseAdjuster) (Action) ((MeshNode) leftMesh.link).bag.items.elementAt(0);

        // The adjuster found under leftMesh supplies rightBinding, and the one under rightMesh
        // supplies leftBinding.
        rightBinding = lAdj.target;

        PoseAdjuster rAdj = 
                (PoseAdjuster) (Action) ((MeshNode) rightMesh.link).bag.items.elementAt(0);

        leftBinding = rAdj.target;

    }

}
