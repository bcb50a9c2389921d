/*
 * Wraps a Vector that, from the no-argument constructor, starts empty and grows 32 slots at a
 * time.
 */
package unnamed;

import java.util.Vector;

public class BagList {

    public Vector items;

    public BagList() {
        this(0, 32);
    }

    public BagList(int initialCapacity, int capacityIncrement) {
        Vector vector;

        vector = new Vector(initialCapacity, capacityIncrement);
        this.items = vector;
    }

}
