/*
 * Asks for the runtime permissions listed in the launching intent's KEY_PERMISSIONS extra, then
 * acts on the answer according to the MODE extra and finishes. Permissions that are already
 * granted are dropped from the request. When none remain, the activity finishes at once and no
 * result is handled. In wipe mode it removes contact or calendar data and sync keys for the
 * WIPE_ACCOUNT_EMAIL address. The two sync modes start an expedited manual sync of the
 * SYNC_ACCOUNT account, or show a toast when the permission was refused or its app op is ignored.
 */
package com.velberia.email.permissons;

import android.Manifest;
import android.accounts.Account;
import android.content.ContentResolver;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.android.email.R;
import com.android.emailcommon.provider.EmailContent;
import com.velberia.emailcommon.utility.Utility;
import com.velberia.exchange.service.EasCalendarSyncHandler;
import com.velberia.exchange.service.EasContactsSyncHandler;
import com.velberia.log.utils.LogUtility;
import com.velberia.log.utils.LogUtils;
import com.norvavio.mail.appcompat.app.AppCompatActivity;
import com.norvavio.mail.core.sync.SyncDispatcher;

import java.util.ArrayList;

public class RequestPermissionActivity extends AppCompatActivity {

    /**
     * This code goes with the request, but onRequestPermissionsResult never checks requestCode and
     * picks its action from MODE alone.
     */
    private static final int PERMISSION_REQUEST_CODE = 100;
    public static final int PERMISSION_REQUEST_RESULT_FROM_SECURITY_ACTIVITY = 101;

    public static final String KEY_REQUEST_CODE = "key_request_code";
    public static final String KEY_PERMISSIONS = "key_permissions";

    public static final String MODE = "mode";
    public static final int MODE_WIPE_ACCOUNT = 0;
    public static final int MODE_SYNC_CONTACT = 1;
    public static final int MODE_SYNC_CALENDAR = 2;

    public static final String WIPE_ACCOUNT_EMAIL = "wipe_account_email";
    public static final String SYNC_ACCOUNT = "sync_account";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestPermissions();
    }

    private void requestPermissions(){
        Bundle arg = getIntent().getExtras();
        if(arg != null) {
            String[] needPermissionArray = arg.getStringArray(KEY_PERMISSIONS);
            if(needPermissionArray != null && needPermissionArray.length > 0){
                ArrayList<String> needPermissionList = new ArrayList<>();
                for(String permission : needPermissionArray){
                    // Example: if WRITE_CONTACTS and WRITE_CALENDAR are listed and only contacts
                    // is already granted, only calendar goes into the request.
                    if(!PermissionUtil.grantedPermission(this, permission)){
                        needPermissionList.add(permission);
                    }
                }
                if(needPermissionList.size() > 0) {
                    // The request uses the array returned by PermissionUtil.getPermissionWithDes,
                    // not the filtered list itself.
                    needPermissionArray = PermissionUtil.getPermissionWithDes(
                            needPermissionList.toArray(new String[needPermissionList.size()]), this);
                    ActivityCompat.requestPermissions(this, needPermissionArray, PERMISSION_REQUEST_CODE);
                } else {
                    // Everything is already granted, so the activity closes without a dialog, and
                    // no MODE action runs.
                    finish();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A missing MODE gives -1 and skips every action. Values above 2 match no case. In both
        // cases the activity only finishes.
        int mode = getIntent().getIntExtra(MODE, -1);
        if (mode > -1) {
            String email;
            switch (mode) {
                case MODE_WIPE_ACCOUNT:
                    email = getIntent().getStringExtra(WIPE_ACCOUNT_EMAIL);
                    if (PermissionUtil.verifyPermissions(grantResults)
                            && !TextUtils.isEmpty(email)) {
                        // Loops over the names the system returned, so a wipe runs only for write
                        // permissions that were part of this request. WRITE_CONTACTS clears
                        // contacts data and its sync key, and WRITE_CALENDAR does the same for
                        // calendar.
                        for (String permission : permissions) {
                            if (Manifest.permission.WRITE_CONTACTS.equals(permission)) {
                                LogUtils.w("wipe_acc", "onRequestPermissionsResult : " + LogUtility.getLogStateEmailAddress(email), new Object[0]);
                                EasContactsSyncHandler.wipeAccountFromContentProvider(this, email, true);
                                EasContactsSyncHandler.wipeContactSyncKey(this, email, true);
                            }
                            if (Manifest.permission.WRITE_CALENDAR.equals(permission)) {
                                LogUtils.w("wipe_cal", "onRequestPermissionsResult : " + LogUtility.getLogStateEmailAddress(email), new Object[0]);
                                EasCalendarSyncHandler.wipeAccountFromContentProvider(this, email, true);
                                EasCalendarSyncHandler.wipeCalendarSyncKey(this, email, true);
                            }
                        }
                    }
                    break;
                case MODE_SYNC_CONTACT:
                    if(PermissionUtil.verifyPermissions(grantResults)){
                        // Even when the permission is granted, an ignored write-contacts app op
                        // leads to a toast and no sync.
                        if(PermissionUtil.checkWriteContactsOpIgnored(this)){
                            Utility.showToast(R.string.sync_contacts_req_per_ignored, Toast.LENGTH_SHORT);
                        } else {
                            Account account = getIntent().getParcelableExtra(SYNC_ACCOUNT);
                            Bundle bundle = new Bundle();
                            // Both requests get the same extras, marked manual, no retry and
                            // expedited; the "__mailboxType__" value here differs from the
                            // calendar branch.
                            bundle.putInt("__mailboxType__", 66);
                            bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
                            bundle.putBoolean(ContentResolver.SYNC_EXTRAS_DO_NOT_RETRY, true);
                            bundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);

                            // 增加强制同步
                            SyncDispatcher.requestSync(account, EmailContent.AUTHORITY, bundle);
                            // A sync is requested on the email authority first, then on the
                            // contacts provider authority.
                            SyncDispatcher.requestSync(account, ContactsContract.AUTHORITY, bundle);
                        }
                    } else if (grantResults.length > 0){
                        Utility.showToast(R.string.sync_contacts_req_per_ignored, Toast.LENGTH_SHORT);
                    }
                    break;
                case MODE_SYNC_CALENDAR:
                    // Works like the contacts branch, with its own app-op check, toast text,
                    // mailbox type and the CalendarContract authority.
                    if(PermissionUtil.verifyPermissions(grantResults)){
                        if(PermissionUtil.checkWriteCalendarOpIgnored(this)){
                            Utility.showToast(R.string.toastbar_calendar_permission_switch_close, Toast.LENGTH_SHORT);
                        } else {
                            Account account = getIntent().getParcelableExtra(SYNC_ACCOUNT);
                            Bundle bundle = new Bundle();
                            bundle.putInt("__mailboxType__", 65);
                            bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
                            bundle.putBoolean(ContentResolver.SYNC_EXTRAS_DO_NOT_RETRY, true);
                            bundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);

                            // 增加强制同步
                            SyncDispatcher.requestSync(account, EmailContent.AUTHORITY, bundle);
                            SyncDispatcher.requestSync(account, CalendarContract.AUTHORITY, bundle);
                        }
                    } else if (grantResults.length > 0){
                        Utility.showToast(R.string.toastbar_calendar_permission_switch_close, Toast.LENGTH_SHORT);
                    }
                    break;
            }
        }
        // Runs for every mode, including unknown or failed ones, so each launch handles one
        // permission round and then closes.
        finish();
    }
}
