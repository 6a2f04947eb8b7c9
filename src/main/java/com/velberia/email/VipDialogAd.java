/*
 * Dialog ad with left and right texts. It equals another ad when both texts, the deep link and the
 * url all match.
 */
package com.velberia.email;

import android.text.TextUtils;

import org.json.JSONObject;

public class VipDialogAd extends AdData {
    String textLeft;
    String textRight;
    @Override
    public void parese(JSONObject jsonObject) {
        super.parese(jsonObject);
        // Both texts come from optString, so a missing key leaves an empty string, which equals
        // another ad's empty text.
        textLeft = jsonObject.optString("textLeft");
        textRight = jsonObject.optString("textRight");
    }

    public String getTextLeft() {
        return textLeft;
    }

    public String getTextRight() {
        return textRight;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof VipDialogAd) {
            if (TextUtils.equals(textLeft, ((VipDialogAd) obj).textLeft) && TextUtils.equals(textRight, ((VipDialogAd) obj).textRight)
                    && TextUtils.equals(deepLink, ((VipDialogAd) obj).deepLink) && TextUtils.equals(url, ((VipDialogAd) obj).url))
                return true;
            return false;
        } else {
            return false;
        }
    }
}
