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


	public ListNode(MeshNode sibling, MeshNode owner, MeshNode parent)
	{
		this.owner = owner;  
		this.parent = sibling;
		this.next = parent;  
		
		this.child = (MeshNode)sibling.link;
		
		this.model = (PoseAdjuster)this.child.link;


		this.bounds =  this.model.target;
		

		if (this.next != null)
		{
			
 			GameCore.insertNode(this.parent.childList, this.next);
		}



	}  


}
