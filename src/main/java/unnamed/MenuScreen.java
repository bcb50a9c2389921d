/*
 * Menu screen with a header pose node and a footer node, built by reading objects from a
 * StreamReader2 into the first buffer. showHeader puts the header in pose 4 and shows the footer.
 * showFooter hides the footer and sets the header to pose 0 when focused, or pose 3 otherwise.
 */
package unnamed;

public class MenuScreen extends GameCore
{
	public PoseNode header;
	public SceneNode footer;
	
	public void showHeader ()
	{
	 	 GameCore.setPose(4, this.header);
		GameCore.setNodeVisible(true, this.footer);
	}

	
	public void showFooter ()
	{
		
        if (this.focused)
		{
		 	 GameCore.setPose(0, this.header);
		}

		else
		{
		 	 GameCore.setPose(3, this.header);
		}
        
		GameCore.setNodeVisible(false, this.footer);
        
	}

	
	public MenuScreen (StreamReader2 reader)
	{
		super(1, 0);
		
		bufferCount = 3;
		
		ShotState mh = this.buffers[0].matrixHolder;
		// Every read passes -1, so only the order of these calls decides which value goes to which
		// field; the footer is read last.
		mh.owner = (Node)readObject (-1, reader);

		this.buffers[0].secondaryBuffer.data = (short[])readObject (-1, reader);
		this.buffers[0].secondaryBuffer.attrs = readIntArray (-1, null, reader);

		this.buffers[0].primaryBuffer.data = (short[])readObject (-1, reader);
		this.buffers[0].primaryBuffer.attrs = readIntArray (-1, null, reader);


		// Both buffers get the same settings: 2 channels, stride 98304 and capacity 500.
		this.buffers[0].secondaryBuffer.channels= (byte)2;
		this.buffers[0].secondaryBuffer.stride = 98304;
		this.buffers[0].secondaryBuffer.capacity = 500;

		this.buffers[0].primaryBuffer.channels = (byte)2;
		this.buffers[0].primaryBuffer.stride = 98304;
		this.buffers[0].primaryBuffer.capacity = 500;

		short[] ownerBounds = nodeValues(this.buffers[0].matrixHolder.owner);
	
		short[] list = this.buffers[0].indexBuffer;
		
		// The owner's node values are copied into the first buffer's indexBuffer.
		copyShorts (ownerBounds,  list);
		this.footer = (SceneNode)readObject (-1, reader);
		// header is the same object as the matrix holder's owner, so posing it changes that owner.
		this.header = (PoseNode)this.buffers[0].matrixHolder.owner;

		  
	}


}
