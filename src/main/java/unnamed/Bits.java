/*
 * Holds a sequence of shorts in words, built from a single number, a short array or another Bits,
 * with each constructor handing the real filling to GameCore.setBits. Equality is decided by
 * GameCore.sameBits.
 */
package unnamed;

public class  Bits {

	public short[] words;

	public boolean equals(Object obj) {
		if (obj instanceof Bits) {
			return GameCore.sameBits((Bits)obj, this);
		}else {
			return false;
		}
	}

	/**
	 * Starts from a one-element array but passes a count of 0, so no shorts are taken from it.
	 */
	public Bits() {
		short[] val = new short[] {0}; 
		GameCore.setBits (val, 0, 0,this);
	}

	
	public Bits (byte arg1)
	{
		// encodeValue writes into a 16-slot buffer and returns a start offset, and only the slots
		// from that offset to the end are kept; for example, offset 13 keeps 3 shorts.
		short[] data = new short[16];
		int offset = GameCore.encodeValue (data, arg1);
		GameCore.setBits (data, offset, 0x10 - offset, this);
	}

	
	public Bits (int arg1)
	{
		short[] data = new short[16];
		int offset = GameCore.encodeValue (data, arg1);
		GameCore.setBits (data, offset, 0x10 - offset, this);
    }

	
	public Bits (short arg1)
	{
		short[] data = new short[16];
		int offset = GameCore.encodeValue (data, arg1);
		GameCore.setBits (data, offset, 0x10 - offset, this);
	}

	
	/**
	 * The count comes from GameCore.sizeOf on the array, so the whole array is passed from index
	 * 0.
	 */
	public Bits (short[] arg1)
	{
		GameCore.setBits (arg1, 0, GameCore.sizeOf (arg1), this);
	}

    public Bits(Bits data)
    {
        GameCore.setBits(data.words, 0, GameCore.sizeOf(data.words), this);
    }

}
