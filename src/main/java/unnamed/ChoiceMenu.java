/*
 * A two-stage choice screen. refreshCounters pulls six GroupNode items and four arrow or glyph
 * nodes from the frame's item table, moving the first item into this screen's container and
 * remembering its old parent. clearItems gives the items back to their recorded parents and drops
 * every reference. The up and down keys and arrow clicks shift the inherited index. onSelect shows
 * a ranked result screen when laneState.kind is 4; otherwise it moves from mode 0 to a mode 1
 * menu, and from mode 1 either goes back or starts a GameScreen.
 */
package unnamed;

public class ChoiceMenu extends PlayScreen {
    /**
     * 0 selects the first item set, 1 the second set with a lane caption; other values build no
     * items.
     */
    public byte mode;
    public GroupNode firstItem;
    public GroupNode secondItem;
    public GroupNode thirdItem;
    public GroupNode fourthItem;
    public GroupNode fifthItem;
    public GroupNode sixthItem;
    /**
     * Original parents of the items, recorded so clearItems can reattach each one.
     */
    public GroupNode firstLink;
    public GroupNode secondLink;
    public GroupNode thirdLink;
    public GroupNode fourthLink;
    public GroupNode fifthLink;
    public GroupNode sixthLink;
    /**
     * downArrow is tied to KEY_UP and upArrow to KEY_DOWN; an arrow in state 3 blocks that move.
     */
    public ButtonRow downArrow;
    public ButtonRow upArrow;
    public GroupNode rightGlyph;
    public GroupNode leftGlyph;

    public ChoiceMenu(byte mode) {
        super(21);
        this.mode = mode;
    }

    @Override
    public void clearItems() {
        // Put the borrowed items back under their original parents
        if (firstItem != null) {
            GameCore.addChild(firstLink, firstItem);
        }
        if (secondItem != null) {
            GameCore.addChild(secondLink, secondItem);
        }
        if (thirdItem != null) {
            GameCore.addChild(thirdLink, thirdItem);
        }
        if (fourthItem != null) {
            GameCore.addChild(fourthLink, fourthItem);
        }
        if (fifthItem != null) {
            GameCore.addChild(fifthLink, fifthItem);
        }
        if (sixthItem != null) {
            GameCore.addChild(sixthLink, sixthItem);
        }
        // All references are dropped after restoring, so a later clearItems or refresh cannot
        // re-add stale nodes.
        firstItem = null;
        secondItem = null;
        thirdItem = null;
        fourthItem = null;
        fifthItem = null;
        sixthItem = null;
        rightGlyph = null;
        leftGlyph = null;
        firstLink = null;
        secondLink = null;
        thirdLink = null;
        fourthLink = null;
        fifthLink = null;
        sixthLink = null;
        downArrow = null;
        upArrow = null;
        super.clearItems();
    }

