/*
 * Starts activities after checking for null arguments. When no activity handles the intent, it
 * shows the caller's toast text; any other exception is only printed. The plain start reports
 * success, but the for-result variant returns nothing.
 */
package com.android.emailcommon.utility;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

public class IntentUtils {
    public static boolean startActivity(Activity activity, Intent intent, String toastMessage) {
        boolean ret = false;
        if (activity != null && intent != null) {
            try {
                // The flag is added to the caller's own Intent object, so it stays set if that
                // intent is reused.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
                ret = true;
            } catch (ActivityNotFoundException ae) {
                Toast.makeText(activity, toastMessage, Toast.LENGTH_SHORT).show();
                ae.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Returns false for a null argument or any exception thrown while starting.
        return ret;
    }

    public static void startActivityForResult(Activity activity, Intent intent, int requestCode,
            String toastMessage) {
        if (activity != null && intent != null) {
            try {
                // No FLAG_ACTIVITY_NEW_TASK is added here, unlike startActivity.
                activity.startActivityForResult(intent, requestCode);
            } catch (ActivityNotFoundException ae) {
                Toast.makeText(activity, toastMessage, Toast.LENGTH_SHORT).show();
                ae.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
