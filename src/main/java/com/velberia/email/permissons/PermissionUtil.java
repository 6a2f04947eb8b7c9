/*
 * Static helpers that report whether the app holds runtime permissions and app-op modes, build the
 * permission lists and descriptions shown when asking for them, and post a notification that leads
 * the user to grant them. Grant checks come in three kinds: self-checks through ActivityCompat or
 * Context, PackageManager lookups by package name, and AppOpsManager mode lookups through
 * checkOpPermission, which maps a permission to an op code or op string and picks an API by SDK
 * level. The contact and calendar read/write checks combine an op mode with both package-manager
 * grants. Storage helpers pick the media-read permissions from Android 13 on and the
 * external-storage ones below that. All members are static and keep no mutable state.
 */
package com.velberia.email.permissons;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.android.email.R;
import com.velberia.log.utils.LogUtils;
import com.android.email.utils.NotificationUtils;
import com.velberia.mailstat.Utility;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PermissionUtil {

    /**
     * Request codes passed with a permission request and matched in the result callback to tell
     * the requests apart, so each value from 1001 to 1015 must stay distinct.
     */
    public static final int PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE = 1001;
    public static final int PERMISSION_REQUEST_READ_EXTERNAL_STORAGE = 1002;
    public static final int PERMISSION_REQUEST_READ_CONTACTS = 1003;
    public static final int PERMISSION_REQUEST_WRITE_CONTACTS = 1004;
    public static final int PERMISSION_REQUEST_READ_WRITE_CONTACTS = 1005;
    public static final int PERMISSION_REQUEST_READ_PROFILE = 1006;
    public static final int PERMISSION_REQUEST_READ_CALENDAR = 1007;
    public static final int PERMISSION_REQUEST_WRITE_CALENDAR = 1008;
    public static final int PERMISSION_REQUEST_READ_WRITE_CALENDAR = 1009;
    public static final int PERMISSION_REQUEST_READ_EXTERNAL_STORAGE_AND_READ_WRITE_CONTACTS = 1010;
    public static final int PERMISSION_REQUEST_CHANGE_WIFI_STATE = 1011;
    public static final int PERMISSION_REQUEST_READ_AND_WRITE_EXTERNAL_STORAGE = 1012;
    public static final int PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE_FRAGMENTACTIVITY = 1013;
    public static final int PERMISSION_REQUEST_COMBINE = 1014;
    public static final int PERMISSION_REQUEST_CONTACT_AND_CALENDAR = 1015;

    /**
     * Log tag for the failures that the reflective and provider calls below swallow.
     */
    private static final String TAG = "PermssionUtil";

    /**
     * 权限通知渠道
     */
    public static final String channel_permission_request = "channel_permission_request";


    /**
     * Checks if the specified permission is authorized.
     *
     * @param grantResults {@linkplain ActivityCompat.OnRequestPermissionsResultCallback#onRequestPermissionsResult(int, String[], int[])}
     *                     grantResults array.
     */
    public static boolean verifyPermissions(int[] grantResults) {
        // A null or empty result array counts as not granted, so a request that reports no results
        // never reads as a success.
        if (grantResults == null || grantResults.length < 1) {
            return false;
        }
        // One denied entry is enough to fail, so {GRANTED, DENIED} gives false and {GRANTED,
        // GRANTED} gives true.
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Check that all given permissions have been granted by verifying that each entry in the
     * given array is of the value {@link PackageManager#PERMISSION_GRANTED}.
     */
    public static boolean grantedAllPermissions(Context context, String[] permissions) {
        // A null context, a null array or an empty array all give false rather than a vacuous
        // true.
        if (permissions == null || permissions.length <= 0 || context == null) {
            return false;
        }
        for (String permission : permissions) {
            boolean result = grantedPermission(context, permission);
            if (!result) {
                return false;
            }
        }
        return true;
    }

    /**
     * check if the permission is granted
     */
    public static boolean grantedPermission(Context context, String permission) {
        // Null or empty permission strings and a null context give false before the system is
        // asked, so callers may pass unchecked values.
        return !TextUtils.isEmpty(permission) && context != null &&
                PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(context,
                        permission);
    }

    public static boolean checkCallingPermissionBackground(Context context, String permission){
        // Unlike grantedPermission this has no null guard, so context and permission must be
        // non-null.
        return context.checkSelfPermission(permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean checkPermissionBackground(Context context, String permission){
        // Asks the package manager whether this package holds the permission, by package name,
        // instead of checking the caller's own identity.
        int result = context.getPackageManager().checkPermission(permission, context.getPackageName());
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 发送权限请求通知
     */
    public static void sendPermissionNotification(Context context,
                                                  PendingIntent pendingIntent, String title, String content) {

        // Content is used for the notification id, so it must be non-null; posting the same
        // content again replaces the earlier notification instead of adding a second one.
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(context)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.stat_notify_email)
                .setShowWhen(true)
                .setWhen(System.currentTimeMillis())
                .setTicker(title);
        // Auto-cancel removes the notification once the user taps it and the pending intent fires.
        builder.setAutoCancel(true);
        builder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND);

        // 设置渠道
        NotificationUtils.setNotificationChannel(builder, NotificationManager.IMPORTANCE_HIGH, context);

        Notification notification = builder.build();
        manager.notify(content.hashCode(), notification);
    }

    /**
     * 检测是否开启了自启动的权限
     */
    public static boolean canAutoStart(Context context) {
        // Stays false unless the reflected call succeeds and reports MODE_ALLOWED, so any failure
        // reads as auto-start not enabled.
        boolean isOpenStartSevicePermission = false;
        AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        try {
            // The op code is chosen by SDK level and passed as an int, because checkOpNoThrow with
            // an int op is reached only through reflection.
            int op = 10008;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                op = 50;
            }

            // Any exception from the lookup or invoke, such as a missing method, is caught below
            // and leaves the result false.
            Method method = ops.getClass().getMethod("checkOpNoThrow", new Class[]{int.class, int.class, String.class});
            Integer result = (Integer) method.invoke(ops, op, Process.myUid(), context.getPackageName());
            isOpenStartSevicePermission = result == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            LogUtils.e(TAG, "not support", e);
        }
        return isOpenStartSevicePermission;
    }

    /**
     * 设置小米自启动开关
     */
    public static void setAutoStart(Context context, boolean status) {
        // Asks a system content provider to flip the auto-start switch for this package, passing
        // the package name and the wanted state in the bundle.
        String preOpenMethod = "setAutoStart";
        String permissionUrl = "content://com.miui.security.permission";
        Bundle bundle = new Bundle();
        bundle.putString("pkg", context.getPackageName());
        bundle.putBoolean("status", status);
        try {
            Uri uri = Uri.parse(permissionUrl);
            // Where no such provider or method exists, the call throws and the exception is only
            // logged, so the method gives the caller no sign of failure.
            context.getContentResolver().call(uri, preOpenMethod, null, bundle);
        } catch (Exception e) {
            LogUtils.e(TAG, "not support", e);
        }
    }

    /**
     * Integer app-op codes for the reflective checkOpNoThrow path; -1 marks a permission with no
     * mapping, and checkOpPermission then keeps its default. A null permission throws, because
     * switch on a null String does.
     */
    public static int getPermissionOp(String permission) {
        switch (permission) {
            case Manifest.permission.WRITE_CONTACTS:
                return 5;
            case Manifest.permission.READ_CONTACTS:
                return 4;
            case Manifest.permission.READ_CALENDAR:
                return 8;
            case Manifest.permission.WRITE_CALENDAR:
                return 9;
            default:
                return -1;
        }
    }

    /**
     * String op names for the API 23+ paths; an empty string means no mapping and makes those
     * paths skip the lookup.
     */
    private static String getPermissionOpStr(String permission) {
        switch (permission) {
            case Manifest.permission.WRITE_CONTACTS:
                return AppOpsManager.OPSTR_WRITE_CONTACTS;
            case Manifest.permission.READ_CONTACTS:
                return AppOpsManager.OPSTR_READ_CONTACTS;
            case Manifest.permission.READ_CALENDAR:
                return AppOpsManager.OPSTR_READ_CALENDAR;
            case Manifest.permission.WRITE_CALENDAR:
                return AppOpsManager.OPSTR_WRITE_CALENDAR;
            default:
                return "";
        }
    }

    /**
     * 获取权限授权情况
     */
    public static int checkOpPermission(Context context, String permission) {
        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // MODE_ALLOWED is the default, so an unmapped permission, an SDK path that skips the
        // lookup or any exception all report the op as allowed.
        int op = AppOpsManager.MODE_ALLOWED;
        try {
            // Below N the op is looked up with its integer code through reflection.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                Method method = appOpsManager.getClass().getMethod("checkOpNoThrow",
                        new Class[]{int.class, int.class, String.class});
                int opPermisson = getPermissionOp(permission);
                if (opPermisson != -1) {
                    Integer result = (Integer) method.invoke(appOpsManager, opPermisson,
                            Process.myUid(), context.getPackageName());
                    op = result;
                }
            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
                op = appOpsManager.checkOpNoThrow(getPermissionOpStr(permission), Process.myUid(), context.getOpPackageName());

                Method method = appOpsManager.getClass().getMethod("unsafeCheckOpRaw",
                        new Class[]{String.class, int.class, String.class});
                String permissionOpStr = getPermissionOpStr(permission);
                if (!TextUtils.isEmpty(permissionOpStr)) {
                    Integer result = (Integer) method.invoke(appOpsManager, permissionOpStr,
                            Process.myUid(), context.getPackageName());
                    op = result;
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (!TextUtils.isEmpty(getPermissionOpStr(permission))) {
                    op = appOpsManager.unsafeCheckOpRaw(getPermissionOpStr(permission), Process.myUid(), context.getOpPackageName());
                }
            } else {
                // Remaining levels, N through O_MR1, use checkOp with the uid and package name
                // read from this app's ApplicationInfo.
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
                String permissionOpStr = getPermissionOpStr(permission);
                if (!TextUtils.isEmpty(permissionOpStr)) {
                    op = appOpsManager.checkOp(permissionOpStr, appInfo.uid, appInfo.packageName);
                }
            }
        } catch (Exception e) {
            // Exceptions are logged and swallowed, which leaves op at its last value, normally
            // MODE_ALLOWED.
            LogUtils.e(TAG, "not support", e);
        }

        return op;
    }

    public static boolean checkWriteContactsOpIgnored(Context context) {
        int op = checkOpPermission(context, Manifest.permission.WRITE_CONTACTS);
        // Only MODE_IGNORED counts; MODE_ERRORED, MODE_DEFAULT and the fallback MODE_ALLOWED all
        // give false.
        return op == AppOpsManager.MODE_IGNORED;
    }

    public static boolean checkCanWriteContacts(Context context) {
        boolean opWriteContacts = checkWriteContactsOpIgnored(context);
        boolean hasBackgroundWritePermission = checkPermissionBackground(context, Manifest.permission.WRITE_CONTACTS);
        boolean hasBackgroundReadPermission = checkPermissionBackground(context, Manifest.permission.READ_CONTACTS);
        // True only when the write op is not ignored and the package manager reports both the read
        // and the write contacts grants.
        return !opWriteContacts && hasBackgroundReadPermission && hasBackgroundWritePermission;
    }

    public static boolean checkCanReadContacts(Context context) {
        boolean opReadContacts = checkOpPermission(context, Manifest.permission.READ_CONTACTS) == AppOpsManager.MODE_IGNORED;
        boolean hasBackgroundWritePermission = checkPermissionBackground(context, Manifest.permission.WRITE_CONTACTS);
        boolean hasBackgroundReadPermission = checkPermissionBackground(context, Manifest.permission.READ_CONTACTS);
        // Needs the write grant as well as the read grant, so a read-only grant gives false.
        return !opReadContacts && hasBackgroundReadPermission && hasBackgroundWritePermission;
    }

    /*
     * 特意判断 读 和 写 联系人 权限是否都开启
     * */
    public static boolean checkContactPermissionOpen(Context context) {
        // Runs the write check and then the read check; the read check is skipped once write
        // fails.
        if (!checkCanWriteContacts(context)) {
            return false;
        }

        if (!checkCanReadContacts(context)) {
            return false;
        }
        return true;
    }

    /**
     * 检测日历的读写权限是否开启
     * */
    public static boolean checkCalendarPermissionOpen(Context context) {
        // Uses self-checks only, with no app-op lookup, so an op set to ignored does not change
        // the answer.
        if (!grantedPermission(context, Manifest.permission.READ_CALENDAR)) {
            return false;
        }

        if (!grantedPermission(context, Manifest.permission.WRITE_CALENDAR)) {
            return false;
        }
        return true;
    }

    /*
     * 特意判断 写 日历 权限是否开启
     * */
    public static boolean checkCalendarWritePermissionOpen(Context context) {
        if (!grantedPermission(context, Manifest.permission.WRITE_CALENDAR)) {
            return false;
        }
        return true;
    }

    public static boolean checkWriteCalendarOpIgnored(Context context) {
        int op = checkOpPermission(context, Manifest.permission.WRITE_CALENDAR);
        return op == AppOpsManager.MODE_IGNORED;

    }

    public static boolean checkCanWriteCalendar(Context context) {
        boolean opWriteCalendar = checkWriteCalendarOpIgnored(context);
        boolean hasBackgroundWritePermission = checkPermissionBackground(context, Manifest.permission.WRITE_CALENDAR);
        boolean hasBackgroundReadPermission = checkPermissionBackground(context, Manifest.permission.READ_CALENDAR);
        // True only when the write-calendar op is not ignored and both calendar grants are held.
        return !opWriteCalendar && hasBackgroundWritePermission && hasBackgroundReadPermission;
    }

    public static boolean checkCanReadCalendar(Context context) {
        boolean opReadCalendar = checkOpPermission(context, Manifest.permission.READ_CALENDAR) == AppOpsManager.MODE_IGNORED;
        boolean hasBackgroundWritePermission = checkPermissionBackground(context, Manifest.permission.READ_CALENDAR);
        boolean hasBackgroundReadPermission = checkPermissionBackground(context, Manifest.permission.WRITE_CALENDAR);
        // The two variables name the opposite permissions, but both grants are required, so the
        // result still needs READ_CALENDAR and WRITE_CALENDAR.
        return !opReadCalendar && hasBackgroundWritePermission && hasBackgroundReadPermission;
    }

    /**
     * Returns the input unchanged on the version checked below and on international builds;
     * otherwise each permission is followed by its description.
     */
    public static String[] getPermissionWithDes(String[] permissions, Context context){
        String miuiVersion = Utility.getSystemProperty("ro.miui.ui.version.name");
        if("V10".equals(miuiVersion)){//v10 版本 ui 适配做了特殊处理
            return permissions;
        }
        if (miui.os.Build.IS_INTERNATIONAL_BUILD) {
            return permissions;
        }

        List<String> result=new ArrayList<>();
        boolean hasContactPermission=false;
        // For {READ_CONTACTS, WRITE_CONTACTS, READ_CALENDAR} on a version above 11 the result is
        // {READ_CONTACTS, contactDes, WRITE_CONTACTS, READ_CALENDAR, calendarDes}, because the
        // contact description is added once only.
        for (String permission : permissions) {
            result.add(permission);
            boolean isContactPermission=Manifest.permission.READ_CONTACTS.equals(permission)||Manifest.permission.WRITE_CONTACTS.equals(permission);
            if(isContactPermission && checkCurMiuiVersionToHandleContactPermission()){
                // The second contact permission is still added to the result, but the continue
                // skips its description.
                if(hasContactPermission){
                    continue;
                }
                hasContactPermission=true;
            }
            result.add(permissionToDes(permission, context));
        }
        return result.toArray(new String[0]);
    }

    /**
     * MIUI 版本高于 V11 时，联系人读写权限只添加一次说明
     * **/
    private static boolean  checkCurMiuiVersionToHandleContactPermission(){
        String miuiVersion = Utility.getSystemProperty("ro.miui.ui.version.name");

        // The leading number after "V" is compared numerically: "V12" returns true, while "V11"
        // itself and "V9" return false. An empty, missing or unparsable property returns false.
        if (!TextUtils.isEmpty(miuiVersion)) {
            // For "v12.5" the steps give "V12.5", then "12.5", then "12", so the method returns
            // true.
            String major = miuiVersion.toUpperCase().replaceFirst("^V", "").replaceFirst("\\D.*$", "");
            try {
                return Integer.parseInt(major) > 11;
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return false;
    }


    /**
     * Contact permissions read their text through a shared utility, while the other groups read
     * resources directly; unmapped permissions give an empty string and a null permission throws
     * in the switch.
     */
    public static String permissionToDes(String permission, Context context) {
        if(context==null){
            return "";
        }
        switch (permission) {
            case Manifest.permission.WRITE_CONTACTS:
            case Manifest.permission.READ_CONTACTS:
                return com.velberia.emailcommon.utility.Utility.getString(context,R.string.permission_des_contact);
            case Manifest.permission.READ_CALENDAR:
            case Manifest.permission.WRITE_CALENDAR:
                return context.getResources().getString(R.string.permission_des_calendar);
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
            case Manifest.permission.READ_MEDIA_IMAGES:
            case Manifest.permission.READ_MEDIA_AUDIO:
            case Manifest.permission.READ_MEDIA_VIDEO:
                return context.getResources().getString(R.string.permission_des_external_storage);
            case Manifest.permission.POST_NOTIFICATIONS:
                return "post notification";
            default:
                return "";
        }
    }

    /**
     * Appends only the permissions not yet granted and never removes or deduplicates entries, so
     * calling it twice on one list can add the same permission twice.
     */
    public static void grantedReadExternalPermission(Context context, List<String> list) {
        if (list == null) {
            return;
        }
        // From Android 13 storage reads are split into the three media permissions, so each one is
        // checked apart.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!PermissionUtil.grantedPermission(context, Manifest.permission.READ_MEDIA_AUDIO)) {
                list.add(Manifest.permission.READ_MEDIA_AUDIO);
            }
            if (!PermissionUtil.grantedPermission(context, Manifest.permission.READ_MEDIA_IMAGES)) {
                list.add(Manifest.permission.READ_MEDIA_IMAGES);
            }
            if (!PermissionUtil.grantedPermission(context, Manifest.permission.READ_MEDIA_VIDEO)) {
                list.add(Manifest.permission.READ_MEDIA_VIDEO);
            }
        } else {
            if (!PermissionUtil.grantedPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                list.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        }
    }

    public static String[] getStoragePermissions() {
        // On Android 13 and above the three media-read permissions are returned with
        // WRITE_EXTERNAL_STORAGE; below that, read and write external storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[]{
                    Manifest.permission.READ_MEDIA_VIDEO,
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE};
        } else {
            return new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
        }
    }

    public static String[] getReadStoragePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[]{
                    Manifest.permission.READ_MEDIA_VIDEO,
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_AUDIO
            };
        } else {
            return new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };
        }
    }

    /**
     * Returns a Boolean that may be null: a null map gives false, but a map missing one of the
     * read-storage keys gives null from the failed lookup.
     */
    public static Boolean isGrantReadPermission(Map<String, Boolean> permissonsMap) {
        Boolean isGranted = false;
        if (permissonsMap == null) {
            return isGranted;
        }
        String[] permission = PermissionUtil.getReadStoragePermissions();
        // Stops at the first permission that is missing or false; true comes back only when every
        // read-storage permission maps to true.
        for (String p : permission) {
            isGranted = permissonsMap.get(p);
            if (isGranted == null || isGranted == Boolean.FALSE) {
                return isGranted;
            }
        }
        return isGranted;
    }
}
