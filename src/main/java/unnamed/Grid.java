/*
 * Holds the flags, counters and cell storage of a grid. The two-argument constructor also fills
 * cellRow with one new Tile2 per cell. The one-argument form leaves cellRow empty and rows at 0.
 */
package unnamed;

public class Grid {

    public boolean multiRow;
    public int cursorIndex;
    public boolean visible;
    public short seed;
    public boolean flipped;
    public int stride;
    public int[] cache = new int[4];
    public int rows;
    public ObjectBuffer cellRow;
    public byte phase;
    public byte subPhase;
    public byte kind;
    public byte state;
    public byte mark;
    public boolean enabled;
    public int baseIndex;
    public int columns;
    public int offset;
    public boolean[] taken = new boolean[10];
    public byte offsetX, offsetY, startX, startY, endX, endY, speed, rate;
    public boolean finished, locked;

    public Grid(int cols) {
                
        state = 0;
        kind = 0;
        subPhase = 0;
        phase = 0;
        enabled = true;
        mark = 0;
        columns = cols;
        visible = true;
        cellRow = new ObjectBuffer();
        
        for (int i = 0; i < cache.length; i++) {
            cache[i] = 0;
        }
        
        for (int i = 0; i < taken.length; i++) {
            taken[i] = false;
        }
    }

    public Grid(int rowCount, int colCount) {

        state = 0;
        kind = 0;
        subPhase = 0;
        phase = 0;
        enabled = true;
        mark = 0;
        rows = rowCount;
        columns = colCount;
        visible = true;
        cellRow = new ObjectBuffer();

        for (int i = 0; i < cache.length; i++) {
            cache[i] = 0;
        }

        for (int i = 0; i < taken.length; i++) {
            taken[i] = false;
        }

        // last is the index of the final cell, rows * columns - 1. For 3 rows by 4 columns it is
        // 11, so the loop adds 12 tiles. With 0 rows or 0 columns, last + 1 is 0 and no tiles are
        // added.
        int last = (rows - 1) * columns + columns - 1;

        for (int i = 0; i < last+1; i++) {
            ObjectBuffer buf = cellRow;
            Tile2 tile = new Tile2();
            buf.items.addElement(tile);
        }

        // For one row or fewer, multiRow keeps its default of false.
        if (rowCount > 1) {
            multiRow = true;
        }
    }
}
