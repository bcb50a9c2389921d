/*
 * A root screen group that registers itself as GameCore's resource listener and sizes itself to
 * the display viewport; its lifecycle hooks are empty for subclasses to override.
 */
package unnamed;

public class MainScreen extends GroupNode {
    public Node self;
    public FixedPointTicker state;

    public byte[] buffer;
    public byte level;
    public byte score;
    public int timeLeft;
    public byte phase;
    public boolean ready;
    public boolean visible2;
    public boolean dirty;

    public boolean locked2;
    public Handler controller;

    public MainScreen() {
        super(1);
        buffer = new byte[25];
        score = (byte) 0;
        visible2 = true;
        level = (byte) 0;
        ready = true;
        phase = (byte) 0;
        state = new FixedPointTicker();
        // This replaces any earlier listener, so the most recently constructed MainScreen is the
        // one held there.
        GameCore.resources.listener = this;
        self = this;
        short[] viewport = GameCore.display.viewport;
        GameCore.setRect(viewport[0], viewport[1], viewport[2], viewport[3], this);
    }

    public void onRemoved() {
    }

    public void onPause() {
    }

    public void onUpdate() {
    }

    public void onLayout(int w, int h) {
    }
}
