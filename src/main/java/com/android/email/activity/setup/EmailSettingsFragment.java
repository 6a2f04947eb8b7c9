/*
 * Builds the app-wide email settings screen from a preference XML resource, shows one row per
 * enabled account plus an add-account row, and saves the user's choices. onCreate binds the
 * preference objects and fills them from the default SharedPreferences, and onResume reloads the
 * account rows through a delayed work queue and resets the update-check summary.
 * onPreferenceChange is the single change listener for the bound preferences: it keeps summaries
 * in step with values, writes some choices to SharedPreferences or the account provider, and
 * reports usage labels. Row clicks are routed in onPreferenceTreeClick, and the update check
 * reports back through a Handler that restores the default summary text.
 */
package com.android.email.activity.setup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.View;
import android.view.WindowInsets;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.android.email.Email;
import com.android.email.EmailDelayWork;
import com.android.email.EmailUseful;
import com.android.email.MzUtility;
import com.android.email.R;
import com.android.email.view.AccountSettingPreference;
import com.android.email.view.TimePickerPreference;
import com.android.emailcommon.Logging;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.utility.EmailAsyncTask;
import com.android.emailcommon.utility.UsageStatsManager;
import com.android.emailcommon.utility.Utility;
import com.meizu.common.preference.PreferenceCategory;
import com.meizu.common.preference.SwitchPreference;
import com.meizu.flyme.policy.sdk.PolicySdk;
import com.meizu.flyme.policy.sdk.bean.PolicySdkResultBean;
import com.meizu.update.UpdateInfo;
import com.meizu.update.component.CheckListener;
import com.meizu.update.component.MzUpdatePlatform;

import flyme.support.v7.app.ActionBar;
import flyme.support.v7.app.AlertDialog;
import flyme.support.v7.app.AppCompatActivity;

import java.lang.ref.WeakReference;

import org.joor.Reflect;

/**
 * Also acts as the list's scroll listener so the action bar shadow can follow the scroll position.
 */
