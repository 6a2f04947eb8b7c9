/*
 * Holds one article entry parsed from a server JSON object and exposes it through read-only
 * getters.
 */
package com.velberia.info.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * entrance of article
 */

public class InfoEntrance {

    private String mServerID;
    private long mDate = 0L;
    private String mWebUrl = "";
    private String mTitle;
    private String mSummary = "";
    private String mSource;
    private int mChannelType;
    private int mDataType;
    private String[] mPictureUrl;

    /**
     * Missing text fields become empty strings and missing numbers become 0 through the opt calls,
     * but a missing images array throws JSONException because getJSONArray is used.
     */
    public InfoEntrance(JSONObject value) throws JSONException {
        super();
        mServerID = value.optString("docid");
        mDate = value.optLong("date");
        mWebUrl = value.optString("url");
        mTitle = value.optString("title");
        mSummary = value.optString("summary");
        mSource = value.optString("source");
        mChannelType = value.optInt("ctype");
        mDataType = value.optInt("dtype");
        JSONArray jsonArray = value.getJSONArray("images");
        int length = jsonArray.length();
        // Copies each element in order; an empty images array gives a zero-length array.
        mPictureUrl = new String[length];
        for (int i = 0; i < length; i++) {
            String image = jsonArray.getString(i);
            mPictureUrl[i] = image;
        }
    }

    public String getServerID() {
        return mServerID;
    }

    public long getDate() {
        return mDate;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSummary() {
        return mSummary;
    }

    public String getSource() {
        return mSource;
    }

    public String getWebUrl() {
        return mWebUrl;
    }

    /** The item's picture addresses, from its "images". */
    public String[] getPictureUrl() {
        return mPictureUrl;
    }

    @Override
    public String toString() {
        return "DistoveryEntrance{" + "title='" + getTitle() + "', summary='" + getSummary() + "'}";
    }
}
