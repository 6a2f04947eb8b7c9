// Stand-in for the Meizu update SDK (com.meizu.update, served by no registry): the entry points behind MzUpdatePlatform. Checks
// run through UnblockUiChecker and find no update, so there is never an update to start.
package com.meizu.update;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.meizu.update.check.UnblockUiChecker;
import com.meizu.update.component.CheckListener;
import com.meizu.update.component.UpdateEndListener;

public class PlatformImpl {

    public static void checkUpdate(Context context, CheckListener listener, long checkIntervalInMs, boolean force) {
        new UnblockUiChecker(context, listener, checkIntervalInMs).startCheck(force);
    }

    public static void startUpdate(Activity activity, UpdateEndListener listener, UpdateInfo info, boolean silent,
            String title, String content) {
        if (listener != null) {
            listener.onUpdateEnd(2, info);
        }
    }

    /** The dialog that starts the update, or null when none is shown. */
    public static Dialog tryStartUpdate(Activity activity, UpdateEndListener listener, UpdateInfo info,
            boolean silent, boolean checkAvailable) {
        return null;
    }

    public static boolean canHandleAction(Context context, String action) {
        return canHandleIntent(context, new Intent(action));
    }

    public static boolean canHandleIntent(Context context, Intent intent) {
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}
