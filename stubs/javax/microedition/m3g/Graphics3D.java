/* Stand-in for JSR-184 (Mobile 3D Graphics): no registry serves it and a renderer is not rebuilt.
 * It keeps what it is given and draws nothing. */
package javax.microedition.m3g;

public class Graphics3D {
    private static Graphics3D instance;

    public static Graphics3D getInstance() {
        if (instance == null) {
            instance = new Graphics3D();
        }
        return instance;
    }

    /** Clears nothing: nothing is drawn in 3D. */
    public void clear(Background background) {
    }
}
