/*
 * Builds the attachment settings screen from an XML resource and binds two of its entries. A
 * checkbox writes each change through to Preferences, and the save-path entry's summary is
 * refreshed from MailPrefs whenever the screen resumes. initPreference fills both fields during
 * onCreatePreferences, which the fragment lifecycle runs before onResume.
 */
package com.norvavio.multiwindow.ui.setting;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

import com.android.email.R;
import com.velberia.email.Preferences;
import com.velberia.mail.preferences.MailPrefs;
import com.norvavio.multiwindow.ui.BasePreferenceFragment;

public class AttachmentSettingFragment extends BasePreferenceFragment {

    private Preference setAttSavePath;
    private CheckBoxPreference defaultOpenCheck;

    public static AttachmentSettingFragment getInstance() {
        return new AttachmentSettingFragment();
    }

    @Override
    public void onCreatePreferences(@Nullable Bundle savedInstanceState, @Nullable String rootKey) {
        setPreferencesFromResource(R.xml.settings_attachment_preferences, rootKey);
        initPreference();
    }

    private void initPreference() {
        // Either lookup yields null if the XML lacks that key, which is why each use below is
        // guarded.
        defaultOpenCheck = (CheckBoxPreference) findPreference(R.string.setting_key_default_open_attachment);
        setAttSavePath = findPreference(R.string.setting_key_att_save_path);
        if (defaultOpenCheck != null) {
            defaultOpenCheck.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // CheckBoxPreference reports its new state as a Boolean; returning true lets
                    // the checkbox keep that value too.
                    Preferences.getPreferences(preference.getContext())
                            .setDefaultAttachmentMode((Boolean) newValue);
                    return true;
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (setAttSavePath != null) {
            // Refreshing on every resume rather than once at creation keeps the summary showing
            // the current save path after the user comes back from another screen.
            setAttSavePath.setSummary(MailPrefs.get(mActivity).getFileSavePath());
        }
    }
}
