/*
 * Two-dimensional scene node whose type byte selects what paint draws. Type 0 draws an image
 * frame, 1 a text box drawn by the scene, and 2 text from a bit set in a skin, split over several
 * lines when multiLine is set. Other types draw a texture region. The load methods read different
 * stream layouts, and onEnter and onExit add refresh steps for type 2. Multi-line painting clips
 * by line, so only lines meeting the visible area are drawn.
 */
package unnamed;

public class SceneNode extends Node {

    public byte type;
    public boolean multiLine;
    public byte padding;
    public Bits bits;
    public Skin skin;
    public Texture texture;
    public Texture image;
    public int frames[];
    public short[] lineStarts;
    public short[] lineWidths;
    public int frame;
    public short firstLine;
    public short lineCount;
    public short lastWidth;
    // the node's place in the 3D world, as PoseAdjuster poses it
    public SceneNode owner;
    public int posX, posY, posZ;
    public Matrix4 rotation;
    public int modelIndex, meshIndex;
    public byte mode;
    public boolean dirty, boundsReady;
    public PointCounter boundsInfo;
    public Vec3 worldCenter, offset;
    public Config transform, localMatrix, workMatrix, worldMatrix;
    public Counters worldBounds, minBounds, maxBounds;
    public MeshNode sourceNode, mirrorNode;
    public Matrix4 inverseRotation;

    public void onEnter() {
    	switch(type) {
		case 2:
			applyPending();
			break;
    	default:
    		super.onEnter();
    	}
    }

    public void onExit() {
    	switch(type) {
		case 2:
			// Type 2 refreshes when the stored line width no longer matches buffer; for this type
			// super.onExit is not called.
			if(multiLine && lastWidth != buffer){
				Engine.refresh(this);
			}
			break;
    	default:
    		super.onExit();
    	}
    }

    public void bindResources(StreamReader reader) {
    	Engine.readNode(reader, (Node)this);

		bits = null;
		bits = (Bits)Engine.readObject((short)9, false, false, reader);

		skin = (Skin)Engine.readObject((short)29, false, false, reader);
		padding = Engine.readByte(padding, reader);
		// Read only to advance the stream.
		Engine.readShort((short)0, reader);
		multiLine = Engine.readBoolean(multiLine, reader);

		// Refreshes after every bind; single-line text then also has its scroll reset.
		Engine.refresh(this);

		if(multiLine == false)
		   Engine.resetScroll(this);
    }

    public void load(StreamReader r) {
    	Engine.readNode(r, (Node)this);
		this.texture = (Texture) Engine.readObject((short)-21, true, false, r);

		// skipped values
		Engine.readBoolean(false, r);
		Engine.readBoolean(false, r);
		Engine.readBoolean(false, r);
		Engine.readBoolean(false, r);

		Engine.readShort((short)0, r);
    }

    public void syncState(StreamReader reader) {
    	Engine.readNode(reader, (Node)this);
    	multiLine = Engine.readBoolean(multiLine, reader);
    	lastWidth = Engine.readShort(lastWidth, reader);
    	firstLine = Engine.readShort(firstLine, reader);
    	lineCount = Engine.readShort(lineCount, reader);
    }

