/**
 * Integer trigonometry and square root. Angles are degrees x 256; sines and cosines are x 256.
 */
public final class FixedMath {

    /**
     * sin(d) x 256 for d = 0 to 90 degrees.
     */
    private static final short[] SINES = {
        0, 4, 9, 13, 18, 22, 27, 31, 36, 40, 44, 49, 53, 58, 62, 66, 71, 75, 79, 83, 88, 92, 96,
        100, 104, 108, 112, 116, 120, 124, 128, 132, 136, 139, 143, 147, 150, 154, 158, 161, 165,
        168, 171, 175, 178, 181, 184, 187, 190, 193, 196, 199, 202, 204, 207, 210, 212, 215, 217,
        219, 222, 224, 226, 228, 230, 232, 234, 236, 237, 239, 241, 242, 243, 245, 246, 247, 248,
        249, 250, 251, 252, 253, 254, 254, 255, 255, 255, 256, 256, 256, 256
    };

    private FixedMath() {
    }

    /**
     * Any angle, negative or past 360 degrees, is taken modulo 360 in whole degrees.
     */
    public static int sin(int angle) {
        int degrees = (angle >> 8) % 360;
        if (degrees < 0) {
            degrees += 360;
        }
        if (degrees <= 90) {
            return SINES[degrees];
        } else if (degrees <= 180) {
            return SINES[180 - degrees];
        } else if (degrees <= 270) {
            return -SINES[degrees - 180];
        }
        return -SINES[360 - degrees];
    }

    public static int cos(int angle) {
        return sin(angle + (90 << 8));
    }

    /**
     * 8.8 fixed point in and out: the root of x / 256 is the root of x x 256, rounded down.
     */
    public static int sqrt(int x) {
        long value = (long) x << 8;
        long root = 0;
        long bit = 1L << 40;
        while (bit > value) {
            bit >>= 2;
        }
        while (bit != 0) {
            if (value >= root + bit) {
                value -= root + bit;
                root = (root >> 1) + bit;
            } else {
                root >>= 1;
            }
            bit >>= 2;
        }
        return (int) root;
    }
}
