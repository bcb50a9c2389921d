package unnamed;

/** Where GameData's store is written: the record's bytes as they are built. */
public class AdapterHost
{
	/**
	 * saveSettings rewinds this buffer to 0 on every save and copies out only the bytes written.
	 */
	public ByteBuffer output = new ByteBuffer();
}
