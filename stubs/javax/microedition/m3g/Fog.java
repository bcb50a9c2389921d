/* Stand-in for JSR-184 (Mobile 3D Graphics): no registry serves it and a renderer is not rebuilt.
 * It keeps what it is given and draws nothing. */
package javax.microedition.m3g;

public class Fog {
    public static final int EXPONENTIAL = 80;
    public static final int LINEAR = 81;

    private int color;
    private int mode = LINEAR;
    private float density = 1.0f;

    public void setColor(int rgb) {
        color = rgb;
    }

    public void setMode(int mode) {
        // Any mode is kept, but JSR-184 rejects values other than LINEAR or EXPONENTIAL.
        this.mode = mode;
    }

    public void setDensity(float density) {
        this.density = density;
    }
}
