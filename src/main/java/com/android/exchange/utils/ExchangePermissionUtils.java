/*
 * Runtime-permission helpers for Exchange sync. Request codes 301, 302 and 303 map to a combined
 * contacts-and-calendar set, a contacts set and a calendar set. startPermisssionCheckActivity
 * launches ExchangePermissionCheckActivity in a new task and keeps the caller's callback in
 * sCallbacks under the request code. checkPermissions asks the system only for permissions still
 * missing and records the full set in sCurrentCheckingPermission. That record, combined with a
 * grant screen being on top, lets a repeated start be skipped. After results arrive,
 * showEmailRequestDialog shows an in-app dialog when a denial can no longer be asked again by the
 * system.
 */
package com.android.exchange.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.FragmentManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.email.EmailApplication;
import com.android.exchange.activity.ExchangePermissionCheckActivity;
import com.android.mail.utils.PermissionReqestDialog;
import com.huawei.emailcommon.utility.HwUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * To deal with permission
 * check permission
 * judge permission
 * request permission
 */
public class ExchangePermissionUtils {
    private static final String TAG = "Exchange-->ExchangePermissionUtils";

    /**
     * getRequestPermissions returns this list for request code 301; it is the union of the
     * contacts and calendar pairs below.
     */
    public static final String[] ACCOUNT_TYPE_CHANGE_PERMISSION_LIST = new String[] {
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.WRITE_CALENDAR };

    public static final String[] CONTACTS_PERMISSION_LIST = new String[] {
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS };
    public static final String[] CALENDAR_PERMISSION_LIST = new String[] {
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.WRITE_CALENDAR };


    /**
     * Permissions currently being requested
     */
    private static ArrayList<String> sCurrentCheckingPermission = new ArrayList<String>();
    /**
     * Keyed by request code. An entry is put only after the check activity is started, and a later
     * start with the same code replaces the earlier callback.
     */
    public static final HashMap<Integer, PermissionCheckCallback> sCallbacks =
            new HashMap<Integer, PermissionCheckCallback>();

    /**
     * interface use for request permission result
     *
     * @see PermissionCheckCallback onPermissionGranted
     */
    public interface PermissionCheckCallback {
        /**
         * permission granted call back
         */
        void onPermissionGranted();
    }

    /**
     * If no permission in the list is missing, the activity finishes itself instead of sending an
     * empty request. Example: for the contacts pair with READ_CONTACTS already granted, only
     * WRITE_CONTACTS is requested, yet both names are recorded as checking.
     */
    public static void checkPermissions(Activity activity, String[] permissions,
            int requestCode) {
        if (activity == null) {
            LogUtils.w(TAG, "checkPermissions->  activity == null direct return");
            return;
        }
        // permission need request
        String[] needRequestPermissions = getNeedReqPermissionList(permissions, activity);
        if (needRequestPermissions.length <= 0) {
            LogUtils.w(TAG, "checkPermissions needRequestPermissions.length <= 0");
            activity.finish();
            return;
        }
        // The whole input array, including granted entries, is recorded so that
        // isExistInCurrentCheckingPermission matches the complete list for the request code.
        addPermissionToCurrentCheckingPermission(permissions);
        LogUtils.i(TAG, "checkPermissions "
                + " requestPermissions--->requestCode = " + requestCode);
        requestPermissions(activity, needRequestPermissions, requestCode);
    }

    /**
     * Keeps input order and drops null or empty entries. A null array throws NullPointerException
     * in the loop.
     */
    private static String[] getNeedReqPermissionList(String[] permissions, Activity activity) {
        List<String> needRequestPermissionList = new ArrayList<String>();

        for (String permission : permissions) {
            if (!TextUtils.isEmpty(permission) && !permissionGranted(permission, activity.getApplicationContext())) {
                LogUtils.d(TAG, "add request permission " + permission);
                needRequestPermissionList.add(permission);
            }
        }
        return needRequestPermissionList.toArray(
                new String[needRequestPermissionList.size()]);
    }

    private static void requestPermissions(Activity activity, String[] needRequestPermissions,
            int requestCode) {
        // An IllegalArgumentException is logged and swallowed, so the caller gets no result and
        // sCurrentCheckingPermission keeps the entries added just before.
        try {
            activity.requestPermissions(needRequestPermissions, requestCode);
        } catch (IllegalArgumentException e) {
            LogUtils.e(TAG, "failed to requestPermissions with Exception ", e.toString());
        }
    }

