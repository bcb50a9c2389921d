package unnamed;

    /**
     * Scene-graph node holding a singly-linked chain of child nodes that are
     * drawn, updated and shown or hidden together.
     */
    public class GroupNode extends Node {
    public boolean visible;
    /** Vertical scroll offset subtracted from the children's positions. */
    public short cachedY;
    public byte mask;
    public byte depth;
    /** When true, children are drawn clipped to this group's area. */
    public boolean clipped;
    /** Node returned by {@link #getTarget()} when {@link #hasAlias} is set. */
    public Node target;
    public byte kind;
    public boolean hasAlias;
    public boolean locked;
    /** Head of the linked list of child nodes. */
    public Node child;
    /** Routing mode: 0 = this group handles messages itself. */
    public byte type;
    public Node secondary;
    /** Horizontal scroll offset subtracted from the children's positions. */
    public short cachedX;
    
    /**
     * Constructs a GroupNode with the given routing type.
     *
     * @param i routing type applied to {@link #type}
     */
    public GroupNode(int i) {
    // Only the routing type is set here; children are added later, for example by load.
    type = (byte) i;
    if (i != 0) {
        return;
    }
    }

    public void setActive(boolean z) {
        setVisibleAll(z);
    }

    public void updateFrame() {
        updateAll();
    }

    /**
     * Passes {@code node} up to the parent group, if any.
     *
     * @param node node to detach
     */
    public void detach(Node node) {
        if (parent != null) {
            parent.detach(node);
        }
    }

    /**
     * Follows i links from the head, so childAt(0) is the head itself. An i past the last child
     * reaches null and throws.
     */
    public Node childAt(int i) {
        Node node = child;
        for (int j = 0; j < i; j++) {
            node = node.next;
        }
        return node;
    }

    public void paint(Scene scene) {
    }

    /**
     * The group paints itself only in its recorded frame, but children are always offered the
     * frame. The translation by position minus scroll is undone at the end.
     */
    public void draw(Scene scene, int i) {
        if (frameNumber == i) {
            paint(scene);
        }
        short x = (short) (bounds - cachedX);
        short y = (short) (boundsY - cachedY);
        GameCore.translate(x, y, scene);
        if (clipped) {
            // Intersect the scene's current clip with this group's area.
            short newX = (short) (scene.clipX - scene.minX);
            short newY = (short) (scene.clipY - scene.minY);
            short newW = scene.clipWidth;
            short newH = scene.clipHeight;
            short oldX = cachedX;
            short oldY = cachedY;
            short oldW = buffer;
            int clipX2 = newX + newW;
            int oldX2 = oldX + oldW;
            int clipY2 = newY + newH;
            int oldY2 = oldY + bufferHeight;
            short finalX = newX > oldX ? newX : oldX;
            short finalY = newY > oldY ? newY : oldY;
            int finalX2 = clipX2 < oldX2 ? clipX2 : oldX2;
    
            int finalY2 = clipY2 < oldY2 ? clipY2 : oldY2;
            short clipW = (short) (finalX2 - finalX);
            short clipH = (short) (finalY2 - finalY);
            if (clipW > 0 && clipH > 0) {
                GameCore.setClip(finalX, finalY, clipW, clipH, scene);
    
                GameCore.paintChildren(scene, i, this);
                GameCore.setClip(newX, newY, newW, newH, scene);
            }
        } else {
            GameCore.paintChildren(scene, i, this);
        }

        GameCore.translate((short) (-x), (short) (-y), scene);
    }

    public void setVisibleAll(boolean flag) {
        super.setActive(flag);
        for (Node node = child; node != null; node = node.next) {
            node.setActive(flag);
        }

        // The event is sent only after the group and all its children have changed.
        GameCore.sendEvent(this, -123, flag ? 1 : 0, this);
    }

    public void updateAll() {
        super.updateFrame();
        // Inactive children are skipped, so their frameNumber keeps its old value.
        for (Node node = child; node != null; node = node.next) {
            if (node.active) {
                node.updateFrame();
            }
        }
    }

    public void load(StreamReader2 streamreader2) {
        GameCore.readNode(streamreader2, (Node) this);
        cachedX = GameCore.readShortValue(cachedX, streamreader2);
        cachedY = GameCore.readShortValue(cachedY, streamreader2);
        clipped = GameCore.readBooleanValue(clipped, streamreader2);
        depth = GameCore.readByteValue(depth, streamreader2);
        // A child count follows the group's own fields, and that many nodes are then read and
        // appended.
        short count = GameCore.readShortValue((short) 0, streamreader2);
        for (int i = 0; i < count; i++) {
            GameCore.addChild(this, (Node) GameCore.loadNode((short) -46, true, false, streamreader2));
        }
    }

    public boolean handleMessage(Node node, int tag, int data) {
        // Only the low byte of data is compared, so 273 (256 + 17) also matches. A tag of -122
        // closes the group, and -121 or -120 opens it.
        if (tag >= -122 && tag <= -120 && (byte) data == 17) {
            GameCore.setGroupOpen(tag != -122, this);
            return true;
        }
        return super.dispatch(node, tag, data);
    }

    public Node getTarget() {
        // The alias is used only for routing type 0.
        if (type != 0) {
            return super.getTarget();
        }
        if (hasAlias && target != null) {
            return target;
        }
        return this;
    }

    public boolean dispatch(Node n, int cmd, int data) {
    // Types other than 0 go to the base dispatch, which returns false.
    if (type == 0) {
        return handleMessage(n, cmd, data);
    }
    return super.dispatch(n, cmd, data);
    }

}