public class EmailSettingsFragment extends PreferenceFragment
    implements Preference.OnPreferenceChangeListener , AbsListView.OnScrollListener{

    /**
     * Keys shared by the preference XML and the default SharedPreferences; PREFERENCE_NEW_ACCOUNT
     * is only set on the row built in code, and PREFERENCE_CHECK_UPDATE and
     * PREFERENCE_PRIVACY_POLICY are only matched on clicks.
     */
    private static final String PREFERENCE_DEFAULT_ACCOUNT = "default_account";
    private static final String PREFERENCE_GROUP_ACCOUNT = "account_group";
    private static final String PREFERENCE_NEW_ACCOUNT = "new_account";
    private static final String PREFERENCE_COMPRESSION_PICTURE = "auto_compression_picture";
    private static final String PREFERENCE_ATTACHMENT_AUTO_LOAD = "attachment_auto_load";
    private static final String PREFERENCE_AUTO_EMPTY_TRASH = "auto_empty_trash";
    private static final String PREFERENCE_CLASSIFICATION = "topic_classification";
    private static final String PREFERENCE_NOTIFICATION = "email_notification";
    private static final String PREFERENCE_NOT_DISTURB ="not_disturb";
    private static final String PREFERENCE_NOT_DISTURB_START ="not_disturb_start_time";
    private static final String PREFERENCE_NOT_DISTURB_END ="not_disturb_end_time";
    private static final String PREFERENCE_ALWAYS_BCC_ME ="always_bcc_me";
    private static final String PREFERENCE_GROUP_OTHER = "group_other";
    private static final String PREFERENCE_AUTOSYNC_RECIPIENT = "auto_sync_recipient";
    private static final String PREFERENCE_CHECK_UPDATE = "settings_check_update";
    private static final String PREFERENCE_PRIVACY_POLICY = "settings_privacy_policy";

    /**
     * Quiet-hour bounds are milliseconds after midnight: 22 × 3,600,000 = 79,200,000 and 8 ×
     * 3,600,000 = 28,800,000.
     */
    private static final long DEFAULT_NOT_DISTURB_START = 79200000L;// 22:00
    private static final long DEFAULT_NOT_DISTURB_END = 28800000L;// 08:00

    private PreferenceCategory accountGroup;
    private ListPreference defaultAccount;
    private Preference addAccount;
    private ListPreference compressionPicture;
    private ListPreference attachmentAutoLoad;
    private PreferenceScreen topicClassification;
    private SwitchPreference emailNotification;
    private SwitchPreference notDisturb;
    private TimePickerPreference notDisturbStart;
    private TimePickerPreference notDisturbEnd;
    private SwitchPreference alwaysBccMe;
    private ListPreference autoEmptyTrash;
    private PreferenceCategory otherGroup;
    private SwitchPreference autoSyncRecipient;
    private Preference checkUpdate;
    private Context appContext;
    /**
     * Rows built by the last loadAccounts that found at least one account; refreshAccountList
     * reads its length, so it must be set before that method runs.
     */
    private AccountSettingPreference[] accountPreferences;
    /**
     * Created in onCreate, so loadAccountsDelayed cannot run before onCreate.
     */
    private EmailDelayWork delayWork;
    /**
     * A MyHandler; every message, whatever its what value, resets the update summary to the
     * default text.
     */
    Handler handler;
    /**
     * Set to false in onCreate and not set back to true in this class, so each onResume re-reads
     * the stored values.
     */
    private Boolean settingsLoaded = true;
    /**
     * Stays -1 until loadAccounts reads the default account id or the user picks one.
     */
    private long defaultAccountId = -1;

    /**
     * showUi decides whether an up-to-date or failed result is shown before the summary is reset;
     * the click handler passes true.
     */
    private void checkForUpdate(boolean showUi) {
        if (!isFragmentActive()) {
            return;
        }

        // Offline: a dialog offers to open the system settings screen and no check is started.
        if (!MzUtility.isNetworkConnected(getActivity())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Theme_Flyme_AppCompat_Light_Dialog_Alert);
            builder.setTitle(R.string.mz_wif_setting_dialog_message).setNegativeButton(R.string.cancel_action, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int which) {
                    dialog.dismiss();

                }
            }).setPositiveButton(R.string.set_network, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int which) {
                    dialog.dismiss();
                    Intent intent = new Intent("android.settings.SETTINGS");
                    // Any failure to start the settings activity is swallowed so the dialog button
                    // cannot crash the screen.
                    try {
                        EmailSettingsFragment.this.startActivity(intent);
                    } catch (final Exception exception) {

                    }
                }
            }).create().show();
            return;
        }

        // The summary shows the in-progress text until one of the result branches replaces it.
        this.setCheckUpdateSummaryRes(R.string.settings_category_check_update_get);
        // Each result branch re-checks isFragmentActive and posts its work with runOnUiThread, so
        // summary changes and dialogs run on the main thread whatever thread calls onCheckEnd.
        MzUpdatePlatform.checkUpdateInteractive(getActivity(), new CheckListener() {
            @Override
            public void onCheckEnd(int resultType, UpdateInfo updateInfo) {
                switch (resultType) {
                    // Result type 0 with mExistsUpdate set hands the UpdateInfo to startUpdate;
                    // without an update and with showUi, the up-to-date text stays for 3000 ms
                    // before message 0 restores the default summary.
                    case 0: {
                        if (updateInfo != null && updateInfo.mExistsUpdate) {
                            if (isFragmentActive()) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        setCheckUpdateSummaryRes(R.string.settings_category_check_update_have_new);
                                        MzUpdatePlatform.startUpdate(getActivity(), updateInfo);
                                    }
                                });
                            }
                        } else {
                            if (isFragmentActive()) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (showUi) {
                                            setCheckUpdateSummaryRes(R.string.settings_category_check_update_newest);
                                            handler.sendEmptyMessageDelayed(0, 3000);
                                        } else {
                                            handler.sendEmptyMessage(0);
                                        }
                                    }
                                });
                            }
                        }
                        break;
                    }
                    // Types 1 and 2 share one path: with showUi an error dialog appears and its OK
                    // button resets the summary, otherwise the summary is reset at once; other
                    // types leave the in-progress text.
                    case 1:
                    case 2: {
                        if (isFragmentActive()) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (showUi) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Theme_Flyme_AppCompat_Light_Dialog_Alert);
                                        builder.setTitle(R.string.policy_sdk_network_error).setPositiveButton(R.string.okay_action, new DialogInterface.OnClickListener() {
                                            public void onClick(final DialogInterface dialog, final int which) {
                                                handler.sendEmptyMessage(0);
                                                dialog.dismiss();
                                            }
                                        }).create().show();
                                    } else {
                                        handler.sendEmptyMessage(0);
                                    }
                                }
                            });
                        }
                        break;
                    }
                    default:
                        break;
                }

            }
        });
    }

    /**
     * The host activity is held through a WeakReference, and the summary is only touched while
     * that activity exists and is neither finishing nor destroyed.
     */
    @SuppressLint("HandlerLeak")
    private class MyHandler extends  Handler{
        WeakReference<Activity> activityRef;
        MyHandler(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Activity activity = activityRef.get();
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                // The default summary is the resource string followed by the literal "10.1.22",
                // the same text onResume sets.
                setCheckUpdateSummaryText(activity.getString(R.string.settings_category_check_update_summary) + "10.1.22");
            }

        }
    }

    /**
     * Must run after addPreferencesFromResource and after appContext is set, because the
     * add-account row is built from appContext and the other rows are looked up by key; a key
     * absent from the XML gives null and a crash when its listener is set.
     */
    public void bindPreferences() {
        accountGroup = (PreferenceCategory) findPreference(PREFERENCE_GROUP_ACCOUNT);
        defaultAccount = (ListPreference) findPreference(PREFERENCE_DEFAULT_ACCOUNT);
        // The add-account row is not in the XML; refreshAccountList places it after the account
        // rows.
        addAccount = new Preference(appContext);
        addAccount.setLayoutResource(R.layout.mz_preference_email);
        addAccount.setKey(PREFERENCE_NEW_ACCOUNT);
        addAccount.setTitle(R.string.add_account_action);

        compressionPicture = (ListPreference) findPreference(PREFERENCE_COMPRESSION_PICTURE);
        attachmentAutoLoad = (ListPreference) findPreference(PREFERENCE_ATTACHMENT_AUTO_LOAD);
        topicClassification = (PreferenceScreen) findPreference(PREFERENCE_CLASSIFICATION);
        emailNotification = (SwitchPreference) findPreference(PREFERENCE_NOTIFICATION);
        notDisturb = (SwitchPreference) findPreference(PREFERENCE_NOT_DISTURB);
        notDisturbStart = (TimePickerPreference) findPreference(PREFERENCE_NOT_DISTURB_START);
        notDisturbEnd = (TimePickerPreference) findPreference(PREFERENCE_NOT_DISTURB_END);
        alwaysBccMe = (SwitchPreference) findPreference(PREFERENCE_ALWAYS_BCC_ME);
        autoEmptyTrash = (ListPreference) findPreference(PREFERENCE_AUTO_EMPTY_TRASH);
        otherGroup = (PreferenceCategory) findPreference(PREFERENCE_GROUP_OTHER);
        autoSyncRecipient = (SwitchPreference) findPreference(PREFERENCE_AUTOSYNC_RECIPIENT);
        // checkUpdate gets no change listener; it only reacts to clicks in onPreferenceTreeClick.
        checkUpdate = findPreference(PREFERENCE_CHECK_UPDATE);

        defaultAccount.setOnPreferenceChangeListener(this);
        compressionPicture.setOnPreferenceChangeListener(this);
        attachmentAutoLoad.setOnPreferenceChangeListener(this);
        emailNotification.setOnPreferenceChangeListener(this);
        notDisturb.setOnPreferenceChangeListener(this);
        notDisturbStart.setOnPreferenceChangeListener(this);
        notDisturbEnd.setOnPreferenceChangeListener(this);

        alwaysBccMe.setOnPreferenceChangeListener(this);
        autoEmptyTrash.setOnPreferenceChangeListener(this);
        autoSyncRecipient.setOnPreferenceChangeListener(this);
    }

    /**
     * Copies stored values into the widgets; each list summary comes from getEntry, which is null
     * when the stored value matches none of the entry values.
     */
    public void loadPreferenceValues() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Defaults used when nothing is stored: "2" for picture compression, "0" for attachment
        // loading and "-1" (off) for trash emptying.
        String CompressionPictureValue = prefs.getString(PREFERENCE_COMPRESSION_PICTURE, "2");
        compressionPicture.setValue(CompressionPictureValue);
        compressionPicture.setSummary(compressionPicture.getEntry());
        String AttachmentAutoLoadValue = prefs.getString(PREFERENCE_ATTACHMENT_AUTO_LOAD, "0");
        attachmentAutoLoad.setValue(AttachmentAutoLoadValue);
        attachmentAutoLoad.setSummary(attachmentAutoLoad.getEntry());

        String autoEmptyTrashValue = prefs.getString(PREFERENCE_AUTO_EMPTY_TRASH, "-1");
        autoEmptyTrash.setValue(autoEmptyTrashValue);
        autoEmptyTrash.setSummary(autoEmptyTrash.getEntry());
        Boolean classification = prefs.getBoolean(PREFERENCE_CLASSIFICATION, true);

        // The classification row is a screen opened on click, so only its summary reflects the
        // stored flag.
        topicClassification.setSummary(getString(classification ? R.string.classification_action_open
            : R.string.classification_action_close));
        Boolean notification = prefs.getBoolean(PREFERENCE_NOTIFICATION, true);
        emailNotification.setChecked(notification);
        Boolean disturb = prefs.getBoolean(PREFERENCE_NOT_DISTURB, false);
        notDisturb.setChecked(disturb);
        // Besides enabling the two time pickers, this pushes the quiet-hours state through
        // Utility.updateNotDisturb on every load.
        setNotDisturbEnabled(disturb);
        Boolean bccMe = prefs.getBoolean(PREFERENCE_ALWAYS_BCC_ME, false);
        alwaysBccMe.setChecked(bccMe);
        Boolean autoSyncRecipientRemote = prefs.getBoolean("auto_sync_recipient_remote", true);
        // When the remote flag is false the switch is removed from the other group, so its stored
        // value is never shown.
        if (!autoSyncRecipientRemote) {
            otherGroup.removePreference(autoSyncRecipient);
        } else {
            Boolean autoSync = prefs.getBoolean(PREFERENCE_AUTOSYNC_RECIPIENT, true);
            autoSyncRecipient.setChecked(autoSync);
        }
        // Times are read as longs in milliseconds after midnight, falling back to 22:00 and 08:00.
        long start = prefs.getLong(PREFERENCE_NOT_DISTURB_START,DEFAULT_NOT_DISTURB_START);
        notDisturbStart.setTime(start);
        long end = prefs.getLong(PREFERENCE_NOT_DISTURB_END,DEFAULT_NOT_DISTURB_END);
        notDisturbEnd.setTime(end);

    }

    /**
     * The null check keeps the late callbacks of the update check from failing when the row is
     * missing.
     */
    final void setCheckUpdateSummaryRes(int resId) {
        if (checkUpdate != null) {
            checkUpdate.setSummary(resId);
        }
    }

    private void setCheckUpdateSummaryText(String summary) {
        if (checkUpdate != null) {
            checkUpdate.setSummary(summary);
        }
    }

    /**
     * Guards every place where an asynchronous callback touches getActivity().
     */
    final boolean isFragmentActive() {
        return getActivity() != null && !getActivity().isDestroyed() && !getActivity().isFinishing();
    }

    /**
     * Runs on the delayed work queue; rebuilds the account rows and the default-account choices
     * from the provider, and closes the activity when no enabled account is left.
     */
    private void loadAccounts() {
        defaultAccountId = Account.getDefaultAccountId(appContext);
        // Only accounts whose flagDisable column is null or 0 are listed.
        Cursor accountCursor = appContext.getContentResolver().query(Account.CONTENT_URI, Account.CONTENT_PROJECTION, "flagDisable is null OR flagDisable= 0", null, null);

        int index = 0;
        AccountSettingPreference[] preferences = null;
        try {
            // Arrays are sized from the cursor count, so rows, entries and entry values stay
            // parallel by index.
            int cursorCount = accountCursor.getCount();
            preferences = new AccountSettingPreference[cursorCount];
            CharSequence[] entries = new CharSequence[cursorCount];
            CharSequence[] entryValues = new CharSequence[cursorCount];
            while (accountCursor.moveToNext()) {
                // Column 0 is read as the account id and column 2 as the e-mail address shown as
                // title and entry.
                long accountId = accountCursor.getLong(0);
                String accountEmail = accountCursor.getString(2);
                AccountSettingPreference preference = new AccountSettingPreference(appContext);

                preference.accountId = accountId;
                preference.accountName = accountEmail;
                preference.setTitle(accountEmail);
                // The id as a string is both the row key and the default-account entry value,
                // which is what setDefaultAccount later parses back.
                preference.setKey(String.valueOf(accountId));
                entries[index] = accountEmail;
                entryValues[index] = String.valueOf(accountId);
                preferences[index] = preference;
                index++;
            }
            defaultAccount.setEntries(entries);
            defaultAccount.setEntryValues(entryValues);
        } finally {
            if (accountCursor != null) {
                accountCursor.close();
            }
        }

        // With no enabled account the accounts-changed flag is raised and the host activity
        // finishes instead of showing an empty list.
        if (index == 0) {
            Email.setAccountsChanged(true);
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else {
            accountPreferences = preferences;
            refreshAccountList();
        }
    }

    /**
     * Clears the account group and rebuilds it, so repeated reloads do not stack duplicate rows.
     */
    private void refreshAccountList() {
        if (accountGroup != null) {
            accountGroup.removeAll();

            // The default-account chooser only appears with two or more accounts; if
            // defaultAccountId matches no entry value, getEntry is null and the summary is
            // cleared.
            if (accountPreferences.length > 1) {
                defaultAccount.setValue(String.valueOf(defaultAccountId));
                defaultAccount.setSummary(defaultAccount.getEntry());
                accountGroup.addPreference(defaultAccount);
            }

            // Pre-increment numbers account rows from 1, and the add-account row comes after them:
            // with 3 accounts the rows get orders 1, 2, 3 and add-account gets 4.
            int order = 0;
            for (Preference accountPreference : accountPreferences) {
                accountPreference.setOrder(++order);
                accountGroup.addPreference(accountPreference);
            }
            addAccount.setOrder(accountPreferences.length + 1);
            accountGroup.addPreference(addAccount);
        }
    }

    /**
     * Queues loadAccounts on delayWork after delay milliseconds; onResume passes 0.
     */
    private void loadAccountsDelayed(long delay) {
        delayWork.schedule(0, new Runnable() {
            @Override
            public void run() {
                loadAccounts();
            }
        }, delay);
    }

    /**
     * Enabling the switch makes the start and end pickers editable; disabling greys them out.
     */
    public void setNotDisturbEnabled(boolean enable) {
        if (enable) {
            notDisturbStart.setEnabled(true);
            notDisturbEnd.setEnabled(true);
        } else {
            notDisturbStart.setEnabled(false);
            notDisturbEnd.setEnabled(false);
        }
        Utility.updateNotDisturb(getActivity().getApplicationContext());
    }

    /**
     * The field is updated first so the next refreshAccountList selects this account; the provider
     * row is rewritten only when the account still exists, but the settings-changed notice is sent
     * either way.
     */
    public void setDefaultAccount(long accountId) {
        defaultAccountId = accountId;

        Account account = Account.restoreAccountWithId(this.appContext, accountId);
        if (account != null) {
            account.setDefaultAccount(true);
            ContentValues cv = AccountSettingsUtils.getAccountContentValues(account);
            account.update(this.appContext, cv);
        }
        Utility.notifySettingsChanged(appContext);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (Logging.LOGD && Email.DEBUG)
            Log.d("Email", "EmailSettingsFragment onActivityCreated");
        super.onActivityCreated(savedInstanceState);

        // The list is reached reflectively through jOOR, then registered for scroll callbacks and
        // nested scrolling.
        final ListView list = Reflect.on(this).call("getListView").get();
        list.setOnScrollListener(this);
        list.setNestedScrollingEnabled(true);
        list.setFitsSystemWindows(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful result for request code 1 carrying the delete-all-accounts action closes
        // the settings screen, since no account remains to configure.
        if (resultCode == Activity.RESULT_OK && requestCode == 1 && "AccountSettings.delete_all_account_result".equals(data.getAction())) {
            getActivity().finish();
        }
    }

    /**
     * Order matters: appContext is needed by bindPreferences, the XML must be inflated before rows
     * are looked up by key, and values can only be loaded into bound rows.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (Logging.LOGD && Email.DEBUG)
            Log.d("Email", "EmailSettingsFragment onCreate");
        super.onCreate(savedInstanceState);

        appContext = getActivity().getApplicationContext();
        addPreferencesFromResource(R.xml.email_settings_preferences);
        bindPreferences();
        loadPreferenceValues();
        delayWork = new EmailDelayWork();
        settingsLoaded = false;
        // The handler holds the activity weakly so queued summary resets skip a finished or
        // destroyed activity.
        handler = new MyHandler(getActivity());
    }

    /**
     * Returning true accepts the new value and false rejects it; list and switch values are also
     * applied here by hand so summaries update at once.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object o) {
        if (Email.DEBUG) {
            Log.d("Email", "onPreferenceChange: " + preference.getKey() + ", newValue: " + o);
        }
        if (preference instanceof ListPreference) {
            ListPreference listPreference = (ListPreference) preference;
            listPreference.setValue(String.valueOf(o));
            listPreference.setSummary(listPreference.getEntry());
            if (PREFERENCE_DEFAULT_ACCOUNT.equals(listPreference.getKey())) {
                // Entry values are account ids as strings, so the new value parses back to the id.
                setDefaultAccount(Long.valueOf(o.toString()));
            }
            // The index of the new value drives the usage label; findIndexOfValue gives -1 when
            // the value is not an entry value.
            int index = listPreference.findIndexOfValue(listPreference.getValue());
            String value;
            // Attachment labels: index 0 gives "never", index 2 "always", and 1 or any other index
            // "only wlan".
            if (PREFERENCE_ATTACHMENT_AUTO_LOAD.equals(listPreference.getKey())) {
                if (index == 0) {
                    value = "never";
                } else if (index != 1) {
                    if (index != 2) {
                        value = "only wlan";
                    } else {
                        value = "always";
                    }
                } else {
                    value = "only wlan";
                }
                UsageStatsManager.getInstance().submitUsageIfEnabled("Set_loadattach", value);
            } else if (PREFERENCE_COMPRESSION_PICTURE.equals(listPreference.getKey())) {
                // Compression labels: 0 "never ask", 1 "500K", 2 "1M", 3 "2M", 4 "3M", and any
                // other index "1M".
                if (index == 0) {
                    value = "never ask";
                } else if (index == 1) {
                    value = "500K";
                } else if (index == 2) {
                    value = "1M";
                } else if (index != 3) {
                    if (index != 4) {
                        value = "1M";
                    } else {
                        value = "3M";
                    }
                } else {
                    value = "2M";
                }
                UsageStatsManager.getInstance().submitUsageIfEnabled("Set_askzip", value);
            } else if (PREFERENCE_AUTO_EMPTY_TRASH.equals(listPreference.getKey())) {
                // The trash choice is stored by saveEmptyTrashDays, which also records when
                // emptying is due; labels map 0 to "off", 1 "1 week", 2 "2 week", 3 "1 month",
                // others "off".
                String autoDays = o.toString();
                autoEmptyTrash.setValue(autoDays);
                autoEmptyTrash.setSummary(autoEmptyTrash.getEntry());
                saveEmptyTrashDays(autoDays);
                if (index == 0) {
                    value = "off";
                } else if (index == 1) {
                    value = "1 week";
                } else if (index == 2) {
                    value = "2 week";
                } else if (index != 3) {
                    value = "off";
                } else {
                    value = "1 month";
                }
                UsageStatsManager.getInstance().submitUsageIfEnabled("Set_deltrash", value);
            }
            return true;
        } else if (preference instanceof SwitchPreference) {
            SwitchPreference switchPreference = (SwitchPreference) preference;
            Boolean b = (Boolean) o;
            switchPreference.setChecked(b);
            if (preference.getKey().equals(PREFERENCE_NOTIFICATION)) {
                saveEmailNotification(b);
            }

            if (preference.getKey().equals(PREFERENCE_NOT_DISTURB)) {
                setNotDisturbEnabled(b);
            }
            return true;

        } else if (preference instanceof TimePickerPreference) {
            long start = notDisturbStart.getTime();
            long end = notDisturbEnd.getTime();
            if (preference == notDisturbStart) {
                start = (Long) o;
            } else {
                end = (Long) o;
            }
            // A window shorter than one minute is rejected with a dialog; for example start
            // 79,200,000 and a new end 79,230,000 differ by 30,000 ms, so false is returned and
            // the old time stays.
            if (Math.abs(end - start) < 60000) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.not_disturb_time_dlg_message);
                builder.setPositiveButton(R.string.okay_action, null);
                builder.create().show();
                return false;
            }
            Utility.updateNotDisturb(getActivity().getApplicationContext());
            // If we get here we got an update that we care about.
            return true;
        }
        // Preferences of any other type have their change refused.
        return false;
    }

    /**
     * The classification and add-account rows start their activity and return false without
     * calling super; the other matched rows open their target and still fall through to super.
     */
    @RequiresApi(api = 23)
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        if (preference.getKey().equals(PREFERENCE_CLASSIFICATION)) {
            if (Email.DEBUG)
                Log.d("Email", "PREFERENCE_CLASSIFICATION....onClick");
            TopicModeSettingsActivity.start(getActivity());
            return false;
        } else if (preference.getKey().equals(PREFERENCE_NEW_ACCOUNT)) {
            AccountSetupSelectActivity.start(getActivity());
            return false;
        } else if (preference instanceof AccountSettingPreference) {
            AccountSettingPreference aPreference = (AccountSettingPreference) preference;
            AccountSettings.start(getActivity(), aPreference.accountId, aPreference.accountName);
        } else if (PREFERENCE_PRIVACY_POLICY.equals(preference.getKey())) {
            PolicySettingsActivity.start(getActivity());
        } else if ("key_picl".equals(preference.getKey())) {
            // Opens the online policy page for "picl"; the callback ignores its result.
            MzUtility.openPolicyOnline(getActivity(), getString(R.string.string_picl), "picl", new PolicySdk.PolicySdkCallback() {
                @Override
                public void getResult(PolicySdkResultBean policySdkResultBean) {
                }
            });
        } else if (PREFERENCE_CHECK_UPDATE.equals(preference.getKey())) {
            checkForUpdate(true);
        }
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Accounts are reloaded each time the screen resumes, including after returning from the
        // account activities started here.
        loadAccountsDelayed(0);
        // Resets the update-check summary to its default text, replacing any result left by an
        // earlier check.
        this.setCheckUpdateSummaryText(this.getActivity().getString(R.string.settings_category_check_update_summary) + "10.1.22");

        if (!settingsLoaded)
            loadPreferenceValues();

        // The host activity must be an AppCompatActivity for this cast to succeed.
        final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.settings_action));
        }
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // canScrollVertically(-1) is false only when the list is at its top, where the action bar
        // shadow is hidden.
        if (!view.canScrollVertically(-1)) {
            EmailUseful.setActionBarShadow(getActivity(), false);
        } else {
            EmailUseful.setActionBarShadow(getActivity(), true);
        }
    }

    @Override
    public void onStart() {
        if (Logging.LOGD && Email.DEBUG)
            Log.d("Email", "EmailSettingsFragment onStart");
        super.onStart();
        UsageStatsManager.getInstance().pageStart("EmailSettingsFragment");
    }

    @Override
    public void onStop() {
        super.onStop();
        UsageStatsManager.getInstance().pageEnd("EmailSettingsFragment");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView list = view.findViewById(android.R.id.list);
        if (list != null) {
            // The base padding is read once outside the listener, so repeated inset dispatches
            // replace the bottom padding rather than adding to it.
            final int originalBottomPadding = getResources().getDimensionPixelOffset(R.dimen.list_padding_bottom);
            list.setOnApplyWindowInsetsListener((v, insets) -> {
                // From API 30 the navigation bar height is added: a base of 48 px with a 126 px
                // bar gives 174 px; earlier versions keep the base.
                final int bottomInset = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ?
                        originalBottomPadding + insets.getInsets(WindowInsets.Type.navigationBars()).bottom
                        : originalBottomPadding;
                v.setPadding(v.getPaddingLeft(), v.getPaddingTop(),
                        v.getPaddingRight(), bottomInset);
                return insets;
            });
        }
    }

    /**
     * Stores the switch synchronously, then rewrites every account row in the background; the
     * settings-changed notice is sent right away, before that task finishes.
     */
    public void saveEmailNotification(final boolean enable) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        prefs.edit().putBoolean(PREFERENCE_NOTIFICATION, enable).commit();
        final Context context = this.getActivity().getApplicationContext();
        EmailAsyncTask<Void, Void, Void> task = new EmailAsyncTask<Void, Void, Void>(null) {
            @Override
            protected Void doInBackground(Void... params) {
                // Find all existing accounts
                Cursor c = context.getContentResolver().query(Account.CONTENT_URI, Account.CONTENT_PROJECTION, null, null, null);
                try {
                    c.moveToPosition(-1);
                    while (c.moveToNext()) {
                        Account account = new Account();
                        account.restore(c);
                        // bit 0 of the account flags is the new-mail notification switch
                        int newFlags = account.getFlags() & ~1;
                        if (enable) {
                            newFlags |= 1;
                        }
                        account.setFlags(newFlags);
                        ContentValues cv = AccountSettingsUtils.getAccountContentValues(account);
                        account.update(context, cv);
                    }
                } finally {
                    c.close();
                }
                return null;
            }

            @Override
            protected void onSuccess(Void result) {
                // Runs once every account has been rewritten, so listeners see the updated flags.
                Email.onAccountsUpdated(context);
            }
        };
        task.executeParallel();
        Utility.notifySettingsChanged(getActivity());
    }

    /**
     * The value is the number of days as a string; Integer.parseInt throws on anything
     * non-numeric.
     */
    private void saveEmptyTrashDays(String autoTrashDays) {
        int days = 0;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        prefs.edit().putString(PREFERENCE_AUTO_EMPTY_TRASH, autoTrashDays).commit();
        days = Integer.parseInt(autoTrashDays);

        // Negative choices (the "-1" off value) store "-1" as the due time.
        if (days < 0) {// not choose 1 week or 2 week or 1 month
            prefs.edit().putString("empty_trash_time", "-1").commit();
        } else {
            long past = System.currentTimeMillis();
            // The long literal keeps the product out of int range trouble: 30 days is
            // 2,592,000,000 ms, above the int maximum of 2,147,483,647.
            long daySec = days * 86400000L;
            // The due time is now plus the chosen days, stored as a string in milliseconds since
            // the epoch; choosing 7 adds 604,800,000 ms.
            long autoDay = past + daySec;
            prefs.edit().putString("empty_trash_time", String.valueOf(autoDay)).commit();
        }
    }
}
