package unnamed;

    /**
     * Title screen built as a GameCore with arguments 50, 0 and 3.
     */
    public class TitleScreen extends GameCore
    {
    public TitleScreen() {
        super(50, 0, 3);
    }
    
    public void onEnter() {
    super.onEnter();
    // Closes the scene references' group on entry.
    GameCore.setGroupOpen(false, ((MainGame) GameCore.resources.listener).sceneRefs);
    }
    
    public void onExit() {
    super.onExit();
    refresh();
    }

    /**
     * The screen pushed depends on laneState.unlocked. Both branches reset input before pushing
     * with 2 and -2.
     */
    public void openMenu() {
    if (((MainGame) GameCore.resources.listener).laneState.unlocked) {
        GameCore mainscreen = new GameCore((byte) 0, this, 5);
        GameCore.resetInput();
        GameCore.pushScreen((byte) 2, mainscreen, -2);
    } else {
        GameCore mainscreen = new GameCore(7);
        GameCore.resetInput();
        GameCore.pushScreen((byte) 2, mainscreen, -2);
    }
    }

    public void onUpdate() {
    }
    }
