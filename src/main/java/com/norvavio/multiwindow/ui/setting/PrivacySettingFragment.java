/*
 * Shows the privacy settings and keeps two stored flags, the over-16 answer and the personal-data
 * consent, in step with two checkboxes. onCreate reads both from MailPrefs, onCreatePreferences
 * applies them, onResume re-reads the consent, and onDestroy writes them back, so changes persist
 * only when the fragment is destroyed. Ticking the age box never changes it directly; it opens a
 * dialog whose callback sets the age flag and enables or clears the consent box.
 */
package com.norvavio.multiwindow.ui.setting;

import android.app.Dialog;
import android.os.Bundle;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

import com.android.email.R;
import com.velberia.email.activity.setup.KidsPrivacy;
import com.velberia.mail.preferences.MailPrefs;
import com.norvavio.multiwindow.ui.BasePreferenceFragment;

public class PrivacySettingFragment extends BasePreferenceFragment {

    private CheckBoxPreference kidsPreverPreference;
    private CheckBoxPreference personalPreference;
    private Dialog mKidsDialog = null;
    /**
     * In-memory age answer; the dialog callback changes it and onDestroy stores it.
     */
    private boolean isKidsOver16 = false;
    /**
     * Consent as last read from storage; onDestroy writes only if the checkbox now differs from
     * it.
     */
    private boolean isPrivacyOpen = false;
    private static final String PRIVACY_POLICY = "privacy_policy";
    private static final String KIDS_SLIDE_SWITCH = "kids_slide_switch";
    private static final String PERSONAL_DATA_COLLECTION = "personal_data_collection";
    private MailPrefs mailPrefs;

    public static PrivacySettingFragment getInstance() {
        return new PrivacySettingFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mailPrefs = MailPrefs.get(mActivity);
        isKidsOver16 = mailPrefs.getKidsPrivacyOver16();
        isPrivacyOpen = mailPrefs.getPrivacyPolicy();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);
        setPreferencesFromResource(R.xml.privacy_setting, rootKey);
        kidsPreverPreference = (CheckBoxPreference) findPreference(KIDS_SLIDE_SWITCH);

        if (kidsPreverPreference != null) {
            kidsPreverPreference.setChecked(isKidsOver16);
            kidsPreverPreference.setOnPreferenceChangeListener((preference, newValue) -> {
                boolean isChecked = (boolean) newValue;
                createKidsDialog(isChecked);
                // Keep the old state until the user confirms in the dialog
                return false;
            });
        }
        personalPreference = (CheckBoxPreference) findPreference(PERSONAL_DATA_COLLECTION);

        if (personalPreference != null) {
            // Under 16 the consent box is forced off and disabled whatever is stored, so it cannot
            // be ticked.
            if (isKidsOver16) {
                personalPreference.setChecked(isPrivacyOpen);
            } else {
                personalPreference.setChecked(false);
                personalPreference.setEnabled(false);
            }
        }

        Preference privacyPreference = findPreference(PRIVACY_POLICY);
        // The URL is read once here and captured by the click listener below.
        String webUrl = getString(R.string.privacy_policy_url);
        if (privacyPreference != null) {
            privacyPreference.setOnPreferenceClickListener(preference -> {
                Bundle bundle = new Bundle();
                bundle.putString("url_web", webUrl);
                bundle.putString("actionbar_title_text", getString(R.string.privacy_policy));
                navigate(R.id.privacy_to_only_web, bundle);
                return true;
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume so the checkbox and isPrivacyOpen follow the stored value after
        // another screen has been on top; under 16 the checkbox stays off, and so does the value
        // onDestroy compares it with, so the stored value is kept.
        if (personalPreference != null) {
            isPrivacyOpen = isKidsOver16 && mailPrefs.getPrivacyPolicy();
            personalPreference.setChecked(isPrivacyOpen);
        }
    }

    private void createKidsDialog(boolean isChecked) {
        // Skips creation while a dialog is already showing, so repeated taps do not stack dialogs.
        if (mKidsDialog == null || !mKidsDialog.isShowing()) {
            mKidsDialog = KidsPrivacy.createDialog2(mActivity, isChecked, (dialog, which) -> {
                // The answer before this click, kept to tell a change to over 16 from a repeat of
                // it.
                boolean isOver16 = isKidsOver16;
                // A negative which leaves the answer as it was; 1 sets over 16, and any other
                // non-negative value, such as 0, sets under 16.
                if (which > -1) {
                    isKidsOver16 = which == 1;
                }
                kidsPreverPreference.setChecked(isKidsOver16);
                if (isKidsOver16) {
                    personalPreference.setEnabled(true);
                    // Only a change from under 16 to over 16 opens the user privacy screen;
                    // answering over 16 again just keeps the consent box enabled.
                    if (!isOver16) {
                        navigate(R.id.privacy_to_user_privacy);
                    }

                } else {
                    personalPreference.setChecked(false);
                    personalPreference.setEnabled(false);
                }
            });
            mKidsDialog.show();
        }
    }

    @Override
    public void onDestroy() {
        // Dismissing an open dialog here keeps it from outliving the fragment.
        if (mKidsDialog != null && mKidsDialog.isShowing()) {
            mKidsDialog.dismiss();
        }
        mKidsDialog = null;
        if (mailPrefs != null) {
            mailPrefs.setKidsPrivicyOver16(isKidsOver16);
        }
        // Example: over 16 with consent stored as true, the user unticks the box, so false differs
        // from true and false is written; an unchanged box writes nothing.
        if (isPrivacyOpen != personalPreference.isChecked()) {
            mailPrefs.setPrivacyPolicy(personalPreference.isChecked());
        }
        super.onDestroy();
    }
}
