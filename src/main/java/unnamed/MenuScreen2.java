/*
 * Builds a menu screen that registers with the display viewport and then reacts to GameCore
 * signals. Signal -123 from itself either starts the game or finishes the screen. Signal -118
 * either forwards itself to nextNode or installs this screen as the game's menu screen. The dirty
 * flag ties the show and remove steps together: markDirty sets it, onShow clears it, and onRemoved
 * replays onShow first while it is still set. Every access to the game goes through
 * GameCore.resources.listener cast to MainGame.
 */
package unnamed;

public class MenuScreen2 extends BaseScreen {

    public int score;
    public int timeLimit;
    public boolean started;
    public byte phase = 0;
    public boolean finished;
    public boolean dirty;

    public void onStart() {
    }

    public MenuScreen2() {
        score = 0;
        // 65536000 is 1000 << 16.
        timeLimit = 65536000;

        GameCore.register(
                GameCore.display.viewport,
                this);

        enabled = true;
    }

    public void onShow() {
        refresh();
        GameCore.enqueueLayers(((MainGame) GameCore.resources.listener).layerSet);
        dirty = false;
    }

    public void startGame() {
        SceneRefs sceneRefs = ((MainGame) GameCore.resources.listener).sceneRefs;
        GameCore.setFlag(true, sceneRefs);
        GameCore.setRefsEnabled(true, sceneRefs);
        GameCore.clearNode(sceneRefs.backNode);
        GameCore.setNodeEnabled(true, sceneRefs.backNode);
        started = true;
    }

    public void onFinish() {
        started = false;
        finished = true;
    }

    public void onLeave() {
    }

    public void refresh() {
    }

    public void onHide() {
    }

    public boolean isDone() {
        return false;
    }

    public void onRemoved() {

        if (dirty) {
            // onShow resets dirty to false, so the screen is clean before it is linked to the root
            // node and super runs.
            onShow();
        }

        GameCore.linkScreen(
                this,
                ((MainGame) GameCore.resources.listener).rootNode);

        super.onRemoved();
    }

    public void markDirty() {
        dirty = true;
    }


    public boolean handleSignal(Node fromTarget, int signal, int param) {

        switch (signal) {
            case -123:
                if (fromTarget == this) {
                    if (param == 1) {
                        // backNode is cleared here and again inside startGame, which then enables
                        // it.
                        GameCore.clearNode(
                                ((MainGame) GameCore.resources.listener).sceneRefs.backNode);
                        startGame();
                    } else {
                        onFinish();
                    }
                }
                // After the break the method returns false, so only signal -118 returns true.
                break;
            case -118:
                if (param == 1 || param == 2 || param == 3) {
                    // For params 1 to 3, this screen is detached from its group and the same
                    // signal and param are passed on to nextNode.
                    GameCore.attachTo((GroupNode) null, this);
                    GameCore.dispatchTo(fromTarget, signal, param, nextNode);
                } else {
                    ((MainGame) GameCore.resources.listener).menuScreen = this;
                    GameCore.addObserver(this);

                    // isDone always returns false in this class, so this path queues the screen.
                    if (isDone()) {
                        GameCore.setGameEnabled(true, (MainGame) GameCore.resources.listener);
                    } else {
                        GameCore.enqueue(this);
                    }
                }

                return true;
        }
        return false;
    }

    public void onRightSoftKey() {
    }

    public void onReset() {
    }

    public void onInit() {
    }

    public void onLayout(int width, int height) {
        MainGame mainGame = (MainGame) GameCore.resources.listener;
        // phase is only initialised in this class, so the phase 0 branch runs unless other code
        // changes it.
        if (phase == 0) {
            GameCore.enqueue(this);
        } else if (phase == 1) {
            MenuScreen2 scoreScreen = mainGame.scoreScreen;

            // Both checks read dirty before markDirty sets it. onLeave therefore runs only when
            // the screen was not already dirty, and dirty is true after this block in either case.
            if (!dirty) {
                onLeave();
            }

            GameCore.enqueueLayers(mainGame.layerSet);

            if (!dirty) {
                markDirty();
            }

            if (scoreScreen != null) {
                GameCore.attachTo(mainGame, this);
            }

            GameCore.setGameEnabled(false, (MainGame) GameCore.resources.listener);
            GameCore.enqueue(this);

        } else if (phase == 2) {
            MenuScreen2 liveScreen = mainGame.scoreScreen;
            // Queue order is this, then scoreScreen twice when it is present, then
            // enqueueScreen(this), then this again.
            GameCore.enqueue(this);

            if (liveScreen != null) {
                GameCore.enqueue(liveScreen);
            }

            if (liveScreen != null) {
                GameCore.enqueue(liveScreen);
            }

            GameCore.enqueueScreen(this);
            GameCore.enqueue(this);
        }
    }

    public void onShow2() {
    }
}
