/*
 * News feed ad that reads sender, title, description and a read flag, plus three delete tracking
 * fields, a head image, link text and a content link. Only read has a setter, so it is the one
 * field callers change after parsing. Equality compares title, description, url and deep link and
 * ignores every other field.
 */
package com.velberia.email;

import android.text.TextUtils;

import org.json.JSONObject;

public class MiNewsFeedAd extends AdData {

    String sender;
    String title;
    String desc;
    boolean read;

    String tkLdeleteUrls;
    String tkSdeleteUrls;
    String tkCdeleteUrls;

    String headImage;
    String linkText;
    String contentLink;

    @Override
    public void parese(JSONObject jsonObject) {
        super.parese(jsonObject);
        sender = jsonObject.optString("sender");
        title = jsonObject.optString("title");
        desc = jsonObject.optString("desc");
        // optBoolean gives false when the key is missing, so an ad arrives unread unless the JSON
        // says otherwise.
        read = jsonObject.optBoolean("read");

        // Each delete tracking value is kept as one raw string, which is empty when the key is
        // absent.
        tkLdeleteUrls = jsonObject.optString("tkLdeleteUrls");
        tkSdeleteUrls = jsonObject.optString("tkSdeleteUrls");
        tkCdeleteUrls = jsonObject.optString("tkCdeleteUrls");

        headImage = jsonObject.optString("headImage");
        linkText = jsonObject.optString("linkText");
        contentLink = jsonObject.optString("contentLink");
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
     * The read flag takes no part in equals, so a list lookup still finds the ad after it is
     * marked read.
     */
    public void setRead(boolean read) {
        this.read = read;
    }

    public String getTkLdeleteUrls() {
        return tkLdeleteUrls;
    }

    public String getTkSdeleteUrls() {
        return tkSdeleteUrls;
    }

    public String getTkCdeleteUrls() {
        return tkCdeleteUrls;
    }

    public String getHeadImage() {
        return headImage;
    }

    public String getLinkText() {
        return linkText;
    }

    public String getContentLink() {
        return contentLink;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof MiNewsFeedAd) {
            if (TextUtils.equals(title, ((MiNewsFeedAd) obj).title) && TextUtils.equals(desc, ((MiNewsFeedAd) obj).desc)
                    && TextUtils.equals(url, ((MiNewsFeedAd) obj).url) && TextUtils.equals(deepLink, ((MiNewsFeedAd) obj).deepLink))
                return true;
            return false;
        } else {
            return false;
        }
    }
}
