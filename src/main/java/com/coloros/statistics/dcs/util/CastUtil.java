package com.coloros.statistics.dcs.util;

import org.json.JSONObject;

import java.util.Map;

/**
 * Turns event values into the JSON object they are stored as.
 */
public class CastUtil {
    public static JSONObject castMap(Map<String, String> map) {
        return map == null ? new JSONObject() : new JSONObject(map);
    }
}
