package com.android.email.utils;

/**
 * Helpers of the attachment screens.
 */
public final class AttachmentUtils {
    /** Below this share of a volume left free, its storage counts as low. */
    private static final double LOW_STORAGE_SHARE = 0.1;

    private AttachmentUtils() {
    }

    /** Whether less than a tenth of the volume (total and usable bytes) is left free. */
    public static boolean isStorageLow(long totalSpace, long usableSpace) {
        return usableSpace < totalSpace * LOW_STORAGE_SHARE;
    }
}