    @Override
    public void refreshCounters() {
        super.refreshCounters();
        MainGame game = (MainGame) GameCore.resources.listener;
        // A first item borrowed earlier is returned before the new one replaces the reference;
        // otherwise it would stay under container.
        if (firstItem != null) {
            GameCore.addChild(firstLink, firstItem);
        }
        switch (mode) {
            case 0:
                firstItem = (GroupNode) GameCore.makeItem(4, frameCounter);
                secondItem = (GroupNode) GameCore.makeItem(9, frameCounter);
                thirdItem = (GroupNode) GameCore.makeItem(10, frameCounter);
                fourthItem = (GroupNode) GameCore.makeItem(11, frameCounter);
                fifthItem = (GroupNode) GameCore.makeItem(12, frameCounter);
                sixthItem = (GroupNode) GameCore.makeItem(13, frameCounter);
                secondLink = secondItem.parent;
                thirdLink = thirdItem.parent;
                fourthLink = fourthItem.parent;
                fifthLink = fifthItem.parent;
                sixthLink = sixthItem.parent;
                downArrow = (ButtonRow) GameCore.makeItem(5, frameCounter);
                upArrow = (ButtonRow) GameCore.makeItem(6, frameCounter);
                rightGlyph = (GroupNode) GameCore.makeItem(7, frameCounter);
                leftGlyph = (GroupNode) GameCore.makeItem(8, frameCounter);
                // Height grows by 30 for each player past the first: 2 players give 16+62-1=77 and
                // a top of 34+(137-77)/2=64, and 4 players give 137 and a top of 34, so the glyphs
                // are centred in a band 137 high starting at 34.
                short height = (short) (16 + (31 * game.laneState.playerCount - 1 * (game.laneState.playerCount - 1)));
                short top = (short) (34 + (137 - height) / 2);
                // Each glyph keeps its x and width from bounds and sizes, and takes the new top
                // and height.
                GameCore.place(GameCore.pair(GameCore.bounds(rightGlyph)[0], top), rightGlyph);
                GameCore.place(GameCore.pair(GameCore.bounds(leftGlyph)[0], top), leftGlyph);
                short[] rightSize = GameCore.pair(GameCore.sizes(rightGlyph)[0], height);
                GameCore.resize(rightSize[0], rightSize[1], rightGlyph);
                short[] leftSize = GameCore.pair(GameCore.sizes(leftGlyph)[0], height);
                GameCore.resize(leftSize[0], leftSize[1], leftGlyph);
                break;
            case 1:
                // Mode 1 locks the lane state before building its items.
                game.laneState.locked = true;
                firstItem = (GroupNode) GameCore.makeItem(90, frameCounter);
                secondItem = (GroupNode) GameCore.makeItem(9, frameCounter);
                thirdItem = (GroupNode) GameCore.makeItem(10, frameCounter);
                fourthItem = (GroupNode) GameCore.makeItem(11, frameCounter);
                fifthItem = (GroupNode) GameCore.makeItem(12, frameCounter);
                sixthItem = (GroupNode) GameCore.makeItem(13, frameCounter);
                secondLink = secondItem.parent;
                thirdLink = thirdItem.parent;
                fourthLink = fourthItem.parent;
                fifthLink = fifthItem.parent;
                sixthLink = sixthItem.parent;
                downArrow = (ButtonRow) GameCore.makeItem(91, frameCounter);
                upArrow = (ButtonRow) GameCore.makeItem(92, frameCounter);
                rightGlyph = (GroupNode) GameCore.makeItem(93, frameCounter);
                leftGlyph = (GroupNode) GameCore.makeItem(94, frameCounter);
                SceneNode capInfoSlot = (SceneNode) GameCore.makeItem(95, frameCounter);
                // The caption is built from item 97, the text " #" and laneState.index + 1, so
                // lane index 0 shows as number 1.
                Bits menuPrefix = (Bits) GameCore.makeItem(97, frameCounter);
                Bits capText = new Bits();
                GameCore.appendText(GameCore.makeText(" #"), capText);
                Bits caption = GameCore.appendBits(capText.words, menuPrefix);
                GameCore.setSlot(new Bits(GameCore.appendBits(new Bits(game.laneState.index + 1).words, caption)), capInfoSlot);
                break;
            default:
                break;
        }
        GameCore.markDirty(this);
        // firstLink is read after makeItem and before addChild moves the item, so it holds the
        // original parent.
        if (firstItem != null) {
            firstLink = firstItem.parent;
            GameCore.addChild(container, firstItem);
        }
    }

    @Override
    public void keyPressed(byte keyCode) {
        super.keyPressed(keyCode);
        switch (keyCode) {
            case GameCore.KEY_UP:
                // Moving up is refused while downArrow is in state 3; otherwise index drops by one
                // and the screen is marked dirty.
                if (downArrow.state != 3) {
                    this.index = index - 1;
                    GameCore.markDirty(this);
                    break;
                }
                break;
            case GameCore.KEY_DOWN:
                // Same rule mirrored: upArrow in state 3 blocks the move, otherwise index rises by
                // one.
                if (upArrow.state != 3) {
                    this.index = index + 1;
                    GameCore.markDirty(this);
                    break;
                }
                break;
        }
    }

