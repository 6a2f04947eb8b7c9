/*
 * Measures the wall-clock time of named code sections. startCostTimeAnalyze stores a start
 * timestamp under a name in a shared static map. endCostTimeAnalyze stamps the end time, which
 * logs the difference in milliseconds, and then drops the entry. Calls must pair by name, with
 * start before end; an end that has no pending start logs nothing.
 */
package com.velberia.mail.utils;

import com.velberia.log.utils.LogUtils;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * 分析代码里指定每段代码的耗时时长
 *
 */
public class CostTimeAnalyzeTool {

    private final static boolean SWITCH = true;

    private final static String TAG = "ActivityManager";

    /**
     * Holds only sections that were started but not yet ended; every access locks on the map
     * itself, so start and end may run on different threads.
     */
    private static HashMap<String, CostTimeInfor> sCostTimeInforMap;
    static {
        sCostTimeInforMap = new HashMap<String, CostTimeInfor>();
    }

    public static void startCostTimeAnalyze(String name) {
        if (!SWITCH) {
            return;
        }

        if (!TextUtils.isEmpty(name)) {
            synchronized (sCostTimeInforMap) {
                CostTimeInfor costTimeInfor = sCostTimeInforMap.get(name);
                if (costTimeInfor == null) {
                    costTimeInfor = new CostTimeInfor(name);
                }

                // Starting a name that is still pending reuses its record and overwrites the start
                // time, so only the latest start counts.
                costTimeInfor.setStartTime(System.currentTimeMillis());
                sCostTimeInforMap.put(name, costTimeInfor);
            }

        }
    }

    public static void endCostTimeAnalyze(String name) {
        if (!SWITCH) {
            return;
        }
        if (!TextUtils.isEmpty(name)) {
            synchronized (sCostTimeInforMap) {
                CostTimeInfor costTimeInfor = sCostTimeInforMap.get(name);
                if (costTimeInfor != null) {
                    costTimeInfor.setEndTime(System.currentTimeMillis());
                    // Removing the entry after logging means a second end for the same name finds
                    // nothing and is ignored.
                    sCostTimeInforMap.remove(name);
                }
            }
        }
    }

    private static class CostTimeInfor {
        private final String mName;

        private long mStartTime = 0;
        private long mEndTime = 0;

        CostTimeInfor(String name) {
            mName = name;
        }

        public void setStartTime(long startTime) {
            mStartTime = startTime;
        }

        public void setEndTime(long endTime) {
            mEndTime = endTime;
            // Logging happens inside the setter; for example, start 1000 and end 1250 logs "<name>
            // cost time: 250ms".
            LogUtils.e(TAG, mName + " cost time: " + (mEndTime - mStartTime) + "ms");
        }
    }
}
