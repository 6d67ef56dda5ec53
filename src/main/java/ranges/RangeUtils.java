/*
 * Static int and long helpers for max, min and clamping, plus builders for descending and
 * half-open Kotlin ranges.
 */
package ranges;

import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;

import org.jetbrains.annotations.NotNull;

class RangeUtils {

    public static int maxInt(int a, int b) {
        return Math.max(a, b);
    }

    public static long maxLong(long a, long b) {
        return Math.max(a, b);
    }

    public static int minInt(int a, int b) {
        return Math.min(a, b);
    }

    public static long minLong(long a, long b) {
        return Math.min(a, b);
    }

    /**
     * An inverted range is rejected before any clamping. With min 0 and max 10, a value of 15
     * gives 10 and -3 gives 0; min 5 with max 2 throws.
     */
    public static int clampInt(int value, int min, int max) {
        if (min > max) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + max + " is less than minimum " + min + ".");
        } else if (value < min) {
            return min;
        } else {
            return value > max ? max : value;
        }
    }

    @NotNull
    public static IntProgression intDownTo(int from, int to) {
        // Step -1 counts down inclusively, so from 5 to 2 yields 5, 4, 3, 2; a from below to gives
        // an empty progression.
        return IntProgression.Companion.fromClosedRange(from, to, -1);
    }

    /**
     * The exclusive end becomes the inclusive end to - 1, so intUntil(2, 5) covers 2, 3 and 4.
     */
    @NotNull
    public static IntRange intUntil(int from, int to) {
        // An exclusive end at Integer.MIN_VALUE leaves nothing in the range
        return to <= Integer.MIN_VALUE ? IntRange.Companion.getEMPTY() : new IntRange(from, to - 1);
    }
}
