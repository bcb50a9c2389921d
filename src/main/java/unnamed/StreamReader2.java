package unnamed;

/**
 * Decodes a header from a Bits buffer: it skips two int values, then reads a short count followed
 * by that many int codes.
 */
public class StreamReader2
    {
        public byte type;
        public Bits data;
        public StreamReader reader;
        public Object values[];
        public Object fields[];
        public int version;
        public int priority;
        public int codes[];
        public int count;
        public int index;
        public StreamReader2 children[];
        public int startOffset;
        public short size;
        public StreamReader2 parent;
        public boolean compressed;
        public int capacity;
        public boolean ok;
        
        public StreamReader2(int i) {
        type = (byte) i;
        }
    
        public StreamReader2(Bits bits, int i) {
        type = (byte) i;
        codes = null;
        // The buffer is copied into data, and the StreamReader works on that copy in mode 1.
        data = new Bits(bits);
        reader = new StreamReader(data, 1);
        // A temporary type-1 reader shares the same StreamReader, so each of its reads advances
        // this object's stream position.
        StreamReader2 header = new StreamReader2(1);
        header.reader = reader;
        // Two leading header values are skipped before the code table.
        GameCore.readIntValue(0, header);
        GameCore.readIntValue(0, header);
        short total = GameCore.readShortValue((short) 0, header);
        size = total;
        // size and codes.length both equal the count read. A negative count makes this allocation
        // throw.
        codes = new int[total];
        for (int j = 0; j < total; j++) {
            int k = GameCore.readIntValue(0, header);
            codes[j] = k;
        }
        }
    }
