/*
 * Static helpers that decide whether an account's mail traffic goes through a proxy and rewrite
 * connection settings to use it. A proxy applies to an address only when the build switch, the
 * server flag and the user flag are all set. The domain must also be gmail.com and the device
 * marked VIP. Endpoints come from GmailProxyServerConfig and are refetched once when missing or
 * unusable. They are written into HostAuth for receive or send, or set as an HTTP proxy on HTTP
 * clients. State changes post to mObjectMutableLiveData so observers can refresh.
 */
package com.velberia.email.mail.store;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.android.emailcommon.provider.Account;
import com.email.sdk.provider.Account2;
import com.android.emailcommon.provider.HostAuth;
import com.android.email.EmailApplication;
import com.velberia.email.statistics.GmailProxyServerConfig;
import com.velberia.email.statistics.GmailProxySwitch;
import com.velberia.emailcommon.utility.HttpUriParam;
import com.velberia.emailcommon.utility.Utility;
import com.velberia.mail.preferences.MailPrefs;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

import miui.os.Build;

import okhttp3.OkHttpClient;

public class GmailProxy {

    public final static String PREFERENCE_FILE = "proxy_server_config";
    public final static String GMAIL_USER_ACCEPT_TO_USE_PROXY = "gmail_user_accept_to_use_proxy";
    public final static String GMAIL_WEB_LOGIN_URL = "webview_login_url";
    public static String WEB_LOGIN_REQUIRED_ACTION = "Web login required.";
    public static String WEB_LOGIN_REQUIRED_URL = "https://accounts.google.com/ContinueSignIn";
    public static String WEB_LOGIN_REQUIRED_DEFAULT = "Invalid credentials (Failure)";
    public static String WEB_LOGIN_GMAIL_DEFAULT_URL = "http://www.gmail.com";
    public static String GMAIL_LOGIN_SUCCESS = "success";
    public final static String CONNECT_GMAIL_TIMEOUT_EXCEPTION = "java.net.SocketTimeoutException:";
    public final static String IO_EXCEPTION = "connect_fail";
    /**
     * Flags written into a HostAuth moved to the proxy; FLAG_OAUTH is added back when the original
     * had it.
     */
    public static int PROXY_FLAGS = 13;
    // 国际版默认关闭代理
    public static boolean sGmailProxySwitch = !Build.IS_INTERNATIONAL_BUILD;
    /**
     * Observers are notified with a null value on each proxy state change; the value carries no
     * data.
     */
    public static MutableLiveData<Object> mObjectMutableLiveData = new MutableLiveData<>();
    /**
     * Application context, filled lazily by getContext.
     */
    private static Context mContext;

    /**
     * The only domain isGmail accepts, compared ignoring case.
     */
    public static final String IMAP_VIP_SUPPORTED_MAIL_DOMAIN = "gmail.com";
    public static final String IMAP_VIP_EXTRA_ACCOUNT = "extra_account";

    public static final String INTENT_VIP_RECEIVE_EMAIL_SWITH_CHANGED = "intent.vip.receieve.email.switch_changed";

    public static boolean isGmail(String address) {
        if (TextUtils.isEmpty(address)) {
            return false;
        }
        int i = address.indexOf('@');
        if (i != -1) {
            address = address.toLowerCase().substring(i + 1, address.length());
        }
        return IMAP_VIP_SUPPORTED_MAIL_DOMAIN.equalsIgnoreCase(address);
    }

    public static boolean isGmail(Account account) {
        return account != null && isGmail(Utility.getRealAddress(account));
    }

    public static boolean isGmailAndGlobalSwitchOn(Account account) {
        return account != null && isGmailAndGlobalSwitchOn(Utility.getRealAddress(account));
    }

    public static boolean newLoginIsProxyEnable() {
        return false;
    }

    public static boolean isGmailAndGlobalSwitchOn(String address) {
        // Short-circuits in order, so when sGmailProxySwitch is false or the address is empty,
        // MailPrefs is never read.
        return sGmailProxySwitch
                && !TextUtils.isEmpty(address)
                && MailPrefs.get(getContext()).getEnableServerGmailProxy()
                && isGmail(address);
    }

