/*
 * Uploads, in the background, the mail server setup that a sign-in used. One lazily created
 * instance keeps the application context. sendBackCorrectConfig checks the hosts,
 * getMD5ParasConfig builds a key-sorted parameter map, and the target is the push URL for a
 * working setup or the invalid-config URL when a LoginError is given. MySendRun sends the request
 * on a shared thread pool, and the reply is discarded.
 */
package com.velberia.email.activity.setup;

import android.content.Context;
import android.text.TextUtils;

import com.android.emailcommon.provider.HostAuth;
import com.velberia.email.retrofit.KingsoftHttpUtil;
import com.velberia.email.statistics.AppDeviceInfo;
import com.velberia.email.statistics.URLMap;
import com.velberia.mail.utils.ThreadPoolUtil;

import java.util.Map;
import java.util.TreeMap;

public class AutoSendAccountConfig {


    private static AutoSendAccountConfig mSender;
    Context mContext;

    private AutoSendAccountConfig(Context c) {
        // Only the application context is kept, so the static instance holds no activity.
        mContext = c.getApplicationContext();
    }

    /**
     * Synchronized so that concurrent first calls create one instance; the context passed on later
     * calls is ignored.
     */
    public synchronized static AutoSendAccountConfig getInstance(Context context) {
        if (mSender == null) {
            mSender = new AutoSendAccountConfig(context);
        }
        return mSender;
    }
    public void sendBackCorrectConfig(String domain, HostAuth hostRecv, HostAuth hostSend,
                                      long time, String providerId, int verified, LoginError loginError){
        // Nothing is sent unless both hosts and both logins are present and the send host has a
        // non-zero mConfigId.
        if (hostSend == null) {
            return ;
        }
        if (hostSend.mConfigId == 0) {
            return;
        }
        if (hostRecv == null || hostRecv.mLogin == null || hostSend.mLogin == null) {
            return;
        }

        Map<String,String> params = getMD5ParasConfig( domain,  hostRecv,  hostSend,
                time, providerId, verified,loginError);
        String url=null ;
        // A null loginError marks a working setup; any LoginError sends the same fields plus the
        // error details to the invalid-config URL.
        if(loginError==null){
            url = URLMap.getPushConfigUrl();
        }else{
            url = URLMap.getPushInvalidConfigUrl();
        }
        // Runs off the caller's thread, and the caller gets no result or failure back.
        ThreadPoolUtil.getCommonThreadPool().execute(new MySendRun(params,url));
    }

    /**
     * Its four fields become the id, errorStage, errorType and errorMsg request parameters.
     */
    public static class LoginError{
        String id ;
        String errorStage;
        String errorType;
        String errorMsg;

        public LoginError(String id , String stage , String type , String msg){
            this.id=id ;
            this.errorStage=stage ;
            this.errorType=type ;
            this.errorMsg=msg ;
        }
    }

    private static class MySendRun implements Runnable{

        private final Map<String,String> mParams;
        private final String url;
        public MySendRun(Map<String, String> p, String url) {
            mParams=p;
            this.url=url;
        }

        @Override
        public void run() {
            // The response is ignored and nothing is retried.
            KingsoftHttpUtil.sendHttpPostRequestV2(url, mParams);

        }
    }

    /** "corp\\a@b.com" gives "corp\\email" and "a@b.com" gives "email"; with no '@' it is "user". */
    private static String loginTemplate(String login) {
        if (login.contains("\\")) {
            String[] parts = login.split("\\\\", -1);
            return parts[1].contains("@") ? parts[0] + "\\email" : parts[0] + "\\user";
        }
        return login.contains("@") ? "email" : "user";
    }

    /**
     * The raw logins are never put in the map, only the template derived from each; the hosts and
     * logins must be non-null, which sendBackCorrectConfig checks first.
     */
    public Map<String,String> getMD5ParasConfig(String domain, HostAuth hostRecv, HostAuth hostSend,
                                                long time, String providerId, int verified,LoginError loginError){
        String recvAddress = hostRecv.mAddress;
        String send_address = hostSend.mAddress;
        String recvProtocol = hostRecv.mProtocol;
        String sendProtocol = hostSend.mProtocol;

        String recvTemplate = loginTemplate(hostRecv.mLogin);
        String sendTemplate = loginTemplate(hostSend.mLogin);

        // TreeMap orders the parameters alphabetically by key.
        Map<String,String> params = new TreeMap<>();
        params.put("domain", domain);
        params.put("recvProtocol", recvProtocol);
        params.put("recvAddress", recvAddress);
        params.put("recvPort", String.valueOf(hostRecv.mPort));
        params.put("recvFlags", String.valueOf(hostRecv.mFlags));
        params.put("validateTime", String.valueOf(time));
        params.put("recvTemplate", recvTemplate);
        params.put("sendProtocol", sendProtocol);
        params.put("sendAddress", send_address);
        params.put("sendPort", String.valueOf(hostSend.mPort));
        params.put("sendFlags", String.valueOf(hostSend.mFlags));
        params.put("sendTemplate", sendTemplate);

        // The client's channel name and app version go with every upload.
        AppDeviceInfo info = AppDeviceInfo.getTheAppDeviceInfo(mContext);
        params.put("channel", info.getAppChannelName());
        params.put("appVersion", info.getAppVersionName());

        params.put("providerId",providerId);
        params.put("verified",String.valueOf(verified));

        if(loginError!=null){
            params.put("id",loginError.id);
            params.put("errorType",loginError.errorType);
            params.put("errorStage",loginError.errorStage);
            // An empty or null message is replaced by "no error message".
            params.put("errorMsg",TextUtils.isEmpty(loginError.errorMsg)?"no error message":loginError.errorMsg);
        }


        return params ;
    }
}
