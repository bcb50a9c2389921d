/*
 * A pair of points; every constructor builds new Point objects for start and end rather than
 * storing the ones passed in.
 */
package unnamed;

public class Segment {
    public Point start;
    public Point end;

    public Segment() {
        this.start = new Point();
        this.end = new Point();
    }

    public Segment(Segment line) {
        this.start = new Point(line.start);
        this.end = new Point(line.end);
    }

    public Segment(Point start, Point end) {
        this.start = new Point(start);
        this.end = new Point(end);
    }
}
