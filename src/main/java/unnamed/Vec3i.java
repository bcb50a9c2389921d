/*
 * Mutable integer triple with no behaviour; fields start at zero.
 */
package unnamed;

public class Vec3i {
  public int x;
  public int y;
  public int z;
}
