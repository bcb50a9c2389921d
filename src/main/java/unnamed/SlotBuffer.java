/*
 * Slot list whose initializer leaves slots null and sets capacity to 32, with size left at 0.
 */
package unnamed;

public class SlotBuffer
{

	public MeshNode[] slots;
	public int capacity;
	public int size;
	{
		slots = null;
		capacity = (int)32;   
	}
	
}