    /**
     * 代理总开关关闭或服务器关闭代理时，这里拿到的也是false
     */
    public static boolean isProxyEnableWithoutGmailCheck() {
        // Unlike isProxyEnable, this skips the address and VIP-device checks. It needs only the
        // build switch, the server flag and the user flag.
        if (!sGmailProxySwitch) {
            return false;
        }

        MailPrefs mailPrefs = MailPrefs.get(getContext());
        if (!mailPrefs.getEnableServerGmailProxy()) {
            return false;
        }
        return mailPrefs.getEnableGmailProxy();
    }

    public static boolean isProxyEnable(Account account) {
        String realAddress = Utility.getRealAddress(account);
        if (TextUtils.isEmpty(realAddress)) {
            return false;
        }

        // An account passes when getAccountType returns 0 or its mType is Account2.TYPE_GMAIL. Any
        // other account is refused before the address checks.
        if (account.getAccountType(getContext()) != 0 && account.mType != Account2.TYPE_GMAIL) {
            return false;
        }
        return isProxyEnable(realAddress);
    }

    public static boolean isProxyEnable(String address) {
        if (!isGmailAndGlobalSwitchOn(address)) {
            return false;
        }

        MailPrefs mailPrefs = MailPrefs.get(getContext());
        // The device must also be marked VIP, which addWpsAccount sets. Until then the user flag
        // is ignored.
        if (!mailPrefs.isVipDevice()) {
            return false;
        }

        return mailPrefs.getEnableGmailProxy();
    }

    // 检查设备上的账号，同时更新是不是vip device
    public static boolean addWpsAccount() {
        MailPrefs mailPrefs = MailPrefs.get(getContext());
        // The VIP mark is sticky: once set, true is returned without scanning system accounts
        // again.
        if (mailPrefs.isVipDevice()) {
            return true;
        }

        AccountManager accountManager = AccountManager.get(getContext());
        // Scans the accounts visible to AccountManager. The first whose name passes isVipMail
        // marks the device, and the scan stops.
        android.accounts.Account[] wpsAccount = accountManager.getAccounts();
        for (android.accounts.Account account : wpsAccount) {
            if (account != null && isVipMail(account.name)) {
                mailPrefs.setVipDeviceTrue();
                return true;
            }
        }
        return false;
    }

    public static boolean isVipMail(String mail) {
        if (TextUtils.isEmpty(mail)) {
            return false;
        }
        String mailDomain = Utility.getAccountDomain(mail);
        // Plain substring tests on the domain, so a domain containing any of the three strings
        // anywhere in it matches.
        return mailDomain.contains("xiaomi") || mailDomain.contains("kingsoft") || mailDomain.contains("wps");
    }

    public static void setProxyEnable(boolean isEnable) {
        MailPrefs mailPrefs = MailPrefs.get(getContext());
        // Persists the user's choice before observers are notified, so they read the new value.
        mailPrefs.setEnableGmailProxy(isEnable);
        onProxyStateChanged();
    }

    public static void forceRefreshGmailProxy(Context context) {
        GmailProxySwitch gmailProxySwitch = new GmailProxySwitch();
        // Observers are notified right after the check is started, without waiting for its result.
        gmailProxySwitch.doCheckGmailProxySwitchAsync(context);
        onProxyStateChanged();
    }

    public static void setSwitchFromServer(Context context, boolean isServerFetchFinished) {
        MailPrefs mailPrefs = MailPrefs.get(context);
        // The server flag is stored as given. A new switch check starts only when it is true, and
        // observers are notified either way.
        mailPrefs.setEnableServerGmailProxy(isServerFetchFinished);
        if (isServerFetchFinished) {
            GmailProxySwitch gmailProxySwitch = new GmailProxySwitch();
            gmailProxySwitch.doCheckGmailProxySwitchAsync(context);
        }
        onProxyStateChanged();
    }

