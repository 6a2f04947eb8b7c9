/*
 * Large card ad model holding a cover image, title, description and two buttons, upper right and
 * lower right. Each button has its own text, links, action id and three tracking fields. parese
 * runs the inherited parse, then copies each field from the JSON key of the same name. Equality
 * looks only at the picture, title, description and inherited deep link, so two cards that differ
 * only in their buttons compare equal.
 */
package com.velberia.email;

import android.text.TextUtils;

import org.json.JSONObject;

public class BigCardAd extends AdData {
    /**
     * 封面图
     */
    String picUrl;
    /**
     * 信息标题
     */
    String title;
    /**
     *  内容
     */
    String desc;
    /**
     * 右上按钮文字
     */
    String upperRightText;
    /**
     * 右上按钮点击链接
     */
    String upperRightUrl;
    /**
     * 右上按钮内跳链接
     */
    String upperRightDeepLink;
    /**
     * 右上按钮跳转类型
     */
    String upperRightActionId;
    /**
     * 右上点击广告曝光
     */
    String upperRightTkClickUrls;
    /**
     * 右上广告下载曝光
     */
    String upperRightTkDownloadUrls;
    /**
     * 右上广告安装曝光
     */
    String upperRightTkInstallUrls;
    /**
     * 右下按钮文字
     */
    String lowerRightText;
    /**
     * 右下按钮点击链接
     */
    String lowerRightUrl;
    /**
     * 右下按钮内跳链接
     */
    String lowerRightDeepLink;
    /**
     * 右下按钮跳转类型，参看AdUtils.java
     */
    String lowerRightActionId;
    /**
     * 右下点击广告曝光
     */
    String lowerRightTkClickUrls;
    /**
     * 右下广告下载曝光
     */
    String lowerRightTkDownloadUrls;
    /**
     * 右下广告安装曝光
     */
    String lowerRightTkInstallUrls;

    /**
     * DownloadCardAd reaches this through super, so renaming a key here also changes what that
     * subclass parses.
     */
    @Override
    public void parese(JSONObject jsonObject) {
        super.parese(jsonObject);
        // Every field uses optString. A missing key becomes an empty string, and a value sent as a
        // number or array is kept in its string form.
        picUrl = jsonObject.optString("picUrl");
        title = jsonObject.optString("title");
        desc = jsonObject.optString("desc");
        upperRightText = jsonObject.optString("upperRightText");
        upperRightUrl = jsonObject.optString("upperRightUrl");
        upperRightDeepLink = jsonObject.optString("upperRightDeepLink");
        // The action id stays a string although the AdUtils.ACTION codes are ints, so callers must
        // convert it before comparing.
        upperRightActionId = jsonObject.optString("upperRightActionId");
        // Each tracking field is kept as one raw string with no splitting, so several URLs arrive
        // together in one value.
        upperRightTkClickUrls = jsonObject.optString("upperRightTkClickUrls");
        upperRightTkDownloadUrls = jsonObject.optString("upperRightTkDownloadUrls");
        upperRightTkInstallUrls = jsonObject.optString("upperRightTkInstallUrls");
        lowerRightText = jsonObject.optString("lowerRightText");
        lowerRightUrl = jsonObject.optString("lowerRightUrl");
        lowerRightDeepLink = jsonObject.optString("lowerRightDeepLink");
        lowerRightActionId = jsonObject.optString("lowerRightActionId");
        lowerRightTkClickUrls = jsonObject.optString("lowerRightTkClickUrls");
        lowerRightTkDownloadUrls = jsonObject.optString("lowerRightTkDownloadUrls");
        lowerRightTkInstallUrls = jsonObject.optString("lowerRightTkInstallUrls");
    }

    /**
     * The getters return the parsed values as stored; before parese runs they return null.
     */
    public String getPicUrl() {
        return picUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getUpperRightText() {
        return upperRightText;
    }

    public String getUpperRightUrl() {
        return upperRightUrl;
    }

    public String getUpperRightDeepLink() {
        return upperRightDeepLink;
    }

    public String getUpperRightActionId() {
        return upperRightActionId;
    }

    public String getUpperRightTkClickUrls() {
        return upperRightTkClickUrls;
    }

    public String getUpperRightTkDownloadUrls() {
        return upperRightTkDownloadUrls;
    }

    public String getUpperRightTkInstallUrls() {
        return upperRightTkInstallUrls;
    }

    public String getLowerRightText() {
        return lowerRightText;
    }

    public String getLowerRightUrl() {
        return lowerRightUrl;
    }

    public String getLowerRightDeepLink() {
        return lowerRightDeepLink;
    }

    public String getLowerRightActionId() {
        return lowerRightActionId;
    }

    public String getLowerRightTkClickUrls() {
        return lowerRightTkClickUrls;
    }

    public String getLowerRightTkDownloadUrls() {
        return lowerRightTkDownloadUrls;
    }

    public String getLowerRightTkInstallUrls() {
        return lowerRightTkInstallUrls;
    }


    /**
     * TextUtils.equals treats two nulls as equal, so two cards that were never parsed compare
     * equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof BigCardAd) {
            if (TextUtils.equals(picUrl, ((BigCardAd) obj).picUrl) && TextUtils.equals(deepLink, ((BigCardAd) obj).deepLink)
                    && TextUtils.equals(title, ((BigCardAd) obj).title) && TextUtils.equals(desc, ((BigCardAd) obj).desc))
                return true;
            return false;
        } else {
            return false;
        }
    }
}
