/*
 * Holds a type, width and offset tables, a texture and a next link; offsets stays null after
 * construction.
 */
package unnamed;

public class Skin {

    public byte type;
    public short[] widths;
    public short[] offsets;
    public Texture texture;
    public Skin next;

    public Skin(int type) {
        this.type = (byte)type;
        if (type != 1) {
            offsets = null;
        }
	}
}
