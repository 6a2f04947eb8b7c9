/*
 * Holds one banner entry: its image address, target and share links, order number, enabled flag,
 * title, summary and display type (default 0, op 1, ad 2). It can be built empty, field by field,
 * or from a JSON object, and BannerViewPager hands it back to click listeners.
 */
package com.velberia.info.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Banner {
    public static final int BANNER_TYPE_AD = 2;
    public static final int BANNER_TYPE_DEFAULT = 0;
    public static final int BANNER_TYPE_OP = 1;
    private String imageUrl = "";
    private String url = "";
    private int num;
    private boolean isUsable;
    private String title;
    private String snip;
    /**
     * Package-private and set to BANNER_TYPE_DEFAULT here, so a banner from the no-argument
     * constructor has type 0.
     */
    int type = BANNER_TYPE_DEFAULT;
    private String shareUrl = "";

    /**
     * Title and summary are set to empty strings here and the other strings start empty from their
     * initializers, so a banner built this way holds no null strings.
     */
    public Banner() {
        title = "";
        snip = "";

    }

    public Banner(String imageUrl, String url, String surl, int num,
            boolean isUsable, String title, String snip, int type) {
        this.imageUrl = imageUrl;
        this.url = url;
        this.shareUrl = surl;
        this.num = num;
        this.isUsable = isUsable;
        this.title = title;
        this.snip = snip;
        this.type = type;
    }
    /**
     * Every key is read with org.json's opt accessors, so a missing key gives an empty string or 0
     * instead of throwing; for example, JSON without "type" yields BANNER_TYPE_DEFAULT.
     */
    public Banner(JSONObject json) throws JSONException {
        super();
        this.imageUrl = json.optString("image");
        this.url = json.optString("uri");
        this.num = json.optInt("seq");
        // Only a status of exactly 1 marks the banner usable; 0, 2 or a missing status all give
        // false.
        this.isUsable = json.optInt("status") == 1? true : false;
        this.title = json.optString("title");
        this.snip = json.optString("summary");
        this.type = json.optInt("type");
        this.shareUrl = json.optString("surl");
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getNum() {
        return num;
    }


    public String getShareUrl() {
		return shareUrl;
	}

	public String getSnip() {
        return snip;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public boolean isUsable() {
        return isUsable;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUsable(boolean isUsable) {
        this.isUsable = isUsable;
    }

	/**
	 * shareUrl is not included in this text.
	 */
	@Override
	public String toString() {
		return "Banner{" +
				"imageUrl='" + imageUrl + '\'' +
				", url='" + url + '\'' +
				", num=" + num +
				", isUsable=" + isUsable +
				", type=" + type +
				", title=" + title +
				", snip=" + snip +
				'}';
	}
}
