/*
 * Holds one banner's image address, target uri, display order, title and type, filled either from
 * direct arguments or from a JSON object; equality compares those five values.
 */
package com.velberia.advertisement.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerBean {
    int id;
    // 下载图片的地址
    public String imageUrl = "";
    // 点击进入页面的uri
    public String uri = "";
    // 出现的顺序
    public int seq = -1;
    // 标题
    public String title = "";
    // banner 类别
    public int type = -1;// -1 无效的类型


    public BannerBean(String aUri, int aType, String aTitle, int aSeq, String aImageUrl) {
        uri = aUri;
        type = aType;
        title = aTitle;
        seq = aSeq;
        imageUrl = aImageUrl;
    }

    /**
     * A null object raises the same JSONException as a missing key does in getString or getInt, so
     * callers handle one failure type for any bad input.
     */
    public BannerBean(JSONObject aObj) throws JSONException {
        if (aObj == null) {
            throw new JSONException("null json object when banner create");
        }
        imageUrl = aObj.getString("imageUrl");
        uri = aObj.getString("uri");
        seq = aObj.getInt("seq");
        title = aObj.getString("title");
        type = aObj.getInt("type");
    }

    /**
     * id is not compared, so two banners with equal content but different ids are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BannerBean that = (BannerBean) o;

        if (seq != that.seq) return false;
        if (type != that.type) return false;
        // The string fields are dereferenced here, so they are expected to be non-null.
        if (!imageUrl.equals(that.imageUrl)) return false;
        if (!uri.equals(that.uri)) return false;
        return title.equals(that.title);
    }
}
