/*
 * Lets the user turn automatic contacts and calendar sync on or off for one email account, and
 * writes the choices back when the screen pauses. The host passes the account to setAccount before
 * onStart, and onStart then reads the account's service info and its current ContentResolver sync
 * flags into two checkboxes, once per instance. Turning a box on first checks the matching read
 * and write runtime permissions. The answer comes back through onRequestPermissionsResult, which
 * either records the change or unchecks the box and shows a toast. Any accepted change sets
 * mSaveOnExit, and onPause then saves on a new thread: it writes the sync flags, updates the
 * account row and restarts the services.
 */
package com.velberia.email.activity.setup;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.widget.Toast;

import com.android.email.R;
import com.android.email.activity.setup.AccountSettingsUtils;
import com.android.emailcommon.provider.Account;
import com.velberia.email.permissons.PermissionCallback;
import com.velberia.email.permissons.PermissionUtil;
import com.android.email.service.EmailServiceUtils;
import com.velberia.email.statistics.KingsoftAgent;
import com.android.email.Email;
import com.velberia.emailcommon.Logging;
import com.velberia.emailcommon.utility.Utility;
import com.velberia.log.utils.LogUtils;
import com.velberia.mail.utils.Utils;

import java.util.ArrayList;

import miui.preference.PreferenceFragment;

public class AccountSynSettingsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener,PermissionCallback {

    private static final String EXTRA_ACCOUNT_IS_EXCHANGE = "AccountIsExchange";
    private static final String EXTRA_FOLDERS_URI = "FOLDERS_URI";

    // The account we're editing
    private com.android.emailcommon.provider.Account mAccount;
    // Store the context
    private Context mContext;
    // Whether or not we hve successfully loaded settings
    private boolean mLoaded;
    // Whether or not we should save our settings
    private boolean mSaveOnExit;
    // UI preferences
    private static final String PREFERENCE_SYNC_CONTACTS  = "account_sync_contacts";
    private static final String PREFERENCE_SYNC_CALENDAR  = "account_sync_calendar";
    /**
     * Both are looked up in loadSettings, and the listeners that lead to the permission callbacks
     * and to saveSettings are only attached there, so those paths always see them set.
     */
    private CheckBoxPreference mSyncContacts;
    private CheckBoxPreference mSyncCalendar;

