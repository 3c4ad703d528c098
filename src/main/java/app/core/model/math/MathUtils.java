package app.core.model.math;

/**
 * Small numeric helpers.
 */
public final class MathUtils {
    private MathUtils() {
    }

    public static long abs(long value) {
        return value < 0 ? -value : value;
    }

    /** True when a and b differ by less than epsilon (e.g. aspect ratios 4:3 and 1.3333). */
    public static boolean approximatelyEqual(double a, double b, double epsilon) {
        return Math.abs(a - b) < epsilon;
    }
}