    /**
     *
     * @param permissionName permission name
     * @param context app context
     *
     * @return permission grant state
     */
    public static boolean permissionGranted(String permissionName, Context context) {
        // Does not check the SDK level itself; permissionsgranted guards that before calling here.
        final int permission = context.checkSelfPermission(permissionName);
        return permission == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean permissionsgranted(String[] permissions, Context context) {
        // A null or empty array counts as granted.
        if (permissions == null || permissions.length == 0) {
            return true;
        }
        // Below API 23 runtime grants do not exist, so every permission is treated as granted.
        // From API 23 on, the loop returns false at the first missing permission.
        if (getSDKVersion() >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (!permissionGranted(permission, context)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static int getSDKVersion() {
        // Build.VERSION.SDK holds the API level as a decimal string, so parsing gives the same
        // number as SDK_INT.
        return Integer.parseInt(Build.VERSION.SDK);
    }


    /**
     * remove permission from current checking permission
     *
     * @param permissions permission array
     */
    public static synchronized void removePermissionFromCurrentCheckingPermission(
            String[] permissions) {
        // Empty input, or an empty checking list, is a no-op.
        if (permissions == null || permissions.length == 0) {
            LogUtils.w(TAG, "removePermissionFromCurrentCheckingPermission --->"
                    + "permissions is empty ");
            return;
        }
        if (sCurrentCheckingPermission == null || sCurrentCheckingPermission.size() == 0) {
            LogUtils.w(TAG, "removePermissionFromCurrentCheckingPermission --->"
                    + "sCurrentCheckingPermission is empty ");
            return;
        }
        // Adding skips duplicates, so each name appears at most once and a single remove clears
        // it.
        for (String permission : permissions) {
            if (sCurrentCheckingPermission.contains(permission)) {
                LogUtils.i(TAG, "removePermissionFromCurrentCheckingPermission --->"
                        + "remove permission = " + permission);
                sCurrentCheckingPermission.remove(permission);
            }
        }
    }

    /**
     * add permission to current checking permission
     */
    public static synchronized void addPermissionToCurrentCheckingPermission(String[] permissions) {
        if (permissions == null || permissions.length == 0) {
            LogUtils.w(TAG, "addPermissionToCurrentCheckingPermission --->permissions is empty ");
            return;
        }
        for (String permission : permissions) {
            // The contains check makes the list behave as a set.
            if (!sCurrentCheckingPermission.contains(permission)) {
                LogUtils.i(TAG, "addPermissionToCurrentCheckingPermission --->add permission = "
                        + permission);
                sCurrentCheckingPermission.add(permission);
            }
        }
    }

    private static synchronized boolean isExistInCurrentCheckingPermission(
            String[] permissions) {
        // Null or empty input counts as already present. An unknown request code, for which
        // getRequestPermissions returns null, therefore counts as being checked.
        if (permissions == null || permissions.length == 0) {
            LogUtils.w(TAG, "isExistInCurrentCheckingPermission --->permissions is empty ");
            return true;
        }
        for (String permission : permissions) {
            if (!sCurrentCheckingPermission.contains(permission)) {
                LogUtils.i(TAG, "isExistInCurrentCheckingPermission --->sCurrentCheckingPermission"
                        + " not contains permission = " + permission);
                return false;
            }
        }
        return true;
    }

    /**
     * contact start permission check
     *
     * @param context app context
     * @param requestCode permission request code
     * @param callback permission grant call back
     */
    public static synchronized void startPermisssionCheckActivity(Context context, int requestCode,
            PermissionCheckCallback callback) {
        LogUtils.i(TAG, "startPermisssionCheckActivity "
                + "requestCode = " + requestCode);
        if (context == null) {
            LogUtils.w(TAG, "startPermisssionCheckActivity->context == null direct return");
            return;
        }
        // Below API 23 nothing is requested at runtime, so no activity starts and no callback is
        // stored.
        if (getSDKVersion() < Build.VERSION_CODES.M) {
            LogUtils.w(TAG, "startPermisssionCheckActivity->version " + getSDKVersion()
                    + " direct return");
            return;
        }
        // With no foreground activity, request code 301 kills the whole process. Other codes
        // return without storing the callback.
        if (!EmailApplication.getApplication().hasActiveActivities()) {
            if (requestCode == 301) {
                LogUtils.w(TAG, "startPermisssionCheckActivity"
                        + "(EXCHANGE_ACCOUNT_TYPE_CHANGE_PERMISSION_CODE) "
                        + " application  background!!!!kill process");
                android.os.Process.killProcess(android.os.Process.myPid());
            } else {
                LogUtils.w(TAG, "startPermisssionCheckActivity"
                        + "(!EXCHANGE_ACCOUNT_TYPE_CHANGE_PERMISSION_CODE) "
                        + " application  background!!!!return");
            }
            return;
        }
        // Both conditions must hold: the permissions are recorded as checking, and the system
        // grant screen or the check activity is the top activity of an app task. If either is
        // false, a new check activity is launched.
        if (isExistInCurrentCheckingPermission(getRequestPermissions(requestCode))
                && isPermissionRequestOnTop(context)) {
            LogUtils.w(TAG, "startPermisssionCheckActivity-->checkPermissions  already "
                    + "Exist!!!!-->code = " + requestCode);
            return;
        }
        Intent intent = new Intent(context, ExchangePermissionCheckActivity.class);
        intent.putExtra("requestCode", requestCode);
        // The start goes through the application context from HwUtils rather than an activity,
        // which requires FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        HwUtils.getAppContext().startActivity(intent);
        // Stored after the start call, a null callback is stored as is.
        sCallbacks.put(requestCode, callback);
    }

    /**
     * Scans only the tasks getAppTasks returns for this app, comparing each task's top activity
     * with the given component. Below API 23 it always returns false.
     */
    public static boolean isGrantPermissionActivityOnTop(Context context, String packageName,
            String activityClassPath) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<ActivityManager.AppTask> runningTaskInfoList = am.getAppTasks();
            for (ActivityManager.AppTask appTask : runningTaskInfoList) {
                ActivityManager.RecentTaskInfo rctTaskInfo = appTask.getTaskInfo();
                if (rctTaskInfo != null) {
                    LogUtils.w(TAG, "topActivity: " + rctTaskInfo.topActivity);
                    ComponentName cp = new ComponentName(packageName, activityClassPath);
                    if (cp.equals(rctTaskInfo.topActivity)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     *
     * @param activity activity context
     * @param permissions permission array
     * @param grantResults permission grant result
     * @param requestCode permission request code
     * @return true if the permission request dialog was shown,
     *         false otherwise
     */
    public static boolean showEmailRequestDialog(Activity activity,
            String[] permissions, int[] grantResults, int requestCode) {
        if (activity == null) {
            LogUtils.w(TAG, "showEmailRequestDialogIfNeed activity is illegal!");
            return false;
        }
        // Recomputed from the current grant state, so the dialog lists only permissions still
        // missing, even when grantResults holds granted entries.
        String[] needRequestPermissions = getNeedReqPermissionList(permissions, activity);
        if (needRequestPermissions.length <= 0) {
            return false;
        }

        // Show our own dialog only when a denied permission can no longer be requested by the system
        boolean needEmailRequestDialog = false;
        // permissions and grantResults are read as parallel arrays. A denial with
        // shouldShowRequestPermissionRationale false means the system will not prompt again.
        // Example: READ_CONTACTS denied with rationale true gives no dialog and returns false.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED &&
                    !activity.shouldShowRequestPermissionRationale(permissions[i])) {
                needEmailRequestDialog = true;
                break;
            }
        }

        if (needEmailRequestDialog) {
            FragmentManager fragmentManager = activity.getFragmentManager();
            if (fragmentManager != null) {
                PermissionReqestDialog dialog =
                        PermissionReqestDialog.newInstance(needRequestPermissions);
                LogUtils.i(TAG, "showEmailRequestDialogIfNeed PermissionReqestDialog show");
                dialog.show(fragmentManager, "CalendarPermissionReqestDialogTag");
                // For request code 301, the dialog's kill-self flag is set for cancellation,
                // matching the process kill in startPermisssionCheckActivity.
                if (requestCode == 301) {
                    dialog.setKillSelfFlagWhenCancelDailog(true);
                }
                return true;
            } else {
                LogUtils.w(TAG, "showEmailRequestDialogIfNeed FragmentManager not find ");
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * True when either the platform grant-permissions screen or this app's check activity is the
     * top activity of an app task.
     */
    private static boolean isPermissionRequestOnTop(Context context) {
        return isGrantPermissionActivityOnTop(context,
                "com.android.packageinstaller",
                "com.android.packageinstaller.permission.ui.GrantPermissionsActivity")
                || isGrantPermissionActivityOnTop(context, "com.android.email",
                "com.android.exchange.activity.ExchangePermissionCheckActivity");
    }

    /**
     * Unknown codes return null. The arrays returned are the shared public static fields
     * themselves, not copies.
     */
    public static String[] getRequestPermissions(int requestCode) {
        String[] permission = null;
        switch(requestCode) {
            case 301:
                permission = ACCOUNT_TYPE_CHANGE_PERMISSION_LIST;
                break;
            case 302:
                permission = CONTACTS_PERMISSION_LIST;
                break;
            case 303:
                permission = CALENDAR_PERMISSION_LIST;
                break;
            default:
                break;
        }
        return permission;
    }
}
