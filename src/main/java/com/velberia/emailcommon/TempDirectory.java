/*
 * Lazily looks up the application cache directory once and returns that same File afterward;
 * synchronization keeps concurrent first calls from racing.
 */
package com.velberia.emailcommon;

import com.android.email.EmailApplication;

import java.io.File;

public class TempDirectory {

    private static File sTempDirectory;

    public static synchronized File getTempDirectory() {
        if (sTempDirectory == null) {
            sTempDirectory = EmailApplication.getInstance().getApplicationContext()
                    .getCacheDir();
        }
        return sTempDirectory;
    }
}
