/*
 * Supplies a random int in [0, upper) for a positive upper.
 */
package okhttp3.httpdns.utils;

import java.util.Random;

public final class MathUtils {

    private static final Random random = new Random();

    private MathUtils() {
    }

    public static int randomBelow(int upper) {
        int result = (int) (random.nextFloat() * upper);
        // For large upper, the float product can round up to upper; that value is moved down to
        // upper - 1.
        return ( result != upper ) ? result : upper - 1;
    }
}
