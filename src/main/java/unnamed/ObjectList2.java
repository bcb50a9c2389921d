package unnamed;

import java.util.Vector;

public class ObjectList2 {
    public Vector items;

    public ObjectList2() {
        this(0, 32);
    }

    public ObjectList2(int initialCapacity, int capacityIncrement) {
        items = new Vector(initialCapacity, capacityIncrement);
    }
}
