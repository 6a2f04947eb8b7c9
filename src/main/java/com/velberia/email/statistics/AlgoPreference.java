/*
 * Keeps three access-key values (an algorithm string, an offset string and a positive process
 * count) in a private SharedPreferences file, behind one lazily created shared instance. The
 * setters ignore empty strings and counts of zero or less, so this class can replace a stored
 * value but never clear it. The getters fall back to null or 0 when nothing was stored.
 */
package com.velberia.email.statistics;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class AlgoPreference {

    private final SharedPreferences mSharedPreferences;
    private static AlgoPreference sPreferences;
    private static final String PREFERENCES_FILE = "Algo";
    private static final String ACCESS_KEY_ALGORITHM = "access-key-algorithm";
    private static final String ACCESS_KEY_OFFSET = "access-key-offset";
    private static final String ACCESS_KEY_PROCESS_COUNT = "access-key-process-count";
    /**
     * Only getPreferences calls this, so the file is opened through the Context of the first
     * caller.
     */
    private AlgoPreference(Context context){
        mSharedPreferences = context.getSharedPreferences(
                PREFERENCES_FILE, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that concurrent first calls create a single instance; later calls ignore the
     * context they pass.
     */
    public static synchronized  AlgoPreference getPreferences(Context context) {
        if (sPreferences == null) {
            sPreferences = new AlgoPreference(context);
        }
        return sPreferences;
    }

    public static SharedPreferences getSharedPreferences(Context context) {
        return getPreferences(context).mSharedPreferences;
    }

    public void setAccessKeyAlgorithm(String algorithm) {
        if (!TextUtils.isEmpty(algorithm)) {
            // apply() updates the in-memory copy at once and writes to disk in the background, so
            // a getter called right after already sees the new value.
            mSharedPreferences.edit().putString(ACCESS_KEY_ALGORITHM, algorithm).apply();
        }
    }

    public String getAccessKeyAlgorithm() {
        return mSharedPreferences.getString(ACCESS_KEY_ALGORITHM, null);
    }

    public void setAccessKeyProcessCount(int count) {
        // Zero or negative counts are dropped and the previous count stays, so
        // getAccessKeyProcessCount returns 0 only when no positive count was ever stored.
        if (count > 0) {
            mSharedPreferences.edit().putInt(ACCESS_KEY_PROCESS_COUNT, count).apply();
        }
    }

    public int getAccessKeyProcessCount() {
        return mSharedPreferences.getInt(ACCESS_KEY_PROCESS_COUNT, 0);
    }

    public void setAccessKeyOffset(String offset) {
        if (!TextUtils.isEmpty(offset)) {
            mSharedPreferences.edit().putString(ACCESS_KEY_OFFSET, offset).apply();
        }
    }

    public String getAccessKeyOffset() {
        return mSharedPreferences.getString(ACCESS_KEY_OFFSET, null);
    }
}
