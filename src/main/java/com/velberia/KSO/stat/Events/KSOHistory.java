package com.velberia.KSO.stat.Events;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The app's use on one day: the day (its midnight timestamp) and the length of each session, in seconds. */
public class KSOHistory {
    private final long usageDate;
    private final List<Long> usageDurationList = new ArrayList<>();

    public KSOHistory(long usageDate) {
        this.usageDate = usageDate;
    }

    public long getUsageDate() {
        return usageDate;
    }

    public List<Long> getUsageDurationList() {
        return usageDurationList;
    }

    /** {"date": day, "durations": [seconds, ...]} */
    public JSONObject toJsonObject() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("date", usageDate);
        object.put("durations", new JSONArray(usageDurationList));
        return object;
    }
}
