/*
 * Holds one ad entry read from a JSON object, carries it between Android components as a
 * Parcelable, and fires its tracking URLs. parese fills the fields from JSON, and the Parcel
 * constructor and writeToParcel copy the same fields in one fixed order, so those two must stay in
 * step. Each collect method reads one tracking string as JSON array text. It then sends a GET to
 * every element on a pool thread through AdClient.runInPool and AdHttpUtils.doGet4AdUpload, and it
 * ignores what those requests return.
 */
package com.velberia.email;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdData implements Parcelable {

    protected int positionId; /* 位置id */
    protected int typeId; /* 类型id */
    protected String url; /* 素材链接 */
    protected String deepLink; /* 点击跳转地址 */
    protected int actionId; /* 跳转浏览器或deeplink */
    /**
     * Holds the JSON value already multiplied by 1000 in parese. For example, 5 in the JSON
     * becomes 5000 here, and the Parcel path carries that scaled value unchanged.
     */
    protected int duration; /* 显示时长 */
    protected boolean flagCache; /* 是否缓存 */
    protected boolean flagDisplay; /* 是否有望显示 */
    protected int order; /* 显示顺序 */
    /**
     * Each of these five fields holds JSON array text, not a single URL. The collect methods parse
     * it only when they run.
     */
    protected String tkLoadUrls; /* 监测加载链接 */
    protected String tkExposureUrls; /* 监测曝光链接 */
    protected String tkClickUrls; /* 监测点击链接 */
    protected String tkDownloadUrls; /* 监测下载链接 */
    protected String tkInstallUrls; /* 监测安装链接 */

    public AdData() {}

    /**
     * Missing keys take the org.json defaults: 0 for ints, false for booleans and an empty string
     * for strings. Every call overwrites all fields read here.
     */
    public void parese(JSONObject jsonObject) {
        positionId = jsonObject.optInt("positionId");
        typeId = jsonObject.optInt("typeId");
        url = jsonObject.optString("url");
        deepLink = jsonObject.optString("deepLink");
        actionId = jsonObject.optInt("actionId");
        order = jsonObject.optInt("order");
        tkLoadUrls = jsonObject.optString("tkLoadUrls");
        tkExposureUrls = jsonObject.optString("tkExposureUrls");
        tkClickUrls = jsonObject.optString("tkClickUrls");
        tkDownloadUrls = jsonObject.optString("tkDownloadUrls");
        tkInstallUrls = jsonObject.optString("tkInstallUrls");

        // Scales by 1000, so JSON "duration": 3 gives getDuration() == 3000.
        duration = jsonObject.optInt("duration") * 1000;
        flagCache = jsonObject.optBoolean("flagCache");
        flagDisplay = jsonObject.optBoolean("flagDisplay");
    }

    /**
     * Returns at once. The pool task reads tkLoadUrls only when it runs, so a parese call made
     * before then changes what is sent.
     */
    public void collectLoadInfo() {
        AdClient.runInPool(new Runnable() {
            @Override
            public void run() {
                try {
                    // Text that is not a JSON array throws JSONException here, so no request is
                    // sent at all. Elements are sent through toString, so a nested object would be
                    // sent as its JSON text.
                    JSONArray urls = new JSONArray(tkLoadUrls);
                    for (int i = 0; i < urls.length(); i++) {
                        // Requests run one after another on the same pool thread. A failed request
                        // only returns an error string, which is dropped, so it does not stop the
                        // rest.
                        AdHttpUtils.doGet4AdUpload(urls.get(i).toString(), null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Works like collectLoadInfo, but reads the click list.
     */
    public void collectClickInfo() {
        AdClient.runInPool(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONArray urls = new JSONArray(tkClickUrls);
                    for (int i = 0; i < urls.length(); i++) {
                        AdHttpUtils.doGet4AdUpload(urls.get(i).toString(), null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the exposure list, the one getTkExposureUrls returns, in the same way as
     * collectLoadInfo.
     */
    public void collectShowInfo() {
        AdClient.runInPool(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONArray urls = new JSONArray(tkExposureUrls);
                    for (int i = 0; i < urls.length(); i++) {
                        AdHttpUtils.doGet4AdUpload(urls.get(i).toString(), null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Works like collectLoadInfo, but reads the download list.
     */
    public void collectDownloadInfo() {
        AdClient.runInPool(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONArray urls = new JSONArray(tkDownloadUrls);
                    for (int i = 0; i < urls.length(); i++) {
                        AdHttpUtils.doGet4AdUpload(urls.get(i).toString(), null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Works like collectLoadInfo, but reads the install list.
     */
    public void collectInstallInfo() {
        AdClient.runInPool(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONArray urls = new JSONArray(tkInstallUrls);
                    for (int i = 0; i < urls.length(); i++) {
                        AdHttpUtils.doGet4AdUpload(urls.get(i).toString(), null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public int getPositionId() {
        return this.positionId;
    }

    public int getTypeId() {
        return this.typeId;
    }

    public String getUrl() {
        return this.url;
    }

    public String getDeepLink() {
        return this.deepLink;
    }

    public int getActionId() {
        return this.actionId;
    }

    public int getDuration() {
        return this.duration;
    }

    public boolean isFlagCache() {
        return this.flagCache;
    }

    public boolean isFlagDisplay() {
        return this.flagDisplay;
    }

    public int getOrder() {
        return order;
    }

    public String getTkLoadUrls() {
        return this.tkLoadUrls;
    }

    public String getTkExposureUrls() {
        return this.tkExposureUrls;
    }

    public String getTkClickUrls() {
        return this.tkClickUrls;
    }

    public String getTkDownloadUrls() {
        return this.tkDownloadUrls;
    }

    public String getTkInstallUrls() {
        return this.tkInstallUrls;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding or moving a field on one
     * side only would shift every later read.
     */
    protected AdData(Parcel in) {
        positionId = in.readInt();
        typeId = in.readInt();
        url = in.readString();
        deepLink = in.readString();
        actionId = in.readInt();
        duration = in.readInt();
        // Each boolean travels as one byte, and any nonzero byte means true.
        flagCache = in.readByte() != 0;
        flagDisplay = in.readByte() != 0;
        order = in.readInt();
        tkLoadUrls = in.readString();
        tkExposureUrls = in.readString();
        tkClickUrls = in.readString();
        tkDownloadUrls = in.readString();
        tkInstallUrls = in.readString();
    }

    /**
     * Always builds a plain AdData. Since writeToParcel writes only AdData's fields, a subclass's
     * extra fields do not survive a parcel round trip.
     */
    public static final Creator<AdData> CREATOR = new Creator<AdData>() {
        @Override
        public AdData createFromParcel(Parcel in) {
            return new AdData(in);
        }

        @Override
        public AdData[] newArray(int size) {
            return new AdData[size];
        }
    };

    @Override
    public int describeContents() {
        // A value of 0 declares that the parcel contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(positionId);
        out.writeInt(typeId);
        out.writeString(url);
        out.writeString(deepLink);
        out.writeInt(actionId);
        out.writeInt(duration);
        out.writeByte((byte) (flagCache ? 1 : 0));
        out.writeByte((byte) (flagDisplay ? 1 : 0));
        out.writeInt(order);
        out.writeString(tkLoadUrls);
        out.writeString(tkExposureUrls);
        out.writeString(tkClickUrls);
        out.writeString(tkDownloadUrls);
        out.writeString(tkInstallUrls);
    }
}
