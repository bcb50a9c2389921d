/* Stand-in for JSR-184 (Mobile 3D Graphics): no registry serves it and a renderer is not rebuilt.
 * It keeps what it is given and draws nothing. */
package javax.microedition.m3g;

public class Background {
    private boolean colorClear = true;
    private boolean depthClear = true;
    private int color;

    public void setColorClearEnable(boolean enable) {
        colorClear = enable;
    }

    public void setDepthClearEnable(boolean enable) {
        depthClear = enable;
    }

    public void setColor(int argb) {
        color = argb;
    }

    public int getColor() {
        return color;
    }
}
