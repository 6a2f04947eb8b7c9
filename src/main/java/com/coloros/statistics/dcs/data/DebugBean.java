/*
 * Statistic record carrying a single on/off flag set at construction, reported under type code 12.
 */
package com.coloros.statistics.dcs.data;

public class DebugBean implements StatisticBean {
    private boolean flag = false;

    public DebugBean(boolean flag) {
        this.flag = flag;
    }

    public boolean isFlag() {
        return this.flag;
    }

    @Override
    public String toString() {
        return "type is :" + getType() + "\nflag is :" + isFlag() + "\n";
    }

    @Override
    public int getType() {
        return 12;
    }
}
