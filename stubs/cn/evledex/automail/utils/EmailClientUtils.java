// Stand-in for the mail-activation SDK's mail-client lookup (cn.evledex.automail, served by no registry): the device's
// app that answers a mailto: link, found through the platform's PackageManager.
package cn.evledex.automail.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

public final class EmailClientUtils {
    private EmailClientUtils() {
    }

    /** The package of the mail client, or null when no app takes mailto: links. */
    public static String getEmailPackageName(Context context) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
        if (info == null || info.activityInfo == null) {
            return null;
        }
        return info.activityInfo.packageName;
    }

    public static void openEmailClient(Context context) {
        String packageName = getEmailPackageName(context);
        if (packageName == null) {
            return;
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launch != null) {
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launch);
        }
    }
}
