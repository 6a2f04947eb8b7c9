/*
 * Statistic record of a login time kept as a string, set by the constructor and reported under
 * type code 1.
 */
package com.coloros.statistics.dcs.data;

public class AppStartBean implements StatisticBean {
    private String loginTime = "0";

    public AppStartBean(String loginTime) {
        this.loginTime = loginTime;
    }

    public String getLoginTime() {
        return this.loginTime;
    }

    @Override
    public String toString() {
        return "loginTime is :" + getLoginTime()+"\n";
    }

    @Override
    public int getType() {
        return 1;
    }
}
