package com.android.emailcommon.utility;

import android.content.Context;
import android.os.StatFs;

/** The free space of the storage the program keeps its data on. */
public class StorageUtilities {
    /** Free space at or under this many bytes is low (the certificate export refuses the same). */
    private static final long LOW_STORAGE_BYTES = 10L * 1024 * 1024;

    private StorageUtilities() {
    }

    /** The path of the program's own data storage. */
    public static String getPath(Context context) {
        return context.getFilesDir().getPath();
    }

    /** Whether the storage that holds the path has little free space left. */
    public static boolean isMemoryLow(String path) {
        try {
            return new StatFs(path).getAvailableBytes() <= LOW_STORAGE_BYTES;
        } catch (IllegalArgumentException e) {
            LogHelper.e("Email", "isMemoryLow: no file system for " + path, e);
            return false;
        }
    }
}
