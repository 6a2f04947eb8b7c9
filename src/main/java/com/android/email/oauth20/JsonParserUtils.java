package com.android.email.oauth20;

import android.text.TextUtils;

import com.android.baseutils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides utility functions on JSONObject
 *
 */
public class JsonParserUtils {
    private static final String TAG = "JsonParserUtils";

    /**
     * Extract a String value by key from a JSONObject
     * @param jsonObject A JSONObject
     * @param key A key
     * @param defautValue A default value
     * @return The value of the key
     */
    public static String getValue(JSONObject jsonObject, String key, String defautValue) {
        // The default is returned for a null object, an empty key, an absent key, or a read error.
        String value = defautValue;
        if (jsonObject != null && !TextUtils.isEmpty(key)){
            try {
                if (jsonObject.has(key)) {
                    value = jsonObject.getString(key);
                }
            } catch (JSONException ex) {
                // Read errors are logged rather than thrown, so callers always get a value.
                LogUtils.w(TAG, "Failed to read userinfo JSON", ex.toString());
            }
        } else {
            LogUtils.w(TAG, "jsonObject or key is null, return!");
        }

        return value;
    }

    /**
     * Put a String value by a key in the JSONObject
     * @param jsonObject A JSONObject
     * @param key A key
     * @param value The value of the key
     */
    public static void putIfNotNull(JSONObject jsonObject, String key, String value) {
        // A null object or an empty key only produces a log entry. A JSONException is logged, not
        // thrown.
        if (jsonObject != null && !TextUtils.isEmpty(key)) {
            try {
                jsonObject.put(key, value);
            } catch (JSONException ex) {
                LogUtils.w(TAG, "JSONException thrown in violation of contract", ex.toString());
            }
        } else {
            LogUtils.w(TAG, "jsonObject or key is null, return!");
        }
    }
}
