package com.android.emailcommon.utility;

import android.os.SystemClock;
import android.util.SparseArray;

/**
 * A stopwatch of one kind of work (written from SMIMEHelperUtils, which times a message's
 * decryption with it): each event is logged with the time since the previous one, and the result
 * logs the whole run since the first event and starts a new run.
 */
public class TimeLap {
    private static final String TAG = "TimeLap";

    /** The laps of an S/MIME message's decryption and verification. */
    public static final int LAPTIME_ID_DECRYPTION = 1;

    private static final SparseArray<TimeLap> sLaps = new SparseArray<TimeLap>();

    private final int mId;
    private long mStart = -1;
    private long mLast;

    private TimeLap(int id) {
        mId = id;
    }

    /** The stopwatch of this kind of work, made at its first use. */
    public static synchronized TimeLap getLap(int id) {
        TimeLap lap = sLaps.get(id);
        if (lap == null) {
            lap = new TimeLap(id);
            sLaps.put(id, lap);
        }
        return lap;
    }

    /** Logs the event with the milliseconds since the previous event of this run. */
    public synchronized void event(String name) {
        long now = SystemClock.elapsedRealtime();
        if (mStart < 0) {
            mStart = now;
            mLast = now;
        }
        Log.d(TAG, "lap " + mId + ": " + name + " +" + (now - mLast) + " ms");
        mLast = now;
    }

    /** Logs the run's whole time since its first event; the next event starts a new run. */
    public synchronized void result() {
        long total = mStart < 0 ? 0 : SystemClock.elapsedRealtime() - mStart;
        Log.d(TAG, "lap " + mId + ": total " + total + " ms");
        mStart = -1;
    }
}
