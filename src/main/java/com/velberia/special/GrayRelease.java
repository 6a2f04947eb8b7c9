/*
 * Fetches a server-driven feature configuration at most about once every one to two days and
 * writes each feature switch into the app's preference stores. getCloudConfig is the entry point:
 * it passes the battery-saving window check in canSync and the jittered interval in needSyncBy24h,
 * then decides whether any account passes the Utility server check. It builds the query with
 * createParams and sends a GET request. A non-error reply stamps the local sync time and goes to
 * analyzeConfig, which parses the JSON and applies each project switch in a fixed order. The three
 * public static flags are shared state that getCloudConfig clears on each attempt past its time
 * checks.
 */
package com.velberia.special;

import android.content.Context;
import android.text.TextUtils;

import com.velberia.email.receivetime.TimeAnalyzer;
import com.velberia.email.receivetime.Uploader;
import com.velberia.email.retrofit.KingsoftHttpUtil;
import com.velberia.email.statistics.AppDeviceInfo;
import com.velberia.email.statistics.URLMap;
import com.velberia.emailcommon.utility.Utility;
import com.velberia.info.utils.InfoUtils;
import com.velberia.log.utils.LogUtils;
import com.velberia.mail.optimize.battery.BatterySavingManager;
import com.velberia.mail.preferences.GrayReleasePreferences;
import com.velberia.mail.preferences.InfoPreferences;
import com.velberia.mail.preferences.MailPrefs;
import com.android.email.providers.Account;
import com.android.email.utils.AccountUtils;
import com.norvavio.mail.blacklist.BlackListContactor;

import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.TreeMap;

import miui.os.Build;

import org.json.JSONObject;

public class GrayRelease {

    public static String TAG = "GrayRelease";

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, a full day. It is the fixed part of the sync interval in
     * needSyncBy24h.
     */
    public static final long MILLIS_PER_DAY = 24 * 60 * 60 * 1000;

    /**
     * Query keys that createParams puts into the request map; PARAM_LAST_SYNC_TIME is also the key
     * analyzeConfig reads from the response root.
     */
    public static final String PARAM_APP_ID = "appId";
    public static final String PARAM_ANDROID_VERSION = "androidVersion";
    public static final String PARAM_BRAND = "brand";
    public static final String PARAM_PHONE_MODEL = "phoneModel";
    public static final String PARAM_VERSION_CODE = "versionCode";
    public static final String PARAM_VERSION_NAME = "versionName";
    public static final String PARAM_MIUI_VERSION = "miuiVersion";
    public static final String PARAM_DEVICE_ID = "deviceId";
    public static final String PARAM_LAST_SYNC_TIME = "lastSyncTime";
    public static final String PARAM_CHANNEL = "channel";

    /**
     * Suffixes that checkMiVersion appends after the region prefix; at most one is added, tested
     * in alpha, dev, stable order.
     */
    private static final String MIUI_ALPHA_FLAG = "alpha";
    private static final String MIUI_DEVELOPMENT_FLAG = "dev";
    private static final String MIUI_STABLE_FLAG = "stable";
    /**
     * Region prefixes; exactly one of them starts every string checkMiVersion returns.
     */
    private static final String MIUI_INTERNATIONAL_FLAG = "i_";
    private static final String MIUI_NATIONAL_FLAG = "n_";

    /**
     * Key of the response object whose children hold the per-feature configs; when it is absent,
     * only the server sync time is saved.
     */
    private static final String PARAM_PROJECTS = "projects";

    /**
     * Child keys under projects. MiInfoListEntrance, MiInfoList and MiInfoDrawer are read only
     * when needReinitialInfoRelativeSwitches is false; the other keys used below are read on every
     * parse.
     */
    private static final String PARAM_MI_QQ_AUTO_LOGIN = "MIQQAutoLogin";
    private static final String PARAM_MI_NTES_AUTO_LOGIN = "MI163AutoLogin";
    private static final String PARAM_MI_CONFIRM_DELETE = "ConfirmDelete";
    private static final String PARAM_MI_INFO_LIST_ENTRANCE = "MiInfoListEntrance";
    private static final String PARAM_MI_INFO_LIST = "MiInfoList";
    private static final String PARAM_MI_INFO_DRAWER = "MiInfoDrawer";
    private static final String PARAM_MI_SPAM_CLASSIFY = "MISpamClassify";
    private static final String PARAM_MI_RE_FRE = "MIRecvFreq";
    private static final String PARAM_MI_RE_FRE_2 = "MIRecvFreqV2";
    private static final String PARAM_MI_SPAM_LIST = "MISpamList";
    /**
     * Field names inside project objects: freq is read with getInt, switch is compared to
     * STATUS_OPEN, and entrance, item_slip, bottom_menu and bottom_ad are compared to
     * SHOW_BY_SERVER.
     */
    private static final String PARAM_MI_SPAM_LIST_FREQ = "freq";
    private static final String PARAM_ALL_AD_SWITCH = "MIADSwitchNew";
    private static final String PARAM_CID = "cid";
    private static final String PARAM_SWITCH = "switch";
    private static final String PARAM_DOMAIN = "domain";
    private static final String PARAM_TYPE = "type";
    private static final String PARAM_SUB_CID = "subCid";
    private static final String PARAM_ENTRANCE = "entrance";
    private static final String PARAM_ITEM_SLIP = "item_slip";
    private static final String PARAM_BOTTOM_MENU = "bottom_menu";
    private static final String PARAM_BOTTOM_AD = "bottom_ad";

