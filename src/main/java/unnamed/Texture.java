package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Image2D;

/**
 * Image data whose constructor runs setup based on the type.
 */
public class Texture
{
    public boolean loaded;
    public short[] palette;
    public int flags;
    public short width;
    public byte[] data;
    public Texture next;
    public byte type;
    public boolean opaque;
    public short height;
    public Image image;
    public Image2D image2D;

    public Texture(int i)
    {
        type = (byte)i;
        // Types 0, 1 and 2 call initTexture. Types 1 and 2 also allocate a handle into lastHandle
        // and set the flag bits. Type 3, like any unlisted value, only records the type.
        switch (type)
        {
            case 0:
            {
                GameCore.initTexture(this);
                break;
            }
            case 1:
            {
                GameCore.initTexture(this);
                GameCore.lastHandle = GameCore.allocateHandle((short)0, (short)0);
                // Replace the low 16 bits of the flags.
                flags &= ~0xffff;
                // The high 16 bits survive, so 0x00070001 becomes 0x00079040.
                flags |= 0x9040;
                break;
            }
            case 2:
            {
                GameCore.initTexture(this);
                GameCore.lastHandle = GameCore.allocateHandle((short)0, (short)0);
                flags &= ~0xffff;
                flags |= 0x9040;
                break;
            }
            case 3:
            {
                break;
            }
        }
    }
}
