/*
 * Holds the start and end times of one recurrence instance as plain longs, with no check that the
 * end comes after the start.
 */
package com.android.emailcommon.utility.calendar;

public class RecurrenceInstance {
    private long startTime;
    private long endTime;
    
    public long getStartTime() {
        return startTime;
    }
    
    public final void setStartTime(long startTime) {
        this.startTime = startTime;
    }
    
    public long getEndTime() {
        return endTime;
    }
    
    public final void setEndTime(long endTime) {
        this.endTime = endTime;
    }
    
    /**
     * The setters called here are final, so a subclass cannot override them while this object is
     * still being built.
     */
    RecurrenceInstance(long stratTime, long endTime) {
        setStartTime(stratTime);
        setEndTime(endTime);
    }
}
