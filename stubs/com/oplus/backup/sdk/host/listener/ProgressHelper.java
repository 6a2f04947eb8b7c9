// Stand-in for the OPLUS backup SDK's ProgressHelper (served by no registry): puts a plug-in's progress and result
// into the bundle it hands the backup host.
package com.oplus.backup.sdk.host.listener;

import android.os.Bundle;

public class ProgressHelper {
    public static final String MAX_COUNT = "max_count";
    public static final String COMPLETED_COUNT = "completed_count";
    public static final String BR_RESULT = "br_result";
    public static final String PREVIEW_DATA_SIZE = "preview_data_size";

    public static void putMaxCount(Bundle bundle, int count) {
        bundle.putInt(MAX_COUNT, count);
    }

    public static void putCompletedCount(Bundle bundle, int count) {
        bundle.putInt(COMPLETED_COUNT, count);
    }

    public static void putBRResult(Bundle bundle, int result) {
        bundle.putInt(BR_RESULT, result);
    }

    public static void putPreviewDataSize(Bundle bundle, long size) {
        bundle.putLong(PREVIEW_DATA_SIZE, size);
    }
}
