// Stand-in for Meizu's privacy-policy SDK (com.meizu.flyme.policy.sdk, Flyme's consent service, served by no
// registry). The service that keeps the user's consent records and the newest policy is not there: every query and
// upload answers with a failure code, and the online policy does not open. The consent dialogs are plain dialogs
// with the given texts whose two buttons report the user's answer to the listener.
package com.meizu.flyme.policy.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.meizu.flyme.policy.sdk.bean.PolicySdkResultBean;

import flyme.support.v7.app.PermissionDialogBuilder;

public final class PolicySdk {

    /** The service's answer. */
    public interface PolicySdkCallback {
        void getResult(PolicySdkResultBean result);
    }

    /** The code of every answer: the consent service can't be reached. */
    public static final int CODE_SERVICE_UNAVAILABLE = -1;

    private PolicySdk() {
    }

    private static void unavailable(PolicySdkCallback callback) {
        if (callback != null) {
            callback.getResult(new PolicySdkResultBean(CODE_SERVICE_UNAVAILABLE, false, false));
        }
    }

    public static void getOnlinePolicyMethod(Context context, String language, String policyType, String title,
            boolean online, PolicySdkCallback callback) {
        unavailable(callback);
    }

    public static void checkNewestPolicy(Activity activity, boolean online, String language, String policyType,
            PolicySdkCallback callback) {
        unavailable(callback);
    }

    public static void autoUploadRecord(Activity activity, String[] policyTypes, String extra, String operation,
            PolicySdkCallback callback) {
        unavailable(callback);
    }

    /** The online policy page: there is none to open. */
    public static void openPolicyByMethod(Context context, boolean online, String title, String policyType) {
    }

    public static Dialog showCustomPolicyDialogRecord(Activity activity, boolean cancelable, String[] permissionNames,
            String[] permissionMeanings, String appName, String annotate, CharSequence customTerms,
            String[] policyTypes, String extra, PermissionDialogBuilder.OnPermissionClickListener listener) {
        SpannableStringBuilder message = new SpannableStringBuilder();
        for (String meaning : permissionMeanings) {
            message.append(meaning).append('\n');
        }
        if (!TextUtils.isEmpty(annotate)) {
            message.append(annotate).append('\n');
        }
        if (customTerms != null) {
            message.append(customTerms);
        }
        Dialog dialog = twoButtonDialog(activity, appName, message, activity.getString(android.R.string.cancel),
                activity.getString(android.R.string.ok), listener);
        dialog.setCancelable(cancelable);
        return dialog;
    }

    public static Dialog showWithdrawalDialog(Activity activity, String title, CharSequence tip, String cancel,
            String confirm, PermissionDialogBuilder.OnPermissionClickListener listener) {
        return twoButtonDialog(activity, title, tip, cancel, confirm, listener);
    }

    public static Dialog showBasicDialogRecord(Activity activity, String title, CharSequence tip, String cancel,
            String confirm, String[] policyTypes, String extra, PermissionDialogBuilder.OnPermissionClickListener listener) {
        return twoButtonDialog(activity, title, tip, cancel, confirm, listener);
    }

    private static Dialog twoButtonDialog(Activity activity, String title, CharSequence message, String cancel,
            String confirm, final PermissionDialogBuilder.OnPermissionClickListener listener) {
        return new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onPermissionClick(dialog, true, false);
                    }
                })
                .setPositiveButton(confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onPermissionClick(dialog, true, true);
                    }
                })
                .create();
    }
}
