/*
 * Holds a chunk array that starts null, a capacity of 32 and a count starting at 0.
 */
package unnamed;

public class ChunkTable {
    public Chunk[] chunks = null;
    public int capacity = 32;
    public int count;
}
