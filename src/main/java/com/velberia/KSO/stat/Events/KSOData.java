package com.velberia.KSO.stat.Events;

import android.content.Context;
import android.os.Build;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The statistics upload's payload: the device and app it comes from, whether it carries the usage history, the
 * usage history, the events and the crash stacks; its string form is the JSON that is sent.
 */
public class KSOData {
    private final JSONObject data = new JSONObject();

    public KSOData(Context context) {
        try {
            data.put("package", context.getPackageName());
            data.put("model", Build.MODEL);
            data.put("os", Build.VERSION.SDK_INT);
        } catch (JSONException e) {
            // The keys are plain strings: nothing to report.
        }
    }

    /** The upload's time and whether the usage history is in it (0) or not (1). */
    public void setUploadInfo(Context context, int historyDataStatus) {
        put("uploadTime", System.currentTimeMillis());
        put("historyStatus", historyDataStatus);
    }

    public void setUsageHistory(List<KSOHistory> historyList) {
        JSONArray history = new JSONArray();
        for (KSOHistory day : historyList) {
            try {
                history.put(day.toJsonObject());
            } catch (JSONException e) {
                // A day that can't be written is left out.
            }
        }
        put("history", history);
    }

    public void setEvents(JSONArray events) {
        put("events", events);
    }

    public void setErrorStackInfoList(List<String> crashList) {
        put("errors", new JSONArray(crashList));
    }

    private void put(String key, Object value) {
        try {
            data.put(key, value);
        } catch (JSONException e) {
            // Only a non-finite number fails, which no caller hands in.
        }
    }

    @Override
    public String toString() {
        return data.toString();
    }
}
