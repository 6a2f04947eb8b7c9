/*
 * Shows and edits sound and notification settings in one of two modes, chosen in onCreate from the
 * launching intent's extras: per-account, or VIP-sender mode when the account id is 0 and no title
 * is given. Each mode removes the other mode's preference category and binds its own notify
 * checkbox, ringtone picker and vibrate checkbox to the same three widget fields. VIP changes go
 * straight to Preferences from change listeners and from the picker result. Account changes are
 * kept on mAccount and committed in onPause when mSaveOnExit is set, or committed at once after a
 * ringtone pick. onResume copies the stored values back into the widgets each time the screen
 * returns.
 */
package com.android.email.activity.setup;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.preference.RingtonePreference;
import android.view.MenuItem;

import com.android.email.Email;
import com.android.email.Log;
import com.android.email.Preferences;
import com.android.email.R;
import com.android.email.util.EmailPolicyUtility;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.utility.Utility;

/**
 * Sound and notification settings for a single account or for VIP senders.
 */
public class AccountSoundNotiGeneralPreference extends PreferenceActivity {

    /**
     * These three widgets point at different preference keys depending on the mode, and they are
     * null until loadSettingsVip or loadSettingAccount runs in onCreate.
     */
    private CheckBoxPreference mNotification;
    private RingtonePreference mRingtonePreference;
    private CheckBoxPreference mVibrate;
    private PreferenceScreen mPreferenceScreen;

    /**
     * Holds the stored ringtone when the picker opens and, after a pick, the URI the picker
     * returned. Both click handlers and onActivityResult share it.
     */
    private Uri mRingtoneUri = null;

    /**
     * Always this activity, kept as a field so the anonymous listeners can reach it as a context.
     */
    private Activity mContext = null;
    private Preferences mPreferences;
    /**
     * Read from the intent extras. An id of 0 together with a null title selects VIP mode.
     */
    private long mAccountId = 0;
    private String mTitle = null;
    private boolean mIsVip = false;
    /**
     * Set by the account-mode change listener and by a successful account ringtone pick, and
     * cleared on each account-mode onResume. onPause checks it to decide whether saveSettings
     * runs.
     */
    private boolean mSaveOnExit = false;
    /**
     * Stays null in VIP mode. In account mode it is restored from mAccountId and refreshed from
     * storage before it is read or saved.
     */
    private Account mAccount = null;


    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // The intent must carry extras. A missing id key reads as 0 and a missing email key as
        // null, so a launch without both keys opens in VIP mode.
        final Bundle prefBundle = this.getIntent().getExtras();

        mAccountId = prefBundle
                .getLong("AccountSettingsFragment.AccountId");
        mTitle = prefBundle.getString("AccountSettingsFragment.Email");

