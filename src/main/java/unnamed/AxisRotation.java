/*
 * Describes a rotation about one axis, keeping a pivot, a buffer id stored as mode, a direction
 * flag and one angle component set from the axis.
 */
package unnamed;

public class AxisRotation extends Renderer {
    public int angleY, axisIndex, pivot;
    public boolean clockwise;
    public int angleX;
    public int angleZ;
    public byte axis;

    public AxisRotation(int pivot, byte axis, boolean clockwise, byte bufferId) {
        this.axis = axis;

        this.pivot = pivot;
        axisIndex = 0;
        this.clockwise = !clockwise;

        angleY = 0;
        angleX = 0;
        angleZ = 0;
        mode = (short) bufferId;
        // Axis 0 sets angleY, axis 1 sets angleX and axis 2 sets angleZ, each to 65536; any other
        // axis leaves all three at 0.
        switch (axis) {
            case 0:
                angleY = 65536;
                break;
            case 1:
                angleX = 65536;
                break;
            case 2:
                angleZ = 65536;
                break;
        }
        // The sign flip uses the parameter, while the clockwise field holds its inverse; axis 2
        // with clockwise true gives angleZ -65536 and a false field.
        if (clockwise) {
            angleY = -angleY;
            angleX = -angleX;
            angleZ = -angleZ;
        }
    }
}
