// Stand-in for the OPLUS backup SDK's DataSizeUtils (served by no registry): the size a backup will take.
package com.oplus.backup.sdk.compat;

public class DataSizeUtils {
    /** size is the data size of the items; an empty backup takes nothing. */
    public static long estimateSize(long size, int count) {
        return count <= 0 ? 0 : size;
    }
}
