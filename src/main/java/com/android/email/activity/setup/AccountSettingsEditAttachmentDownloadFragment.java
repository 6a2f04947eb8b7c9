/*
 * Shows two checkboxes from an XML preference resource and keeps their state in the private
 * shared-preferences file "AndroidMail.MessageView", under the keys UseDefaultFilename and
 * UseDefaultDirectory. onAttach stores the host activity as the context that every later read and
 * write uses. Each onResume reads both stored flags, pushes them into the checkboxes and registers
 * the fragment as their change listener. onPreferenceChange then writes the toggled value of
 * whichever checkbox changed straight back to the same file.
 */
package com.android.email.activity.setup;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.android.email.R;

public class AccountSettingsEditAttachmentDownloadFragment extends PreferenceFragment implements
        Preference.OnPreferenceChangeListener {

    /**
     * Set in onAttach and used by loadSettings and onPreferenceChange, so neither may run before
     * the fragment is attached.
     */
    private Context mContext;

    /**
     * Cached copies of the two stored flags; they stay false until loadSettings reads the file.
     */
    private boolean mUseDefaultFile = false;
    private boolean mUseDefaultDir = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.attachment_download_preferences);
    }

    @Override
    public void onResume() {
        // Reloads on every resume, so values changed while the fragment was hidden are shown
        // again.
        loadSettings();
        super.onResume();
    }
    
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        
        String key = preference.getKey();

        if ("use_default_file".equals(key)) {
            CheckBoxPreference chkFilename = (CheckBoxPreference) findPreference("use_default_file");
            if (chkFilename != null) {
                // The listener runs before the checkbox stores the new value, so isChecked still
                // gives the old state; negating it gives the new one, e.g. unchecked (false)
                // stores true. newValue itself is not read.
                mUseDefaultFile = !chkFilename.isChecked();
            }

            SharedPreferences prefDefaultAttachment = mContext.getSharedPreferences(
                    "AndroidMail.MessageView", Context.MODE_PRIVATE);

            if (prefDefaultAttachment != null) {

                SharedPreferences.Editor editor = prefDefaultAttachment.edit();

                editor.putBoolean("UseDefaultFilename", mUseDefaultFile);
                // commit writes synchronously, so the value is on disk before the method returns.
                editor.commit();
            }

        } else if ("use_default_directory".equals(key)) {
            CheckBoxPreference chkDir = (CheckBoxPreference) findPreference("use_default_directory");
            if (chkDir != null) {
                mUseDefaultDir = !chkDir.isChecked();
            }

            SharedPreferences prefDefaultAttachment = mContext.getSharedPreferences(
                    "AndroidMail.MessageView", Context.MODE_PRIVATE);

            if (prefDefaultAttachment != null) {

                SharedPreferences.Editor editor = prefDefaultAttachment.edit();

                editor.putBoolean("UseDefaultDirectory", mUseDefaultDir);
                editor.commit();
            }
        }
        // Returning true lets the checkbox accept the change for both keys and for any other key.
        return true;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        mContext = activity;
        
        // Hands this fragment to the hosting AccountSettings activity's own onAttach; other hosts
        // only supply the context.
        if (activity instanceof AccountSettings) {
            ((AccountSettings)activity).onAttach(this);
        }
    }

    private void loadSettings() {

        SharedPreferences prefDefaultAttachment = mContext.getSharedPreferences(
                "AndroidMail.MessageView", Context.MODE_PRIVATE);

        if (prefDefaultAttachment != null) {
            // Missing keys read as false, so a fresh install shows both boxes unchecked.
            mUseDefaultDir = prefDefaultAttachment.getBoolean("UseDefaultDirectory", false);
            mUseDefaultFile = prefDefaultAttachment.getBoolean("UseDefaultFilename", false);
        }

        // Default Filename Part
        CheckBoxPreference chkFilename = (CheckBoxPreference) findPreference("use_default_file");
        if (chkFilename != null) {
            // The listener is registered here rather than in onCreate, so it is attached only once
            // the checkboxes hold the stored values.
            chkFilename.setOnPreferenceChangeListener(this);
            chkFilename.setChecked(mUseDefaultFile);
        }

        // Default Directory Part
        CheckBoxPreference chkDir = (CheckBoxPreference) findPreference("use_default_directory");
        if (chkDir != null) {
            chkDir.setOnPreferenceChangeListener(this);
            chkDir.setChecked(mUseDefaultDir);
        }
    }
}
