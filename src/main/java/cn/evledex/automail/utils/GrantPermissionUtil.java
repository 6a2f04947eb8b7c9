/*
 * Runtime permission helpers for an Activity. The two request methods ask for a missing permission
 * with their own request code and return true when a request was launched, false when it was
 * already granted. canDrawOverlays calls Settings.canDrawOverlays by reflection on API 23 and
 * later, answering true below 23 or if the call fails. requestOverlayPermission shows one
 * non-cancelable dialog at a time, built from layout resources looked up by name. It reports the
 * button pressed through OnConfirmResult and drops the dialog when its Activity is destroyed.
 */
package cn.evledex.automail.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;
import android.util.Log;
import android.view.View;

import cn.evledex.automail.log.Logger;

public class GrantPermissionUtil {

    /**
     * Request codes passed back in onRequestPermissionsResult, where they tell the two requests
     * apart.
     */
    private static final int REQUEST_CODE_PHONE_STATE = 1001;
    private static final int REQUEST_CODE_SEND_SMS = 1002;

    /**
     * The overlay dialog last shown; static so a new call can dismiss the previous one, and nulled
     * when its Activity is destroyed.
     */
    private static Dialog dialog;

    public static boolean requestReadPhoneStatePermission(Activity activity) {
        if (PermissionChecker.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            Logger.debug( "READ_PHONE_STATE permission request");
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    REQUEST_CODE_PHONE_STATE);
            return true;
        }

        return false;
    }

    public static boolean requestSendSmsPermission(Activity activity) {
        if (PermissionChecker.checkSelfPermission(activity, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
            Logger.debug( "SEND_SMS permission request");
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.SEND_SMS},
                    REQUEST_CODE_SEND_SMS);
            return true;
        }

        return false;
    }


    public static boolean canDrawOverlays(Context context) {
        // Settings.canDrawOverlays first exists at API 23, so older versions have nothing to
        // check.
        if (Build.VERSION.SDK_INT<23) {
            return true;
        }
        else {
            try {
                return (Boolean) Settings.class.getDeclaredMethod("canDrawOverlays", Context.class).invoke(null, context);
            }
            catch (Exception e) {
                Log.e("GrantPermissionUtil", Log.getStackTraceString(e));
            }
        }
        // Reached only when the reflective call threw, so a failure counts as permission granted.
        return true;
    }


    public static void requestOverlayPermission(Activity activity, OnConfirmResult listener) {
        // Below API 23 no dialog is shown and the listener is never called.
        if (Build.VERSION.SDK_INT>=23) {
            showOverlayDialog(activity, listener);
        }
    }

    private static void showOverlayDialog( final Activity activity, final OnConfirmResult callback) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // The layout and the ids close_btn and config_btn are found by name through ResourceUtil,
        // so all three must exist in the app's resources.
        View root = activity.getLayoutInflater().inflate(ResourceUtil.getResourceId(activity, "automailsdk_overlays_alert", ResourceUtil.ResourceType.Layout), null);
        // Not cancelable: the back key and outside taps leave it open, so the buttons are the way
        // to reach the callback.
        dialog = new AlertDialog.Builder(activity).setView(root).setCancelable(false).create();
        root.findViewById(ResourceUtil.getResourceId(activity, "close_btn", ResourceUtil.ResourceType.Id)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.confirmResult(false);
                dialog.dismiss();
            }
        });
        root.findViewById( ResourceUtil.getResourceId(activity, "config_btn", ResourceUtil.ResourceType.Id)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.confirmResult(true);
                dialog.dismiss();

            }
        });
        dialog.show();
        // Captures this instance so the lifecycle callback leaves a newer dialog from a later call
        // alone.
        final Dialog shown = dialog;
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityDestroyed(Activity a) {
                // Destruction of any other Activity is ignored; the callback unregisters itself on
                // the first match, so each call's registration lasts until its own Activity is
                // destroyed.
                if (a != activity) {
                    return;
                }
                a.getApplication().unregisterActivityLifecycleCallbacks(this);
                if (dialog == shown) {
                    shown.dismiss();
                    dialog = null;
                }
            }

            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityResumed(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }
        });

    }


    public interface OnConfirmResult {
        public void confirmResult(boolean confirmed);
    }

}
