/* Stand-in for JSR-184 (Mobile 3D Graphics): no registry serves it and a renderer is not rebuilt.
 * It keeps what it is given and draws nothing. */
package javax.microedition.m3g;

public class Material {
    public static final int AMBIENT = 1024;
    public static final int DIFFUSE = 2048;
    public static final int EMISSIVE = 4096;
    public static final int SPECULAR = 8192;

    private final int[] colors = new int[4];

    public void setColor(int target, int argb) {
        // Stray or zero target bits are ignored here; JSR-184 throws for them.
        for (int i = 0; i < 4; i++) {
            if ((target & (AMBIENT << i)) != 0) {
                colors[i] = argb;
            }
        }
    }
}
