package com.velberia.info.data;

import android.text.TextUtils;

import com.velberia.info.model.InfoEntrance;
import com.velberia.info.model.InfoTop;
import com.velberia.log.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoHttpParser {
    private static final String TAG = "InfoHttpParser";

    /**
     * Returns null for an empty response, malformed JSON, a missing key, or when "on" is not 1.
     * Returns an empty list when the switch is on but "data" is empty.
     */
    public static List<InfoTop> getInfoTopFromResponse(String response) {
        List<InfoTop> list = null;

        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jObject = new JSONObject(response);
                // 如果开关是开启的
                if (jObject.getInt("on") == 1) {
                    list = new ArrayList<InfoTop>();
                    JSONArray idArray = jObject.getJSONArray("data");
                    for (int loop = 0; loop < idArray.length(); loop++) {
                        JSONObject channelJson = (JSONObject) idArray.getJSONObject(loop);
                        InfoTop infoTop = new InfoTop(channelJson);
                        list.add(infoTop);
                    }
                }
            } catch (JSONException e) {
                list = null;
                e.printStackTrace();
            }
        }
        return list;
    }

    public static List<InfoEntrance> getInfoEntranceFromResponse(String response) {
        List<InfoEntrance> list = null;

        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jObject = new JSONObject(response);
                // count only sizes the list. Entries come from the "data" array, so the list can
                // be longer or shorter than count.
                int count = jObject.getInt("count");
                LogUtils.d(TAG, "InfoEntrance list count: " + count);
                list = new ArrayList<InfoEntrance>(count);
                JSONArray idArray = jObject.getJSONArray("data");
                for (int loop = 0; loop < idArray.length(); loop++) {
                    JSONObject channelJson = (JSONObject) idArray.getJSONObject(loop);
                    InfoEntrance infoEntrance = new InfoEntrance(channelJson);
                    list.add(infoEntrance);
                }

            } catch (JSONException e) {
                // Any parse error discards entries already parsed, so callers get either a full
                // list or null.
                list = null;
                e.printStackTrace();
            }
        }
        return list;
    }

}
