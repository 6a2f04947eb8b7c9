package com.velberia.info.utils;

import android.content.Context;

import com.android.email.R;
import com.android.email.FormattedDateBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.velberia.info.data.InfoHttpParser;
import com.velberia.info.model.InfoTop;
import com.velberia.email.retrofit.KingsoftHttpUtil;
import com.velberia.email.statistics.URLMap;
import com.velberia.mail.preferences.InfoPreferences;

import java.util.List;
import java.util.Map;

import miui.os.Build;

/**
 * Utility class for the info feed: time constants, a shared Glide option and the rule for showing
 * the list's bottom menu.
 */
public class InfoUtils {
    public static String TAG = "InfoUtils";

    public static final long MINUTE = 1000 * 60L;
    public static final long HOUR = 1000 * 60 * 60L;
    public static final long DAY =  1000 * 60 * 60 * 24L;
    /**
     * MONTH is a fixed 30 days and YEAR is 12 such months (360 days), not calendar lengths; YEAR =
     * 31,104,000,000 ms.
     */
    public static final long MONTH = 1000 * 60 * 60 * 24 * 30L;
    public static final long YEAR = 1000 * 60 * 60 * 24 * 360L;

    public static RequestOptions cropOptions;
    /**
     * Built on the first call and kept in a static, so later calls return the same instance.
     */
    public static RequestOptions getGlideOption(){
        if(cropOptions != null){
            return cropOptions;
        }else{
            cropOptions = new RequestOptions().placeholder(R.drawable.info_message_photo_unload)
                    .error(R.drawable.info_message_photo_load_failed);
            return cropOptions;
        }
    }

    private static DisplayImageOptions sPictureOptions;