    /**
     * Value that turns an info-related field on; any other value turns it off, including a missing
     * field, which optString returns as an empty string.
     */
    public static final String SHOW_BY_SERVER = "show";
    /**
     * Value of a project's switch field that turns the feature on; any other value turns it off.
     */
    public static final String STATUS_OPEN = "open";

    /**
     * getCloudConfig sets all three to false once both its time checks pass, even when it returns
     * early afterwards; no code in this class sets them back to true.
     */
    public static boolean sSaveGraySwitchResultIsOpen = true;   //INFO开关，默认打开
    public static boolean sSaveListGraySwitchResultIsClose = true;   //资讯列表底部的菜单，默认关闭
    public static boolean sSaveMenuGraySwitchResultIsClose = true;   //资讯列表抽屉，默认关闭

    /**
     * Builds the tag sent as miuiVersion by joining a region prefix and an optional channel
     * suffix. For example, an international stable build gives "i_stable", while a national build
     * with none of the three channel flags set gives just "n_".
     */
    public static String checkMiVersion() {
        String miuiVersion = "";
        if (Build.IS_INTERNATIONAL_BUILD) {
            miuiVersion += MIUI_INTERNATIONAL_FLAG;
        } else {
            miuiVersion += MIUI_NATIONAL_FLAG;
        }

        if (Build.IS_ALPHA_BUILD) {
            miuiVersion += MIUI_ALPHA_FLAG;
        } else if (Build.IS_DEVELOPMENT_VERSION) {
            miuiVersion += MIUI_DEVELOPMENT_FLAG;
        } else if (Build.IS_STABLE_VERSION) {
            miuiVersion += MIUI_STABLE_FLAG;
        }
        return miuiVersion;
    }

