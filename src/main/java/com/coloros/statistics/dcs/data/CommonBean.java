/*
 * General event record whose group, tag, event id and attribute map are filled through setters,
 * reported under type code 9; PeriodDataBean and SettingKeyDataBean extend it and change only the
 * type code they report.
 */
package com.coloros.statistics.dcs.data;

import com.coloros.statistics.dcs.util.CastUtil;

import java.util.Map;

public class CommonBean implements StatisticBean {
    private String group = "";
    private String tag = "";
    private String eventId = "";
    /**
     * Holds text, not a map: setMap stores the converted map's string form here.
     */
    private String map = "";
    private String sessionId = "";
    private String appVersion = "";
    private String pageName = "";
    private boolean uploadNow = false;

    public String getGroup() {
        return this.group;
    }

    public String getPageName() {
        return this.pageName;
    }

    public String getEventId() {
        return this.eventId;
    }

    public String getMap() {
        return this.map;
    }

    public String getTag() {
        return this.tag;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public boolean isUploadNow() {
        return this.uploadNow;
    }

    public String getAppVersion() {
        return this.appVersion;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setMap(Map<String, String> map) {
        // The string is built once here, so changes made to the caller's map afterwards do not
        // show up in getMap.
        this.map = CastUtil.castMap(map).toString();
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public String toString() {
        // Subclasses repeat this same text form, so only the printed getType value tells them
        // apart.
        return " type is :" + getType() + ", uploadNow is :" + isUploadNow() + ", tag is :" + getTag() + ", eventID is :" + getEventId() + ", map is :" + getMap();
    }

    @Override
    public int getType() {
        return 9;
    }
}
