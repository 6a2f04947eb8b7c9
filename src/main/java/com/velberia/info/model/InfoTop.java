/*
 * Pairs an article title with its web address, built either directly or from a JSON object whose
 * missing fields become empty strings.
 */
package com.velberia.info.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Article roll data
 */

public class InfoTop implements Comparable<InfoTop>{
    private String title;
    private String url;

    public InfoTop(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public InfoTop(JSONObject value) throws JSONException {
        this.title = value.optString("title");
        this.url = value.optString("url");
    }


    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return " InfoActivity {" +
                "title='" + title + "', url='" + url + "'}";
    }

    @Override
    public int compareTo(InfoTop another) {
        // Every pair compares equal, so a stable sort keeps the existing order.
        return 0;
    }
}
