package com.heytap.addon.util;

import com.heytap.addon.utils.VersionUtils;

public class OplusNetworkUtil {
    public static int valueZero;
    public static int valueOne;
    public static int valueTwo;
    public static int valueMinusOne;
    public static int valueThree;

    static {
        // Either branch of VersionUtils.isAtLeastR() gives the same values. The fields are non-final, so
        // any code may reassign them.
        if (VersionUtils.isAtLeastR()) {
            valueZero = 0;
            valueOne = 1;
            valueTwo = 2;
            valueMinusOne = -1;
            valueThree = 3;
        } else {
            valueZero = 0;
            valueOne = 1;
            valueTwo = 2;
            valueMinusOne = -1;
            valueThree = 3;
        }
    }
}
