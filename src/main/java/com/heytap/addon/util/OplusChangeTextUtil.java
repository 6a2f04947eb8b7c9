/*
 * Exposes six public static int fields that a static initializer sets once, each equal to the
 * number its name spells out.
 */
package com.heytap.addon.util;

import com.heytap.addon.utils.VersionUtils;

public class OplusChangeTextUtil {
    public static int valueSix;
    public static int valueFive;
    public static int valueFour;
    public static int valueTwo;
    public static int valueThree;
    public static int valueOne;

    static {
        // Both branches assign the same values, and the fields are non-final, so any code can
        // reassign them after this block runs.
        if (VersionUtils.isAtLeastR()) {
            valueSix = 6;
            valueFive = 5;
            valueFour = 4;
            valueTwo = 2;
            valueThree = 3;
            valueOne = 1;
        } else {
            valueSix = 6;
            valueFive = 5;
            valueFour = 4;
            valueTwo = 2;
            valueThree = 3;
            valueOne = 1;
        }
    }
}
