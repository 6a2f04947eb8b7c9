package com.android.email.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named shared-preferences file with its editor.
 */
public abstract class VersionedPrefs {

    private final String preferencesName;
    private final SharedPreferences sharedPreferences;
    private final SharedPreferences.Editor editor;

    protected VersionedPrefs(Context context, String preferencesName) {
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
}
