/*
 * CommonBean variant that keeps all the parent's fields and setters but reports type code 13.
 */
package com.coloros.statistics.dcs.data;

public class PeriodDataBean extends CommonBean {
    @Override
    public String toString() {
        return " type is :" + getType() + ", uploadNow is :" + isUploadNow() + ", tag is :" + getTag() + ", eventID is :" + getEventId() + ", map is :" + getMap();
    }

    @Override
    public int getType() {
        return 13;
    }
}
