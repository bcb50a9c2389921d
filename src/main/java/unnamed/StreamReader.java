/*
 * Reader over a GameCore stream that also carries fields for a queued request. The first two
 * constructors open a record with a given buffer size (1024 by default). The third builds a hash
 * name from data and reads two header values to set where reading starts and stops.
 */
package unnamed;

import java.io.InputStream;

public class StreamReader
{
 	public int bufferSize;
	public byte flags;
	public int position;
		public int total;
	public int count;
		public int limit;
		public byte[] chunk;
		public boolean eof;
		public byte bitsLeft;
		public int end;
	public Bits hash;
	public InputStream input;
	public byte[] buffer;
	// a request queued for the game thread: its data's owner, reader and offsets, the screen that asked
	public StreamReader owner;
	public GameScreen screen;
	public BlockReader reader;
	public int[] offsets;
	public int index;
	public boolean queued;

	/**
	 * bitsLeft is set before openStream so that it is already in place when the stream opens.
	 */
	public StreamReader (Bits data, byte record, int size, int bits)
	{
		this.bitsLeft = (byte)bits;
		GameCore.openStream (data, record, size, true, this); 
	}
	
	public StreamReader (Bits data, byte record, int bits)
	{
 this.bitsLeft = (byte)bits;
			
			GameCore.openStream (data, record, 1024, true, this); 
	}
	
	
	public StreamReader (Bits data, int bits)
	{
		this.bitsLeft = (byte)bits;
 this.chunk = new byte[4];
		this.hash = new Bits ();

		 		// The hash is made by combining data's words with encodeBits(0x2f) and
		 		// encodeBits(0x2e) through appendShorts, then copied into a fresh Bits.
		 		Bits appended = GameCore.encodeBits ((short)0x2f);
		 		Bits appended2 = GameCore.appendShorts (data.words, appended);
		 		
		 		Bits appended3 = GameCore.appendShorts (GameCore.encodeBits((short)0x2e).words, appended2);
		 		
		 		GameCore.copyBits (appended3, this.hash);

		GameCore.prepareStream(0,this);

		// Headers are read only when prepareStream left an input; otherwise limit, end and
		// position keep their defaults.
		if (this.input != null)
		{
				
				this.limit = 1024 * 4;
				this.end = this.limit;
		
				// total grows by 8 after both header reads.
				int first = GameCore.readHeader (this);
				int second = GameCore.readHeader (this);
				
				this.total = this.total + 8;

				// the second header value replaces the first when the first is zero or larger
				if (first == 0 || second < first)
				{
					first = second;
				}
				// Worked cases for (first, second): (0, 40) gives end and position 40; (100, 40)
				// gives 40; (20, 40) gives 20. In every case limit is 40.
				this.end = first;
				this.limit = second;
				this.position = first;
		
				GameCore.resetStream(0,this);
		}
	}
	
}
