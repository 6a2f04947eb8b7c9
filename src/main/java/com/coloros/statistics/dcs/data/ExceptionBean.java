/*
 * Mutable record of an exception description, how many times it occurred and a time value, filled
 * through setters and reported under type code 5.
 */
package com.coloros.statistics.dcs.data;

public class ExceptionBean implements StatisticBean {
    /**
     * Until set, count and time read as 0 and exception as null, which toString prints as the word
     * null.
     */
    private int count;
    private String exception;
    private long time;

    public int getCount() {
        return this.count;
    }

    public long getTime() {
        return this.time;
    }

    public String getException() {
        return this.exception;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setException(String exception) {
        this.exception = exception;
    }

    @Override
    public String toString() {
        return "exception is :" + getException() + "\ncount is :" + getCount() + "\ntime is :" + getTime() + "\n";
    }

    @Override
    public int getType() {
        return 5;
    }
}
