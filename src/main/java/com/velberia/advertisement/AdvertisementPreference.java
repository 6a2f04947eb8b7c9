/*
 * Lazily created singleton over a private SharedPreferences file that stores two strings, a pull
 * ad image URL and a redirect URL, with getters returning an empty string when unset.
 */
package com.velberia.advertisement;

import android.content.Context;
import android.content.SharedPreferences;

public class AdvertisementPreference {

    private static final String sName = "AdvertisementPreference";

    private static AdvertisementPreference sInstance;

    private final Context mContext;

    private final SharedPreferences mSharedPreferences;

    /**
     * One editor is reused by both setters; apply updates memory at once and writes to disk in the
     * background.
     */
    private final SharedPreferences.Editor mEditor;

    private AdvertisementPreference(Context context) {
        // Only the application context is kept, so the singleton does not hold the caller's
        // Activity; the context of the first get call decides.
        mContext = context.getApplicationContext();
        mSharedPreferences = mContext.getSharedPreferences(sName,
                Context.MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();
    }

    public static AdvertisementPreference get(Context context) {
        if (sInstance == null) {
            sInstance = new AdvertisementPreference(context);
        }
        return sInstance;
    }

    public void setPullAdImageUrl(String mImgUrl) {
        mEditor.putString(PreferenceKeys.IMAGE_URL, mImgUrl).apply();
    }

    public String getPullAdImageUrl() {
        return mSharedPreferences.getString(PreferenceKeys.IMAGE_URL, "");
    }

    public void setPullRedirectAdUrl(String adUrl) {
        mEditor.putString(PreferenceKeys.REDIRECT_AD_URL, adUrl).apply();
    }

    public String getPullRedirectAdUrl() {
        return mSharedPreferences.getString(PreferenceKeys.REDIRECT_AD_URL, "");
    }

    private static final class PreferenceKeys {
        private static final String IMAGE_CACHE = "pull_ad_image_cache";
        private static final String IMAGE_URL = "pull_ad_image_url";
        private static final String REDIRECT_AD_URL = "pull_redirect_ad_url";
    }

}
