package com.android.email.utility;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.email.utils.ResourcesUtils;
import com.android.emailcommon.utility.Utility;

/**
 * The Meizu screens' runtime permissions: whether the program holds one, and the request for those it lacks, with
 * the reason shown to the user first. The result comes to the screen's onRequestPermissionsResult.
 */
public final class PermissionUtils {

    private PermissionUtils() {
    }

    public static boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(ResourcesUtils.getApplicationContext(), permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission(Activity activity, String permission, int requestCode, String reason) {
        requestPermissions(activity, new String[] {permission}, requestCode, reason);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode, String reason) {
        showReason(activity, reason);
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /** The request goes through the fragment, whose onRequestPermissionsResult gets the answer. */
    public static void requestPermissionForFragment(Fragment fragment, String permission, int requestCode,
            String reason) {
        showReason(fragment.getActivity(), reason);
        fragment.requestPermissions(new String[] {permission}, requestCode);
    }

    private static void showReason(Activity activity, String reason) {
        if (activity != null && reason != null) {
            Utility.showToast(activity, reason);
        }
    }
}
