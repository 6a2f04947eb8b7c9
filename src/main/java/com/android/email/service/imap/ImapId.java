package com.android.email.service.imap;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * The field list of the IMAP ID command (RFC 2971) by which the sync thread names this program to
 * the server: its name and version, the system and the device's maker.
 */
public class ImapId {

    public static String getImapId(Context context, String login) {
        String version = "";
        try {
            version = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // no version then
        }
        StringBuilder sb = new StringBuilder();
        append(sb, "name", context.getPackageName());
        append(sb, "version", version);
        append(sb, "os", "android");
        append(sb, "os-version", Build.VERSION.RELEASE);
        append(sb, "vendor", Build.MANUFACTURER);
        return sb.toString();
    }

    private static void append(StringBuilder sb, String key, String value) {
        if (sb.length() > 0) {
            sb.append(' ');
        }
        String v = value == null ? "" : value.replace("\\", "\\\\").replace("\"", "\\\"");
        sb.append('"').append(key).append("\" \"").append(v).append('"');
    }
}
