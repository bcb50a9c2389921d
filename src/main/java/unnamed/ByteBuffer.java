/*
 * Starts with no data array, position 0 and a limit of 32.
 */
package unnamed;

public class ByteBuffer {
    public int limit;
    public int position;
    public byte[] data = null;

    public ByteBuffer() {
        this.limit = 32;
    }
}
