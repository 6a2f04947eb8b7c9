package com.velberia.KSO.stat.Utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/** The statistics module's checks. */
public class Utility {
    /** Whether the app is a debug build, which uploads at once and logs what it uploads. */
    public static boolean isChannelDebug(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
