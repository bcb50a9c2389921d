/*
 * A node that paints a range of line slots for the span at index, and paints nothing while its
 * slot bit set is empty. In wrapped mode the range end is chosen by accumulated width instead of
 * the span's stored end.
 */
package unnamed;

public class RowRenderer extends Node {

    public Bits slot;
    public byte phase;
    public SlotTable rowTable;
    public SlotTable spans;
    public Config[] cells;
    public SlotTable lineSlots;
    public int anchor;
    public byte kind;
    public boolean wrapped;
    public byte index;
    public int offset;
    public ObjectList extra;

    public RowRenderer() {
        super();
        cells = new Config[4];
        for (int i = 0; i < 4; i++) {
            this.cells[i] = new Config(1);
        }
        this.slot = new Bits();
        this.rowTable = new SlotTable(1, 32, 2);
        this.kind = 0;
        this.extra = new ObjectList();
        this.lineSlots = new SlotTable(3);
        this.spans = new SlotTable(1);
    }

    public void onExit() {
        super.onExit();
        GameCore.unlinkNode(this);
    }

    public void paint(Scene g) {
        if (GameCore.bitCount(slot.words) == 0) {
            return;
        }

        if (wrapped) {
            int li = spans.firstSlots[index].start + offset;
            int ri = li;
            int width = 0;

            // Extend the range while the accumulated width still fits
            int i = ri;
            // li + (ri - li) is just ri, and i advances together with ri. Example: with widths 10,
            // 20, 30 from li and buffer 25, the loop adds 10 (ri becomes li + 1), then reaches 30
            // and stops, so renderRange gets (li, li + 1). If the first width already exceeds
            // buffer, ri stays equal to li.
            while (i < GameCore.sizeOf(lineSlots)) {
                width += lineSlots.lastSlots[li + (ri - li)].value;
                if (width > buffer) {
                    break;
                }
                ri++;
                i++;
            }

            GameCore.renderRange(g, li, ri, this);
            return;
        }

        // Without wrapping, both span bounds are shifted by the same offset.
        GameCore.renderRange(g, spans.firstSlots[index].start + offset,
                spans.firstSlots[index].end + offset, this);
    }
}
