/*
 * Performs one network GET per InfoEvent type and reports the outcome through the event's
 * callback; InfoDataSync calls these methods on its worker thread. Each public method builds
 * parameters, sends them with InfoUtils.sendGetRequest, checks the answer with isErrorResult and
 * stores what it needs in InfoPreferences. The top, entrance and drawer-ad handlers call
 * onSyncFinish on every path and return the success flag. The article, banner and subscribe
 * handlers go through finish, which calls onSyncFailed for a null result and onSyncFinish with the
 * data otherwise.
 */
package com.velberia.info.data;

import android.content.Context;
import android.text.TextUtils;

import com.velberia.email.statistics.AppDeviceInfo;
import com.velberia.email.statistics.KingsoftHttpUtils;
import com.velberia.email.statistics.URLMap;
import com.velberia.info.db.InfoContent;
import com.velberia.info.model.Banner;
import com.velberia.info.model.InfoTop;
import com.velberia.info.utils.InfoUtils;
import com.velberia.mail.preferences.InfoPreferences;
import com.velberia.log.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoSyncHandler {
    private static final String TAG = "InfoSyncHandler";

    private Context mContext;
    public static final String NAME_COUNT = "count";
    public static final String NAME_APPID = "appId";
    public static final String NAME_ENTRANCE_SHOW_POSITION = "entrance_show_pos";
    public static final String NAME_DRAWER_AD_TYPE = "aType";

    AppDeviceInfo deviceInfo;

    public InfoSyncHandler(Context context) {
        mContext = context;
        // Looked up once per handler and used only for the app id parameter.
        deviceInfo = AppDeviceInfo.getTheAppDeviceInfo(mContext);
    }

    // 同步顶部条数据
    public boolean getInfoTopList(InfoEvent event) {
        String url = URLMap.getURLActivityList();

        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        String result = InfoUtils.sendGetRequest(url, pairs);

        boolean success = !KingsoftHttpUtils.isErrorResult(result);
        if (success) {
            // The raw answer is stored before parsing. An answer with "on" not 1, or with bad
            // JSON, still replaces the stored top data, and success stays true.
            InfoPreferences.getInstance(mContext).setInfoTop(result);
            List<InfoTop> infoTopList = InfoHttpParser.getInfoTopFromResponse(result);
            // Null when parsing fails or the switch is off; the callback must cope with that.
            event.data = infoTopList;
        } else {
            LogUtils.d(TAG, "Failed to Get Banner Info");
        }
        // The callback runs on failure too, so onSyncFinish alone does not mean the request
        // succeeded.
        if (event.callback != null) {
            event.callback.onSyncFinish(event);
        }
        return success;
    }

    // 同步信息入口数据
    public boolean getInfoEntrance(InfoEvent event) {
        String url = URLMap.getURLInfoEntry();
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();

        pairs.add(new BasicNameValuePair(NAME_APPID, deviceInfo.getAppID()));
        String result = InfoUtils.sendGetRequest(url, pairs);
        boolean success = !KingsoftHttpUtils.isErrorResult(result);
        if (success) {
            // Stored raw first. Then the show-position record takes the new count, and the
            // last-sync time is updated only when entries came back.
            InfoPreferences.getInstance(mContext).setInfoEntrance(result);
            updateInfoEntranceShowPos4Sync(mContext, result);
            updateInfoEntranceSycnLastTime(mContext, result);
        } else {
            LogUtils.d(TAG, "Failed to Get Information Entrance");
        }
        if (event.callback != null) {
            event.callback.onSyncFinish(event);
        }
        return success;

    }

    /**
     * Merges the server's count into the stored record and keeps the existing show position. For
     * example, stored {"count":5,"entrance_show_pos":2} with an answer count of 8 becomes
     * {"count":8,"entrance_show_pos":2}. With nothing stored, it starts at position 0, and optInt
     * writes 0 when the answer has no count.
     */
    private void updateInfoEntranceShowPos4Sync(Context context, String result) {
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jObject = new JSONObject(result);
                String posValueJson = InfoUtils.getInfoEntranceShowData(mContext);
                /*
                 * {
                 * count:1000 ,
                 * entrance_show_pos: 2
                 * }
                 */
                JSONObject posValueObj;
                if (TextUtils.isEmpty(posValueJson)) {
                    posValueObj = new JSONObject();
                    posValueObj.put(NAME_ENTRANCE_SHOW_POSITION, 0);
                } else {
                    posValueObj = new JSONObject(posValueJson);
                }
                // 更新总数
                posValueObj.put(NAME_COUNT, jObject.optInt(NAME_COUNT));
                InfoUtils.setInfoEntranceShowData(context, posValueObj.toString());
            } catch (Exception e) {

                LogUtils.e(TAG, "updateInfoEntranceShowPos4Sync:" + e);
            }
        }
    }

    /**
     * The time is written only when count is positive, so a count of 0 keeps the previous time. A
     * missing count throws and is only printed.
     */
    private void updateInfoEntranceSycnLastTime(Context context, String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jObject = new JSONObject(json);
                int count = jObject.getInt("count");
                // 如果后台返回了数据
                if (count > 0) {
                    // 现在的时间
                    long time = System.currentTimeMillis();
                    InfoPreferences.getInstance(context).setSyncEntranceLastTime(time);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // 同步抽屉广告数据
    public boolean getDrawerAd(InfoEvent event) {
        String url = URLMap.getDrawerAd();
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();

        pairs.add(new BasicNameValuePair(NAME_APPID, deviceInfo.getAppID()));
        pairs.add(new BasicNameValuePair(NAME_DRAWER_AD_TYPE, "3"));
        String result = InfoUtils.sendGetRequest(url, pairs);

        // On failure nothing is stored, so the previously saved drawer-ad data stays in place.
        boolean success = !KingsoftHttpUtils.isErrorResult(result);
        if (success) {
            analyzeDrawerAdFromResponse(mContext, result);
        } else {
            LogUtils.d(TAG, "Failed to Get DrawerAd");
        }
        // Like the other handlers, this invokes event.callback on failure too.
        if (event.callback != null) {
            event.callback.onSyncFinish(event);
        }
        return success;
    }

    /**
     * Three outcomes: an answer that is exactly "{}" is stored as is; otherwise the first element
     * of "data" is stored; an empty or missing array keeps the old data.
     */
    public static void analyzeDrawerAdFromResponse(Context context, String result) {

        if (!TextUtils.isEmpty(result)) {
            // 1、先判断result是不是一个空对象
            // 2、先获取到array
            // 3、判断array的长度
            try {
                JSONObject jObject = new JSONObject();
                // This is an exact text match with the empty object's "{}". Any other spelling of
                // an empty object reaches the else branch, throws at getJSONArray and stores
                // nothing.
                if (result.equals(jObject.toString())) {
                    InfoPreferences.getInstance(context).setDrawerAdData(result);
                } else {
                    jObject = new JSONObject(result);
                    // 拿到的数据是一个JsonArray
                    JSONArray jArray = jObject.getJSONArray("data");
                    // 当list数据大于0时才保存有效数据，不然会覆盖掉原来的广告数据
                    if (jArray != null && jArray.length() > 0 && jArray.getJSONObject(0) != null) {
                        InfoPreferences.getInstance(context).setDrawerAdData(
                                jArray.getJSONObject(0).toString());
                    }
                }
            } catch (JSONException e) {
                LogUtils.d(TAG, "Failed to analyze DrawerAd");
            }

        }

    }


    // 同步资讯文章: 100 the first page, 101 the articles newer than the event's date, 102 the older ones
    public boolean getInfoArticles(InfoEvent event) {
        final List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair(NAME_APPID, deviceInfo.getAppID()));
        pairs.add(new BasicNameValuePair("uid", InfoPreferences.getInstance(mContext).getInforUid()));
        pairs.add(new BasicNameValuePair("channels",
                InfoUtils.getChannelIds(InfoPreferences.getInstance(mContext).getInformationChannelList())));
        // Types 101 and 102 add a paging value taken from event.data as text. For example, type
        // 102 with data 42 sends before=42, and type 101 sends after=42. With null data, the
        // request is the same as a first-page load.
        if (event.type != InfoEvent.TYPE_INFO_LOAD_FIRST && event.data != null) {
            pairs.add(new BasicNameValuePair(event.type == InfoEvent.TYPE_INFO_LOAD_LATEST ? "after" : "before", String.valueOf(event.data)));
        }
        final String result = InfoUtils.sendGetRequest(URLMap.getURLInfoArticles(), pairs);
        // A transport error and an unparseable answer both become null, which finish reports as a
        // failure.
        final List<InfoContent.InfoMessage> messages = KingsoftHttpUtils.isErrorResult(result) ? null
                : InfoHttpParser.getInfoMessagesFromResponse(result);
        return finish(event, messages);
    }

    // 同步资讯轮播图
    public boolean getInfoBanners(InfoEvent event) {
        final List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair(NAME_APPID, deviceInfo.getAppID()));
        final String result = InfoUtils.sendGetRequest(URLMap.getURLInfoBanners(), pairs);
        final List<Banner> banners = KingsoftHttpUtils.isErrorResult(result) ? null
                : InfoHttpParser.getBannersFromResponse(result);
        // The raw answer is saved only when it parsed, even if every banner was dropped and the
        // list is empty.
        if (banners != null) {
            InfoPreferences.getInstance(mContext).setBannerData(result);
        }
        return finish(event, banners);
    }

    // 订阅资讯频道: the event's data is the chosen channels' ids
    public boolean subscribeChannels(InfoEvent event) {
        final List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair(NAME_APPID, deviceInfo.getAppID()));
        pairs.add(new BasicNameValuePair("uid", InfoPreferences.getInstance(mContext).getInforUid()));
        // The value sent is String.valueOf of whatever object the caller put in data; null sends
        // an empty parameter.
        pairs.add(new BasicNameValuePair("channels", event.data == null ? "" : String.valueOf(event.data)));
        final String result = InfoUtils.sendGetRequest(URLMap.getURLInfoSubscribe(), pairs);
        // The body is not parsed: success only means isErrorResult did not flag it, and the raw
        // answer becomes the event's data.
        return finish(event, KingsoftHttpUtils.isErrorResult(result) ? null : result);
    }

    /** Hands the parsed answer to the event's callback: finished with it as data, else failed. */
    private boolean finish(InfoEvent event, Object data) {
        // On failure, event.data keeps the caller's input, such as the paging value, because it is
        // overwritten only on success.
        if (data == null) {
            LogUtils.d(TAG, "Failed to sync information event " + event.type);
            if (event.callback != null) {
                event.callback.onSyncFailed(event);
            }
            return false;
        }
        event.data = data;
        if (event.callback != null) {
            event.callback.onSyncFinish(event);
        }
        return true;
    }
}
