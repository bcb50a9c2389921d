/*
 * Mutable integer 2D point; the copy constructor takes another Point's x and y.
 */
package unnamed;

public class Point {

    public int x, y;

    public Point() {
        x = 0;
        y = 0;
    }

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public Point(Point other) {
        this.x = other.x;
        this.y = other.y;
    }

}
