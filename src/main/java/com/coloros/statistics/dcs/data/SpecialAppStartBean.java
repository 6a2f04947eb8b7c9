/*
 * Read-only record of an app name and launch count, reported under type code 7.
 */
package com.coloros.statistics.dcs.data;

public class SpecialAppStartBean implements StatisticBean {
    private String appName;
    private int launchCount;

    public int getLaunchCount() {
        return launchCount;
    }

    public String getAppName() {
        return appName;
    }

    @Override
    public int getType() {
        return 7;
    }
}
