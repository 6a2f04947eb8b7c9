/*
 * Read-only record of a user action code, how often it happened and its date string, reported
 * under type code 2.
 */
package com.coloros.statistics.dcs.data;

public class UserActionBean implements StatisticBean {
    private int actionCode;
    private int amount;
    private String date;

    public int getAmount() {
        return amount;
    }

    public int getActionCode() {
        return actionCode;
    }

    public String getDate() {
        return date;
    }

    @Override
    public String toString() {
        return "action code is: " + getActionCode() + "\naction amount is: " + getAmount() + "\naction date is: " + getDate() + "\n";
    }

    @Override
    public int getType() {
        return 2;
    }
}
