/*
 * Static helpers that turn JSON answers from the info server into model objects. Every method
 * returns null for an empty or unparseable answer, and the handlers treat null as failure. The top
 * list obeys an "on" switch. The entrance list reads "count" and "data". Article parsing reuses
 * entrance parsing and copies its fields into InfoMessage. Banners drop unusable entries, and
 * channels are collected into a sorted set.
 */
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
     * Returns null when the answer is empty, when "on" is not 1, or when any part fails to parse.
     * For example, {"on":0} gives null, while {"on":1,"data":[]} gives an empty list.
     */
    public static List<InfoTop> getInfoTopFromResponse(String response) {
        List<InfoTop> list = null;

        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jObject = new JSONObject(response);
                // 如果开关是开启的
                if (jObject.getInt("on") == 1) {
                    list = new ArrayList<InfoTop>();
                    // A missing "data" array throws here, so the answer becomes null even when the
                    // switch is on.
                    JSONArray idArray = jObject.getJSONArray("data");
                    for (int loop = 0; loop < idArray.length(); loop++) {
                        JSONObject channelJson = idArray.getJSONObject(loop);
                        InfoTop infoTop = new InfoTop(channelJson);
                        list.add(infoTop);
                    }
                }
            } catch (JSONException e) {
                // Any failure discards entries already parsed, so callers never get a partial
                // list.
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
                // "count" is required: without it the whole answer is null even if "data" is
                // present. Otherwise it only sizes the list, whose length follows "data".
                int count = jObject.getInt("count");
                LogUtils.d(TAG, "InfoEntrance list count: " + count);
                list = new ArrayList<InfoEntrance>(count);
                JSONArray idArray = jObject.getJSONArray("data");
                for (int loop = 0; loop < idArray.length(); loop++) {
                    JSONObject channelJson = idArray.getJSONObject(loop);
                    InfoEntrance infoEntrance = new InfoEntrance(channelJson);
                    list.add(infoEntrance);
                }

            } catch (JSONException e) {
                list = null;
                e.printStackTrace();
            }
        }
        return list;
    }


    /**
     * The articles of a news answer ({"count", "data": [...]}, each item as an entrance has it: docid, date,
     * url, title, summary, source, ctype, dtype, images); null when it does not parse.
     */
    public static List<com.velberia.info.db.InfoContent.InfoMessage> getInfoMessagesFromResponse(String response) {
        // A null result propagates as null, and an empty list gives an empty message list.
        final List<InfoEntrance> items = getInfoEntranceFromResponse(response);
        if (items == null) {
            return null;
        }
        final List<com.velberia.info.db.InfoContent.InfoMessage> messages = new ArrayList<>(items.size());
        // Only these seven fields carry over from each entrance into its message.
        for (InfoEntrance item : items) {
            final com.velberia.info.db.InfoContent.InfoMessage message =
                    new com.velberia.info.db.InfoContent.InfoMessage();
            message.mServerID = item.getServerID();
            message.mDate = item.getDate();
            message.mWebUrl = item.getWebUrl();
            message.mTitle = item.getTitle();
            message.mSummary = item.getSummary();
            message.mSource = item.getSource();
            message.mPictureUrl = item.getPictureUrl();
            messages.add(message);
        }
        return messages;
    }

    /** The banners of a news answer ({"data": [...]}, each as Banner reads it); null when it does not parse. */
    public static List<com.velberia.info.model.Banner> getBannersFromResponse(String response) {
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        try {
            // A missing "data" throws and gives null; an empty array gives an empty list.
            final JSONArray data = new JSONObject(response).getJSONArray("data");
            final List<com.velberia.info.model.Banner> banners = new ArrayList<>(data.length());
            for (int i = 0; i < data.length(); i++) {
                final com.velberia.info.model.Banner banner = new com.velberia.info.model.Banner(data.getJSONObject(i));
                // Entries that fail isUsable are skipped, so all-unusable data gives an empty but
                // non-null list.
                if (banner.isUsable()) {
                    banners.add(banner);
                }
            }
            return banners;
        } catch (JSONException e) {
            LogUtils.e(TAG, "banners: " + e.getMessage());
            return null;
        }
    }

    /** The channels of a news answer ({"data": [{"id", "name"}, ...]}); null when it does not parse. */
    public static java.util.TreeSet<com.velberia.info.model.Channel> getChannelsFromResponse(String response) {
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        try {
            final JSONArray data = new JSONObject(response).getJSONArray("data");
            // The TreeSet keeps Channel's own ordering, and channels that compare as equal
            // collapse into one. optString turns a missing id or name into an empty string instead
            // of failing.
            final java.util.TreeSet<com.velberia.info.model.Channel> channels = new java.util.TreeSet<>();
            for (int i = 0; i < data.length(); i++) {
                // An element that is not an object throws, so the whole answer becomes null.
                final JSONObject channel = data.getJSONObject(i);
                channels.add(new com.velberia.info.model.Channel(channel.optString("id"), channel.optString("name")));
            }
            return channels;
        } catch (JSONException e) {
            LogUtils.e(TAG, "channels: " + e.getMessage());
            return null;
        }
    }
}
