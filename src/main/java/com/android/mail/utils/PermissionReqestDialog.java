/*
 * Shows an alert that lists the runtime permissions still missing and offers to open the app's
 * system details screen or to cancel; when dismissed, it finishes the hosting activity.
 * onCreateDialog builds the message through getMessage, which as a side effect sets the
 * finish-affinity and finish-activity flags that onDismiss reads later. The kill-process flag is
 * set by setKillSelfFlagWhenCancelDailog before the dialog is shown and survives recreation
 * through the saved state. The other two flags are recomputed each time the dialog is created.
 */
package com.android.mail.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;

import com.android.baseutils.LogUtils;
import com.android.email.R;
import com.huawei.emailcommon.utility.HwUtils;

public class PermissionReqestDialog extends DialogFragment implements DialogInterface.OnClickListener {
    private static final String DIALOG_TAG = "PermissionReqestDialog";

    private static final String KEY_NEED_REQUEST_PERMISSIONS = "KEY_NEED_REQUEST_PERMISSIONS";

    private static final String KEY_NEED_KILL_PROCESS = "KEY_NEED_KILL_PROCESS";

    /**
     * Activity captured when the dialog is created; onDismiss finishes it and then clears the
     * reference.
     */
    private Activity mActivity;

    /**
     * Set when a contacts permission is listed; makes onDismiss close the whole task.
     */
    private boolean mNeedFinishAffinity = false;

    /**
     * Set only for READ_CALENDAR; makes onDismiss finish the current activity when finishAffinity
     * was not chosen.
     */
    private boolean mNeedFinishActivity = false;

    private boolean mNeedkillProcess = false;