    /** The list's pictures: the same placeholders as the Glide option, kept in memory and on disk. */
    public static DisplayImageOptions getPictureDisplayOption() {
        if (sPictureOptions == null) {
            sPictureOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.info_message_photo_unload)
                    .showImageForEmptyUri(R.drawable.info_message_photo_unload)
                    .showImageOnFail(R.drawable.info_message_photo_load_failed)
                    .cacheInMemory(true).cacheOnDisk(true).build();
        }
        return sPictureOptions;
    }

    /** Sets the image loader up once, before the list shows pictures. */
    public static void configImageLoader(Context context) {
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
        }
    }

    /** An item's date as the lists show it: the time today, else the day. */
    public static String getDateShort(Context context, long timestamp) {
        return new FormattedDateBuilder(context).formatShortSmart(timestamp).toString();
    }

    /** The top list as the last sync stored it (the server's answer), or null without one or with the list off. */
    public static List<InfoTop> getTopList(Context context) {
        return InfoHttpParser.getInfoTopFromResponse(InfoPreferences.getInstance(context).getInfoTop());
    }

    public static String sendGetRequest(String url, Map<String, String> params) {
        return KingsoftHttpUtil.sendHttpGetRequestV2(url, params,null, null);
    }

    /** The same request, its parameters given as name-value pairs. */
    public static String sendGetRequest(String url, List<org.apache.http.NameValuePair> pairs) {
        Map<String, String> params = new java.util.LinkedHashMap<>();
        for (org.apache.http.NameValuePair pair : pairs) {
            params.put(pair.getName(), pair.getValue());
        }
        return sendGetRequest(url, params);
    }

    /** The info entrance's stored show data (its count and show position, as JSON). */
    public static String getInfoEntranceShowData(Context context) {
        return InfoPreferences.getInstance(context).getInfoEntranceShowData();
    }

    public static void setInfoEntranceShowData(Context context, String data) {
        InfoPreferences.getInstance(context).setInfoEntranceShowData(data);
    }

    // 判断资讯列表底部是否显示菜单
    public static boolean showInfoBottomMenuByServer(Context context) {
        // Order matters: a Xiaomi mail account hides the menu even in debug, and debug shows it
        // before the international-build check can hide it.
        if (InfoPreferences.getInstance(context).getHaveXiaomiEmail()) {
            return false;
        }
        if (URLMap.isDebug(context)) {
            return true;
        }
        if (checkMiui()) {
            return false;
        }
        return InfoPreferences.getInstance(context).getInfoListBottomMenuStatus();
    }

    /** Whether the server lets the list show the news entrance (as for the bottom menu). */
    public static boolean showInfoEntranceByServer(Context context) {
        if (InfoPreferences.getInstance(context).getHaveXiaomiEmail()) {
            return false;
        }
        if (URLMap.isDebug(context)) {
            return true;
        }
        if (checkMiui()) {
            return false;
        }
        return InfoPreferences.getInstance(context).getInfoEntranceStatus();
    }

    /** Whether the user's own switch shows the news entrance. */
    public static boolean showInfoEntranceByLocal(Context context) {
        return InfoPreferences.getInstance(context).getInfoSwitchLocal();
    }

    /**
     * Whether the list shows the news entrance now: the server and the user allow it, and the user
     * has not hidden it, or hid it more than a day ago; showHidden shows a hidden one too.
     */
    public static boolean showInfoEntrance(Context context, boolean showHidden) {
        final InfoPreferences prefs = InfoPreferences.getInstance(context);
        return showInfoEntranceByServer(context) && showInfoEntranceByLocal(context)
                && (showHidden || prefs.getShowListItem() || needSyncBy24h(prefs.getDeleteItemTime()));
    }

    /** Whether the time lies outside the last day (a time still to come counts as outside). */
    public static boolean needSyncBy24h(long time) {
        final long now = System.currentTimeMillis();
        return time > now || time < now - DAY;
    }

    /** Whether the server shows the slip of the news entrance. */
    public static boolean showInfoItemSlipByServer(Context context) {
        return InfoPreferences.getInstance(context).getInfoEntranceItemSlipStatus();
    }

    /**
     * 是否是国际版
     */
    public static boolean checkMiui() {
        boolean isMiuiMode = Build.IS_INTERNATIONAL_BUILD;
        return isMiuiMode;
    }

    /** Queues a news request (the list's articles: 100 first, 101 newer than date, 102 older) for the sync. */
    public static void syncInfoData(Context context, int type, long date, com.velberia.info.data.InfoSyncCallback callback) {
        com.velberia.info.data.InfoDataSync.getInstance(context).put2TimelyEventQueue(
                new com.velberia.info.data.InfoEvent(type, date, callback));
    }

    /** Queues the request of the list's entrance items. */
    public static void syncInfoEntrance(Context context) {
        com.velberia.info.data.InfoDataSync.getInstance(context).put2TimelyEventQueue(
                new com.velberia.info.data.InfoEvent(com.velberia.info.data.InfoEvent.TYPE_INFO_LOAD_ENTRANCE, null, null));
    }

    /** The entrance items of the last answer, null without one. */
    public static List<com.velberia.info.model.InfoEntrance> getInfoEntranceList(Context context) {
        return InfoHttpParser.getInfoEntranceFromResponse(InfoPreferences.getInstance(context).getInfoEntrance());
    }

    /** Which of the entrance items shows: the stored show position, within the items there are. */
    public static int getInfoEntranceShowPos(Context context) {
        final List<com.velberia.info.model.InfoEntrance> items = getInfoEntranceList(context);
        final String data = getInfoEntranceShowData(context);
        if (items == null || items.isEmpty() || android.text.TextUtils.isEmpty(data)) {
            return 0;
        }
        try {
            return Math.max(new org.json.JSONObject(data).optInt(
                    com.velberia.info.data.InfoSyncHandler.NAME_ENTRANCE_SHOW_POSITION), 0) % items.size();
        } catch (org.json.JSONException e) {
            return 0;
        }
    }

    /** The banners of the last answer, null without one. */
    public static List<com.velberia.info.model.Banner> getBannerList(Context context) {
        return InfoHttpParser.getBannersFromResponse(InfoPreferences.getInstance(context).getBannerData());
    }

    /** The page's user guide (type 1 the news list), shown once. */
    public static void showUserGuideDialog(android.app.Activity activity, int type) {
        final InfoPreferences prefs = InfoPreferences.getInstance(activity);
        if (activity == null || activity.isFinishing() || prefs.getUserGuideShown(type)) {
            return;
        }
        prefs.setUserGuideShown(type);
        new android.app.AlertDialog.Builder(activity).setMessage(R.string.information_user_guide)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    /** All the news server's channels (a network request: off the main thread), null when it does not answer. */
    public static java.util.TreeSet<com.velberia.info.model.Channel> getInformationChannelListDirectly(Context context) {
        final List<org.apache.http.NameValuePair> pairs = new java.util.ArrayList<>();
        final String result = sendGetRequest(URLMap.getURLInfoChannels(), pairs);
        return com.velberia.email.statistics.KingsoftHttpUtils.isErrorResult(result) ? null
                : InfoHttpParser.getChannelsFromResponse(result);
    }

    /** The channels the user subscribed to, as the news server keeps them for the user's id; null when it does not answer. */
    public static java.util.TreeSet<com.velberia.info.model.Channel> getInformationChannelListByUid(Context context) {
        final List<org.apache.http.NameValuePair> pairs = new java.util.ArrayList<>();
        pairs.add(new org.apache.http.message.BasicNameValuePair("uid",
                InfoPreferences.getInstance(context).getInforUid()));
        final String result = sendGetRequest(URLMap.getURLInfoChannels(), pairs);
        return com.velberia.email.statistics.KingsoftHttpUtils.isErrorResult(result) ? null
                : InfoHttpParser.getChannelsFromResponse(result);
    }

    /** The chosen channels as stored: a JSON array of {"id", "name"}. */
    public static String convertSubscribeListToJson(java.util.Collection<com.velberia.info.model.Channel> channels) {
        final org.json.JSONArray array = new org.json.JSONArray();
        try {
            for (com.velberia.info.model.Channel channel : channels) {
                array.put(new org.json.JSONObject().put("id", channel.getId()).put("name", channel.getName()));
            }
        } catch (org.json.JSONException e) {
            // put with a string key and string values does not throw
        }
        return array.toString();
    }

    /** The ids of the stored chosen channels, comma-separated ("" without any). */
    public static String getChannelIds(String channelsJson) {
        final StringBuilder ids = new StringBuilder();
        if (!android.text.TextUtils.isEmpty(channelsJson)) {
            try {
                final org.json.JSONArray array = new org.json.JSONArray(channelsJson);
                for (int i = 0; i < array.length(); i++) {
                    if (ids.length() > 0) {
                        ids.append(',');
                    }
                    ids.append(array.getJSONObject(i).optString("id"));
                }
            } catch (org.json.JSONException e) {
                return "";
            }
        }
        return ids.toString();
    }
}
