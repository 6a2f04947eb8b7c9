/*
 * Builds the operation settings screen from an XML preference resource and binds each checkbox or
 * drop-down to a value held in the shared Preferences object, loading the stored value first and
 * writing it back on every change. Some changes have effects beyond storage: the translate switch
 * is pushed to the translation engine, the spam shield starts or stops a periodic blacklist fetch,
 * and several switches log statistics events. Each listener returns true, so the widget keeps the
 * value the user picked.
 */
package com.norvavio.multiwindow.ui.setting;

import android.os.Bundle;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import com.android.email.R;
import com.velberia.email.Preferences;
import com.velberia.email.statistics.KingsoftAgent;
import com.velberia.email.statistics.KsoStatProxy;
import com.velberia.email.translate.TranslateEngine;
import com.velberia.mail.preferences.MailPrefs;
import com.norvavio.mail.blacklist.BlackListContactor;
import com.norvavio.multiwindow.action.platform.PlatFormUtilKt;
import com.norvavio.multiwindow.j18.screenMode.ScreenManagerKt;
import com.norvavio.multiwindow.ui.BasePreferenceFragment;

import miui.os.Build;
import miuix.preference.DropDownPreference;

public class OperationSettingFragment extends BasePreferenceFragment {
    /**
     * Loaded in onCreate and read by every listener built in initPreference.
     */
    private Preferences preferences;

    public static OperationSettingFragment getInstance() {
        return new OperationSettingFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the field is already available if the superclass runs the
        // preference-creation callback, which calls initPreference and dereferences it.
        preferences = Preferences.getPreferences(mActivity);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Inflates the screen first, because initPreference looks up preferences by key and needs
        // them to exist.
        setPreferencesFromResource(R.xml.settings_operation_preferences, rootKey);
        initPreference();
    }

    private void initPreference() {
        PreferenceScreen preferenceScreen = getPreferenceScreen();
        CheckBoxPreference translatePreference = (CheckBoxPreference) findPreference(R.string.setting_key_preference_translate);
        if (translatePreference != null) {
            // On international builds the translate option is removed from the screen entirely
            // rather than just disabled.
            if (Build.IS_INTERNATIONAL_BUILD) {
                preferenceScreen.removePreference(translatePreference);
            } else {
                translatePreference.setChecked(TranslateEngine.getInstance(mActivity).isSwitvhOn());
                translatePreference.setOnPreferenceChangeListener((preference, newValue) -> {
                    TranslateEngine.getInstance(mActivity).setSwitch((Boolean) newValue);
                    // Logs one statistics event when the switch is turned on and a different one
                    // when it is turned off.
                    if ((boolean) newValue) {
                        KingsoftAgent.onEventHappened("WPSMAIL_GS18");
                    } else {
                        KingsoftAgent.onEventHappened("WPSMAIL_GS17");
                    }
                    return true;
                });
            }
        }

        CheckBoxPreference confirmSendPreference = (CheckBoxPreference) findPreference(R.string.setting_key_confirm_send);
        if (confirmSendPreference != null) {
            confirmSendPreference.setChecked(preferences.getConfirmSend());
            confirmSendPreference.setOnPreferenceChangeListener((preference, newValue) -> {
                preferences.setConfirmSend((Boolean) newValue);
                if ((boolean) newValue) {
                    KingsoftAgent.onEventHappened("WPSMAIL_GS06");
                } else {
                    KingsoftAgent.onEventHappened("WPSMAIL_GS07");
                }
                return true;
            });
        }

        DropDownPreference autoContact = (DropDownPreference) findPreference(R.string.setting_key_contact_add_options);
        if (autoContact != null) {
            // The stored option is an integer position, so it is applied as an index into the
            // drop-down's entries.
            autoContact.setValueIndex(preferences.getContactAddOptions());
            autoContact.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // newValue is the selected entry value string. It is turned back into its
                    // position and that position is stored, so reordering the entries in the
                    // resource would change what the saved numbers mean.
                    int autoContactValue = autoContact.findIndexOfValue((String) newValue);
                    preferences.setContactAddOptions(autoContactValue);
                    return true;
                }
            });
        }

        CheckBoxPreference spamPreference = (CheckBoxPreference) findPreference(R.string.setting_key_spam_shield);
        spamPreference.setChecked(preferences.isSpamShield());
        spamPreference.setOnPreferenceChangeListener((preference, newValue) -> {
            preferences.setSpamShield((Boolean) newValue);
            BlackListContactor blackListContactor = new BlackListContactor();
            // Turning the shield on schedules a periodic blacklist fetch at the frequency read
            // from MailPrefs, and turning it off cancels that fetch. Each change uses a fresh
            // BlackListContactor.
            if ((Boolean) newValue) {
                blackListContactor.periodicFetch(MailPrefs.get(mActivity).getSpamListFreq(), mActivity);
            } else {
                blackListContactor.closePeriodicFetch(mActivity);
            }
            return true;
        });

        CheckBoxPreference dialogDeleteMessagePreference = (CheckBoxPreference) findPreference(R.string.setting_key_delete_message);
        dialogDeleteMessagePreference.setChecked(preferences.isOpenDeleteMessage());
        dialogDeleteMessagePreference.setOnPreferenceChangeListener((preference, newValue) -> {
            preferences.setDeleteMessageDialog((Boolean) newValue);
            return true;
        });
        CheckBoxPreference emailSlidePreference = (CheckBoxPreference) findPreference(R.string.setting_key_email_slide);
        // Swipe between emails is only offered on phones and single-panel pad layouts
        boolean PadOrPhone = isPhone() || PlatFormUtilKt.isPadOrJ18Extra(ScreenManagerKt::isShouldShowOnePanel);
        // When neither case holds, the switch stays visible but greyed out, its checked state is
        // not loaded and no listener is attached.
        if (!PadOrPhone) {
            emailSlidePreference.setEnabled(false);
        } else {
            emailSlidePreference.setChecked(preferences.isEmailSlideOpen());
            emailSlidePreference.setOnPreferenceChangeListener((preference, newValue) -> {
                preferences.setEmailSlideSwitch((Boolean) newValue);
                return true;
            });
        }

        DropDownPreference restartConversationPreference = (DropDownPreference) findPreference(R.string.setting_key_restart_conversation_options);
        if (restartConversationPreference != null) {
            // Unlike the contact option, this value is stored and applied as the entry value
            // string itself, not as an index.
            restartConversationPreference.setValue(preferences.getRestartConversationTime());
            restartConversationPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    String conversationTime = (String) newValue;
                    // Logs the chosen time string with the click event before saving it.
                    KsoStatProxy.getInstance().onKingSoftEventHappened("page_click_button_restart", conversationTime);
                    preferences.setRestartConversationTime(conversationTime);
                    return true;
                }
            });
        }

    }

}
