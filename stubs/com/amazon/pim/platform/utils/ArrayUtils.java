// Stand-in for the Amazon PIM platform's ArrayUtils (the device platform's library, served by no registry): the
// array helper that the message events call, turning an array of ids into a set.
package com.amazon.pim.platform.utils;

import java.util.LinkedHashSet;
import java.util.Set;

public final class ArrayUtils {
    private ArrayUtils() {
    }

    /** The ids of the array as a set, in their order; a null array gives an empty set. */
    public static Set<Long> convertArrayToSet(long[] values) {
        Set<Long> set = new LinkedHashSet<>();
        if (values != null) {
            for (long value : values) {
                set.add(value);
            }
        }
        return set;
    }
}
