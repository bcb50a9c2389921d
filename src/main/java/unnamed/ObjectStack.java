/*
 * Wraps a Vector that by default starts with no capacity and grows by 32 slots whenever it runs
 * out of room.
 */
package unnamed;

import java.util.Vector;

public class ObjectStack {
    public Vector items;

    public ObjectStack() {
        this(0, 32);
    }

    public ObjectStack(int initialCapacity, int capacityIncrement) {
        items = new Vector(initialCapacity, capacityIncrement);
    }
}
