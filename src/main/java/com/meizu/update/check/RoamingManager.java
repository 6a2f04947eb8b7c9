/*
 * Keeps a roaming counter in the update preferences. increaseRoamingTimes adds one through
 * setRoamingTimes, which clamps negative values to zero and commits. isRoamingLimitReached is true
 * once the count reaches 7. clearRoamingTimes writes zero only when the stored count is positive.
 */
package com.meizu.update.check;

import android.content.Context;
import android.content.SharedPreferences;

import com.meizu.update.push.UpdatePushManager;

public class RoamingManager {
    public static void clearRoamingTimes(Context context) {
        if (getRoamingTimes(context) > 0) {
            setRoamingTimes(context, 0);
        }
    }

    public static final int getRoamingTimes(Context context) {
        return UpdatePushManager.getUpdatePreferences(context).getInt("roaming_times", 0);
    }

    public static boolean isRoamingLimitReached(Context context) {
        return getRoamingTimes(context) >= 7;
    }

    public static final void setRoamingTimes(Context context, int times) {
        if (times < 0) {
            times = 0;
        }
        SharedPreferences.Editor editor = UpdatePushManager.getUpdatePreferences(context).edit();
        editor.putInt("roaming_times", times);
        editor.commit();
    }

    public static void increaseRoamingTimes(Context context) {
        setRoamingTimes(context, getRoamingTimes(context) + 1);
    }
}
