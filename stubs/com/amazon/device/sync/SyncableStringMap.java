package com.amazon.device.sync;

import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * Stand-in for the Amazon device sync string map: one dataset's keys and values. Changes are
 * kept until flush writes them.
 */
public class SyncableStringMap {

    private final SharedPreferences mPreferences;
    private final SharedPreferences.Editor mEditor;

    SyncableStringMap(SharedPreferences preferences) {
        mPreferences = preferences;
        mEditor = preferences.edit();
    }

    /** The dataset's entries as last fetched. */
    private final Map<String, String> mFetched = new HashMap<>();

    /**
     * Would bring the dataset's entries from the cloud; the dataset is kept on the device only, so its entries
     * are already here: done, successfully.
     */
    public Future<Boolean> download() {
        FutureTask<Boolean> done = new FutureTask<Boolean>(() -> Boolean.TRUE);
        done.run();
        return done;
    }

    /** Reads the dataset's entries. */
    public void fetch() {
        mFetched.clear();
        for (Map.Entry<String, ?> entry : mPreferences.getAll().entrySet()) {
            if (entry.getValue() instanceof String) {
                mFetched.put(entry.getKey(), (String) entry.getValue());
            }
        }
    }

    /** The entries as last fetched. */
    public Set<Map.Entry<String, String>> entrySet() {
        return mFetched.entrySet();
    }

    /** The value of the key, null when the dataset has none. */
    public String get(String key) {
        return mPreferences.getString(key, null);
    }

    public Set<String> keySet() {
        return new HashSet<>(mPreferences.getAll().keySet());
    }

    public void put(String key, String value) {
        mEditor.putString(key, value);
    }

    public void remove(String key) {
        mEditor.remove(key);
    }

    public void flush() {
        mEditor.commit();
    }

    public void close() {
    }
}
