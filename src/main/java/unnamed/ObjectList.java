/*
 * Holds a Vector that grows 32 slots at a time; the default constructor starts it empty.
 */
package unnamed;

import java.util.Vector;

public class ObjectList
{
	
	public Vector items;
	
	public ObjectList() {
		this(0,32);
	}
	
	public ObjectList(int initialCapacity, int capacityIncrement){
		this.items = new Vector(initialCapacity, capacityIncrement);
	}
}
