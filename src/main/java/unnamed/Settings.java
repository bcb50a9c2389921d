/*
 * Fills tuning defaults as plain ints and two vectors, then checks sign and order rules on some of
 * them. Construction finishes whether or not a check holds.
 */
package unnamed;

public class Settings {
    public int width;
    public int velocity;
    public int sideReach;
    public int maxReach;
    public Vec3 pivot;
    public int upperLimit;
    public int bias;
    public int inverseReach;
    public int zeta;
    public int quota;
    public int rate;
    public Vec3 origin;
    public int yaw;
    public int radius;
    public int baseSpeed;
    public int lowerLimit;
    public int alpha;
    public int smallLimit;
    public int angle;
    public int height;
    public int dist;
    public int inset;
    public int offset;
    public int order;
    public int steps;
    public int idle;
    public int tail;
    public int minReach;
    public int xOffset;
    public int bend;
    public int gravity = 0;

    public Settings() {

        // upperLimit and lowerLimit are 3/4 and 1/4 of this 65536.
        baseSpeed = 65536;
        upperLimit = 49152;
        lowerLimit = 16384;
        steps = 10;
        origin = new Vec3(GameCore.makeArray(16));
        pivot = new Vec3(new Vec3(0, -642908, 0));
        rate = 6554;
        offset = -32506;
        smallLimit = -1311;
        minReach = -1255427;
        width = 98;
        quota = 393216;
        idle = 0;
        xOffset = 69075;
        sideReach = -1255427;
        alpha = 65143;
        order = 33;
        radius = 196608;
        velocity = 9830;
        height = -26214400;
        inset = -393216;
        // 1514 * 1514 is 2292196, and shifting right by 16 gives 34.
        tail = (int) ((long) 1514 * (long) 1514 >> 16);
        zeta = 9568;
        bias = 69075;
        maxReach = 1255427;
        // 4294967296 / 1255427 truncates to 3421.
        inverseReach = (int) (4294967296L / 1255427);
        yaw = -759038;
        angle = -938842;
        bend = 4588;
        dist = 1310720;

        // Sanity checks on the defaults; a failed one only prints a stack trace
        boolean bl;

        // The checks cover pivot.y, rate, offset, smallLimit, yaw, minReach, sideReach, height
        // with inset, dist, and offset against smallLimit. The int defaults above satisfy every
        // integer check.
        bl = pivot.y < 0;
        if (!bl) {
            try {
                throw new Exception();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // rate may be 0; only a negative value fails.
        bl = rate >= 0;
        if (!bl) {
            try {
                throw new Exception();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        bl = offset < 0;
        if (!bl) {
            try {
                throw new Exception();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        bl = smallLimit < 0;
        if (!bl) {
            try {
                throw new Exception();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // yaw is tested twice, so the condition is the same as yaw < 0.
        bl = (yaw < 0) && (yaw < 0);
        if (!bl) {
            try {
                throw new Exception();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        bl = minReach < 0;
        if (!bl) {
            try {
                throw new Exception();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        bl = sideReach < 0;
        if (!bl) {
            try {
                throw new Exception();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Both height and inset must be negative; either one at zero or above fails the check.
        bl = (height < 0) && (inset < 0);
        if (!bl) {
            try {
                throw new Exception();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // dist must be strictly positive, so 0 fails.
        bl = dist > 0;
        if (!bl) {
            try {
                throw new Exception();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // offset must be below smallLimit, and -32506 < -1311 holds. Raising offset to -1000 would
        // fail this check and print a trace, while construction still completes.
        bl = offset < smallLimit;
        if (!bl) {
            try {
                throw new Exception();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
