// Stand-in for the message builder of the Meizu statistics SDK (served by no registry), for its offline emitter
// RemoteEmitterWorker: a payload is written as a JSON object, a batch as a JSON array of them.
package com.meizu.statsapp.v3.lib.plugin.emitter;

import com.meizu.statsapp.v3.lib.plugin.payload.TrackerPayload;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

public class EmitterMessageBuilder {
    public static String buildMessage(TrackerPayload payload) {
        return new JSONObject(payload.getMap()).toString();
    }

    public static String buildBatchMessage(List<TrackerPayload> payloads) {
        JSONArray array = new JSONArray();
        for (TrackerPayload payload : payloads) {
            array.put(new JSONObject(payload.getMap()));
        }
        return array.toString();
    }
}
