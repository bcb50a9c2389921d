/*
 * Records an enable flag, a priority and an index, and loads the target by id from the given
 * stream through GameCore.loadItem.
 */
package unnamed;

public class Attachment {
    public boolean enabled;
    public int priority;
    public Tile target;
    public int index;

    public Attachment(StreamReader2 pack, int itemId, int index, boolean enabled, int priority) {
        this.enabled = enabled;
        this.priority = priority;
        this.index = index;
        // The cast throws ClassCastException if the loaded item is not a Tile.
        this.target = (Tile) GameCore.loadItem(itemId, pack);
    }
}
