/*
 * Text menu ad: it parses one text field and treats two ads as equal when the text, the deep link
 * and the inherited url all match.
 */
package com.velberia.email;

import android.text.TextUtils;

import org.json.JSONObject;

public class MenuTextAD extends AdData {
    String text;

    @Override
    public void parese(JSONObject jsonObject) {
        super.parese(jsonObject);
        // A missing key gives an empty string rather than null.
        text = jsonObject.optString("text");
    }

    public String getText() {
        return text;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof MenuTextAD) {
            if (TextUtils.equals(text, ((MenuTextAD) obj).text) && TextUtils.equals(deepLink, ((MenuTextAD) obj).deepLink)
                    && TextUtils.equals(url, ((MenuTextAD) obj).url))
                return true;
            return false;
        } else {
            return false;
        }
    }
}
