package com.android.emailcommon;

import android.content.Context;

import java.io.File;

/**
 * The directory for the temporary files of the Samsung and Amazon builds (attachments being
 * decoded, messages being written): the app's cache directory, set when the app starts.
 */
public class TempDirectory {

    private static File sTempDirectory;

    public static synchronized void setTempDirectory(Context context) {
        sTempDirectory = context.getCacheDir();
    }

    public static synchronized File getTempDirectory() {
        if (sTempDirectory == null) {
            throw new RuntimeException("TempDirectory not set: the app sets it when it starts");
        }
        return sTempDirectory;
    }
}