    @Override
    public void keyHeld(byte keyCode) {
        super.keyHeld(keyCode);
        switch (keyCode) {
            case GameCore.KEY_UP:
                // Holding a key presses the matching arrow with GameCore.press(2, ...) unless that
                // arrow is in state 3; other keys get only the inherited handling.
                if (downArrow.state != 3) {
                    GameCore.press(2, downArrow);
                    return;
                }
                return;
            case GameCore.KEY_DOWN:
                if (upArrow.state != 3) {
                    GameCore.press(2, upArrow);
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void onChildChanged(Node node) {
        super.onChildChanged(node);
        // Arrow activations move index the same way the keys do: downArrow down by one, upArrow up
        // by one.
        if (node == downArrow) {
            this.index = index - 1;
            GameCore.markDirty(this);
        } else if (node == upArrow) {
            this.index = index + 1;
            GameCore.markDirty(this);
        }
    }

    @Override
    public void onSelect() {
        MainGame game = (MainGame) GameCore.resources.listener;
        // An exit request takes priority over every other outcome.
        if (game.exitRequested) {
            GameCore.showExit(this);
            return;
        }
        boolean end = game.laneState.kind == 4;
        if (end) {
            boolean ready;
            MainGame scoreGame = (MainGame) GameCore.resources.listener;
            int laneCount = scoreGame.laneState.playerCount;
            int[] score = new int[4];
            for (int i = 0; i < score.length; i++) {
                score[i] = 0;
            }
            int scored = 0;
            // Only 2, 3 or 4 lanes get scored; any other count leaves scored at 0 and every score
            // at 0.
            switch (laneCount) {
                case 2:
                    scored = 2;
                    break;
                case 3:
                    scored = 3;
                    break;
                case 4:
                    scored = 4;
                    break;
            }
            for (int lane = 0; lane < scored; lane++) {
                MainGame laneGame = (MainGame) GameCore.resources.listener;
                // With laneState.mode set, a lane's score is the sum of categories 0, 1 and 2 from
                // GameCore.score; otherwise only category 0 counts.
                if (laneGame.laneState.mode) {
                    score[lane] = GameCore.score((byte) lane, (byte) 9, (byte) 0, laneGame.laneState)
                            + GameCore.score((byte) lane, (byte) 9, (byte) 1, laneGame.laneState)
                            + GameCore.score((byte) lane, (byte) 9, (byte) 2, laneGame.laneState);
                } else {
                    score[lane] = GameCore.score((byte) lane, (byte) 9, (byte) 0, laneGame.laneState);
                }
            }
            // map starts as the identity so it can follow each score through the sort.
            byte[] map = new byte[4];
            for (byte b = 0; b < map.length; b = (byte) (b + 1)) {
                map[b] = b;
            }
            // Sort the scores ascending, keeping the player ids in step
            do {
                ready = true;
                // Passes repeat over the first laneCount entries until one makes no swap; for
                // example, scores [7,3] become [3,7] with map [1,0], so player 0 wins with 7.
                for (int n = 1; n < laneCount; n++) {
                    if (score[n - 1] > score[n]) {
                        ready = false;
                        int tmp = score[n - 1];
                        score[n - 1] = score[n];
                        score[n] = tmp;
                        byte tmpId = map[n - 1];
                        map[n - 1] = map[n];
                        map[n] = tmpId;
                    }
                }
            } while (!ready);
            // laneCount must be 2 to 4: fewer makes score[laneCount - 2] out of range, and more
            // overruns the four-entry arrays.
            int topScore = score[laneCount - 1];
            byte winnerId = map[laneCount - 1];
            Bits winLabel = new Bits();
            // Equal top two scores give the draw text; for example, [5,9,9] sorted ends with 9 and
            // 9.
            if (score[laneCount - 1] == score[laneCount - 2]) {
                Bits draw = (Bits) GameCore.makeItem(100, frameCounter);
                GameCore.appendText(draw, winLabel);
            } else {
                Bits wins = (Bits) GameCore.makeItem(99, frameCounter);
                Bits playerName = null;
                // Winner ids 0 to 3 map to name items 108 to 111.
                switch (winnerId) {
                    case 0:
                        playerName = (Bits) GameCore.makeItem(108, frameCounter);
                        break;
                    case 1:
                        playerName = (Bits) GameCore.makeItem(109, frameCounter);
                        break;
                    case 2:
                        playerName = (Bits) GameCore.makeItem(110, frameCounter);
                        break;
                    case 3:
                        playerName = (Bits) GameCore.makeItem(111, frameCounter);
                        break;
                    default:
                        break;
                }
                GameCore.appendText(playerName, winLabel);
                GameCore.appendWords(GameCore.makeText("\r\n").words, winLabel);
                GameCore.appendWords(wins.words, winLabel);
            }
            Bits scoreLabel = (Bits) GameCore.makeItem(101, frameCounter);
            // Both outcomes then get the score label and the top score, each on its own line.
            GameCore.appendWords(GameCore.makeText("\r\n").words, winLabel);
            GameCore.appendWords(scoreLabel.words, winLabel);
            GameCore.appendWords(GameCore.makeText("\r\n").words, winLabel);
            GameCore.appendWords(new Bits(topScore).words, winLabel);
            // The result screen is presented after pushScreen, then sound and visibility are
            // switched on for the scene refs.
            GameCore gameOverScreen = new GameCore((byte) 9, this, winLabel, 5);
            GameCore.pushScreen();
            GameCore.present((byte) 2, gameOverScreen, -2);
            SceneRefs refs = scoreGame.sceneRefs;
            GameCore.setSound(true, refs);
            GameCore.setVisible(true, refs);
            return;
        }
        // Mode 0 leads to a new mode 1 menu; mode 1 calls GameCore.back(2) when buying is
        // available and otherwise starts the play loop, with pushScreen called first on every
        // path.
        if (mode != 1) {
            ChoiceMenu next = new ChoiceMenu((byte) 1);
            GameCore.pushScreen();
            GameCore.present((byte) 2, next, -2);
        } else if (game.buyAvailable) {
            GameCore.pushScreen();
            GameCore.back(2);
        } else {
            GameScreen playLoop = new GameScreen(5);
            GameCore.pushScreen();
            GameCore.present((byte) 2, playLoop, -2);
        }
    }
}
