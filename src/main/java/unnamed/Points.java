/*
 * A Vector of items, sized at first to capacity and grown by 32 when full.
 */
package unnamed;

import java.util.Vector;

public class Points
{
	public Vector items;

	public Points(int capacity)
	{
		items = new Vector(capacity, 32);
	}
}
