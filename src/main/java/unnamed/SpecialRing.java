/*
 * Extends the slot ring with a fifth pair, the bonus piece, and a side spin shot owned by a
 * separate bonus ticker. While settings.active is set, the first step in either direction does
 * several things. It unpauses and unlocks the ring, shows the bonus piece's texture on the enabled
 * ticker and moves the index through the base step. It then launches the bonus and side spin
 * shots, offset by 176 either side of the pair 4 index buffer. That path raises phase from 0 to 2,
 * after which both step methods do nothing. onToggle requests one update per shot once that shot
 * is active.
 */
package unnamed;

public class SpecialRing extends SlotRing {

    public ShotState sideSpin = new ShotState();
    public Texture sideTrack;
    public SceneNode bonusPiece;
    public byte phase;
    public SceneNode bonusTicker;

    public SpecialRing(StreamReader2 arena) {
        // super runs the whole SlotRing constructor first, so pairs 0 to 3 and the ticker are read
        // from arena before pair 4 and the bonus ticker.
        super(arena, 5);

        // This replaces the kind 1 set by SlotRing.
        kind = 2;

        BufferPair p1 = pairs[4];

        // Mesh for the shot
        p1.matrixHolder.owner = (Node) GameCore.create(-1, arena);

        // Shot buffers
        p1.secondaryBuffer.data = (short[]) GameCore.create(-1, arena);
        p1.secondaryBuffer.attrs = GameCore.createAttrs(-1, (int[]) null, arena);
        p1.primaryBuffer.data = (short[]) GameCore.create(-1, arena);
        p1.primaryBuffer.attrs = GameCore.createAttrs(-1, (int[]) null, arena);

        pairs[4].secondaryBuffer.channels = 2;
        pairs[4].secondaryBuffer.stride = 0x18000;
        pairs[4].secondaryBuffer.capacity = 500;
        pairs[4].primaryBuffer.channels = 2;
        pairs[4].primaryBuffer.stride = 0x18000;
        pairs[4].primaryBuffer.capacity = 500;

        GameCore.copyVector(GameCore.shortsOf(pairs[4].matrixHolder.owner), pairs[4].indexBuffer);

        // Both flags start false, so onToggle can request an update once the shot becomes active.
        pairs[4].matrixHolder.isActive = false;
        pairs[4].matrixHolder.flipped = false;

        bonusPiece = (SceneNode) pairs[4].matrixHolder.owner;

        bonusTicker = (SceneNode) GameCore.create(-1, arena);
        sideSpin.owner = bonusTicker;
        GameCore.setEnabled(false, bonusTicker);
        sideTrack = bonusTicker.texture;
    }

    public void onToggle(int z, boolean v) {
        super.onToggle(z, v);
        // flipped latches after the request, so each shot triggers at most one update until
        // stepBack or stepForward clears flipped again.
        if (pairs[4].matrixHolder.isActive && !pairs[4].matrixHolder.flipped) {
            GameCore.requestUpdate(this);
            pairs[4].matrixHolder.flipped = true;
        }

        if (sideSpin.isActive && !sideSpin.flipped) {
            GameCore.requestUpdate(this);
            sideSpin.flipped = true;
        }

    }

