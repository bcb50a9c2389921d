/*
 * Manages a ring of shot pairs loaded from a stream. The constructor fills four BufferPairs from
 * arena and takes the owners of pairs 1, 2 and 3 as the current, left and right pieces. It then
 * finishes in active mode. stepBack and stepForward move a wrapped index over length and show the
 * matching frame on the current piece. The try methods step only while the matching side piece
 * sits at frame index 2. reset attaches the side shots of pairs 2 and 3 to the game, and detach
 * removes them and copies each index buffer back to its owner.
 */
package unnamed;

public class SlotRing extends GameCore {

    public int index;
    public int length;
    public PoseNode rightPiece;
    public PoseNode leftPiece;
    public Bits[] frames = null;
    public PoseNode current;
    public SceneNode ticker;

    public void reset() {
        short[] offR = GameCore.makeVector((short) 4, (short) 0);
        short[] offL = GameCore.makeVector((short) -4, (short) 0);

        ShotState leftShot = pairs[2].matrixHolder;
        leftShot.width = 0;
        leftShot.height = 0;
        leftShot.isActive = false;
        pairs[2].matrixHolder.flag = 4;
        pairs[2].matrixHolder.mode = 1;
        GameCore.copyVector(pairs[2].indexBuffer, pairs[2].matrixHolder.yCoords);
        // xCoords is indexBuffer shifted by (-4, 0) for this left shot and by (4, 0) for the right
        // shot below. yCoords keeps the unshifted buffer.
        GameCore.copyVector(GameCore.addVectors(offL, pairs[2].indexBuffer), pairs[2].matrixHolder.xCoords);
        pairs[2].matrixHolder.frame = 400;
        GameCore.attachShot(pairs[2].matrixHolder, game);

        ShotState rightShot = pairs[3].matrixHolder;
        rightShot.width = 0;
        rightShot.height = 0;
        rightShot.isActive = false;
        pairs[3].matrixHolder.flag = 4;
        pairs[3].matrixHolder.mode = 1;
        GameCore.copyVector(pairs[3].indexBuffer, pairs[3].matrixHolder.yCoords);
        GameCore.copyVector(GameCore.addVectors(offR, pairs[3].indexBuffer), pairs[3].matrixHolder.xCoords);
        pairs[3].matrixHolder.frame = 400;
        GameCore.attachShot(pairs[3].matrixHolder, game);
    }

    public void detach() {
        // Vector.removeElement leaves game.shots unchanged when a shot is not in it.
        game.shots.items.removeElement(pairs[2].matrixHolder);
        game.shots.items.removeElement(pairs[3].matrixHolder);
        GameCore.copyVectorTo(pairs[2].indexBuffer, pairs[2].matrixHolder.owner);
        GameCore.copyVectorTo(pairs[3].indexBuffer, pairs[3].matrixHolder.owner);
    }

    public void setIdle() {
        // Idle and active mirror each other: idle puts both pieces in mode 0 and enables the
        // ticker, while active uses mode 3 and disables it.
        GameCore.setMode(0, leftPiece);
        GameCore.setMode(0, rightPiece);
        GameCore.setEnabled(true, ticker);
    }

    public void setActive() {
        GameCore.setMode(3, leftPiece);
        GameCore.setMode(3, rightPiece);
        GameCore.setEnabled(false, ticker);
    }

    public SlotRing(StreamReader2 arena) {
        this(arena, 4);
    }

    public SlotRing(StreamReader2 arena, int pieceCount) {
        // pairs must have at least four entries, since the code below indexes pairs 0 to 3.
        super(pieceCount, 0);

        kind = 1;

        // Objects are taken from arena in a fixed order for each pair: owner, secondary data,
        // secondary attrs, primary data, primary attrs. The ticker is taken after all four pairs.
        for (int i = 0; i < 4; i++) {
            BufferPair p1 = pairs[i];

            // Mesh for the shot
            p1.matrixHolder.owner = (Node) GameCore.create(-1, arena);

            // Shot buffers
            p1.secondaryBuffer.data = (short[]) GameCore.create(-1, arena);
            p1.secondaryBuffer.attrs = GameCore.createAttrs(-1, (int[]) null, arena);
            p1.primaryBuffer.data = (short[]) GameCore.create(-1, arena);
            p1.primaryBuffer.attrs = GameCore.createAttrs(-1, (int[]) null, arena);
        }

        pairs[0].secondaryBuffer.channels = 2;
        // 0x18000 is 98304; pair 0 gets the same settings as pairs 1 to 3 below.
        pairs[0].secondaryBuffer.stride = 0x18000;
        pairs[0].secondaryBuffer.capacity = 500;
        pairs[0].primaryBuffer.channels = 2;
        pairs[0].primaryBuffer.stride = 0x18000;
        pairs[0].primaryBuffer.capacity = 500;

        GameCore.copyVector(GameCore.shortsOf(pairs[0].matrixHolder.owner), pairs[0].indexBuffer);

        for (int i = 1; i < 4; i++) {
            pairs[i].secondaryBuffer.channels = 2;
            pairs[i].secondaryBuffer.stride = 0x18000;
            pairs[i].secondaryBuffer.capacity = 500;
            pairs[i].primaryBuffer.channels = 2;
            pairs[i].primaryBuffer.stride = 0x18000;
            pairs[i].primaryBuffer.capacity = 500;

            GameCore.copyVector(GameCore.shortsOf(pairs[i].matrixHolder.owner), pairs[i].indexBuffer);
        }

        ticker = (SceneNode) GameCore.create(-1, arena);
        // These casts need the owners of pairs 1 to 3 to be PoseNode instances and the ticker to
        // be a SceneNode; otherwise they throw ClassCastException.
        current = (PoseNode) pairs[1].matrixHolder.owner;
        leftPiece = (PoseNode) pairs[2].matrixHolder.owner;
        rightPiece = (PoseNode) pairs[3].matrixHolder.owner;

        setActive();
    }

    public void stepBack() {
        // With length 0 or less, nothing changes, not even changed. Example with length 5: index 0
        // steps back to -1 and wraps to 4. A single correction assumes index starts in
        // 0..length-1. When frames is set, it needs length entries.
        if (length > 0) {
            index--;
            if (index < 0) {
                index += length;
            }
            if (frames != null) {
                GameCore.setFrame(frames[index], current);
            }
            changed = true;
        }
    }

    public void stepForward() {
        // Example with length 5: index 4 steps to 5 and wraps to 0.
        if (length > 0) {
            index++;
            if (index >= length) {
                index -= length;
            }
            if (frames != null) {
                GameCore.setFrame(frames[index], current);
            }
            changed = true;
        }
    }

    public void returnLeft() {
        if (leftPiece.frameIndex != 3) {
            GameCore.setPieceEnabled(false, leftPiece);
        }
    }

    public void returnRight() {
        if (rightPiece.frameIndex != 3) {
            GameCore.setPieceEnabled(false, rightPiece);
        }
    }

    public boolean tryStepBack() {
        // Steps and re-enables the left piece only at frame index 2, and returns true whether or
        // not it stepped. On a SpecialRing, this stepBack call dispatches to its override.
        if (leftPiece.frameIndex == 2) {
            stepBack();
            GameCore.setPieceEnabled(true, leftPiece);
        }
        return true;
    }

    public boolean tryStepForward() {
        if (rightPiece.frameIndex == 2) {
            stepForward();
            GameCore.setPieceEnabled(true, rightPiece);
        }
        return true;
    }
}
