package com.velberia.email.receivetime;

import android.content.Context;

/**
 * Whether the user joined the receive-time upload (the user-experience page's button) under an
 * upload key: kept as that key's upload switch in TimeAnalysePrefs, which the uploader reads.
 */
public class UploadStateStore {

    public boolean isRegistered(Context context, String uploadKey) {
        return TimeAnalysePrefs.getInstance(context).canUpload(uploadKey);
    }

    public void markRegistered(Context context, String uploadKey) {
        TimeAnalysePrefs.getInstance(context).setUpload(uploadKey, true);
    }

    public void markUnregistered(Context context, String uploadKey) {
        TimeAnalysePrefs.getInstance(context).setUpload(uploadKey, false);
    }
}
