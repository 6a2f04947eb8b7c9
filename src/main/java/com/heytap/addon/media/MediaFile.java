/*
 * Publishes media-type, flag and request-code integers, set in a static initializer whose two
 * branches assign identical values.
 */
package com.heytap.addon.media;

import com.heytap.addon.utils.VersionUtils;

public class MediaFile {

    public static int mediaTypeStart;

    public static int mediaTypeMask;

    public static int flagOne;

    public static int flagTwo;

    public static int flagFour;

    public static int flagEight;

    public static int firstRequestCode;
    public static int secondRequestCode;
    public static int thirdRequestCode;

    static {
        if (VersionUtils.isAtLeastR()) {
            mediaTypeStart = 100;
            // 31 is binary 11111, so masking with it keeps the low five bits; for example, 0x2A &
            // 31 is 10.
            mediaTypeMask = 31;
            // flagOne, flagTwo, flagFour and flagEight are distinct powers of two, so any
            // combination ORs into a unique value from 0 to 15.
            flagOne = 1;
            flagTwo = 2;
            flagFour = 4;
            flagEight = 8;
            firstRequestCode = 10002;
            secondRequestCode = 10001;
            thirdRequestCode = 10003;
        } else {
            mediaTypeStart = 100;
            mediaTypeMask = 31;
            flagOne = 1;
            flagTwo = 2;
            flagFour = 4;
            flagEight = 8;
            firstRequestCode = 10002;
            secondRequestCode = 10001;
            thirdRequestCode = 10003;
        }
    }

    public static class MediaFileType {

    }
}
