/*
 * Mutable record of a page visit, holding the activities text, a duration and a time, filled
 * through setters and reported under type code 3.
 */
package com.coloros.statistics.dcs.data;

public class PageVisitBean implements StatisticBean {
    private String activities;
    private long duration;
    /**
     * The time is kept as a string while duration is a long; unset, time prints as null and
     * duration as 0.
     */
    private String time;

    public String getActivities() {
        return this.activities;
    }

    public long getDuration() {
        return this.duration;
    }

    public String getTime() {
        return this.time;
    }

    public void setActivities(String activities) {
        this.activities = activities;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setTime(String time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return "time is :" + getTime() + "\nduration is :" + getDuration() + "\nactivities is :" + getActivities() + "\n";
    }

    @Override
    public int getType() {
        return 3;
    }
}