    public void paint(Scene scene)
    {
    	switch(this.type)
		{
		case 0:
			if(image != null) {
                Engine.drawFrame(frame, scene, bounds, boundsY, image);
            }
			return;
		case 1:
			scene.drawTextBox(
              bounds, boundsY, buffer, bufferHeight, multiLine,
              lastWidth, firstLine, lineCount
            );
			return;
		case 2:
		{
            Bits bits = this.bits;
            Skin skin = this.skin;
            // A zero first word means no text, and nothing is drawn.
            boolean empty = bits.words[0] == 0;
            if (!empty && skin != null) {
                // Line-by-line drawing applies only with more than one line; otherwise the whole
                // text goes out in one drawText call.
                if (multiLine && lineCount > 1) {
                    short[] starts = lineStarts;
                    short count = lineCount;
                    short left = bounds;
                    short top = boundsY;
                    short boxWidth = buffer;
                    short boxHeight = bufferHeight;
                    short first = firstLine;
                    byte align = padding;
                    short[] widths = lineWidths;
                    if (skin != null) {
                        int lineHeight = Engine.lineHeight(skin);
                        short screenX = (short)(left + scene.minX);
                        short offsetY = scene.minY;
                        short screenY = (short)(top + offsetY);
                        // whole line width is inside the horizontal clip
                        boolean insideX = screenX >= scene.clipX
                                && (short)(screenX + boxWidth - 1) <= (short)(scene.clipX + scene.clipWidth - 1);
                        short clipTop = scene.clipY;
                        short clipBottom = (short)(scene.clipY + scene.clipHeight - 1);
                        short screenBottom = (short)(screenY + boxHeight - 1);
                        // hidden is how far the box top lies above the clip; example: lineHeight
                        // 12, box top 10, clip top 40 gives 30 hidden, so drawing starts at line
                        // first + 2.
                        int hidden = clipTop - screenY;
                        int line = first;
                        int visibleStart = screenY;
                        if (hidden > 0) {
                            // skip the lines above the clip
                            visibleStart = screenY + hidden;
                            line = first + hidden / lineHeight;
                        }
                        // If all lines lie above the clip, nothing is drawn.
                        if (line <= count - 1) {
                            short visibleEnd = screenBottom;
                            if (screenBottom > clipBottom) {
                                visibleEnd = clipBottom;
                            }
                            // The box top relative to the scene plus the height of the skipped
                            // lines, cast to short.
                            short lineY = (short)(screenY - scene.minY + (line - first) * lineHeight);
                            int minY = visibleStart - offsetY;
                            int maxY = visibleEnd - offsetY;
                            int current = line;
                            int lineTop = top + (line - first) * lineHeight;
                            int lineBottom;
                            do {
                                lineBottom = lineTop + lineHeight;
                                // Tells the scene whether this line lies wholly inside the
                                // horizontal clip and the visible vertical range.
                                scene.fullyVisible = insideX && lineTop >= minY && lineBottom - 1 <= maxY;
                                // lineStarts needs lineCount + 1 entries, since a line's length is
                                // the next start minus its own.
                                int length = starts[current + 1] - starts[current];
                                Engine.drawTextLine(scene, bits,
                                        (short)(left + Engine.alignOffset(align, boxWidth, widths[current])),
                                        lineY, starts[current], length, skin);
                                lineY += lineHeight;
                                current++;
                                lineTop = lineBottom;
                            } while (current < count && lineBottom <= maxY);
                            // Reset so later drawing does not inherit the flag.
                            scene.fullyVisible = false;
                            return;
                        }
                    }
                }
                else
                {
                    Engine.drawText(
                        bits, bounds, boundsY, buffer, bufferHeight, skin,
                        padding, 0, Engine.textLength(this.bits.words), lineWidths[0],
                        scene);
                }
            }
			return;
		}
        default:
        {
			Texture texture = this.texture;
			if (texture != null) {
				Engine.drawRegion(
					texture, bounds, boundsY, (short)0, (short)0, buffer, bufferHeight,
					scene);
			}
			return;
        }
		}
    }

    public void applyPending() {
    	// Only active multi-line text is invalidated; the base onEnter runs in every case.
    	if(this.active && this.multiLine) {
    		Engine.invalidate(this);
    	}
    	super.onEnter();
    }

    /**
     * Type 0 gets a one-entry frame array, type 2 an empty bit set with one line; other types
     * allocate nothing.
     */
    public SceneNode(int type) {
    	this.type = (byte)type;
    	switch(type){
    	case 0:
    		frames = Engine.createIntArray(1);
    		break;
    	case 2:
    		padding = 0;
    		bits = new Bits();
    		lineCount = 1;
    		break;
    	default:
    		break;
    	}
    }

    public SceneNode(GroupNode parent, Skin skin, Bits bits, short boundX, short boundY, short boundWidth, short boundHeight, byte padding, int type) {
    	this.type = (byte)type;
    	this.lineCount = 1;

    	Engine.attach(parent, this);
    	Engine.setBounds(boundX, boundY, boundWidth, boundHeight, this);
    	Engine.setSkin(skin, this);
    	Engine.setBits(bits, this);

    	// padding starts at 0, so only a non-zero padding invalidates here.
    	if (this.padding != padding){
    		this.padding = padding;
    		Engine.invalidate(this);
    	}
    }
}
