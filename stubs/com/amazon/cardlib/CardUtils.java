package com.amazon.cardlib;

import org.json.JSONObject;

/** Stand-in for the Amazon device's card library: reading a card's JSON. */
public class CardUtils {
    /** The string under the key, or null where the card has none. */
    public static String getJSONString(JSONObject json, String key) {
        return json == null || json.isNull(key) ? null : json.optString(key, null);
    }
}