    /**
     * Returns false when the current time falls between one minute before and twenty minutes after
     * either the start or the end of battery saving, as reported by BatterySavingManager. For
     * example, with a start at 23:00:00, any call strictly between 22:59:00 and 23:20:00 is
     * refused; both bounds are exclusive.
     */
    public static boolean canSync(final Context context) {
        boolean canSync = true;
        long currentTime = System.currentTimeMillis();
        BatterySavingManager batterySavingManager = BatterySavingManager.getInstance();
        long startTime = batterySavingManager.getBeginBatterySavingRealTime(context);
        long endTime = batterySavingManager.getEndBatterySavingRealTime(context);
        // 省电开始或结束时间的前1分钟到后20分钟内，不触发同步
        if (com.velberia.email.statistics.URLMap.isDebug(context)) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            LogUtils.i(TAG, "Start Time:" + sdf.format(startTime) + " , End time:" + sdf.format(endTime) + " , currentTime:" + sdf.format(currentTime), new Object[0]);
        }
        // 60 * 1000 * 20 is 1,200,000 ms (20 minutes) after and 1 * 60 * 1000 is 60,000 ms (1
        // minute) before; the next branch applies the same bounds to endTime.
        if (currentTime < startTime + 60 * 1000 * 20 && currentTime > startTime - 1 * 60 * 1000) {

            LogUtils.i(TAG, String.format("wake up time period ,don't allow sync,currentTime %d : start time %d", currentTime, startTime), new Object[0]);
            canSync = false;
        } else if (currentTime < endTime + 60 * 1000 * 20 && currentTime > endTime - 1 * 60 * 1000) {
            canSync = false;
            LogUtils.i(TAG, String.format("wake up time period ,don't allow sync,currentTime %d : end time %d", currentTime, endTime), new Object[0]);

        }
        return canSync;
    }

    /**
     * Runs one sync attempt and uses the return value of sendGetRequest directly as the response
     * text. During a battery-saving window, or before the jittered interval has passed, it returns
     * without work and leaves the static flags untouched.
     */
    public static void getCloudConfig(Context context) {
        if (!GrayRelease.canSync(context)) {
            return;
        }

        if (!needSyncBy24h(context)) {
            return;
        }

        boolean needReinitialInfoRelativeSwitch = false;//是否需要重新初始化资讯相关开关

        // The preference flag is sticky: once an account passes the server check it is stored as
        // true, so later calls skip the account scan.
        boolean isHaveXMEmail = InfoPreferences.getInstance(context).getHaveXiaomiEmail();
        if (!isHaveXMEmail) {
            Account[] accountArray = AccountUtils.getAccounts(context);
            // One matching account is enough to set needReinitialInfoRelativeSwitch, which later
            // makes analyzeConfig skip the three info-related projects.
            for (int i = 0; i < accountArray.length; i++) {
                if (Utility.isXiaoMiServer(accountArray[i].getAccountManagerAccount().name)) {
                    InfoPreferences.getInstance(context).setHaveXiaomiEmail(true);
                    needReinitialInfoRelativeSwitch = true;
                }
            }
        } else {
            needReinitialInfoRelativeSwitch = true;
        }

        //资讯相关开关重置为false
        sSaveGraySwitchResultIsOpen = false;
        sSaveListGraySwitchResultIsClose = false;
        sSaveMenuGraySwitchResultIsClose = false;

        // The flags above are already cleared at this point, so an empty URL or a failed request
        // still leaves them false.
        String cloudUrl = URLMap.getCloudConfigUrl();
        if (TextUtils.isEmpty(cloudUrl)) {
            LogUtils.e(TAG, "getInfoconfig error", new Object[0]);
            return;
        }

        GrayReleasePreferences grayReleasePrefs = GrayReleasePreferences.getInstance(context);

        // Besides device and app details, the request echoes back the server's last sync time that
        // analyzeConfig stored.
        Map<String, String> syncParams = createParams(context, grayReleasePrefs);
        String resultStatus = InfoUtils.sendGetRequest(cloudUrl, syncParams);

        // On an error result nothing is stamped, so the next call retries as soon as canSync
        // allows instead of waiting out the interval.
        if (KingsoftHttpUtil.isErrorResult(resultStatus)) {
            LogUtils.e(TAG, "resultStatus error", new Object[0]);
            return;
        }

        // The stamp is written before the empty check, so an empty but non-error reply still
        // counts as a completed sync and defers the next one by 24 to 48 hours.
        grayReleasePrefs.setSyncConfigLastTime(System.currentTimeMillis());

        if (TextUtils.isEmpty(resultStatus)) {
            return;
        }

        analyzeConfig(resultStatus, grayReleasePrefs, context, needReinitialInfoRelativeSwitch);
    }

    /**
     * Collects the ten query parameters into a TreeMap, so they iterate in alphabetical key order
     * rather than insertion order. The lastSyncTime value is whatever analyzeConfig last stored
     * from a server reply.
     */
    public static Map<String, String> createParams(Context context, GrayReleasePreferences grayReleasePrefs) {
        AppDeviceInfo appDeviceInfo = AppDeviceInfo.getTheAppDeviceInfo(context);
        String miuiVersion = checkMiVersion();
        Map<String, String> params = new TreeMap<>();
        params.put(PARAM_ANDROID_VERSION, android.os.Build.VERSION.RELEASE);
        params.put(PARAM_BRAND, android.os.Build.BRAND);
        params.put(PARAM_PHONE_MODEL, android.os.Build.MODEL);
        params.put(PARAM_VERSION_CODE, String.valueOf(appDeviceInfo.getAppVersionCode()));
        params.put(PARAM_VERSION_NAME, appDeviceInfo.getAppVersionName());
        params.put(PARAM_APP_ID, appDeviceInfo.getAppID());
        params.put(PARAM_MIUI_VERSION, miuiVersion);
        params.put(PARAM_LAST_SYNC_TIME, String.valueOf(grayReleasePrefs.getLastSyncTimeByServer()));
        params.put(PARAM_CHANNEL, appDeviceInfo.getAppChannelName());
        params.put(PARAM_DEVICE_ID, appDeviceInfo.getDeviceID());
        return params;
    }

    /**
     * Parses the reply and applies the switches in a fixed order inside one try block. Any
     * exception, such as a non-JSON body, is logged and stops every later step, while switches
     * already written stay written. Passing true for needReinitialInfoRelativeSwitches skips the
     * three info-related projects and leaves their preferences unchanged.
     */
    public static void analyzeConfig(String resultStatus, GrayReleasePreferences grayPrefs, Context context, boolean needReinitialInfoRelativeSwitches) {
        if (grayPrefs == null) {
            return;
        }

        try {
            JSONObject jsonRoot = new JSONObject(resultStatus);
            // getLong throws when the key is absent, so a reply without lastSyncTime changes
            // nothing at all.
            long serverSyncTime = jsonRoot.getLong(PARAM_LAST_SYNC_TIME);
            grayPrefs.setLastSyncTimeByServer(serverSyncTime);
            // The server time is saved before projects is read, so it is kept even when projects
            // is absent.
            JSONObject jsonProjects = jsonRoot.optJSONObject(PARAM_PROJECTS);
            if (jsonProjects == null) {
                return;
            }
            //与资讯相关的开关，默认是关闭
            InfoPreferences infoPreferences = InfoPreferences.getInstance(context);

            //只有没有xiaomi邮箱账号的用户，才会走到灰度测试开关
            if (!needReinitialInfoRelativeSwitches) {
                //增加列表底部入口开关、item左滑开关
                JSONObject jsonListEntrance = jsonProjects.optJSONObject(PARAM_MI_INFO_LIST_ENTRANCE);
                // A missing project object leaves its preferences as they were, while a present
                // object with a missing field writes false.
                if (jsonListEntrance != null) {
                    //入口开关
                    if (jsonListEntrance.optString(PARAM_ENTRANCE).equals(SHOW_BY_SERVER)) {
                        infoPreferences.setInfoEntranceStatus(true);
                    } else {
                        infoPreferences.setInfoEntranceStatus(false);
                    }
                    //item左滑开关
                    if (jsonListEntrance.optString(PARAM_ITEM_SLIP).equals(SHOW_BY_SERVER)) {
                        infoPreferences.setInfoEntranceItemSlipStatus(true);
                    } else {
                        infoPreferences.setInfoEntranceItemSlipStatus(false);
                    }
                }

                //增加底部菜单开关：信息列表底部菜单开关
                JSONObject jsonListRelated = jsonProjects.optJSONObject(PARAM_MI_INFO_LIST);
                if (jsonListRelated != null) {
                    if (jsonListRelated.optString(PARAM_BOTTOM_MENU).equals(SHOW_BY_SERVER)) {
                        infoPreferences.setInfoListBottomMenuStatus(true);
                    } else {
                        infoPreferences.setInfoListBottomMenuStatus(false);
                    }
                }

                //增加抽屉相关开关：抽屉底部广告开关
                JSONObject jsonDrawerRelated = jsonProjects.optJSONObject(PARAM_MI_INFO_DRAWER);
                if (jsonDrawerRelated != null) {
                    if (jsonDrawerRelated.optString(PARAM_BOTTOM_AD).equals(SHOW_BY_SERVER)) {
                        infoPreferences.setInfoDrawerBottomAdStatus(true);
                    } else {
                        infoPreferences.setInfoDrawerBottomAdStatus(false);
                    }
                }
            }

            // Each project below follows one pattern. If the project is absent or not an object,
            // it is ignored. If its switch equals open, the code writes true or opens the feature.
            // Any other switch value, including none, writes false or closes it.
            if (jsonProjects.has(PARAM_MI_QQ_AUTO_LOGIN)) {
                JSONObject jsonQQAutoLogin = jsonProjects.optJSONObject(PARAM_MI_QQ_AUTO_LOGIN);
                if (jsonQQAutoLogin != null) {
                    if (STATUS_OPEN.equals(jsonQQAutoLogin.optString(PARAM_SWITCH))) {
                        MailPrefs.get(context).setQQAutoLoginSwitch(true);
                    } else {
                        MailPrefs.get(context).setQQAutoLoginSwitch(false);
                    }
                }
            }


            if (jsonProjects.has(PARAM_MI_NTES_AUTO_LOGIN)) {
                JSONObject jsonNtesAutoLogin = jsonProjects.optJSONObject(PARAM_MI_NTES_AUTO_LOGIN);
                if (jsonNtesAutoLogin != null) {
                    if (STATUS_OPEN.equals(jsonNtesAutoLogin.optString(PARAM_SWITCH))) {
                        MailPrefs.get(context).setNtesAutoLoginSwitch(true);
                    } else {
                        MailPrefs.get(context).setNtesAutoLoginSwitch(false);
                    }
                }
            }


            if (jsonProjects.has(PARAM_MI_CONFIRM_DELETE)) {
                JSONObject jsonConfirmDelete = jsonProjects.optJSONObject(PARAM_MI_CONFIRM_DELETE);
                if (jsonConfirmDelete != null) {
                    if (STATUS_OPEN.equals(jsonConfirmDelete.optString(PARAM_SWITCH))) {
                        MailPrefs.get(context).setConfirmDeleteSwitch(true);
                    } else {
                        MailPrefs.get(context).setConfirmDeleteSwitch(false);
                    }
                }
            }

            if (jsonProjects.has(PARAM_MI_SPAM_CLASSIFY)) {
                JSONObject jsonSpamClassify = jsonProjects.optJSONObject(PARAM_MI_SPAM_CLASSIFY);
                if (jsonSpamClassify != null) {
                    if (STATUS_OPEN.equals(jsonSpamClassify.optString(PARAM_SWITCH))) {
                        MailPrefs.get(context).setSpamClassify(true);
                    } else {
                        MailPrefs.get(context).setSpamClassify(false);
                    }
                }
            }

            // The test here is inverted, closing the Uploader on anything but open, which gives
            // the same outcome as the other projects.
            if (jsonProjects.has(PARAM_MI_RE_FRE)) {
                JSONObject jsonReFre = jsonProjects.optJSONObject(PARAM_MI_RE_FRE);
                if (jsonReFre != null) {
                    if (!STATUS_OPEN.equals(jsonReFre.optString(PARAM_SWITCH))) {
                        Uploader.closeUpload();
                    } else {
                        Uploader.openUpload();
                    }
                }
            }

            if (jsonProjects.has(PARAM_MI_SPAM_LIST)) {
                JSONObject jsonSpamList = jsonProjects.optJSONObject(PARAM_MI_SPAM_LIST);
                if (jsonSpamList != null) {
                    BlackListContactor blackListContactor = new BlackListContactor();
                    if (!STATUS_OPEN.equals(jsonSpamList.optString(PARAM_SWITCH))) {
                        blackListContactor.closePeriodicFetch(context);
                    } else {
                        // getInt throws when freq is missing or not numeric, and the catch then
                        // also skips MIRecvFreqV2 below.
                        int frequency = jsonSpamList.getInt(PARAM_MI_SPAM_LIST_FREQ);
                        // The periodic fetch is rescheduled only when the frequency differs from
                        // the stored one, but the value is stored either way. For example, with 12
                        // stored, a received 12 schedules nothing new, while a received 6
                        // reschedules with 6.
                        if (frequency != MailPrefs.get(context).getSpamListFreq()) {
                            blackListContactor.periodicFetch(frequency, context);
                        }
                        MailPrefs.get(context).setSpamListFreq(frequency);
                    }
                }
            }

            // This block runs last, so an exception in any earlier block keeps this switch from
            // being applied.
            if (jsonProjects.has(PARAM_MI_RE_FRE_2)) {
                JSONObject jsonReFre2 = jsonProjects.optJSONObject(PARAM_MI_RE_FRE_2);
                if (jsonReFre2 != null) {
                    TimeAnalyzer timeAnalyzer = new TimeAnalyzer();
                    if (!STATUS_OPEN.equals(jsonReFre2.optString(PARAM_SWITCH))) {
                        timeAnalyzer.closeUpload(context);
                    } else {
                        timeAnalyzer.openUpload(context);
                    }
                }
            }

        } catch (Exception e) {
            LogUtils.e(TAG, e, "getInfoSwitchStatus error", new Object[0]);
        }
    }

    /**
     * The threshold is a full day plus a random extra drawn anew on each call; 8.64E07 is
     * 86,400,000 ms, so the extra runs from 0 up to just under another day. For example, a draw of
     * 0.5 gives 43,200,000 + 86,400,000 = 129,600,000 ms (36 hours), so a sync 30 hours old is not
     * due yet but one 40 hours old is.
     */
    private static boolean needSyncBy24h(Context context) {
        long currentTime = System.currentTimeMillis();
        GrayReleasePreferences grayPrefs = GrayReleasePreferences.getInstance(context);
        long lastTime = grayPrefs.getSyncConfigLastTime();
        // 上次同步时间大于当前时间，或者超过24小时再加上0~24小时的随机时间，重新同步灰度开关列表
        // 随机时间用于分散同步时间
        if (lastTime > currentTime || lastTime < currentTime - ((long) (Math.random() * 8.64E07) + MILLIS_PER_DAY)) {
            return true;
        } else {
            return false;
        }
    }
}