        ActionBar actionBar = getActionBar();
        // Home-as-up turns the home button into a back action handled in onOptionsItemSelected.
        // Hiding the home icon and logo leaves only the title shown.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME
                | ActionBar.DISPLAY_HOME_AS_UP
                | ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);

        mContext = this;
        // The resource holds both the account and VIP categories. Each load method removes the one
        // it does not use.
        addPreferencesFromResource(R.xml.account_sound_setup_preferences);
        mPreferenceScreen = (PreferenceScreen) findPreference("account_sound_settings");
        mPreferences = Preferences.getPreferences(this);

        // VIP mode needs both conditions, so an account id with a null title still opens account
        // settings.
        if (mAccountId == 0 && mTitle == null) {
            // VIP Sound & notification.
            mIsVip = true;
            actionBar.setTitle(this.getResources().getString(
                    R.string.general_preferences_item_key_senders));
            loadSettingsVip();
        } else {
            // Account Sound & notification.
            mIsVip = false;
            actionBar.setTitle(mTitle);
            loadSettingAccount();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Only account mode saves on pause, because VIP listeners have already written each change
        // to Preferences.
        if (!mIsVip && mSaveOnExit)
            saveSettings();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mIsVip)
            reloadVipNotiSetting();
        else {
            // Cleared before reloading, so only user edits made after this resume trigger a save
            // in onPause.
            mSaveOnExit = false;
            reloadAccountNotiSetting();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) button behaves like the back key. Any other item goes to the default
        // handling.
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void saveSettings() {
        // Does nothing in VIP mode, where mAccount is null.
        if (mAccount != null) {
            // Get the latest version of the account
            mAccount.refresh(mContext);

            // Return if editing is not allowed
            if (!EmailPolicyUtility.isEmailSettingsChangeAllowed(mContext,
                    mAccount.mId))
                return;

            // Clear the notify and vibrate flags before setting them again
            int newFlags = mAccount.getFlags() & ~(Account.FLAGS_NOTIFY_NEW_MAIL | Account.FLAGS_VIBRATE_ALWAYS
                    | Account.FLAGS_VIBRATE_WHEN_SILENT);
            newFlags |= mNotification.isChecked() ? Account.FLAGS_NOTIFY_NEW_MAIL : 0;
            mAccount.setFlags(newFlags);

            if (mVibrate.isChecked()) {
                newFlags |= Account.FLAGS_VIBRATE_ALWAYS;
            }

            // Reads the ringtone back from the shared preferences under the ringtone key, falling
            // back to the account's current ringtone. reloadAccountNotiSetting and the picker
            // result keep that key in step with mAccount.
            SharedPreferences prefs = mRingtonePreference
                    .getPreferenceManager().getSharedPreferences();
            mAccount.setRingtone(prefs.getString(mRingtonePreference.getKey(),
                    mAccount.getRingtone()));
            mAccount.setFlags(newFlags);
            // Writes the account once flags and ringtone are both set, then lets the app
            // re-evaluate its background services for the new notification settings.
            AccountSettingsUtils.commitSettings(this, mAccount, true);
            Email.setServicesEnabledAsync(mContext);
        }
    }

    private void loadSettingAccount() {
        // mAccount must be set here, because isEmailNotificationsEnabled reads its id a few lines
        // below.
        mAccount = Account.restoreAccountWithId(mContext, mAccountId);
        // Only the account settings are shown, so drop the VIP category.
        PreferenceCategory pc = (PreferenceCategory) findPreference("vip_account_notifications");
        mPreferenceScreen.removePreference(pc);
        mNotification = (CheckBoxPreference) findPreference("account_notify");
        // When the policy disables notifications, the checkbox is greyed out with a policy summary
        // and gets no change listener, so it cannot mark the screen for saving.
        if (!isEmailNotificationsEnabled()) {
            mNotification.setEnabled(false);
            mNotification.setSummary(R.string.mdm_summary_notification_disable);
        } else {
            mNotification.setEnabled(true);
            mNotification
                    .setSummary(R.string.account_settings_notify_summary);
            mNotification
                    .setOnPreferenceChangeListener(mPreferenceChangeListener);
        }

        mRingtonePreference = (RingtonePreference) findPreference("account_ringtone_select");
        mRingtonePreference
                .setOnPreferenceClickListener(new OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(final Preference preference) {
                        // A NullPointerException while resolving the stored ringtone is treated as
                        // having no current ringtone.
                        try {
                            mRingtoneUri = Utility.getEmailRingtoneUri(mContext,
                                    mAccount.getRingtone());

                        } catch (NullPointerException em) {
                            mRingtoneUri = null;
                        }
                        final Intent ringtoneIntent = new Intent(
                                RingtoneManager.ACTION_RINGTONE_PICKER);
                        ringtoneIntent.putExtra(
                                RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT,
                                true);
                        ringtoneIntent.putExtra(
                                RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT,
                                true);
                        ringtoneIntent
                                .putExtra(
                                        RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI,
                                        RingtoneManager
                                                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                        ringtoneIntent
                                .putExtra("NOTIFY_SETTING", true);

                        // An empty URI string counts as no ringtone, so the picker opens without a
                        // preselected entry.
                        if (mRingtoneUri != null
                                && !"".equals(mRingtoneUri.toString())) {
                            ringtoneIntent
                                    .putExtra(
                                            RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
                                            mRingtoneUri);
                        } else {
                            ringtoneIntent
                                    .putExtra(
                                            RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
                                            (Uri) null);
                        }

                        ringtoneIntent.putExtra(
                                RingtoneManager.EXTRA_RINGTONE_TYPE,
                                RingtoneManager.TYPE_NOTIFICATION);
                        ringtoneIntent.putExtra(
                                RingtoneManager.EXTRA_RINGTONE_TITLE,
                                mContext.getString(R.string.account_settings_ringtone));
                        // Request code 1001 sends the picker result to the account branch of
                        // onActivityResult.
                        startActivityForResult(ringtoneIntent, 1001);
                        return true;
                    }
                });

        mVibrate = (CheckBoxPreference) findPreference("account_settings_vibrate");

        final Vibrator v = (Vibrator) mContext
                .getSystemService(Context.VIBRATOR_SERVICE);

        // Without vibrator hardware no listener is attached, and reloadAccountNotiSetting removes
        // the checkbox from the screen.
        if (v.hasVibrator()) {
            mVibrate.setOnPreferenceChangeListener(mPreferenceChangeListener);
        }
    }

    /**
     * Shared by the account notify and vibrate checkboxes. Returning true lets the framework keep
     * the new checked state, and the flag makes onPause call saveSettings.
     */
    private OnPreferenceChangeListener mPreferenceChangeListener = new OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(final Preference preference,
                final Object newValue) {
            mSaveOnExit = true;
            return true;
        }
    };

    /**
     * Builds the summary name for a default-sound ringtone. If the title contains both marker
     * strings, it returns the text between them, starting one character past the opening marker's
     * index. Example: opening marker at index 7 and closing marker at index 14 give characters 8
     * to 13. Otherwise it returns the generic default-sound string.
     */
    private CharSequence extractNotificationSound(final String title) {
        CharSequence notiSoundName;

        if (title.contains(getString(R.string.mopen_check))
                && title.contains(getString(R.string.mclose_check))) {
            final int startIx = title.indexOf(getString(R.string.mopen_check));
            final int endIx = title.indexOf(getString(R.string.mclose_check));
            notiSoundName = title.subSequence(startIx + 1, endIx);
        } else {
            notiSoundName = getString(R.string.default_notification_sound);
        }
        return notiSoundName;
    }

    private void reloadAccountNotiSetting() {
        // Refreshes an existing account so changes stored elsewhere (or by the commit after a
        // pick) are shown. It restores the account only if none is loaded yet.
        if (mAccount != null) {
            // Get the latest version of the account
            mAccount.refresh(mContext);
        } else {
            mAccount = Account.restoreAccountWithId(mContext, mAccountId);
        }
        // Mirrors the account ringtone into the ringtone preference's key, so saveSettings reads
        // the current value unless the picker has replaced it.
        mRingtonePreference.getPreferenceManager().getSharedPreferences().edit()
                .putString(mRingtonePreference.getKey(), mAccount.getRingtone()).commit();

        mNotification.setChecked((mAccount.getFlags() & Account.FLAGS_NOTIFY_NEW_MAIL) != 0);

        // A null or empty ringtone string is shown with the platform's own "silent" label, looked
        // up by name in the android package.
        if (mAccount.getRingtone() == null || mAccount.getRingtone().isEmpty()) {
            mRingtonePreference.setSummary(getString(Resources.getSystem()
                    .getIdentifier("ringtone_silent", "string", "android")));
        } else {
            final Uri ringtoneUri = Utility.getEmailRingtoneUri(this,
                    mAccount.getRingtone());
            // A ringtone string that resolves to an empty URI is also shown as silent.
            if (ringtoneUri.toString().isEmpty()) {
                mRingtonePreference.setSummary(getString(Resources.getSystem()
                        .getIdentifier("ringtone_silent", "string", "android")));
            } else {
                final Ringtone tone = RingtoneManager.getRingtone(mContext,
                        ringtoneUri);
                // If no Ringtone can be built for the URI, the summary keeps its previous text.
                if (tone != null) {
                    final String title = tone.getTitle(mContext);
                    // URIs containing "notification_sound" point to the system default sound. The
                    // summary then shows the default label followed by the resolved sound's name
                    // in parentheses.
                    if (tone.getUri().toString()
                            .contains("notification_sound")) {
                        final CharSequence defaultNotificationName = extractNotificationSound(title);
                        mRingtonePreference
                                .setSummary(getString(R.string.default_notification_sound)
                                        + " (" + defaultNotificationName + ")");
                    } else {
                        mRingtonePreference.setSummary(title);
                    }
                }
            }
        }

        final Vibrator v = (Vibrator) mContext.getSystemService(
                Context.VIBRATOR_SERVICE);

        // The vibrate checkbox is synced only when hardware exists. Otherwise it is removed from
        // the account category on every resume.
        if (v.hasVibrator()) {
            final boolean vibrate = (mAccount.getFlags() & Account.FLAGS_VIBRATE_ALWAYS) != 0;
            mVibrate.setChecked(vibrate);
        } else {
            final PreferenceCategory notificationsCategory = (PreferenceCategory) findPreference(
                    "account_notifications");
            notificationsCategory.removePreference(mVibrate);
        }
    }

    /**
     * Works like reloadAccountNotiSetting, but reads the notify, ringtone and vibrate values from
     * the app-wide VIP preferences instead of an account.
     */
    private void reloadVipNotiSetting() {
        mNotification.setChecked(mPreferences.getVIPNotification());

        if (mPreferences.getVIPRingtone() == null
                || mPreferences.getVIPRingtone().isEmpty()) {
            mRingtonePreference.setSummary(getString(Resources.getSystem()
                    .getIdentifier("ringtone_silent", "string", "android")));
        } else {
            final Uri ringtoneUri = Utility.getEmailRingtoneUri(this,
                    mPreferences.getVIPRingtone());
            if (ringtoneUri.toString().isEmpty()) {
                mRingtonePreference.setSummary(getString(Resources.getSystem()
                        .getIdentifier("ringtone_silent", "string", "android")));
            } else {
                Ringtone tone = RingtoneManager.getRingtone(
                        getApplicationContext(), ringtoneUri);
                if (tone != null) {
                    final String title = tone
                            .getTitle(getApplicationContext());
                    if (tone.getUri().toString()
                            .contains("notification_sound")) {
                        CharSequence defaultNotificationName = extractNotificationSound(title);
                        mRingtonePreference
                                .setSummary(getString(R.string.default_notification_sound)
                                        + " (" + defaultNotificationName + ")");
                    } else {
                        // A null title gives an empty summary rather than leaving the old text.
                        mRingtonePreference.setSummary(title == null ? "" : title);
                    }
                }
            }
        }

        mVibrate.setChecked(mPreferences.getVIPVibrate());
    }

    private void loadSettingsVip() {
        // Only the VIP settings are shown, so drop the account category.
        PreferenceCategory pc = (PreferenceCategory) findPreference("account_notifications");
        mPreferenceScreen.removePreference(pc);
        // The VIP widgets use their own keys, separate from the account keys removed with the
        // other category.
        mNotification = (CheckBoxPreference) findPreference("general_preferences_email_notifications");
        mNotification
                .setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(
                            final Preference preference,
                            final Object newValue) {
                        // Returning false stops the framework from storing the value under its own
                        // key. The listener sets the checkbox by hand and keeps the value only in
                        // Preferences.
                        mNotification.setChecked((Boolean) newValue);
                        mPreferences
                                .setVIPNotification((Boolean) newValue);
                        return false;
                    }
                });

        mRingtonePreference = (RingtonePreference) findPreference("general_preferences_select_ringtone");
        mRingtonePreference
                .setOnPreferenceClickListener(new OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(final Preference preference) {
                        // A NullPointerException here is logged and treated as no stored VIP
                        // ringtone, so the picker opens with nothing preselected.
                        try {
                            mRingtoneUri = Utility.getEmailRingtoneUri(mContext,
                                    mPreferences.getVIPRingtone());
                        } catch (NullPointerException em) {
                            mRingtoneUri = null;
                            Log.v("Email",
                                    "This is normal Exception! If Silent ringtone, is it null");
                        }

                        final Intent ringtoneIntent = new Intent(
                                RingtoneManager.ACTION_RINGTONE_PICKER);
                        ringtoneIntent.putExtra(
                                RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
                        ringtoneIntent.putExtra(
                                RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
                        ringtoneIntent.putExtra(
                                RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI,
                                RingtoneManager
                                        .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                        ringtoneIntent.putExtra(
                                "NOTIFY_SETTING", true);

                        if (mRingtoneUri != null
                                && !"".equals(mRingtoneUri.toString())) {
                            ringtoneIntent
                                    .putExtra(
                                            RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
                                            mRingtoneUri);
                        } else {
                            ringtoneIntent
                                    .putExtra(
                                            RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
                                            (Uri) null);
                        }

                        ringtoneIntent.putExtra(
                                RingtoneManager.EXTRA_RINGTONE_TYPE,
                                RingtoneManager.TYPE_NOTIFICATION);
                        ringtoneIntent.putExtra(
                                RingtoneManager.EXTRA_RINGTONE_TITLE,
                                mContext.getApplicationContext().getString(
                                        R.string.account_settings_ringtone));
                        // Request code 1000 sends the picker result to the VIP branch of
                        // onActivityResult.
                        startActivityForResult(
                                ringtoneIntent, 1000);
                        return true;
                    }
                });

        mVibrate = (CheckBoxPreference) findPreference("general_preferences_vibrate");
        // Same pattern as the notify listener: it updates the checkbox manually, stores the value
        // in Preferences and returns false.
        mVibrate.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(final Preference preference,
                    final Object newValue) {
                mVibrate.setChecked((Boolean) newValue);
                mPreferences.setVIPVibrate((Boolean) newValue);
                return false;
            }
        });
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
            final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Request code 1000 handles the VIP picker and 1001 the account picker. A cancelled pick
        // (any result other than RESULT_OK) leaves the stored ringtone unchanged.
        switch (requestCode) {
            case 1000:
                if (resultCode == Activity.RESULT_OK) {
                    Ringtone tone = null;
                    mRingtoneUri = intent
                            .getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    // A null picked URI gives a null Ringtone, which the branch below treats as
                    // silent.
                    tone = RingtoneManager.getRingtone(mContext, mRingtoneUri);

                    if (mRingtonePreference != null
                            && mPreferences != null) {
                        mRingtonePreference
                                .getPreferenceManager().getSharedPreferences();
                        if (tone == null) { // it means "silent" is selected
                            // Silent is stored as an empty string, which reloadVipNotiSetting also
                            // shows as silent.
                            mPreferences.setVIPRingtone("");
                            mRingtonePreference.setSummary(getString(Resources
                                    .getSystem()
                                    .getIdentifier("ringtone_silent", "string",
                                            "android")));
                        } else {
                            // A NullPointerException while storing or naming the tone falls back
                            // to silent, the same as a null tone.
                            try {
                                mPreferences.setVIPRingtone(mRingtoneUri.toString());
                                final String title = tone
                                        .getTitle(mContext.getApplicationContext());
                                if (tone.getUri().toString()
                                        .contains("notification_sound")) {
                                    CharSequence defaultNotificationName = extractNotificationSound(title);
                                    mRingtonePreference
                                            .setSummary(getString(R.string.default_notification_sound)
                                                    + " ("
                                                    + defaultNotificationName
                                                    + ")");
                                } else {
                                    mRingtonePreference.setSummary(title);
                                }

                            } catch (NullPointerException rE) {
                                mPreferences.setVIPRingtone("");
                                mRingtonePreference.setSummary(getString(Resources
                                        .getSystem()
                                        .getIdentifier("ringtone_silent", "string",
                                                "android")));
                            }
                        }
                    }
                }
                break;
            case 1001:
                if (resultCode == Activity.RESULT_OK) {
                    Ringtone tone = null;
                    mRingtoneUri = intent
                            .getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    tone = RingtoneManager.getRingtone(this, mRingtoneUri);
                    final SharedPreferences prefs = mRingtonePreference
                            .getPreferenceManager().getSharedPreferences();
                    if (tone == null) { // it means "silent" is selected
                        // Passing null to putString removes the key, so saveSettings falls back to
                        // mAccount's ringtone, which is set to null on the next line.
                        prefs.edit().putString("account_ringtone_select", null).commit();
                        mAccount.setRingtone(null);
                        mRingtonePreference.setSummary(getString(Resources
                                .getSystem()
                                .getIdentifier("ringtone_silent", "string",
                                        "android")));
                    } else {
                        try {
                            // The picked URI is written both to the preference key and to
                            // mAccount, so saveSettings and the commit below store the same value.
                            prefs.edit().putString("account_ringtone_select", mRingtoneUri.toString()).commit();
                            mAccount.setRingtone(mRingtoneUri.toString());
                            final String title = tone
                                    .getTitle(mContext);
                            if (tone.getUri().toString()
                                    .contains("notification_sound")) {
                                CharSequence defaultNotificationName = extractNotificationSound(title);
                                mRingtonePreference
                                        .setSummary(getString(R.string.default_notification_sound)
                                                + " ("
                                                + defaultNotificationName
                                                + ")");
                            } else {
                                mRingtonePreference.setSummary(title);
                            }

                        } catch (NullPointerException rE) {
                            prefs.edit().putString("account_ringtone_select", null).commit();
                            mAccount.setRingtone(null);
                            mRingtonePreference.setSummary(getString(Resources
                                    .getSystem()
                                    .getIdentifier("ringtone_silent", "string",
                                            "android")));
                        }
                    }
                    // Marks the account for saving in onPause. Because onResume clears this flag,
                    // the commit below is what keeps the pick.
                    mSaveOnExit = true;
                }
                // Commits the account right away, so the picked ringtone is stored before onResume
                // refreshes mAccount from storage.
                AccountSettingsUtils.commitSettings(mContext, mAccount, true);
                break;
        }

    }

    /**
     * Return whether email notifications are enabled on the device.
     */
    private boolean isEmailNotificationsEnabled() {
        // Return as permitted/enabled if the setting cannot be determined from
        // the policy manager
        Boolean enabled = true;

        // The policy query is made for this account's id, so mAccount must already be loaded.
        final String[] selectionArgs = {
            String.valueOf(mAccount.mId)
        };
        // The trailing true is the value used when the provider gives no answer, so notifications
        // count as allowed by default.
        enabled = Utility.getBooleanFromSecContentProvider(mContext, Utility.getEmailPolicy(),
                selectionArgs, "isEmailNotificationsEnabled", true);

        // Return whether email notifications are enabled
        return enabled;
    }
}
