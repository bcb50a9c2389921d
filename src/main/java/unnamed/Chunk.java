package unnamed;

/** An entry of a {@link ChunkTable}. */
public class Chunk
{
}
