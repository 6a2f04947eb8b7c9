/*
 * Shows two switches that turn automatic contact and calendar sync on or off for one email
 * account. onCreate binds the views, reads the accounts from the intent extras and starts a
 * background job. That job looks up the Account by email address when needed and loads the
 * protocol's service info. When it finishes, loadSettings runs on the main thread and sets the
 * switches from service capabilities, granted permissions and the system sync flags. Taps go
 * through onPreferenceChanged, which either writes the sync flag at once or requests the missing
 * runtime permissions; results come back through the permission callbacks under request codes 101
 * (contacts) and 102 (calendar).
 */
package com.android.email.oplusui.activity;

import android.Manifest;
import android.content.ContentResolver;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.email.EmailApplication;
import com.android.email.R;
import com.android.email.permissions.EmailPermissions;
import com.android.email.service.EmailServiceUtils;
import com.android.email.threadpool.Future;
import com.android.email.threadpool.ThreadPool;
import com.android.email.utils.BundleExtends;
import com.android.email.utils.LogUtils;
import com.android.email.utils.ResourcesUtils;
import com.android.email.utils.dcs.DcsUtils;
import com.android.emailcommon.provider.Account;
import com.garberex.appcompat.couiswitch.COUISwitch;

import java.util.List;

public class AccountSyncSettingAct extends BaseActivity implements View.OnClickListener,
        EmailPermissions.PermissionCallbacks {

    /**
     * Taken from the intent extras, or looked up on the background thread when the extras lack it;
     * loadServiceInfo reads its protocol.
     */
    private Account mAccount;

    /**
     * Source of the email address used for lookup and of the AccountManager account that every
     * sync flag read and write targets.
     */
    private com.android.email.providers.Account mUiAccount;

    /**
     * Set on the background thread by loadServiceInfo; loadSettings reads its syncContacts and
     * syncCalendar flags.
     */
    private EmailServiceUtils.EmailServiceInfo mServiceInfo;

    /**
     * Non-null while the restore job is pending; cleared when it finishes and cancelled in
     * onDestroy.
     */
    private Future<Object> mRestoreFuture;

    private COUISwitch mContactsPreference;

    private COUISwitch mCalendarPreference;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        immersiveLayout();
        setContentView(R.layout.settings_activity_account_sync);
        // Views are bound before the restore job starts because its completion sets the switches.
        initViews();
        loadAccountFromIntent();
    }

    /**
     * With both calendar permissions granted, the switch mirrors the system flag. Without them, a
     * stored "on" flag is cleared so the switch and the system never claim sync that cannot run.
     * For example, flag true and WRITE_CALENDAR missing leaves the flag false and the switch off.
     */
    private void updateCalendarSwitch(final android.accounts.Account account) {
        boolean isSyncCalendar = ContentResolver.getSyncAutomatically(account, CalendarContract.AUTHORITY);
        if (EmailPermissions.hasPermissions(this, Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)) {
            mCalendarPreference.setChecked(isSyncCalendar);
        } else {
            if (isSyncCalendar) {
                ContentResolver.setSyncAutomatically(account, CalendarContract.AUTHORITY, false);
            }
            mCalendarPreference.setChecked(false);
        }
    }

    /**
     * Same rule as the calendar check, applied to the contacts authority and the contacts
     * read/write permissions.
     */
    private void updateContactSwitch(final android.accounts.Account account) {
        boolean isSyncContacts = ContentResolver.getSyncAutomatically(account, ContactsContract.AUTHORITY);
        if (EmailPermissions.hasPermissions(this, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)) {
            mContactsPreference.setChecked(isSyncContacts);
        } else {
            if (isSyncContacts) {
                ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, false);
            }
            mContactsPreference.setChecked(false);
        }
    }

    /**
     * Without extras no job is submitted, so loadSettings never runs and the switches keep their
     * layout state.
     */
    private void loadAccountFromIntent() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mUiAccount = BundleExtends.getParcelableSafe(bundle, "param_ui_account");
            mAccount = BundleExtends.getParcelableSafe(bundle, "param_account");
            mRestoreFuture = ThreadPool.getInstance()
                    .submit(jobContext -> restoreAccountWithAddress(jobContext), future -> onRestoreFinished(future), "AccountSyncSettingAct-restoreAccountWithAddress", true);
        }
    }

    private void loadServiceInfo() {
        // Starts empty so getServiceInfo still gets a non-null protocol when no Account is
        // available.
        String protocol = "";
        if (mAccount != null) {
            protocol = mAccount.getProtocol(EmailApplication.getInstance());
        }
        mServiceInfo = EmailServiceUtils.getServiceInfo(EmailApplication.getInstance(), protocol);
    }

    private void initViews() {
        findViewById(R.id.rl_sync_contacts).setOnClickListener(this);
        findViewById(R.id.rl_sync_calendar).setOnClickListener(this);

        mContactsPreference = findViewById(R.id.cs_sync_contacts);
        mCalendarPreference = findViewById(R.id.cs_sync_calendar);

        findViewById(R.id.iv_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.account_options_sync_title);
    }

    /**
     * Runs on a pool thread; the address lookup happens only when the intent did not carry
     * param_account. Returns null because the Future's result is unused.
     */
    private Object restoreAccountWithAddress(ThreadPool.JobContext jobContext) {
        if (mAccount == null) {
            mAccount = Account.restoreAccountWithAddress(EmailApplication.getInstance(), mUiAccount.getEmailAddress());
        }
        loadServiceInfo();
        return null;
    }

    /**
     * loadSettings changes switch views, so it is posted to the main thread rather than run in
     * this callback.
     */
    private void onRestoreFinished(Future future) {
        ThreadPool.runOnMainThread(() -> loadSettings());
        mRestoreFuture = null;
    }

    /**
     * Nothing changes when either account is missing or when the service syncs neither contacts
     * nor calendar. For example, syncContacts true and syncCalendar false makes the contacts
     * switch follow its flag and permissions, while the calendar switch is forced off and
     * disabled.
     */
    private void loadSettings() {
        if (mUiAccount == null || mAccount == null) {
            LogUtils.debug("AccountSyncSettingAct", "loadSettings acc is null");
            return;
        }
        android.accounts.Account uiAccount = mUiAccount.getAccountManagerAccount();
        if (mServiceInfo.syncContacts || mServiceInfo.syncCalendar) {
            if (mServiceInfo.syncContacts) {
                updateContactSwitch(uiAccount);
            } else {
                mContactsPreference.setChecked(false);
                mContactsPreference.setEnabled(false);
            }
            if (mServiceInfo.syncCalendar) {
                updateCalendarSwitch(uiAccount);
            } else {
                mCalendarPreference.setChecked(false);
                mCalendarPreference.setEnabled(false);
            }
        }
    }

    /**
     * onPreferenceChanged responding to the setting item changing event
     *
     * @param data       key of the item.
     * @param newValue   new Value of the item.
     */
    private void onPreferenceChanged(String data, boolean newValue) {
        // Keys other than the two sync keys fall through the switch and are ignored.
        if (TextUtils.isEmpty(data)) {
            LogUtils.debug("AccountSyncSettingAct", "onPreferenceChanged data is empty");
            return;
        }
        switch (data) {
            case "account_sync_calendar":
                // Turning on may have to wait for a permission dialog, while turning off writes
                // the flag directly.
                if (newValue) {
                    turnOnCalendarSwitch();
                } else {
                    switchCalendarOn(false);
                }
                break;
            case "account_sync_contacts":
                if (newValue) {
                    turnOnContactSwitch();
                } else {
                    switchContactOn(false);
                }
                break;
        }
    }

    /**
     * Updates the switch and the system sync flag together so both stay in agreement.
     */
    private void switchCalendarOn(final boolean onOrOff) {
        LogUtils.debug("AccountSyncSettingAct", "switchCalendarOn onOrOff=%s", onOrOff);
        mCalendarPreference.setChecked(onOrOff);
        ContentResolver.setSyncAutomatically(mUiAccount.getAccountManagerAccount(), CalendarContract.AUTHORITY, onOrOff);
    }

    private void switchContactOn(final boolean onOrOff) {
        LogUtils.debug("AccountSyncSettingAct", "switchContactOn onOrOff=%s", onOrOff);
        mContactsPreference.setChecked(onOrOff);
        ContentResolver.setSyncAutomatically(mUiAccount.getAccountManagerAccount(), ContactsContract.AUTHORITY, onOrOff);
    }

    /**
     * Requests only the calendar permissions still missing, under code 102, and leaves the switch
     * unchanged until the permission result arrives. For example, with READ granted and WRITE
     * missing, only WRITE_CALENDAR is requested.
     */
    private void turnOnCalendarSwitch() {
        boolean isHasRead = EmailPermissions.hasPermissions(this, Manifest.permission.READ_CALENDAR);
        boolean isHasWrite = EmailPermissions.hasPermissions(this, Manifest.permission.WRITE_CALENDAR);
        if (isHasRead && isHasWrite) {
            switchCalendarOn(true);
        } else if (!isHasRead && !isHasWrite){
            LogUtils.debug("AccountSyncSettingAct", "turnOnCalendarSwitch not have READ_CALENDAR and WRITE_CALENDAR");
            mPermissionDispatcher.requestPermissions(102, Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        } else if (!isHasRead){
            LogUtils.debug("AccountSyncSettingAct", "turnOnCalendarSwitch not have READ_CALENDAR");
            mPermissionDispatcher.requestPermissions(102, Manifest.permission.READ_CALENDAR);
        } else {
            LogUtils.debug("AccountSyncSettingAct", "turnOnCalendarSwitch not have WRITE_CALENDAR");
            mPermissionDispatcher.requestPermissions(102, Manifest.permission.WRITE_CALENDAR);
        }
    }

    /**
     * Contact counterpart of turnOnCalendarSwitch, using code 101 so the permission callbacks can
     * tell which switch to update.
     */
    private void turnOnContactSwitch() {
        boolean isHasRead = EmailPermissions.hasPermissions(this, Manifest.permission.READ_CONTACTS);
        boolean isHasWrite = EmailPermissions.hasPermissions(this, Manifest.permission.WRITE_CONTACTS);
        if (isHasRead && isHasWrite) {
            switchContactOn(true);
        } else if (!isHasRead && !isHasWrite){
            LogUtils.debug("AccountSyncSettingAct", "turnOnContactSwitch not have READ_CONTACTS and WRITE_CONTACTS");
            mPermissionDispatcher.requestPermissions(101, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        } else if (!isHasRead){
            LogUtils.debug("AccountSyncSettingAct", "turnOnContactSwitch not have READ_CONTACTS");
            mPermissionDispatcher.requestPermissions(101, Manifest.permission.READ_CONTACTS);
        } else {
            LogUtils.debug("AccountSyncSettingAct", "turnOnContactSwitch not have WRITE_CONTACTS");
            mPermissionDispatcher.requestPermissions(101, Manifest.permission.WRITE_CONTACTS);
        }
    }

    /**
     * A denial clears both the switch and the sync flag, then passes the read permission and the
     * dialog strings to the dispatcher with the denied list.
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> list) {
        LogUtils.info("AccountSyncSettingAct", "onPermissionsDenied requestCode: %d", requestCode);
        if (requestCode == 101) {
            switchContactOn(false);
            String title = ResourcesUtils.getString(R.string.request_contact_permission_dialog_title);
            String positiveBtnTxt = ResourcesUtils.getString(R.string.request_contact_permission_dialog_message);
            mPermissionDispatcher.handlePermissionPermanentlyDenied(Manifest.permission.READ_CONTACTS, title, positiveBtnTxt, list);
        } else if (requestCode == 102) {
            switchCalendarOn(false);
            String title = ResourcesUtils.getString(R.string.request_calendar_permission_dialog_title);
            String positiveBtnTxt = ResourcesUtils.getString(R.string.request_calendar_permission_dialog_message);
            mPermissionDispatcher.handlePermissionPermanentlyDenied(Manifest.permission.READ_CALENDAR, title, positiveBtnTxt, list);
        }
    }

    /**
     * Completes the pending turn-on: code 101 enables contact sync and code 102 enables calendar
     * sync; other codes are ignored.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> list) {
        LogUtils.info("AccountSyncSettingAct", "onPermissionsGranted requestCode: %d", requestCode);
        if (requestCode == 101) {
            switchContactOn(true);
        } else if (requestCode == 102){
            switchCalendarOn(true);
        }
    }

    @Override
    public void onClick(View v) {
        // Each row tap asks for the inverse of the switch's current state.
        switch (v.getId()) {
            case R.id.rl_sync_contacts:
                onPreferenceChanged("account_sync_contacts", !mContactsPreference.isChecked());
                // Read after onPreferenceChanged, so the value reflects the new state: 0 when
                // contacts are now on, 1 when off. While a permission request is pending, the
                // switch is still unchanged.
                DcsUtils.trackIntEvent("Setting",
                        "setting_synchronization_setting", !mContactsPreference.isChecked() ? 1 : 0);
                break;
            case R.id.rl_sync_calendar:
                onPreferenceChanged("account_sync_calendar", !mCalendarPreference.isChecked());
                // Calendar uses its own codes: 2 when the switch is checked after the change, 3
                // otherwise.
                DcsUtils.trackIntEvent("Setting",
                        "setting_synchronization_setting", mCalendarPreference.isChecked() ? 2 : 3);
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a job still running when the activity goes away, so its completion does not post
        // loadSettings for destroyed views.
        if (mRestoreFuture != null) {
            mRestoreFuture.cancel();
            mRestoreFuture = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passing this as the callbacks lets EmailPermissions route results to
        // onPermissionsGranted or onPermissionsDenied with the original request code.
        EmailPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults,
                this);
    }
}