    public void stepBack() {

        // phase is only raised in this class, never lowered. Once the bonus path has run, this
        // method no longer calls super.stepBack at all. When settings.active is false, phase stays
        // 0 and the plain step runs instead.
        if (phase == 0) {
           if (((MainGame) GameCore.resources.listener).settings.active) {
               paused = false;
               locked = false;
               GameCore.setTexture(bonusPiece.texture, bonusTicker);
               GameCore.setEnabled(true, bonusTicker);
               super.stepBack();

               short[] 
                offL = GameCore.makeVector((short) -176, (short) 0),
                   offR = GameCore.makeVector((short) 176, (short) 0);

               ShotState bonusShot = pairs[4].matrixHolder;
               bonusShot.width = 0;
               bonusShot.height = 0;
               bonusShot.isActive = false;
               pairs[4].matrixHolder.flag = 1;
               pairs[4].matrixHolder.mode = 1;
               GameCore.copyVector(pairs[4].indexBuffer, pairs[4].matrixHolder.yCoords);
               // The bonus shot starts at indexBuffer moved by (-176, 0) and the side spin at
               // (176, 0); stepForward swaps the two sides.
               GameCore.copyVector(GameCore.addVectors(offL, pairs[4].indexBuffer), pairs[4].matrixHolder.xCoords);
               pairs[4].matrixHolder.width = 400;
               pairs[4].matrixHolder.frame = 400;
               pairs[4].matrixHolder.isActive = false;
               pairs[4].matrixHolder.flipped = false;
               GameCore.attachShot(pairs[4].matrixHolder, game);

               // phase is raised once per attached shot and ends at 2.
               phase++;
               ShotState sideShot = sideSpin;
               sideShot.width = 0;
               sideShot.height = 0;
               sideShot.isActive = false;
               sideSpin.flag = 0;
               sideSpin.mode = 1;
               GameCore.copyVector(pairs[4].indexBuffer, sideSpin.yCoords);
               GameCore.copyVector(GameCore.addVectors(offR, pairs[4].indexBuffer), sideSpin.xCoords);
               sideSpin.frame = 400;
               sideSpin.isActive = false;
               sideSpin.flipped = false;
               GameCore.attachShot(sideSpin, game);
               phase++;

               // Puts both side pieces into mode 3, as setActive does, but leaves the ticker
               // untouched.
               GameCore.setMode(3, leftPiece);
               GameCore.setMode(3, rightPiece);
           } else {
               super.stepBack();
           }
        }
    }

    public void stepForward() {
        // Follows the same rules as stepBack: it acts only while phase is 0 and launches the two
        // shots with their offsets mirrored.
        if (phase == 0) {

            if (((MainGame) GameCore.resources.listener).settings.active) {
                paused = false;
                locked = false;
                GameCore.setTexture(bonusPiece.texture, bonusTicker);
                GameCore.setEnabled(true, bonusTicker);
                super.stepForward();

                short[] 
                        offL = GameCore.makeVector((short) -176, (short) 0),
                        offR = GameCore.makeVector((short) 176, (short) 0);

                ShotState bonusShot = pairs[4].matrixHolder;
                bonusShot.width = 0;
                bonusShot.height = 0;
                bonusShot.isActive = false;
                pairs[4].matrixHolder.flag = 1;
                pairs[4].matrixHolder.mode = 1;
                GameCore.copyVector(pairs[4].indexBuffer, pairs[4].matrixHolder.yCoords);
                GameCore.copyVector(GameCore.addVectors(offR, pairs[4].indexBuffer), pairs[4].matrixHolder.xCoords);
                pairs[4].matrixHolder.width = 400;
                pairs[4].matrixHolder.frame = 400;
                pairs[4].matrixHolder.isActive = false;
                pairs[4].matrixHolder.flipped = false;
                GameCore.attachShot(pairs[4].matrixHolder, game);

                phase++;
                ShotState sideShot = sideSpin;
                sideShot.width = 0;
                sideShot.height = 0;
                sideShot.isActive = false;
                sideSpin.flag = 0;
                sideSpin.mode = 1;
                GameCore.copyVector(pairs[4].indexBuffer, sideSpin.yCoords);
                GameCore.copyVector(GameCore.addVectors(offL, pairs[4].indexBuffer), sideSpin.xCoords);
                sideSpin.frame = 400;
                sideSpin.isActive = false;
                sideSpin.flipped = false;
                GameCore.attachShot(sideSpin, game);
                phase++;

                GameCore.setMode(3, leftPiece);
                GameCore.setMode(3, rightPiece);
            } else {
                super.stepForward();
            }
        }
    }

}
