/*
 * Feed ad with sender, title, description and a mutable read flag. It equals another ad when
 * title, description, url and deep link match.
 */
package com.velberia.email;

import android.text.TextUtils;

import org.json.JSONObject;

public class NewsFeedAd extends AdData {


    String sender;
    String title;
    String desc;
    boolean read;

    @Override
    public void parese(JSONObject jsonObject) {
        super.parese(jsonObject);
        sender = jsonObject.optString("sender");
        title = jsonObject.optString("title");
        desc = jsonObject.optString("desc");
        // A missing read key gives false, so parsed ads start unread by default.
        read = jsonObject.optBoolean("read");
    }

    public String getSender() {
        return sender;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public boolean isRead() {
        return read;
    }

    /**
     * Read is outside equals, so marking an ad read keeps it equal to a freshly parsed copy of the
     * same ad.
     */
    public void setRead(boolean read) {
        this.read = read;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof NewsFeedAd) {
            if (TextUtils.equals(title, ((NewsFeedAd) obj).title) && TextUtils.equals(desc, ((NewsFeedAd) obj).desc)
                    && TextUtils.equals(url, ((NewsFeedAd) obj).url) && TextUtils.equals(deepLink, ((NewsFeedAd) obj).deepLink))
                return true;
            return false;
        } else {
            return false;
        }
    }
}
