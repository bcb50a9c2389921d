package unnamed;

/** A table of values: a camera's table, a text's line spans, the sounds playing. */
public class SlotTable
{
	public int[] values;
	public int[] indices;
	public int count;
	public Config[] firstSlots;
	public Config[] lastSlots;

	public SlotTable(int capacity)
	{
		// Always at least one slot, even for a capacity of zero or less.
		indices = new int[capacity < 1 ? 1 : capacity];
		firstSlots = new Config[0];
		lastSlots = new Config[0];
	}

	public SlotTable(int capacity, int increment, int width)
	{
		// Room for capacity rows of width values each: 4 and 3 give 12.
		this(capacity * width);
	}
}
