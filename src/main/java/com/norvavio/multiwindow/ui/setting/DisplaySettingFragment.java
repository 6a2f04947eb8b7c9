/*
 * Builds the display settings screen from XML and wires three entries so that each change goes
 * straight into a preference store. Topic merging and sender images are written to MailPrefs, and
 * picture loading to Preferences. Both stores are looked up once in onCreate and kept in fields
 * for the listeners.
 */
package com.norvavio.multiwindow.ui.setting;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.preference.Preference;

import com.android.email.R;
import com.velberia.email.Preferences;
import com.velberia.mail.preferences.MailPrefs;
import com.norvavio.multiwindow.ui.BasePreferenceFragment;

public class DisplaySettingFragment extends BasePreferenceFragment {

    public static DisplaySettingFragment getInstance() {
        return new DisplaySettingFragment();
    }

    private MailPrefs mailPrefs;
    private Preferences mPreferences;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listeners read these fields only when a value changes, not when they are registered,
        // so the fields are set by the time any listener runs.
        mailPrefs = MailPrefs.get(mActivity);
        mPreferences = Preferences.getPreferences(mActivity);
    }

    @Override
    public void onCreatePreferences(@Nullable Bundle savedInstanceState, @Nullable String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);
        setPreferencesFromResource(R.xml.settings_display_preferences, rootKey);

        // 会话合并
        Preference displayMergePreference = findPreference("display_merge");
        // The key must match one declared in settings_display_preferences. The cast expects a
        // boolean new value, and returning true lets the entry store it.
        displayMergePreference.setOnPreferenceChangeListener((preference, newValue) -> {
            mailPrefs.setIsTopicMergeEnabled((boolean) newValue);
            return true;
        });

        // 是否加载图片
        Preference displayLoadPicturePreference = findPreference("display_load_picture");
        displayLoadPicturePreference.setOnPreferenceChangeListener((preference, newValue) -> {
            mPreferences.setLoadPicture((boolean) newValue);
            return true;
        });

        // 展示头像
        Preference displayPhotoPreference = findPreference("display_photo");
        // Only MailPrefs is written here; the entry's own stored value is updated separately
        // because the listener returns true.
        displayPhotoPreference.setOnPreferenceChangeListener((preference, newValue) -> {
            mailPrefs.setShowSenderImages((boolean) newValue);
            return true;
        });
    }
}
