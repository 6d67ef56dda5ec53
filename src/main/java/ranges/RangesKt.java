/*
 * Public facade whose static methods each forward to the same-named RangeUtils method, so callers
 * outside the package reach the helpers of the package-private RangeUtils class.
 */
package ranges;

import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;

import org.jetbrains.annotations.NotNull;

public final class RangesKt extends RangeUtils {
    public static int maxInt(int a, int b) {
        return RangeUtils.maxInt(a, b);
    }

    public static long maxLong(long a, long b) {
        return RangeUtils.maxLong(a, b);
    }

    public static int minInt(int a, int b) {
        return RangeUtils.minInt(a, b);
    }

    public static long minLong(long a, long b) {
        return RangeUtils.minLong(a, b);
    }

    /**
     * Keeps RangeUtils' behaviour, including the IllegalArgumentException when min is greater than
     * max.
     */
    public static int clampInt(int value, int min, int max) {
        return RangeUtils.clampInt(value, min, max);
    }

    @NotNull
    public static IntProgression intDownTo(int from, int to) {
        return RangeUtils.intDownTo(from, to);
    }

    @NotNull
    public static IntRange intUntil(int from, int to) {
        return RangeUtils.intUntil(from, to);
    }
}