    /**
     * Setter account
     * @param account an account
     */
    public void setAccount(Account account) {
        // Must be called before onStart; with a null account onStart skips loadSettings, and the
        // checkboxes keep their XML state with no listeners.
        mAccount = account;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.account_syn_settings_preferences);
        setThemeRes(R.style.PreferenceFragmentThemeStyle);
    }

    @Override
    public void onStart() {
        if (Logging.DEBUG_LIFECYCLE && Email.DEBUG)
            LogUtils.d(Logging.LOG_TAG, "AccountSynSettingsFragment onStart");
        super.onStart();
        // mLoaded limits the load to once per fragment instance, so a later onStart does not
        // overwrite checkbox changes that have not been saved yet with the stored sync flags.
        if ((mAccount != null) && !mLoaded) {
            loadSettings();
        }
    }
    /**
     * Key and value are ignored; any accepted change only sets the flag, and saveSettings later
     * writes the full state of both checkboxes.
     */
    private void preferenceChanged(String key, Object newValue) {
        mSaveOnExit = true;
    }



    @Override
    public void onPermissionCallback(int requestCode, String[] permissions,
            int[] grantResults) {
        switch (requestCode) {
        // Reached through onRequestPermissionsResult after checkContactPermission asked for the
        // missing contacts permissions; the box is already shown checked because
        // onPreferenceChange returned true.
        case PermissionUtil.PERMISSION_REQUEST_READ_WRITE_CONTACTS: {
            // On denial the box is set back to unchecked directly, which does not pass through
            // onPreferenceChange and so does not itself set mSaveOnExit.
            if (PermissionUtil.verifyPermissions(grantResults)) {
                // 权限被用户同意，可以去放肆了。
                preferenceChanged(PREFERENCE_SYNC_CONTACTS, true);
                
            } else {
                // 权限被用户拒绝了
                mSyncContacts.setChecked(false);
                Utility.showToast(mContext, R.string.failed_read_write_contacts_permission, Toast.LENGTH_SHORT);
            }
        }
        break;
        // Same handling for the calendar request code, with its own toast text.
        case PermissionUtil.PERMISSION_REQUEST_READ_WRITE_CALENDAR: {
            if (PermissionUtil.verifyPermissions(grantResults)) {
                // 权限被用户同意，可以去放肆了。
                preferenceChanged(PREFERENCE_SYNC_CALENDAR, true);
            } else {
                // 权限被用户拒绝了
                mSyncCalendar.setChecked(false);
                Utility.showToast(mContext, R.string.failed_read_write_calendar_permission, Toast.LENGTH_SHORT);
            }
            break;
        }
        // Other request codes are ignored.
        default: {
        }

        }

    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // See if we need to make changes based on this preference change
        String key = preference.getKey();
        // Turning a sync box on needs permissions first; turning it off, or a change to any other
        // key, is recorded at once.
        if(PREFERENCE_SYNC_CONTACTS.equals(key)) {
            KingsoftAgent.onEventHappened("WPSMAIL_AS24");
            // The cast holds because the value for these keys comes from a CheckBoxPreference.
            if((Boolean)newValue){
                checkContactPermission();        
            } else {
                preferenceChanged(key, newValue);
            }
        } else if (PREFERENCE_SYNC_CALENDAR.equals(key)) {
            KingsoftAgent.onEventHappened("WPSMAIL_AS26");
            if((Boolean)newValue){
                checkCalendarPermission();        
            } else {
                preferenceChanged(key, newValue);
            }
        } else {
            preferenceChanged(key, newValue);
        }
        // Returning true lets the checkbox show the new state right away, even while a permission
        // request is still pending; a denial later unchecks it in onPermissionCallback.
        return true;
    }
    /**
     * Requests only the contacts permissions not yet granted; for example, if READ_CONTACTS is
     * granted but WRITE_CONTACTS is not, the request holds just WRITE_CONTACTS. Returns true and
     * records the change when both are already granted, and false when a request was sent.
     */
    private boolean checkContactPermission(){
        boolean hasPermission = true;
        ArrayList<String> permissionList = new ArrayList<String>();
        // The cast requires the host activity to be AccountSynSettings and throws
        // ClassCastException otherwise.
        AccountSynSettings accountSynSettingsActivity = (AccountSynSettings)getActivity();
        if( !PermissionUtil.grantedPermission(accountSynSettingsActivity, Manifest.permission.READ_CONTACTS) ){
            permissionList.add(Manifest.permission.READ_CONTACTS);
        }
        if( !PermissionUtil.grantedPermission(accountSynSettingsActivity, Manifest.permission.WRITE_CONTACTS) ){
            permissionList.add(Manifest.permission.WRITE_CONTACTS);
        }
        
        if( permissionList.size() > 0 ){
            // The fragment's own requestPermissions sends the answer back to this fragment's
            // onRequestPermissionsResult with the same request code.
            requestPermissions(permissionList.toArray(new String[permissionList.size()]), PermissionUtil.PERMISSION_REQUEST_READ_WRITE_CONTACTS);
            hasPermission = false;
        } else {
            preferenceChanged(PREFERENCE_SYNC_CONTACTS, true);
        }
        return hasPermission;
    }
    /**
     * Calendar counterpart of checkContactPermission, using READ_CALENDAR, WRITE_CALENDAR and the
     * calendar request code.
     */
    private boolean checkCalendarPermission(){
        boolean hasPermission = true;
        AccountSynSettings accountSynSettingsActivity = (AccountSynSettings)getActivity();
        ArrayList<String> permissionList = new ArrayList<String>();
        if( !PermissionUtil.grantedPermission(getActivity(), Manifest.permission.READ_CALENDAR) ){
            permissionList.add(Manifest.permission.READ_CALENDAR);
        }
        if( !PermissionUtil.grantedPermission(getActivity(), Manifest.permission.WRITE_CALENDAR) ){
            permissionList.add(Manifest.permission.WRITE_CALENDAR);
        }
        
        if( permissionList.size() > 0 ){
            requestPermissions(permissionList.toArray(new String[permissionList.size()]), PermissionUtil.PERMISSION_REQUEST_READ_WRITE_CALENDAR);
            hasPermission = false;
        } else {
            preferenceChanged(PREFERENCE_SYNC_CALENDAR, true);
        }
        return hasPermission;
    }
    private void loadSettings() {
        // The screen now shows the stored state, so nothing needs saving until a change is
        // accepted.
        mLoaded = true;
        mSaveOnExit = false;

        // Find the various preferences we need
        mSyncContacts = (CheckBoxPreference) findPreference(PREFERENCE_SYNC_CONTACTS);
        mSyncCalendar = (CheckBoxPreference) findPreference(PREFERENCE_SYNC_CALENDAR);
        
        // The protocol is looked up from the account id, then the service info for it, which gives
        // the Android account type and whether the service syncs contacts and calendar.
        String protocol = Account.getProtocol(mContext, mAccount.mId);
        EmailServiceUtils.EmailServiceInfo info = EmailServiceUtils.getServiceInfo(mContext, protocol);

        // With no service info the checkboxes get no listeners, so no change can mark a save
        // before the screen closes.
        if (info == null) {
            LogUtils.e(Logging.LOG_TAG, "Could not find service info for account " + mAccount.mId
                    + " with protocol " + protocol);
            // Leave the screen instead of crashing
            getActivity().onBackPressed();
            return;
        }

        // Sync flags are stored per framework account and authority, so the email address is
        // paired with the service's account type.
        final android.accounts.Account androidAcct =
            new android.accounts.Account(mAccount.mEmailAddress, info.accountType);

        if (info.syncContacts || info.syncCalendar) {
            // We hide contacts and calendar syncing for services that explicitly return syncContacts
            // / syncCalendar as false
            if (info.syncContacts) {
                // Shows the sync flag currently stored for the contacts authority.
                mSyncContacts.setChecked(
                        ContentResolver.getSyncAutomatically(androidAcct, ContactsContract.AUTHORITY));
                mSyncContacts.setOnPreferenceChangeListener(this);
            } else {
                // An unsupported authority is forced off and disabled, so saveSettings writes
                // false for it.
                mSyncContacts.setChecked(false);
                mSyncContacts.setEnabled(false);
            }

            if (info.syncCalendar) {
                mSyncCalendar.setChecked(
                        ContentResolver.getSyncAutomatically(androidAcct, CalendarContract.AUTHORITY));
                mSyncCalendar.setOnPreferenceChangeListener(this);    
            } else {
                mSyncCalendar.setChecked(false);
                mSyncCalendar.setEnabled(false);
            }
        }
    }
    /**
     * Runs on the worker thread started in onPause.
     */
    private void saveSettings() {

        EmailServiceUtils.EmailServiceInfo info =
                EmailServiceUtils.getServiceInfo(mContext, mAccount.getProtocol(mContext));
        final android.accounts.Account androidAcct =
            new android.accounts.Account(mAccount.mEmailAddress, info.accountType);

        // Both authorities are written whenever the service supports at least one; an unsupported
        // one was forced unchecked in loadSettings, so its flag is set to false.
        if (info.syncContacts || info.syncCalendar) {
            ContentResolver.setSyncAutomatically(androidAcct, ContactsContract.AUTHORITY,
                    mSyncContacts.isChecked());
            ContentResolver.setSyncAutomatically(androidAcct, CalendarContract.AUTHORITY,
                    mSyncCalendar.isChecked());
        }
        
        // After the sync flags, the account row is also rewritten from the in-memory account's
        // content values.
        ContentValues cv = AccountSettingsUtils.getAccountContentValues(mAccount);
        mAccount.update(mContext, cv);

        // Restart the services so that the changed sync settings take effect
        Utils.setServicesEnabledAsync(mContext);

    }
    @Override
    public void onPause() {
        if (Logging.DEBUG_LIFECYCLE && Email.DEBUG)
            LogUtils.d(Logging.LOG_TAG, "AccountSynSettingsFragment onPause");
        super.onPause();
        // Saves only when a change was accepted; the provider and ContentResolver writes run on a
        // new thread rather than the main thread.
        if (mSaveOnExit) {
            Thread t = new Thread(new Runnable() {
                public void run() {
                    saveSettings();
                }
            });
            t.start();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Routes the fragment's permission result into onPermissionCallback, which handles both
        // request codes.
        onPermissionCallback(requestCode, permissions, grantResults);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Set here, before onStart, so loadSettings and the toasts can use it.
        mContext = activity;
    }
    
  }
