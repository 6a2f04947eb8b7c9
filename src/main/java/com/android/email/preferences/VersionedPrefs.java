package com.android.email.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named shared-preferences file with its editor.
 */
public abstract class VersionedPrefs {

    protected static final String LOG_TAG = "VersionedPrefs";

    protected final Context mContext;
    private final String preferencesName;
    private final SharedPreferences sharedPreferences;
    private final SharedPreferences.Editor editor;

    protected VersionedPrefs(Context context, String preferencesName) {
        mContext = context;
        this.preferencesName = preferencesName;
        sharedPreferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    public String getPreferencesName() {
        return preferencesName;
    }

    public SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }

    public SharedPreferences.Editor getEditor() {
        return editor;
    }

    public Context getContext() {
        return mContext;
    }

    /** Stored values stay as they are when the app's version changes, unless a subclass moves them. */
    protected void performUpgrade(int oldVersion, int newVersion) {
    }

    /** Whether a key goes to Android backup: none does, unless a subclass names it. */
    protected boolean canBackup(String key) {
        return false;
    }
}
