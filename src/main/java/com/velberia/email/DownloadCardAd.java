/*
 * Download card ad: a big card that also carries an app package name and an icon URL, with
 * equality extended to the package name.
 */
package com.velberia.email;

import android.text.TextUtils;

import org.json.JSONObject;

public class DownloadCardAd extends BigCardAd {

    String packageName;
    String iconUrl;
    @Override
    public void parese(JSONObject jsonObject) {
        // Runs the full big card parse first, so all card and button fields are filled before the
        // two extra keys are read.
        super.parese(jsonObject);
        packageName = jsonObject.optString("packageName");
        iconUrl = jsonObject.optString("iconUrl");
    }

    public String getPackageName() {
        return packageName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof DownloadCardAd) {
            if (TextUtils.equals(picUrl, ((DownloadCardAd) obj).picUrl) && TextUtils.equals(deepLink, ((DownloadCardAd) obj).deepLink)
                    && TextUtils.equals(title, ((DownloadCardAd) obj).title) && TextUtils.equals(desc, ((DownloadCardAd) obj).desc)
                    && TextUtils.equals(packageName, ((DownloadCardAd) obj).packageName))
                return true;
            return false;
        } else {
            return false;
        }
    }
}
