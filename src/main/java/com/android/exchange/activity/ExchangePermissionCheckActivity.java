/*
 * Requests runtime permissions for a caller identified by an integer request code carried in the
 * launching intent. Each intent, whether it arrives at creation or through onNewIntent, is mapped
 * by ExchangePermissionUtils to a permission set, which is kept in mPermission before the check
 * starts. The platform result comes back to onRequestPermissionsResult. That method may hand off
 * to an email request dialog, runs the registered callback for code 301 when everything was
 * granted, and otherwise shows a denial dialog whose button ends the task. The shared set of
 * permissions under check is pruned on a result, on the dialog button and in onDestroy, and saved
 * state lets a restarted process re-add it.
 */
package com.android.exchange.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;

import com.android.baseutils.LogUtils;
import com.android.exchange.R;
import com.android.exchange.utils.ExchangePermissionUtils;
import com.huawei.emailcommon.utility.HwUtils;

public class ExchangePermissionCheckActivity extends Activity implements
                                        DialogInterface.OnClickListener {
    private static final String LOG_TAG = "Exchange-->ExchangePermissionCheckActivity";

    /**
     * Permissions for the most recent intent, saved across recreation and removed from the shared
     * checking set as the activity winds down.
     */
    private String[] mPermission;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.i(LOG_TAG, "onCreate");
        // Saved state carries the pid of the process that saved it, so a different pid here means
        // the process was restarted in between.
        if (savedInstanceState != null) {
            int oldPid = savedInstanceState.getInt("email-pid");
            String[] permissions = savedInstanceState.getStringArray("request-permissions");
            int newPid = Process.myPid();
            LogUtils.i(LOG_TAG, "onCreate->savedState!=null---oldPid = " + oldPid
                    + " newPid = " + newPid + "requestcode : " + savedInstanceState.getInt("requestCode"));

            // the process was recreated while the system permission dialog was still shown
            if (oldPid != newPid && permissions != null && permissions.length != 0
                    && ExchangePermissionUtils.isGrantPermissionActivityOnTop(this,
                    "com.android.packageinstaller",
                    "com.android.packageinstaller.permission.ui.GrantPermissionsActivity")) {
                ExchangePermissionUtils.addPermissionToCurrentCheckingPermission(permissions);
            }
        }
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra reads as 0, which is treated as no valid request.
            int requestCode = intent.getIntExtra("requestCode", 0);
            if (requestCode == 0) {
                HwUtils.finishAffinityAndKillProcess(this);
            }
            LogUtils.i(LOG_TAG, "onCreate-->handleIntent()");
            handleIntent(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.i(LOG_TAG, "onResume");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.i(LOG_TAG, "onNewIntent");
        if (intent != null) {
            LogUtils.i(LOG_TAG, "onNewIntent-->handleIntent()");
            handleIntent(intent);
        }
    }

    private void handleIntent(final Intent intent) {
        // The request code alone selects which permissions are requested, and the same code is
        // passed on so the result can be matched back.
        int requestCode = intent.getIntExtra("requestCode", 0);

        mPermission = ExchangePermissionUtils.getRequestPermissions(requestCode);
        ExchangePermissionUtils.checkPermissions(this, mPermission, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, int[] grantResults) {
        LogUtils.i(LOG_TAG, "onRequestPermissionsResult-->requestCode = " + requestCode);
        // An empty array returns without finishing, so the activity stays open.
        if (permissions == null || permissions.length == 0) {
            LogUtils.w(LOG_TAG, "onRequestPermissionsResult-->permissions is empty");
            return;
        }
        // the email permission request dialog takes over the result
        if (ExchangePermissionUtils.showEmailRequestDialog(this, permissions, grantResults,
                requestCode)) {
            return;
        }

        // judge whether or not granted post notification, dialog will show
        // and remove callback
        if (requestCode == 301) {
            // Any single denial, for example results of granted then denied, shows the dialog and
            // returns before the callback runs, the shared set is pruned or the activity finishes;
            // the dialog button takes over the cleanup.
            if (grantResults != null && grantResults.length > 0) {
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        LogUtils.w(LOG_TAG, "onRequestPermissionsResult-->createNotificationDialog");
                        createNotificationDialog();
                        return;
                    }
                }
                // Callbacks are looked up by request code; after a full grant the callback runs
                // once and its entry is then removed.
                ExchangePermissionUtils.PermissionCheckCallback callback =
                        ExchangePermissionUtils.sCallbacks.get(requestCode);
                if (callback != null) {
                    callback.onPermissionGranted();
                } else {
                    LogUtils.w(LOG_TAG, "onRequestPermissionsResult-->callback is null, kill process");
                    HwUtils.finishAffinityAndKillProcess(this);
                }
                ExchangePermissionUtils.sCallbacks.remove(Integer.valueOf(requestCode));
            }
        }

        // Reached for every request code other than 301 whatever the grant results, and for 301
        // only when all permissions were granted.
        ExchangePermissionUtils.removePermissionFromCurrentCheckingPermission(permissions);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.i(LOG_TAG, "onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every teardown, which also covers paths where no permission result arrived.
        ExchangePermissionUtils.removePermissionFromCurrentCheckingPermission(mPermission);
        LogUtils.i(LOG_TAG, "onDestroy");
    }

    /* show a dialog when a requested permission was denied */
    private void createNotificationDialog() {
        // The dialog cannot be cancelled, so the positive button, handled in onClick, is the only
        // way to leave it.
        new AlertDialog.Builder(this)
                .setTitle(R.string.permission_dialog_failed)
                .setMessage(R.string.permission_function_unavailable_hint)
                .setPositiveButton(R.string.confirm, this)
                .setCancelable(false)
                .show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        ExchangePermissionUtils.removePermissionFromCurrentCheckingPermission(mPermission);
        HwUtils.finishAffinityAndKillProcess(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The pid and the permission set let onCreate detect a restarted process and restore the
        // checking set.
        outState.putInt("email-pid", Process.myPid());
        outState.putStringArray("request-permissions", mPermission);
        super.onSaveInstanceState(outState);
        LogUtils.i(LOG_TAG, "onSaveInstanceState->:pid " + Process.myPid());
    }

}
