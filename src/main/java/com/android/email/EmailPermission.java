/*
 * Checks and requests runtime permissions, routing Exchange accounts through the separate Exchange
 * package and all other accounts through the common permission utilities. For Exchange, the
 * granted state is read from that package's requested permissions. Requests start its
 * PermissionActivity for a result, passing the code, type and function name as extras.
 */
package com.android.email;

import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.android.emailcommon.utility.PermissionUtil;
import com.android.emailcommon.utility.RuntimePermission;

public class EmailPermission {

    /**
     * Checks each permission of the request type against Exchange's requested list. It returns
     * false only for one that is requested but not granted, and skips permissions the package does
     * not request.
     */
    public static boolean hasSelfPermission(int requestType, Context context,
            boolean isExchangeAccount) {
        if (isExchangeAccount) {
            String[] permTypes = RuntimePermission.getPermissions(requestType);
            PackageInfo exPermInfos = null;
            try {
                exPermInfos = context.getPackageManager().getPackageInfo
                        ("com.android.exchange", PackageManager.GET_PERMISSIONS);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                // No Exchange package: it requests nothing, so nothing is lacking.
                return true;
            }
            String[] perms = exPermInfos.requestedPermissions;
            int[] flags = exPermInfos.requestedPermissionsFlags;
            for(String exchangePerm : permTypes) {
                int index = 0;
                for (; index < perms.length; index++) {
                    if(exchangePerm.equals(perms[index])) {
                        break;
                    }
                }
                if (index < perms.length && ((flags[index] & PackageInfo.REQUESTED_PERMISSION_GRANTED) == 0 )) {
                    return false;
                }
            }
            return true;
        } else {
            return RuntimePermission.hasSelfPermission(requestType, context);
        }
    }

    public static void requestPermission(int requestType, Activity activity,
            boolean isExchangeAccount, String functionName) {
        // The shorter overloads use the request type as the request code.
        requestPermission(requestType, requestType, activity, isExchangeAccount, functionName);
    }

    public static void requestPermission(int requestCode, int requestType, Activity activity,
            boolean isExchangeAccount, String functionName) {
        if (isExchangeAccount) {
            Intent intent = new Intent();
            intent
                    .setComponent(new ComponentName("com.android.exchange",
                            "com.android.exchange.activity.PermissionActivity"));
            intent.putExtra("requestCode", requestCode);
            intent.putExtra("requestType", requestType);
            intent.putExtra("functionName", functionName);
            // The result returns with request code 100005 rather than requestCode, which travels
            // only as an intent extra.
            activity.startActivityForResult(intent, 100005);
        } else {
            PermissionUtil.checkPermissions(requestCode, requestType, activity, functionName, null);
        }
    }

    public static void requestPermission(int requestType, Fragment fragment, boolean
            isExchangeAccount, String functionName) {
        requestPermission(requestType, requestType, fragment, isExchangeAccount, functionName);
    }

    public static void requestPermission(int requestCode, int requestType, Fragment fragment, boolean
            isExchangeAccount, String functionName) {
        if (isExchangeAccount) {
            Intent intent = new Intent();
            intent
                    .setComponent(new ComponentName("com.android.exchange",
                            "com.android.exchange.activity.PermissionActivity"));
            intent.putExtra("requestCode", requestCode);
            intent.putExtra("requestType", requestType);
            intent.putExtra("functionName", functionName);
            // As with the Activity variant, the result arrives with code 100005 and the real
            // request code is in the extras.
            fragment.startActivityForResult(intent, 100005);
        } else {
            PermissionUtil.checkPermissions(requestCode, requestType, fragment, functionName, null);
        }
    }

    /**
     * Uses the application-wide email context, so no activity is needed.
     */
    public static void showRuntimePermissionBackgroundNotification(boolean isExchangeAccount, int
            permisionType, String functionName) {
        NotificationController.getInstance(Email.getEmailContext()).showRuntimePermissionBackgroundNotification(isExchangeAccount, permisionType, functionName);
    }
}
