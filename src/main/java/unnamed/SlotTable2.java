package unnamed;

    /**
     * Holds ten Transform slots, a current entry, a head index and flags.
     */
    public class SlotTable2
    {
        public Transform[] slots = new Transform[10];
    public Transform current;
    public boolean dirty;
    public int head = 0;
    public boolean full;
    }
