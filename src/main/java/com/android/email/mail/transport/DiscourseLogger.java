package com.android.email.mail.transport;

import android.util.Log;

import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Keeps the last lines of a protocol or service history (a ring of the given size), each with
 * its time, to dump them when something goes wrong. With live display, each line is also written
 * to the log as it comes.
 */
public class DiscourseLogger {
    private static final String TAG = "DiscourseLogger";

    private final String[] mBuffer;
    private final boolean mLiveDisplay;
    private int mPos;
    private final SimpleDateFormat mFormat =
            new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);

    public DiscourseLogger(int size, boolean liveDisplay) {
        mBuffer = new String[size];
        mLiveDisplay = liveDisplay;
    }

    public synchronized void logString(String line) {
        if (mLiveDisplay) {
            Log.d(TAG, String.valueOf(line));
        }
        mBuffer[mPos] = mFormat.format(new Date()) + " " + line;
        mPos = (mPos + 1) % mBuffer.length;
    }

    /** The kept lines, oldest first. */
    private synchronized String[] getLines() {
        int count = 0;
        String[] lines = new String[mBuffer.length];
        for (int i = 0; i < mBuffer.length; i++) {
            String line = mBuffer[(mPos + i) % mBuffer.length];
            if (line != null) {
                lines[count++] = line;
            }
        }
        String[] result = new String[count];
        System.arraycopy(lines, 0, result, 0, count);
        return result;
    }

    /**
     * Writes the kept lines to the log; with live display they were written as they came, so
     * they are written again only when forced.
     */
    public void logLastDiscourse(boolean force) {
        if (mLiveDisplay && !force) {
            return;
        }
        for (String line : getLines()) {
            Log.w(TAG, line);
        }
    }

    /** Prints the kept lines, each after the prefix. */
    public void logLastDiscourse(PrintWriter pw, String prefix) {
        for (String line : getLines()) {
            pw.println(prefix + line);
        }
    }
}
