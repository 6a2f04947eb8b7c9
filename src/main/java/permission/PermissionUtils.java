package permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * The tablet build's runtime permission checks of its attachment screens (named under its truncated package as
 * its callers import it): the storage permissions an attachment's saving needs, and which of them are still
 * to be asked for.
 */
public class PermissionUtils {

    /** The permissions a download or save of an attachment to the device's storage needs. */
    public static String[] getStoragePermission() {
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    /** Whether every one of the permissions is granted. */
    public static boolean hasPermission(Context context, String[] permissions) {
        return checkPermissions(permissions, context).length == 0;
    }

    /** The storage permissions the screen does not hold yet. */
    public static List<String> getDeniedPermissions(Activity activity) {
        List<String> denied = new ArrayList<>();
        for (String permission : checkPermissions(getStoragePermission(), activity)) {
            denied.add(permission);
        }
        return denied;
    }

    /** Those of the permissions that are not granted, in their order: the ones to request. */
    public static String[] checkPermissions(String[] permissions, Context context) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing.toArray(new String[0]);
    }
}
