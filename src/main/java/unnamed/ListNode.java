/*
 * Links a node to its owner, parent and next MeshNodes, and takes its model and bounds through the
 * parent's link chain.
 */
package unnamed;

public class ListNode
{
    public MeshNode owner;
    public MeshNode parent;
    public MeshNode next;
    public MeshNode child;
	public PoseAdjuster model;
	public AppearanceHolder bounds;
	public boolean visible;


	public ListNode(MeshNode parent, MeshNode owner, MeshNode next)
	{
		this.owner = owner;  
		this.parent = parent;
		this.next = next;  
		
		// parent must be non-null, its link must be a MeshNode and that node's link must be a
		// PoseAdjuster, or a cast fails.
		this.child = (MeshNode)parent.link;
		
		this.model = (PoseAdjuster)this.child.link;


		this.bounds =  this.model.target;
		

		// Only a non-null next is inserted into the parent's childList.
		if (this.next != null)
		{
			
 			GameCore.insertNode(this.parent.childList, this.next);
		}



	}  


}
