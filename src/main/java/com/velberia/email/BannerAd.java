/*
 * Banner ad model: it parses a picture URL and a title on top of the inherited fields, and defines
 * equality by picture, title and deep link.
 */
package com.velberia.email;

import android.text.TextUtils;

import org.json.JSONObject;

public class BannerAd extends AdData {

    protected String picUrl;
    protected String title;

    @Override
    public void parese(JSONObject jsonObject) {
        super.parese(jsonObject);
        // optString gives an empty string for a missing key, so neither field is null after
        // parsing.
        picUrl = jsonObject.optString("picUrl");
        title = jsonObject.optString("title");
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof BannerAd) {
            if (TextUtils.equals(picUrl, ((BannerAd) o).picUrl) && TextUtils.equals(deepLink, ((BannerAd) o).deepLink)
                    && TextUtils.equals(title, ((BannerAd) o).title))
                return true;
            return false;
        }
        return false;
    }
}