    public static void setSwitchFromServer(Context context, boolean isServerFetchFinished, int gmailProxySwitchAble) {
        // Applies the server value only when the selector matches this build: 0 for any build, 1
        // development, 2 alpha, 3 stable. Any other code, or a mismatch, leaves MailPrefs and
        // observers untouched.
        switch (gmailProxySwitchAble) {
            case IS_ALL_VERSION:
                setSwitchFromServer(context, isServerFetchFinished);
                break;
            case IS_DEVELOPMENT_VERSION:
                if (Build.IS_DEVELOPMENT_VERSION) {
                    setSwitchFromServer(context, isServerFetchFinished);
                }
                break;
            case IS_ALPHA_BUILD:
                if (Build.IS_ALPHA_BUILD) {
                    setSwitchFromServer(context, isServerFetchFinished);
                }
                break;
            case IS_STABLE_VERSION:
                if (Build.IS_STABLE_VERSION) {
                    setSwitchFromServer(context, isServerFetchFinished);
                }
                break;

            default:
                break;

        }
    }

    public static boolean isNeedHitToUseProxy(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
        // Defaults to true when the flag was never written to the proxy_server_config preferences.
        return pref.getBoolean(GMAIL_USER_ACCEPT_TO_USE_PROXY, true);
    }

    public static void setNeedHitToUseProxy(Context context, boolean isNeednot) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE).edit();
        editor.putBoolean(GMAIL_USER_ACCEPT_TO_USE_PROXY, isNeednot);
        // commit writes synchronously, so the value is stored when this returns.
        editor.commit();
    }

    public static boolean chang2ProxyHostRecv(HostAuth hostAuth) {

        // Uses only the single config from getOnlyOneConfig. A missing or non-effective one
        // triggers one fetch and a second read.
        GmailProxyServerConfig.ProxyConfig proxyConfig = GmailProxyServerConfig.getProxyServerConfig(getContext()).getOnlyOneConfig();

        if (proxyConfig == null || !proxyConfig.isEffective()) {
            GmailProxyServerConfig.fetchProxyServerConfig(getContext());
            proxyConfig = GmailProxyServerConfig.getProxyServerConfig(getContext()).getOnlyOneConfig();
        }

        // When no effective config is found, false is returned and the HostAuth is left unchanged.
        if (proxyConfig != null && proxyConfig.isEffective()) {
            hostAuth.mAddress = proxyConfig.getRecvIp();
            hostAuth.mPort = proxyConfig.getRecvPort();
            // All other flag bits are replaced by PROXY_FLAGS; only FLAG_OAUTH survives from the
            // original flags.
            if ((hostAuth.mFlags & HostAuth.FLAG_OAUTH) != 0) {
                hostAuth.mFlags = PROXY_FLAGS | HostAuth.FLAG_OAUTH;
            } else {
                hostAuth.mFlags = PROXY_FLAGS;
            }
            return true;
        } else {
            return false;
        }
    }

    public static boolean chang2ProxyHostSend(HostAuth hostAuth) {

        // Same steps as chang2ProxyHostRecv, but with the send address and port.
        GmailProxyServerConfig.ProxyConfig proxyConfig = GmailProxyServerConfig.getProxyServerConfig(getContext()).getOnlyOneConfig();

        if (proxyConfig == null || !proxyConfig.isEffective()) {
            GmailProxyServerConfig.fetchProxyServerConfig(getContext());
            proxyConfig = GmailProxyServerConfig.getProxyServerConfig(getContext()).getOnlyOneConfig();
        }

        if (proxyConfig != null && proxyConfig.isEffective()) {
            hostAuth.mAddress = proxyConfig.getSendIp();
            hostAuth.mPort = proxyConfig.getSendPort();
            if ((hostAuth.mFlags & HostAuth.FLAG_OAUTH) != 0) {
                hostAuth.mFlags = PROXY_FLAGS | HostAuth.FLAG_OAUTH;
            } else {
                hostAuth.mFlags = PROXY_FLAGS;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * 设置http代理服务器
     */
    public static void setHttpProxy(HttpUriParam httpUriParam) {
        // Takes the first config entry via getTcpProxyConfig, not getOnlyOneConfig as the HostAuth
        // methods do. A missing entry causes one fetch and a second read.
        GmailProxyServerConfig.ProxyConfig proxyConfig = getTcpProxyConfig();
        if (proxyConfig == null) {
            GmailProxyServerConfig.fetchProxyServerConfig(getContext());
            proxyConfig = getTcpProxyConfig();
        }

        // 构造时的时候端口号会限制在0~65535之间，协议是不限制的
        if (proxyConfig != null && (proxyConfig.getLoginPort() > 65535 || proxyConfig.getLoginPort() < 0)) {
            GmailProxyServerConfig.fetchProxyServerConfig(getContext());
            proxyConfig = getTcpProxyConfig();
        }

        // Example: a login port of 70000 causes a refetch at the previous step. If the refetched
        // config still has 70000, or none exists, httpUriParam gets no proxy.
        if (proxyConfig != null && proxyConfig.getLoginPort() <= 65535 && proxyConfig.getLoginPort() >= 0) {
            httpUriParam.setProxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyConfig.getLoginIp(), proxyConfig.getLoginPort())));
        }

    }

    public static void setHttpProxy(OkHttpClient.Builder builder) {
        // Same selection and port checks as the HttpUriParam version, applied to an
        // OkHttpClient.Builder.
        GmailProxyServerConfig.ProxyConfig proxyConfig = getTcpProxyConfig();
        if (proxyConfig == null) {
            GmailProxyServerConfig.fetchProxyServerConfig(getContext());
            proxyConfig = getTcpProxyConfig();
        }

        // 构造时的时候端口号会限制在0~65535之间，协议是不限制的
        if (proxyConfig != null && (proxyConfig.getLoginPort() > 65535 || proxyConfig.getLoginPort() < 0)) {
            GmailProxyServerConfig.fetchProxyServerConfig(getContext());
            proxyConfig = getTcpProxyConfig();
        }

        if (proxyConfig != null && proxyConfig.getLoginPort() <= 65535 && proxyConfig.getLoginPort() >= 0) {
            builder.proxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyConfig.getLoginIp(), proxyConfig.getLoginPort())));
        }

    }

    public static GmailProxyServerConfig.ProxyConfig getTcpProxyConfig() {
        List<GmailProxyServerConfig.ProxyConfig> list = GmailProxyServerConfig.getProxyServerConfig(getContext()).getConfigs();
        // Null when no configs are stored, otherwise the first entry.
        if (list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    // 通知代理状态已改变
    public static void onProxyStateChanged() {
        // postValue may be called from any thread. Posts made before the main thread handles them
        // collapse into the last one, which loses nothing since the value is always null.
        mObjectMutableLiveData.postValue(null);
    }

    public static Context getContext() {
        // Cached after the first call. It is the application context, so holding it statically
        // keeps no activity alive.
        if (mContext == null) {
            mContext = EmailApplication.getInstance().getApplicationContext();
        }
        return mContext;
    }

    public static final int PROXY_ACTIONS = 0;
    public static final int PROXY_ACTION_CONNECTION = 1;
    public static final int PROXY_ACTION_CONNECTION_FAIL = 2;
    public static final int PROXY_ACTION_SYNC = 3;

    /**
     * Three %s slots, for proxy, action and cost time, each on a tab-aligned line and ending with
     * a blank line.
     */
    public static final String LOG_FORMAT = "Proxy:   \t%s\nAction:  \t%s\nCostTime:\t%s\n\n";

    public static final String TAG = "GmailProxy";
    private static final String KINGSOFT = "kingsoft";
    private static final String XIAOMI = "xiaomi";
    private static final String WPS = "wps";

    /**
     * Build selectors read by the three-argument setSwitchFromServer.
     */
    private static final int IS_ALL_VERSION = 0;
    private static final int IS_DEVELOPMENT_VERSION = 1;
    private static final int IS_ALPHA_BUILD = 2;
    private static final int IS_STABLE_VERSION = 3;

}
