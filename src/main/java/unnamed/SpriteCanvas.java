/*
 * Draws onto a MIDP Graphics held in graphics, which must be set before any call. It draws
 * rectangles offset by minX and minY, viewport-sized clears and clipped regions of images.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteCanvas extends Scene {

    public Graphics graphics;

    public SpriteCanvas(int[] screenInfo) {
        super(screenInfo, 0);
    }

    public void drawQuad(
            short left,
            short top,
            short width,
            short height,
            boolean filled,
            int red,
            int green,
            int blue) {

        graphics.setColor(red, green, blue);

        short x = (short) (left + minX);
        short y = (short) (top + minY);

        // Outline mode draws each edge as a one-pixel fillRect, but only when that edge lies
        // inside the clip. Example: top 5, height 8 and minY 0 put the bottom edge at row 12.
        if (!filled) {
            if (clipY <= y) {
                GameCore.fillRect(x, y, width, (short) 1, this);
            }

            if (clipX <= x) {
                GameCore.fillRect(x, y, (short) 1, height, this);
            }

            if (clipY + clipHeight >= y + height) {
                GameCore.fillRect(x, (short) (y + height - 1), width, (short) 1, this);
            }

            if (clipX + clipWidth >= x + width) {
                GameCore.fillRect((short) (x + width - 1), y, (short) 1, height, this);
            }
        } else {
            GameCore.fillRect(x, y, width, height, this);
        }
    }

    public void clearScreen(short[] color) {
        // The previous colour is saved here and restored after the fill.
        int prevColor = graphics.getColor();
        graphics.setColor(GameCore.toColor(color));
        graphics.fillRect(
                GameCore.display.viewport[0],
                GameCore.display.viewport[1],
                GameCore.display.viewport[2],
                GameCore.display.viewport[3]
        );

        graphics.setColor(prevColor);
    }

    public void drawSprite(
            Texture texture,
            int clipX,
            int clipY,
            int offX,
            int offY,
            int clipWidth,
            int clipHeight,
            byte transform) {

        Image img = texture.image;

        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        // Anchor 20 is Graphics.TOP | Graphics.LEFT. The image is shifted so that its pixel (offX,
        // offY) lands on the clip corner, leaving a clipWidth by clipHeight window visible. Here
        // clipX and clipY are the parameters, and the clip remains set after the method returns.
        graphics.drawImage(img, clipX - offX, clipY - offY, 20);
    }
}
