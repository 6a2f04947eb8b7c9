package com.velberia.email.statistics;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * The addresses of the build's own HTTP APIs (statistics, cloud config, bank bills, news, upgrade, push config, ...).
 * Their servers are not part of this program: every address is under the setting {@code wps.api.url} (a system
 * property), which points at this machine unless it is set.
 */
public class URLMap {
    public static final String HOST_PROPERTY = "wps.api.url";

    public static String getOnlineUrlHost() {
        return System.getProperty(HOST_PROPERTY, "http://localhost") + "/";
    }

    private static String url(String path) {
        return getOnlineUrlHost() + path;
    }

    public static boolean isDebug(Context context) {
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static String getBillBankSenderList() { return url("bill/bankSenderList"); }
    public static String getBillIsBill() { return url("bill/isBill"); }
    public static String getBillUploadMail() { return url("bill/uploadMail"); }
    public static String getBillGetBillParseResutl() { return url("bill/parseResult"); }
    public static String getCloudConfigUrl() { return url("config/cloud"); }
    public static String getDomainConfigUrl() { return url("domain/config"); }
    public static String getDomainListUrl() { return url("domain/list"); }
    public static String getDrawerAd() { return url("info/drawerAd"); }
    public static String getFakeMessageBannerUrl() { return url("ad/fakeMessageBanner"); }
    public static String getFeedUploadStatusUrl() { return url("feed/uploadStatus"); }
    public static String getFetchAccessKeyUrl() { return url("auth/accessKey"); }
    public static String getFetchConfigUrl() { return url("config/domain"); }
    public static String getKs3ServerKeyUrl() { return url("ks3/serverKey"); }
    public static String getKs3ServerToken() { return url("ks3/serverToken"); }
    public static String getMailTagDelUrl() { return url("mailTag/delete"); }
    public static String getMailTagFetchByEmailUrl() { return url("mailTag/fetchByEmail"); }
    public static String getMailTagFetchByUserUrl() { return url("mailTag/fetchByUser"); }
    public static String getProxyConfigUrl() { return url("proxy/config"); }
    public static String getProxyConfigUrlV() { return url("proxy/configV"); }
    public static String getProxySwitchCheckUrl() { return url("proxy/switchCheck"); }
    public static String getPushConfigUrl() { return url("push/config"); }
    public static String getPushInvalidConfigUrl() { return url("push/invalidConfig"); }
    public static String getSerLoginErrMapUrl() { return url("login/errorMap"); }
    public static String getSpamListUrl() { return url("blacklist/spamList"); }
    public static String getURLActivityList() { return url("info/activityList"); }
    public static String getURLInfoEntry() { return url("info/entry"); }
    public static String getURLInfoArticles() { return url("info/articles"); }
    public static String getURLInfoBanners() { return url("info/banners"); }
    public static String getURLInfoChannels() { return url("info/channels"); }
    public static String getURLInfoSubscribe() { return url("info/subscribe"); }
    public static String getURLNotifyNewMail() { return url("push/notifyNewMail"); }
    public static String getUpgradeUrl(Context context) { return url("upgrade/check"); }
    public static String getUploadFeedBackUrl() { return url("feedback/upload"); }
    public static String getUploadFileUrl() { return url("file/upload"); }
    public static String getUploadUrl() { return url("receiveTime/upload"); }
    public static String getUserCheckUrl() { return url("receiveTime/userCheck"); }
}
