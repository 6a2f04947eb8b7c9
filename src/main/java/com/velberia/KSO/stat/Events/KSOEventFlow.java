package com.velberia.KSO.stat.Events;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** One click event of a user's flow: its id and the times it happened. */
public class KSOEventFlow {
    private final String eventId;
    private List<Long> eventHappenedTimeStampList = new ArrayList<>();

    public KSOEventFlow(String eventId) {
        this.eventId = eventId;
    }

    public void setEventHappenedTimeStampList(List<Long> timeStamps) {
        this.eventHappenedTimeStampList = timeStamps;
    }

    /** {"id": event id, "times": [timestamp, ...]} */
    public JSONObject getEventFlowJsonObject() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("id", eventId);
        object.put("times", new JSONArray(eventHappenedTimeStampList));
        return object;
    }
}
