package unnamed;

import java.util.Vector;

/**
 * Wraps a java.util.Vector. The default starts empty and grows by 32.
 */
public class VectorList
{
    public VectorList()
    {
        this(0, 32);
    }
    
    public VectorList(int arraysize, int increment)
    {
        items = new Vector(arraysize, increment);
    }

    public Vector items;
}