    public static PermissionReqestDialog newInstance(String[] needRequestPermissions) {
        PermissionReqestDialog dialog = new PermissionReqestDialog();
        Bundle args = new Bundle();
        args.putStringArray(KEY_NEED_REQUEST_PERMISSIONS, needRequestPermissions);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LogUtils.d(DIALOG_TAG, "onCreateDialog");
        // Only the kill flag is restored here; the finish flags are rebuilt by getMessage below.
        if (savedInstanceState != null) {
            mNeedkillProcess = savedInstanceState.getBoolean(KEY_NEED_KILL_PROCESS, mNeedkillProcess);
        }
        Context context = getActivity();
        mActivity = getActivity();
        String[] needRequestPermissions = null;
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            needRequestPermissions = bundle.getStringArray(KEY_NEED_REQUEST_PERMISSIONS);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.permission_dialog_title);
        builder.setMessage(getMessage(needRequestPermissions));
        builder.setPositiveButton(R.string.permission_dialog_open, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // Opens the settings screen and then dismisses, which also runs the activity
                // cleanup in onDismiss.
                redirectToEmailAppDetails();
                dismiss();
            }
        });
        // Cancel only dismisses through onClick and reaches the same onDismiss cleanup.
        builder.setNegativeButton(R.string.permission_dialog_cancel, this);
        return builder.create();
    }

    private String getMessage(final String[] needRequestPermissions) {
        // Fallback text used when the argument is null or when the resources cannot be read.
        final String messageDef = "This feature requires the following permissions to be enabled, go to Settings and enable them?\n" + ".Access contacts\n" + ".Modify contacts";
        try {
            StringBuilder messageStr = new StringBuilder();
            if (needRequestPermissions != null) {
                Resources resources = getResources();
                // The header uses the total count, so entries without a label below still count:
                // three entries with one unknown give the plural for 3 but only two listed lines.
                messageStr.append(resources.getQuantityString(R.plurals.permission_dialog_msg,
                        needRequestPermissions.length, needRequestPermissions.length));
                for (int i = 0; i < needRequestPermissions.length; i++) {
                    String requestPermissionStr = needRequestPermissions[i];
                    if (PermissionUtils.READ_CONTACTS.equals(requestPermissionStr)) {
                        messageStr.append("\n");
                        messageStr.append(".");
                        messageStr.append(resources.getString(R.string.read_contacts));
                        mNeedFinishAffinity = true;
                    } else if (PermissionUtils.WRITE_CONTACTS.equals(requestPermissionStr)) {
                        messageStr.append("\n");
                        messageStr.append(".");
                        messageStr.append(resources.getString(R.string.write_contacts));
                        mNeedFinishAffinity = true;
                    } else if (PermissionUtils.READ_EXTERNAL_STORAGE.equals(requestPermissionStr)
                            || PermissionUtils.WRITE_EXTERNAL_STORAGE.equals(requestPermissionStr)) {
                        // Read and write storage share one label, so requesting both lists the
                        // same line twice.
                        messageStr.append("\n");
                        messageStr.append(".");
                        messageStr.append(resources.getString(R.string.write_external_storage));
                    }else if (PermissionUtils.PERMISSION_READ_CALENDAR.equals(requestPermissionStr)) {
                        messageStr.append("\n");
                        messageStr.append(".");
                        messageStr.append(resources.getString(R.string.read_calendar));

                        mNeedFinishActivity = true;
                    } else if (PermissionUtils.PERMISSION_WRITE_CALENDAR.equals(requestPermissionStr)) {
                        messageStr.append("\n");
                        messageStr.append(".");
                        messageStr.append(resources.getString(R.string.write_calendar));
                    }
                }
                return messageStr.toString();
            }
            LogUtils.w(DIALOG_TAG, "getMessage->needRequestPermissions is null!");
            return messageDef;
        } catch (IllegalStateException e) {
            // Fragment not attached to Activity
            LogUtils.e(DIALOG_TAG, "get message failed!", e);
            return messageDef;
        } catch (IndexOutOfBoundsException e) {
            LogUtils.e(DIALOG_TAG, "get message failed!", e);
            return messageDef;
        }
    }

    private void redirectToEmailAppDetails() {
        Intent intent = new Intent();
        // NEW_TASK is set so the settings screen opens in a task of its own, apart from the
        // activity that onDismiss will finish.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        Uri uri = Uri.fromParts("package", "com.android.email", null);
        intent.setData(uri);
        // Failures are only logged, and the caller still dismisses the dialog.
        try {
            startActivity(intent);
        } catch (IllegalStateException e) {
            LogUtils.e(DIALOG_TAG, "go to Email app details failed, Fragment not attached to Activity");
        } catch (ActivityNotFoundException e) {
            LogUtils.e(DIALOG_TAG, "go to Email app details failed, Activity not found");
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dismiss();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Persists the kill flag so a recreated dialog keeps it.
        outState.putBoolean(KEY_NEED_KILL_PROCESS, mNeedkillProcess);
    }

    @Override
    public void onDestroyView() {
        LogUtils.d(DIALOG_TAG, "onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        LogUtils.i(DIALOG_TAG, "onDismiss");
        super.onDismiss(dialog);
        Activity origActivity = getActivity();
        LogUtils.i(DIALOG_TAG, "onDismiss-->activity= " + origActivity
                + " mNeedkillProcess = " + mNeedkillProcess
                + " mNeedFinishActivity = " + mNeedFinishActivity
                + " mNeedFinishAffinity =" + mNeedFinishAffinity
                + " mActivity= " + mActivity);
        // A dismiss caused by rotation or another configuration change skips all cleanup, so the
        // recreated activity and dialog survive.
        if (origActivity != null && origActivity.isChangingConfigurations()) {
            return;
        }
        // Kill runs first and uses the activity captured at creation.
        if (mNeedkillProcess) {
            LogUtils.i(DIALOG_TAG, "onDismiss-->mNeedkillProcess= true.killProcess");
            HwUtils.finishAffinityAndKillProcess(mActivity);
        }
        // The captured activity is finished regardless of the flags and is then released.
        if(mActivity != null){
            mActivity.finish();
            mActivity = null;
        }
        if(origActivity != null){
            // The contacts flag takes precedence over the calendar flag: the task is moved back
            // and every activity of the affinity is finished.
            if (mNeedFinishAffinity) {
                LogUtils.i(DIALOG_TAG, "onDismiss-->mNeedFinishAffinity= true need finishAffinity");
                origActivity.moveTaskToBack(true);
                origActivity.finishAffinity();
            } else if(mNeedFinishActivity){
                LogUtils.i(DIALOG_TAG, "onDismiss-->mNeedFinishActivity= true need activity.finish");
                origActivity.finish();
            }
        }
    }

    /**
     * Must be called before the dialog is dismissed. When true, any dismiss other than a
     * configuration change kills the process, whichever button caused it.
     */
    public void setKillSelfFlagWhenCancelDailog(boolean isNeedkillSelf) {
        this.mNeedkillProcess = isNeedkillSelf;
    }
}
