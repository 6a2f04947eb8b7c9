/*
 * Splash ad model with a picture, a display count and a display interval; two splash ads are equal
 * when their picture URLs match.
 */
package com.velberia.email;

import android.text.TextUtils;

import org.json.JSONObject;

public class SplashAd extends AdData {

    private String picUrl;
    private int displayCount;
    private int displayInterval;

    @Override
    public void parese(JSONObject jsonObject) {
        super.parese(jsonObject);
        picUrl = jsonObject.optString("picUrl");
        displayCount = jsonObject.optInt("displayCount");
        // The interval is multiplied by 1000 at parse time, so a JSON value of 3 is stored and
        // returned as 3000. Missing keys give 0 for both numbers.
        displayInterval = jsonObject.optInt("displayInterval") * 1000;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public int getDisplayCount() {
        return displayCount;
    }

    public int getDisplayInterval() {
        return displayInterval;
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof SplashAd) {
            return TextUtils.equals(picUrl, ((SplashAd) o).picUrl);
        }
        return false;
    }
}
