/*
 * Looks up server settings for a mail domain on a background thread and hands the result back on
 * the thread that created the object. execute starts a GetDomainSetupDataThread, which posts the
 * lowercased domain and a provider-type string to a remote config endpoint. paraseJsonToPrividers
 * turns the reply into up to two linked chains of provider objects. If both chains are missing,
 * the thread looks the domain up in the local database, and if there is still no primary provider
 * it pings the domain. mDomain and mThread remember the latest request so that a repeated call for
 * a domain still being fetched is ignored.
 */
package com.velberia.email.activity.setup;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import androidx.core.util.Pair;

import com.email.sdk.provider.HostAuth;
import com.android.email.EmailApplication;
import com.android.email.activity.setup.AccountSettingsUtils;
import com.velberia.email.retrofit.KingsoftHttpUtil;
import com.velberia.email.statistics.URLMap;
import com.velberia.emailcommon.WpsProvider;
import com.velberia.emailcommon.utility.Utility;
import com.velberia.log.utils.LogUtils;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AutoGetDomainSetupData {
    /**
     * Latest worker started by execute; execute and isRunning read only its isRunning flag.
     */
    GetDomainSetupDataThread mThread;
    private final Handler mHandler;

    private String mDomain;
    private final GetdomainSetupDataCallBack mCallBack;

    private static final String TAG = "AutoGetDomainSetupData";
    /**
     * Sent as providerIds with every request; for example DOMAIN_163 gives "12", and any type that
     * DomainHelper does not map gives "0".
     */
    private final String mProviderType;

    public AutoGetDomainSetupData(GetdomainSetupDataCallBack callBack, int domainType){
        mCallBack = callBack;
        mProviderType = DomainHelper.domainTypeToProviderType(domainType);
        // A Handler built with no arguments binds to the calling thread's Looper, so this object
        // must be created on a thread that has one, and callbacks run on that thread.
        mHandler = new Handler();
    }

    public void execute(String domain){
        if (TextUtils.isEmpty(domain)) {
            return;
        }
        // A repeat request for the same domain, compared ignoring case, is dropped while the
        // previous worker runs. A different domain starts a second worker without stopping the
        // first, and both will deliver callbacks.
        if (mThread != null && mThread.isRunning && domain.equalsIgnoreCase(mDomain)) {
            return;
        }
        mDomain = domain ;
        // The worker keeps the application context, so it holds no screen alive while the request
        // is in flight.
        mThread = new GetDomainSetupDataThread(mDomain,EmailApplication.getInstance().getApplicationContext());
        mThread.start();
    }

    public boolean isRunning() {
        return mThread != null && mThread.isRunning;
    }

    public String getDomain(){
        return mDomain;
    }

    /**
     * Returns null only when the text is not valid JSON. Otherwise the first non-empty array among
     * "configs" and "providerConfigs" fills first and a later one fills second, so a reply with
     * only providerConfigs puts that chain in first and leaves second null.
     */
    public Pair<WpsProvider,WpsProvider> paraseJsonToPrividers(String json) {
        WpsProvider pro1 = null;

        WpsProvider pro2 = null;

        JSONObject object = null;
        try {
            object = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        String domain = object.optString("domain");

        JSONArray configs1 = object.optJSONArray("configs");
        JSONArray configs2 = object.optJSONArray("providerConfigs");
        ArrayList<JSONArray> list = new ArrayList<>();
        list.add(configs1);
        list.add(configs2);

        // The order of the list decides which array becomes first in the Pair.
        for(JSONArray configs : list){
            if(configs == null || configs.length() <= 0){
                continue;
            }
            WpsProvider head = null;
            WpsProvider hc = null;
            for (int i = 0; i < configs.length(); i++) {
                JSONObject object2 = configs.optJSONObject(i);
                if(object2 == null){
                    continue;
                }
                WpsProvider provider = new WpsProvider();
                if (head == null) {
                    head = provider;
                } else {
                    // hc trails as the last node built, so each new provider is appended to the
                    // tail and the chain keeps array order; null elements are skipped without
                    // breaking the links.
                    hc.next = provider;
                }

                // Every entry gets from = 2 and the top-level "domain", which all entries in the
                // reply share.
                provider.from = 2;
                provider.id = object2.optString("id");
                provider.label = null;
                provider.domain = domain;

                String recvPortField = "recvPort";
                String sendPortField = "sendPort";

                // optInt yields 0 and optString yields "" when a key is missing, so absent fields
                // become zero or empty rather than failing the parse.
                int recvFlags = object2.optInt("recvFlags");
                int sendFlags = object2.optInt("sendFlags");

                provider.recv_flag = recvFlags;
                provider.send_flag = sendFlags;
                provider.recvPort = object2.optInt(recvPortField);
                provider.sendPort = object2.optInt(sendPortField);

                String recvAddress = object2.optString("recvAddress");
                String sendAddress = object2.optString("sendAddress");

                provider.recv_address = recvAddress;
                provider.send_address = sendAddress;

                String recvProtocol = object2.optString("recvProtocol");
                String sendProtocol = object2.optString("sendProtocol");
                String recvTemplate = object2.optString("recvTemplate");
                String sendTemplate = object2.optString("sendTemplate");
                try {
                    // domain2 is the part of the receive template before the first backslash, so
                    // corp\email gives "corp" and a template without a backslash gives "". A
                    // template made only of backslashes splits into an empty array, and the empty
                    // catch then leaves domain2 unset.
                    if (recvTemplate.contains("\\")) {
                        String[] params = recvTemplate.split("\\\\");
                        provider.domain2 = params[0];
                    } else {
                        provider.domain2 = "";
                    }
                } catch (Exception e2) {
                }

                // The scheme comes from HostAuth.getSchemeString with the protocol and its flags,
                // followed by "://" and the host address.
                provider.incomingUriTemplate = HostAuth.getSchemeString(recvProtocol, recvFlags) + "://" + recvAddress;
                provider.outgoingUriTemplate = HostAuth.getSchemeString(sendProtocol, sendFlags) + "://" + sendAddress;
                provider.incomingUsernameTemplate = AccountSettingsUtils.checkUsername(recvTemplate);
                provider.outgoingUsernameTemplate = AccountSettingsUtils.checkUsername(sendTemplate);

                provider.send_protocol = sendProtocol;
                // The receive protocol picks the account type, ignoring case: eas gives 0, pop3
                // gives 1, imap gives 2, and anything else, including "", gives -1.
                if ("eas".equalsIgnoreCase(recvProtocol)) {
                    provider.accountType = 0;
                } else if ("pop3".equalsIgnoreCase(recvProtocol)) {
                    provider.accountType = 1;
                } else if ("imap".equalsIgnoreCase(recvProtocol)) {
                    provider.accountType = 2;
                } else {
                    provider.accountType = -1;
                }

                provider.verified = object2.optInt("verified");
                provider.level = object2.optInt("level");
                provider.hots = object2.optInt("hots");
                provider.providerId = object2.optInt("providerId");

                hc = provider;
            }
            // A non-empty array whose elements were all null leaves head null, so pro1 stays null
            // and the next array can still fill it.
            if(pro1 == null){
                pro1 = head;
            }
            else {
                pro2 = head;
            }
        }
        return new Pair<>(pro1 , pro2);
    }

    /**
     * Runs one lookup. The provider and defaultProvider fields are written on this thread and then
     * read inside the posted callback.
     */
    public class GetDomainSetupDataThread extends Thread{

        WpsProvider provider = null;
        WpsProvider defaultProvider = null;
        /**
         * True from construction, before start is called, so execute already treats the worker as
         * running; it is cleared at the very end of run, after the post.
         */
        boolean isRunning = true;
        private final String domain;
        private final Context context;
        public GetDomainSetupDataThread(String domain, Context context){
            // The domain is lowercased here, so the request, the database fallback, the ping and
            // the callback all see the lowercase form.
            this.domain = domain.toLowerCase();
            this.context = context;
        }

        @Override
        public void run() {
            Map<String,String> params = new TreeMap<>();
            params.put("domain",domain);
            String providerType= mProviderType;
            params.put("providerIds",String.valueOf(providerType));
            // Blocking POST on this worker thread; the TreeMap keeps the parameters ordered by
            // key.
            String json = KingsoftHttpUtil.sendHttpPostRequestV2(URLMap.getFetchConfigUrl(), params);
            LogUtils.d(TAG,"domain = ["+domain+"] ; providerIds = ["+providerType+"]sendHttpPostRequestV2 json : "+json);
            if (!KingsoftHttpUtil.isErrorResult(json)) {
                // This local Pair shadows the provider field, which is why the assignments below
                // go through this.provider.
                Pair<WpsProvider,WpsProvider> provider = paraseJsonToPrividers(json);
                if(provider != null && provider.first != null) {
                    WpsProvider pro1 = provider.first;
                    this.provider = pro1;
                }
                if(provider != null &&  provider.second!=null){
                    WpsProvider pro2 = provider.second;
                    this.defaultProvider = pro2;
                }
            } else {
                LogUtils.i(TAG,"Erro to get domain config :"+domain+":"+json);
            }
            // The database fallback runs only when both chains are missing; a reply with only a
            // second chain skips it.
            if (provider == null && defaultProvider == null) {
                // 如果从云端获取不到，则尝试使用本地库里面的缺省配置
                provider = AccountSettingsUtils.findProviderForDomainFromDb(context,domain);
            }
            // ping stays 1 unless there is no primary provider; the callback reports lost internet
            // only when pingIp returned -1.
            int ping = 1;
            if (provider == null) {
                // 如果没有任何配置，则需要做个Ping网络与否的判断
                ping = Utility.pingIp(domain);
            }
            // A final copy is needed because the lambda cannot capture the reassigned ping.
            int finalPing = ping;
            mHandler.post(() -> {
                if (mCallBack != null) {
                    mCallBack.onCallBack(domain,provider,defaultProvider, finalPing == -1);
                }
            });
            isRunning = false;
        }
    }

    /**
     * Receives the primary chain, the second chain (either may be null) and whether the ping
     * reported -1.
     */
    public interface GetdomainSetupDataCallBack{
        void onCallBack(String domain,WpsProvider provider1,WpsProvider provider2, boolean isLostInternet);
    }
}
