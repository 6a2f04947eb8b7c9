/*
 * Fetches the proxy server settings for one fixed account address from a remote endpoint, stores
 * the response encoded with RSAUtility in the proxy_server_config preferences, and turns a stored
 * response back into an EmailVIPDetails holding at most one ProxyConfig. fetchProxyServerConfig
 * builds the request through handToServer, and on success saves the encoded text and calls
 * GmailProxy.onProxyStateChanged. getProxyServerConfig later reads that same preference key and
 * hands it to praseJson, which decodes before parsing. The preference key and the email parameter
 * are the same literal, so the writer and the reader must keep them in step. needsReFetch is a
 * separate check over the device's account list.
 */
package com.velberia.email.statistics;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.emailcommon.provider.Account;
import com.velberia.crypto.RSAUtility;
import com.velberia.email.mail.store.GmailProxy;
import com.velberia.email.retrofit.KingsoftHttpUtil;
import com.velberia.log.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GmailProxyServerConfig {
    //默认请求个数
    private static final int DEFAULT_LIMIT = 5;

    //账户类型为:1免费2收费
    private static final String ACCOUNT_TYPE = "accountType";

    /**
     * JSON keys of the first data entry, each passed by position to the ProxyConfig constructor;
     * the IP keys are read as strings and the port keys as ints, so a missing key or a non-numeric
     * port throws and no config is added.
     */
    private static final String LOGIN_IP = "loginIp";

    private static final String LOGIN_PORT = "loginPort";

    private static final String SEND_IP = "sendIp";

    private static final String SEND_PORT = "sendPort";

    private static final String RECV_IP = "recvIp";

    private static final String RECV_PORT = "recvPort";

    /**
     * Top-level response keys; praseJson requires code and msg to be present but does not use
     * their values, and data must be a JSON array.
     */
    private static final String CODE = "code";

    private static final String MSG = "msg";

    private static final String DATA = "data";

    public static int cache = 0;

    public static EmailVIPDetails getProxyServerConfig(Context context) {
        // Returns an EmailVIPDetails even when nothing was stored: a missing preference gives
        // null, which praseJson turns into details with no config and UN_VIP state.
        SharedPreferences sharedPreferences = context.getSharedPreferences(
            "proxy_server_config", Context.MODE_PRIVATE);
        String config = sharedPreferences.getString("proxy.preset@mail.example", null);
        EmailVIPDetails vipDetails =  praseJson("proxy.preset@mail.example", config);
        return vipDetails;
    }

    /**
     * 获取http代理服务器信息
     */
    public static String fetchProxyServerConfig(Context context) {
        String result;
        final String kingsoftwpsmail = "proxy.preset@mail.example";
        // The address is sent as the email parameter with protocol imap; the reply is either
        // something isErrorResult flags as an error or the response body.
        result = handToServer(context, kingsoftwpsmail, "imap");
        if (!KingsoftHttpUtil.isErrorResult(result)) {
            //将公共账号的vip信息加密后放在本地
            SharedPreferences sharedPreferences = context.getSharedPreferences(
                "proxy_server_config", Context.MODE_PRIVATE);
            // The stored text is the encoded form because praseJson always decodes before parsing.
            // result itself is replaced here, so a successful call returns the encoded text rather
            // than the plain body.
            result = RSAUtility.encode(result);
            sharedPreferences.edit().putString(kingsoftwpsmail, result).apply();
            // Called after apply, which updates the in-memory preferences at once, so anything
            // reading the preference from here on sees the new value.
            GmailProxy.onProxyStateChanged();
        } else {
            // On failure nothing is written, so any previously stored configuration stays in
            // place.
            KingsoftAgent.onEventHappened("WPSMAIL_GMAIL_OP_0A");
            LogUtils.d("", "fetchProxyServerConfig err the return json is : " + result);
        }
        return result;
    }

    /**
     * 获取邮箱账号对应的vip信息
     */
    public static EmailVIPDetails praseJson(String defEmailAddress, String result) {
        // Built first so every path, including empty input and parse failures, returns a non-null
        // result carrying the given address.
        EmailVIPDetails emailVIPDetails = new EmailVIPDetails(defEmailAddress);
        if (TextUtils.isEmpty(result)) {
            return emailVIPDetails;
        }
        if (!KingsoftHttpUtil.isErrorResult(result)) {
            try {
                result = RSAUtility.decode(result.trim());
                JSONObject jsonObject = new JSONObject(result);
                // Read only so that a missing code or msg key throws JSONException and skips
                // config creation; the values themselves are discarded.
                jsonObject.getInt(CODE);
                jsonObject.getString(MSG);
                JSONArray jsonArray = jsonObject.getJSONArray(DATA);
                // Only index 0 is used, and any further entries in the array are ignored; an empty
                // array leaves the details without a config.
                if (jsonArray != null && jsonArray.length() > 0) {
                    JSONObject jsonConfig = jsonArray.getJSONObject(0);
                    if (jsonConfig != null) {
                        emailVIPDetails.addConfig(new ProxyConfig(jsonConfig.getInt(ACCOUNT_TYPE),
                            jsonConfig.getString(LOGIN_IP),
                            jsonConfig.getInt(LOGIN_PORT),
                            jsonConfig.getString(SEND_IP),
                            jsonConfig.getInt(SEND_PORT),
                            jsonConfig.getString(RECV_IP),
                            jsonConfig.getInt(RECV_PORT)));
                    }
                }
            } catch (Exception e) {
                // Decode and parse failures are swallowed after logging and reporting an event;
                // the details come back with no config, since addConfig runs only after every
                // field was read.
                e.printStackTrace();
                KingsoftAgent.onEventHappened("WPSMAIL_GMAIL_OP_08");
            }
        }
        return emailVIPDetails;
    }

    /**
     * Returns true only when the given account's address contains the domain string in xiguan and
     * at least one account on the device has an address containing gmail.com. A null account or an
     * empty address returns false without querying the accounts.
     */
    public static boolean needsReFetch(Context context, Account account) {
        boolean needsRefetch = false;
        if (account == null || TextUtils.isEmpty(account.mEmailAddress)) {
            return false;
        }
        List<com.android.emailcommon.provider.Account> accounts = com.android.emailcommon.provider.Account.getAllEmailAccounts(context);
        final String xiguan = "xiaomi.com";

        String currentEmailAddr = account.getEmailAddress();


        for (com.android.emailcommon.provider.Account acct : accounts) {
            String gmailAddr = acct.mEmailAddress;
            // Each iteration overwrites the flag, so the loop must stop at the first match to keep
            // true; with no accounts the result stays false, and an address without the xiguan
            // string gives false for every account.
            needsRefetch =  (gmailAddr != null && gmailAddr.contains("gmail.com") &&
                    currentEmailAddr.contains(xiguan));
            if (needsRefetch) {
                break;
            }
        }
        return needsRefetch;
    }


    /**
     * 获取代理服务器信息
     */
    private static String handToServer(Context context, String emailAddr, String protocol) {
        String result;
        // Picks between the two URLMap endpoints depending on what GmailProxy.addWpsAccount
        // returns.
        final boolean isNeedCreateAccount = GmailProxy.addWpsAccount();
        String url = isNeedCreateAccount ? URLMap.getProxyConfigUrlV() : URLMap.getProxyConfigUrl();

        // TreeMap keeps the parameters ordered by key name, so they iterate as appId, channel,
        // email, limit, protocol.
        Map<String, String> params = new TreeMap<>();
        AppDeviceInfo appDeviceInfo = AppDeviceInfo.getTheAppDeviceInfo(context);
        params.put("email", emailAddr);
        params.put("protocol", protocol);
        params.put("limit", String.valueOf(DEFAULT_LIMIT));

        params.put("appId", appDeviceInfo.getAppID());
        params.put("channel", appDeviceInfo.getAppChannelName());

        result = KingsoftHttpUtil.sendHttpPostRequestV2(url, params);

        return result;
    }


    /**
     * 虚拟服务器
     */
    public static class GmailWebProxy {
        // 代理服务器的ip地址
        private String address;
        // 代理服务器的端口号
        private int port = 0;

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public int getPort() {
            return port;
        }

        public void setPort(int port) {
            this.port = port;
        }
    }

    /**
     * 服务器设置
     */
    public static class ProxyConfig {
        /**
         * 1免费2收费,由 VIP_STATE_ 标识
         */
        private int vipState;

        /**
         * Login, send and receive endpoints, each an address string and a port; isEffective counts
         * a port of 0 or below as unset.
         */
        private String loginIp;
        private int loginPort;
        private String sendIp;
        private int sendPort;
        private String recvIp;
        private int recvPort;


        /**
         * Values expected in vipState from the accountType key; nothing here checks that a parsed
         * value is one of them.
         */
        public static final int VIP_STATE_NORMAL = 1;
        public static final int VIP_STATE_VIP = 2;

        public ProxyConfig(int vipState, String loginIp, int loginPort, String sendIp, int sendPort, String recvIp,
            int recvPort) {
            this.vipState = vipState;
            this.loginIp = loginIp;
            this.loginPort = loginPort;
            this.sendIp = sendIp;
            this.sendPort = sendPort;
            this.recvIp = recvIp;
            this.recvPort = recvPort;
        }

        /**
         * 配置是否有效
         */
        public boolean isEffective() {
            // Requires all three addresses to be non-null and all three ports to be positive; an
            // empty address string still passes.
            return loginIp != null && loginPort > 0 && sendIp != null && sendPort > 0 && recvIp != null &&
                recvPort > 0;
        }

        public int getVipState() {
            return vipState;
        }

        public String getLoginIp() {
            return loginIp;
        }

        public void setLoginIp(String loginIp) {
            this.loginIp = loginIp;
        }

        public int getLoginPort() {
            return loginPort;
        }

        public void setLoginPort(int loginPort) {
            this.loginPort = loginPort;
        }

        public String getSendIp() {
            return sendIp;
        }

        public void setSendIp(String sendIp) {
            this.sendIp = sendIp;
        }

        public int getSendPort() {
            return sendPort;
        }

        public void setSendPort(int sendPort) {
            this.sendPort = sendPort;
        }

        public String getRecvIp() {
            return recvIp;
        }

        public void setRecvIp(String recvIp) {
            this.recvIp = recvIp;
        }

        public int getRecvPort() {
            return recvPort;
        }

        public void setRecvPort(int recvPort) {
            this.recvPort = recvPort;
        }
    }

    /**
     * 邮箱账号对应vip详细信息
     */
    public static class EmailVIPDetails {
        /**
         * A separate scale from ProxyConfig's 1 and 2 values; praseJson never sets vipState, so
         * parsed details stay UN_VIP.
         */
        public static final int UN_VIP = 0;
        public static final int VIP = 1;


        /**
         * 0非vip 1vip
         */
        private int vipState = UN_VIP;

        private List<ProxyConfig> configs = new ArrayList<>();

        /**
         * 精确的账户地址
         */
        private String emailAddress;

        public EmailVIPDetails(String emailAddress) {
            this.emailAddress = emailAddress;
        }

        public String getEmailAddress() {
            return emailAddress;
        }

        public void setEmailAddress(String emailAddress) {
            this.emailAddress = emailAddress;
        }

        public boolean isVIP() {
            return VIP == vipState;
        }

        public int getVipState() {
            return vipState;
        }

        public void setVipState(int vipState) {
            this.vipState = vipState;
        }

        public List<ProxyConfig> getConfigs() {
            return configs;
        }

        public ProxyConfig getOnlyOneConfig() {
            // Returns the first config, or null when the list is empty or was replaced with null
            // through setConfigs.
            return (configs == null || configs.size() == 0) ? null : configs.get(0);
        }

        public void addConfig(ProxyConfig config) {
            // Appends without checking for duplicates or null.
            configs.add(config);
        }

        public void setConfigs(List<ProxyConfig> configs) {
            this.configs = configs;
        }
    }
}
