/*
 * Drawing target whose constructor stores the type in flags and sets it up through
 * GameCore.initScene. Any non-zero type also creates the shared Background and Graphics3D stored
 * as statics in GameCore. clearScreen uses those statics to clear the colour buffer only.
 */
package unnamed;

import javax.microedition.m3g.Background;
import javax.microedition.m3g.Graphics3D;

public class Scene
{
   public int fps;
 public short minX;
 public short minY;
  public short clipWidth;
 public short clipY;
 public short tag;
public boolean dirty;
  public int keys;
public int limit;
 public byte flags;
  public byte shade;
  public short clipX;
 public short[] quads;
 public short[] vertices;
	public int[] pixels;
 public short[] normals;
 public int[] uvs;
 public short[] mask;
 public short[] depths;
	public Scene2 renderer;
	public boolean hidden;
	public Scene parentScene;
	public SlotBuffer camera;
	public short clipHeight;
	public boolean fullyVisible;
	public Scene offscreen;
	public int pendingFrames;
	
	
	
	
public Scene (int[] screenInfo, int type)
{	

		this.flags = (byte)type;
		
		switch (type) {
			case 0:
				GameCore.initScene(screenInfo, this);
				break;
			// Only this branch assigns GameCore.background and graphics3d, so clearScreen depends
			// on a non-zero-type Scene having been built first.
			default:
				GameCore.initScene(screenInfo, this);
				GameCore.background = new Background();
				GameCore.graphics3d = Graphics3D.getInstance();
				break;
		}
	}

	public void drawQuad(short x, short y, short width,
			short height, boolean filled, int red, int green, int blue ) {
			
	}


	
	/** A text box's frame. */
	public void drawTextBox(short x, short y, short width, short height, boolean multiLine,
			short lastWidth, short firstLine, short lineCount) {
		// Outlines the box in white (255, 255, 255) with filled false, using only x, y, width and
		// height.
		drawQuad(x, y, width, height, false, 255, 255, 255);
	}

	public void drawSprite(Texture texture, int clipX, int clipY, int offX, int offY,
			int clipWidth, int clipHeight, byte transform) {

	}


	/**
	 * Converts color0 with toRgb and clears colour while leaving depth untouched.
	 */
	public void clearScreen(short[] color0) { 		
			GameCore.background.setColorClearEnable(true);
			GameCore.background.setDepthClearEnable(false);
			int rgb = GameCore.toRgb(color0);
			GameCore.background.setColor(rgb);
			GameCore.graphics3d.clear(GameCore.background);
		}

	


}
