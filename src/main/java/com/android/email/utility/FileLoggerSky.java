/*
 * Builds a log file path in external storage and keeps a static append-mode FileWriter that the
 * private constructor opens; an IOException leaves the writer null.
 */
package com.android.email.utility;

import android.os.Environment;

import java.io.FileWriter;
import java.io.IOException;

public class FileLoggerSky {
	public static String LOG_FILE_NAME = Environment.getExternalStorageDirectory().toString()
            + "/emaillogSky.txt";
    private static FileWriter sLogWriter = null;
    private static FileLoggerSky LOGGER = null;

    private FileLoggerSky(){
        try {
            sLogWriter = new FileWriter(LOG_FILE_NAME, true);
        } catch (IOException e) {
        }

    }
}
