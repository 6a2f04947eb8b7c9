/*
 * Static helpers for Android runtime permissions that check grants, request missing ones and react
 * to the result of a request. checkPermissions narrows the given list to ungranted entries and
 * calls Activity.requestPermissions; it skips this below API 23 or while the explanation dialog is
 * already showing. After the result comes back, showEmailRequestDialog shows
 * PermissionReqestDialog under a fixed tag when a denial can no longer be prompted.
 * exitIfPermissionNotGranted and the one-argument checkPermissions share the static
 * permissionCheckActivity mark through synchronized methods, so a marked activity makes the next
 * check leave the app. handlePermissionGranted runs a deferred handler once the permission tied to
 * its request code is granted.
 */
package com.android.mail.utils;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.email.oauth20.PermissionCheckActivity;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    private static final String TAG = "PermissionUtils";

    /**
     * Tag used both to show the dialog and to detect whether it is already shown.
     */
    private static final String PERMISSION_DIALOG_TAG = "PermissionReqestDialogTag";

    public static final String WRITE_EXTERNAL_STORAGE =
        "android.permission.WRITE_EXTERNAL_STORAGE";

    public static final String READ_EXTERNAL_STORAGE =
            "android.permission.READ_EXTERNAL_STORAGE";

    public static final String READ_CONTACTS =
            "android.permission.READ_CONTACTS";

    public static final String WRITE_CONTACTS =
            "android.permission.WRITE_CONTACTS";

    public static final String PERMISSION_READ_CALENDAR=
            "android.permission.READ_CALENDAR";

    public static final String PERMISSION_WRITE_CALENDAR=
            "android.permission.WRITE_CALENDAR";

    /**
     * Storage request codes that getPermissionWithRequestCode maps back to a permission.
     */
    private static final int REQUEST_PERMISSION_READ_EXTERNAL_STORAGE = 200;

    private static final int REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE = 201;

    /**
     * Default request code for checkPermissions; handlePermissionGranted maps it to READ_CONTACTS
     * only.
     */
    public static final int REQUEST_PERMISSION_CONTACTS = 103;

    public static final String[] CORE_PERMISSION_LIST = {READ_CONTACTS, WRITE_CONTACTS};

    /**
     * Activity marked by exitIfPermissionNotGranted; while non-null, the next one-argument check
     * exits instead of requesting.
     */
    private static Activity permissionCheckActivity = null;

    /*
     * If an activity was marked for exit, leave the app; otherwise check the core permissions.
     */
    public static synchronized void checkPermissions(Activity activity) {
        LogUtils.d(TAG, "checkPermissions:" + activity.getClass().getName()
                + " instance:" + activity);
        // The exit acts on the activity passed in, not on the marked one, and the mark is cleared
        // so that only one check exits.
        if (permissionCheckActivity != null) {
            LogUtils.i(TAG, "checkPermissions finish:" + permissionCheckActivity.getClass()
                    .getName());
            activity.moveTaskToBack(true);
            activity.finishAffinity();
            permissionCheckActivity = null;
        }else{
            checkPermissions(activity, CORE_PERMISSION_LIST);
        }
    }

    private static boolean isPermissionReqestDialogExist(Activity activity) {
        if (activity == null) {
            return false;
        }
        final FragmentManager fragmentManager = activity.getFragmentManager();
        if (fragmentManager == null) {
            return false;
        }
        // A dialog found under the tag blocks new requests, so prompts do not stack.
        return fragmentManager.findFragmentByTag(PERMISSION_DIALOG_TAG) != null;
    }

    public static void checkPermissions(Activity activity, String[] permissions) {
        checkPermissions(activity, permissions, REQUEST_PERMISSION_CONTACTS);
    }

    public static void checkPermissionsFromSysManager(Activity activity, String[] permissions,
                                                      int requestCode) {
        checkPermissions(activity,permissions,requestCode);
    }

    public static void checkPermissions(Activity activity, String[] permissions, int requestCode) {
        // Runtime permissions only need to be requested from API 23 on.
        if (getSDKVersion() < 23 || activity == null) {
            LogUtils.i(TAG, "SDK version " + getSDKVersion());
            return;
        }
        if (isPermissionReqestDialogExist(activity)) {
            LogUtils.i(TAG, "checkPermissions PermissionReqestDialog already Exist!!!!");
            return;
        }
        final String[] needRequestPermissions = getNeedReqPermissionList(permissions, activity);
        // When nothing is missing, no system prompt is shown.
        if (needRequestPermissions.length <= 0) {
            return;
        }
        requestPermissions(activity, needRequestPermissions, requestCode);
    }

     /*
     * If the core permissions are not all granted, mark the activity so the next check exits the app.
     */
    public static synchronized void exitIfPermissionNotGranted(Activity activity) {
        // Only sets the mark; leaving happens on the next checkPermissions(Activity).
        if (activity != null && !isAllPermissionGranted(activity)) {
            LogUtils.i(TAG, "exitIfPermissionNotGranted from:" + activity.getClass()
                    .getSimpleName() + " instance:" + activity);
            permissionCheckActivity = activity;
        }
    }

    /**
     * Returns the permissions that are not granted yet.
     * @param permissions permissions
     * @param activity  activity
     */
    private static String[] getNeedReqPermissionList(final String[] permissions,
                                                     final Activity activity) {
        final List<String> needRequestPermissionList = new ArrayList<>();
        // Empty entries are skipped, order is kept and duplicates stay. For example,
        // {READ_CONTACTS, "", WRITE_CONTACTS} with only read granted yields {WRITE_CONTACTS}.
        for (String permission : permissions) {
            if (!TextUtils.isEmpty(permission) && !permissionGranted(permission,
                    activity.getApplicationContext())) {
                LogUtils.d(TAG, "add request permission " + permission);
                needRequestPermissionList.add(permission);
            }
        }
        return needRequestPermissionList
                .toArray(new String[needRequestPermissionList.size()]);
    }

    /**
     * CORE_PERMISSION_LIST have been granted.
     */
    public static boolean isAllPermissionGranted(Activity activity) {
        // Covers only the two contacts permissions in CORE_PERMISSION_LIST.
        return isPermissionListGranted(CORE_PERMISSION_LIST,
                activity.getApplicationContext());
    }
    /**
     * Check the list of permissions, and determine whether all permissions are authorized
     * @param permissionList permission group
     * @param context activity or service context
     * @return true: all permission have been granted false: not all permission granted
     */
    public static boolean isPermissionListGranted(String[] permissionList, Context context) {
        // Stops at the first ungranted permission; an empty list counts as all granted.
        for (String permission : permissionList) {
            if (!permissionGranted(permission, context)) {
                LogUtils.d(TAG, "permission not granted: " + permission);
                return false;
            }
        }
        return true;
    }

    public static boolean permissionGranted(String permission, Context context) {
        // Below API 23 every permission is reported as granted, so callers never request on those
        // versions.
        if (getSDKVersion() < 23) {
            return true;
        }
        // From API 23 on, empty names or a null context are reported as not granted.
        if(TextUtils.isEmpty(permission) || context == null){
            return false;
        }
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Get current SDK version
     *
     * @return SDK version
     */
    private static int getSDKVersion() {
        // Parses the string form of the SDK level; for example, "28" gives 28.
        return Integer.parseInt(android.os.Build.VERSION.SDK);
    }

    private static String getPermissionWithRequestCode(int requestCode) {
        // Each code stands for one permission; unknown codes give null, and
        // handlePermissionGranted then does nothing.
        if (requestCode == REQUEST_PERMISSION_READ_EXTERNAL_STORAGE) {
            return READ_EXTERNAL_STORAGE;
        } else if (requestCode == REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE) {
            return WRITE_EXTERNAL_STORAGE;
        } else if (requestCode == REQUEST_PERMISSION_CONTACTS){
            return READ_CONTACTS;
        }
        return null;
    }

    public static void handlePermissionGranted(int requestCode,
                                               IPermissionHandlerSetGet permissionHandlerSetGet) {
        final String permission = getPermissionWithRequestCode(requestCode);
        // The handler owner must also be a Context, because the grant is checked against it.
        if (permission != null && permissionHandlerSetGet instanceof Context &&
                isPermissionListGranted(new String[]{permission},
                        (Context) permissionHandlerSetGet)) {
            // The handler runs at most once, because it is cleared right after being called.
            if (permissionHandlerSetGet.getPermissionGrantedHandler() != null) {
                permissionHandlerSetGet.getPermissionGrantedHandler()
                        .onPermissionGranted();
                permissionHandlerSetGet.setPermissionGrantedHandler(null);
            }
        }
    }

    /**
     * Whether to grant files permission.
     *
     * @param ctx context
     * @return boolean whether permission granted
     */
    public static boolean permissionWriteSDCardGranted(Context ctx) {
        return permissionGranted(PermissionUtils.WRITE_EXTERNAL_STORAGE,
                ctx);
    }

    /**
     * Requests the given permissions from the activity.
     * @param activity activity that requests the permissions
     */
    private static void requestPermissions(Activity activity,
                               String[] needRequestPermissions,
                               int requestCode) {
        try {
            // An IllegalArgumentException is logged and not rethrown.
            activity.requestPermissions(needRequestPermissions, requestCode);
        } catch (IllegalArgumentException e) {
            LogUtils.e(TAG, "failed to requestPermissions with Exception ", e);
        }
    }

    public interface IPermissionGrantedHandler {

        void onPermissionGranted();
    }

    public interface IPermissionHandlerSetGet {

        void setPermissionGrantedHandler(IPermissionGrantedHandler handler);

        IPermissionGrantedHandler getPermissionGrantedHandler();
    }
    public static synchronized void startPermissionCheckActivity(Activity activity,
                                                                 String emailAddress,boolean isDuplicate,String emailHostRecv) {
        LogUtils.i(TAG, "startPermissionCheckActivity");
            // A null activity starts nothing.
            if (activity != null) {
                PermissionCheckActivity.actionPermissionCheck(activity,emailAddress,isDuplicate,
                        emailHostRecv);
        }
    }

    /**
     * Show a dialog to ask user to go to manual grant all permissions if necessary.
     *
     * @param activity from onRequestPermissionsResult
     * @param requestedPermissions from onRequestPermissionsResult
     * @param grantResults from onRequestPermissionsResult
     *
     * @return true if a dialog is needed to show.
     */
    public static boolean showEmailRequestDialog(Activity activity,
            String[] requestedPermissions, int[] grantResults) {
        if (activity == null) {
            LogUtils.w(TAG, "showEmailRequestDialogIfNeed activity is illegal!");
            return false;
        }
        // Rechecks the grants now; if everything requested is already granted, no dialog is shown.
        final String[] needRequestPermissionList = PermissionUtils.getNeedReqPermissionList(
                requestedPermissions, activity);
        if (needRequestPermissionList.length <= 0) {
            return false;
        }

        boolean needShowDialog = false;
        // Relies on the two arrays being index-aligned as onRequestPermissionsResult delivers
        // them; a single such denial is enough.
        for (int i=0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED
                    && !activity.shouldShowRequestPermissionRationale(requestedPermissions[i])) {
                // denied with "don't ask again": the system won't prompt any more
                needShowDialog = true;
                break;
            }
        }

        boolean isShowDialog = false;
        if (needShowDialog) {
            final String tag = PERMISSION_DIALOG_TAG;
            final FragmentManager fragmentManager = activity.getFragmentManager();
            if (fragmentManager != null) {
                // The dialog lists every requested permission that is still missing, not just the
                // one that triggered it.
                final PermissionReqestDialog dialog = PermissionReqestDialog
                        .newInstance(needRequestPermissionList);
                LogUtils.w(TAG, "showEmailRequestDialogIfNeed PermissionReqestDialog show");
                dialog.show(fragmentManager, tag);
                isShowDialog = true;
            } else {
                LogUtils.w(TAG, "showEmailRequestDialogIfNeed FragmentManager not find ");
            }
        }
        // True only when the dialog was actually shown; without a FragmentManager the result is
        // false.
        return isShowDialog;
    }
}
