/*
 * Holds typed settings whose constructor sets the state field that matches the type.
 */
package unnamed;

public class Config
{
    public int value;
    public byte kind;
    public int count;
    public byte secondaryState;
    public byte primaryState;
    public byte type;
    public int start;
    public int end;

    public Config(int i) {
        // Only the low byte of i is kept, so 258 is stored as type 2.
        type = (byte) i;
        // Types other than 1 and 2 leave both state bytes at their zero default.
        switch(i) {
            case 1:
                primaryState = 0;
                break;
            case 2:
                secondaryState = 0;
                break;
        }
    }
}
