/*
 * Wraps a Vector that by default starts with no capacity and grows by 32 slots each time it fills.
 */
package unnamed;

import java.util.Vector;

public class ObjectBuffer {
    public Vector items;

    public ObjectBuffer() {
        this(0, 32);
    }

    public ObjectBuffer(int initialCapacity, int capacityIncrement) {
        items = new Vector(initialCapacity, capacityIncrement);
    }
}
