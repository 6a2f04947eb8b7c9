/*
 * Keeps a sign-in step open until the app's permissions are granted. A caller starts it with the
 * account address, a duplicate flag and the receive host. It reports RESULT_OK and closes once
 * every permission is granted. If it is destroyed, or a permission result for request 103 leaves
 * some permission denied, it drops the stored OAuth login for that account.
 */
package com.android.email.oauth20;

import android.app.Activity;
import android.content.Intent;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.email.oauth20.gmail.GmailRefreshPresenter;
import com.android.email.oauth20.microsoft.LiveSessionManager;
import com.android.mail.ui.BaseActionbarActivity;
import com.android.mail.utils.PermissionUtils;

/**
 * request permission activity
 */
public class PermissionCheckActivity extends BaseActionbarActivity {
    private static final String TAG = "appauth->PermissionCheckActivity";
    private static final int EMAIL_PERMISSION_CHECK_REQUEST = 101;
    private static final int PERMISSIONS_REQUEST_CODE = 103;
    private String mEmailAddress;
    private String mEmailHostRecv;
    private boolean mIsDuplicate = false;

    /**
     * action for processing permissions request
     * @param fromActivity from activity
     * @param emailAddress entered emailAddress
     * @param isDuplicate entered duplicate status
     * @param emailHostRecv mail recv server hostname
     */
    public static void actionPermissionCheck(Activity fromActivity, String emailAddress, boolean isDuplicate,
                                             String emailHostRecv) {
        // The extra keys written here must match the ones read back in onCreate, and request code
        // 101 is the value GmailLoginActivity matches in onActivityResult.
        Intent intent = new Intent(fromActivity, PermissionCheckActivity.class);
        intent.putExtra("emailaddress", emailAddress);
        intent.putExtra("isDuplicate", isDuplicate);
        intent.putExtra("emailHostRecv", emailHostRecv);
        fromActivity.startActivityForResult(intent, EMAIL_PERMISSION_CHECK_REQUEST);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.i(TAG, "onCreate");
        final Intent intent = getIntent();
        if (intent != null) {
            try {
                mEmailAddress = intent.getStringExtra("emailaddress");
                mIsDuplicate = intent.getBooleanExtra("isDuplicate", false);
                mEmailHostRecv = intent.getStringExtra("emailHostRecv");
            } catch (BadParcelableException e) {
                LogUtils.e(TAG, "onCreate, BadParcelableException " + e.toString());
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.i(TAG, "onResume");
        // This runs on every resume, so returning from the system permission screen re-checks the
        // grants. It finishes with RESULT_OK as soon as all permissions are held.
        PermissionUtils.checkPermissions(this);
        if (PermissionUtils.isAllPermissionGranted(this)) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        LogUtils.i(TAG, "onRequestPermissionsResult requestCode: " + requestCode);

        // An empty result array carries no decision, so nothing is evaluated.
        if (grantResults == null || grantResults.length <= 0) {
            return;
        }

        // If a dialog was shown to explain the denied permissions, the result is left to that
        // dialog and no revoke happens here.
        if (PermissionUtils.showEmailRequestDialog(this, permissions, grantResults)) {
            return;
        }

        if (requestCode == PERMISSIONS_REQUEST_CODE) {
            // If the permissions are not granted, the Mail app will exit automatically
            PermissionUtils.exitIfPermissionNotGranted(this);
            if (!PermissionUtils.isAllPermissionGranted(this)) {
                revoke();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.i(TAG, "onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.i(TAG, "onDestroy");
        // revoke the login state if the permissions are still not all granted
        if (!PermissionUtils.isAllPermissionGranted(this)) {
            revoke();
        }
    }

    private void revoke() {
        LogUtils.i(TAG, "revoke");
        // Duplicate accounts are skipped so that an existing account's token is not removed. Hosts
        // that are neither Gmail nor Microsoft fall through with nothing revoked.
        if (!mIsDuplicate && !TextUtils.isEmpty(mEmailAddress) && !TextUtils.isEmpty(mEmailHostRecv)) {
            if (OAuth2Utils.isGmailHostServer(mEmailHostRecv)) {
                GmailRefreshPresenter presenter = new GmailRefreshPresenter(getApplicationContext());
                presenter.revokeToken(mEmailAddress);
            } else if (OAuth2Utils.isMicrosoftHostServer(mEmailHostRecv)) {
                LiveSessionManager sessionManager = LiveSessionManager.getInstance(getApplicationContext());
                sessionManager.removeSession(mEmailAddress);
            }
        }
    }
}
