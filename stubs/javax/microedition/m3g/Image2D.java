/* Stand-in for JSR-184 (Mobile 3D Graphics): no registry serves it and a renderer is not rebuilt.
 * It keeps what it is given and draws nothing. */
package javax.microedition.m3g;

public class Image2D {
}
