/*
 * Byte buffer with its size, flags and dirty mark; starts empty.
 */
package unnamed;

public class DataBlock {

    public int size;
    public byte[] data = null;
    public short flags;
    public boolean dirty;

    public DataBlock() {
        size = 0;
    }
}
