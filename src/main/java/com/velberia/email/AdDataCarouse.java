/*
 * Adds a title and an action string to the ad entry, read from the same JSON object after the base
 * fields. It defines equality on title, deep link and action alone.
 */
package com.velberia.email;

import android.text.TextUtils;

import org.json.JSONObject;

public class AdDataCarouse extends AdData {
    private String mTitle;
    private String mAction;

    @Override
    public void parese(JSONObject jsonObject) {
        super.parese(jsonObject);
        mAction = jsonObject.optString("action");
        mTitle = jsonObject.optString("title");
    }

    public String getTitle() {
        return mTitle;
    }

    public String getAction() {
        return mAction;
    }

    /**
     * url, positionId, order and the other base fields are ignored, so two entries with different
     * media but the same three strings compare equal. TextUtils.equals counts two nulls as equal.
     */
    @Override
    public boolean equals(Object object) {
        boolean flag = false;
        if (object == null) {
            return flag;
        }
        if (object instanceof AdDataCarouse) {
            AdDataCarouse other = (AdDataCarouse) object;
            flag = TextUtils.equals(mTitle, other.mTitle)
                    && TextUtils.equals(deepLink, other.deepLink)
                    && TextUtils.equals(mAction, other.mAction);
        }
        return flag;
    }
}
