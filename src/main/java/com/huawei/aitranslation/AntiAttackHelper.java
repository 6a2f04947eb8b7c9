/*
 * Decides whether translation is blocked for the rest of the day, using a total count and a
 * last-time stamp kept in TranslationPrefs. isRestrictTranslation compares the stored time with
 * now through inSameDay. On a new day it writes a count of 1 and the current time and allows
 * translation. On the same day it only reads the count and leaves both values as they are.
 */
package com.huawei.aitranslation;

import com.android.baseutils.LogUtils;
import com.huawei.emailcommon.utility.HwUtils;

import java.util.Calendar;
import java.util.Date;

public class AntiAttackHelper {
    private static final String TAG = "AntiAttackHelper";

    public static boolean isRestrictTranslation() {
        TranslationPrefs pref = TranslationPrefs.get(HwUtils.getAppContext());
        long currentTime = System.currentTimeMillis();
        Date currentDate = new Date(currentTime);
        Date lastDate = new Date(pref.getLastTime());
        if (inSameDay(lastDate, currentDate)) {
            // The test is strictly greater, so a stored count of 48000 still passes and 48001
            // blocks.
            if (pref.getTotalCount() > 48000) {
                LogUtils.i(TAG, "The number of translations has reached the restriction today!");
                return true;
            } else {
                LogUtils.i(TAG, "keep count & last time unchange.");
            }
        } else {
            LogUtils.i(TAG, "not in same day: reset count & last time.");
            pref.setTotalCount(1);
            pref.setLastTime(currentTime);
        }

        return false;
    }

    private static boolean inSameDay(Date date1, Date date2) {
        Calendar cal1 = Calendar.getInstance();
        boolean bRet = false;
        cal1.setTime(date1);
        int year1 = cal1.get(Calendar.YEAR);
        int day1 = cal1.get(Calendar.DAY_OF_YEAR);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);
        int year2 = cal2.get(Calendar.YEAR);
        int day2 = cal2.get(Calendar.DAY_OF_YEAR);

        // Both calendars use the default time zone. Day 365 of one year and day 1 of the next have
        // different years, so they count as different days.
        if ((year1 == year2) && (day1 == day2)) {
            LogUtils.i(TAG, "It's the same day, return true.");
            bRet = true;
        }
        return bRet;
    }
}
