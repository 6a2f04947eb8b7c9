package com.amazon.device.sync;

import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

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
