/*
 * Holds two push-related helpers: one posts a new mail's recipients to a notification URL and
 * records a success or failure event, and the other, on a push for an address, starts a background
 * thread that requests a sync for the matching account after a short wait.
 */
package com.velberia.pushmessage;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.velberia.email.retrofit.KingsoftHttpUtil;
import com.velberia.email.statistics.KingsoftAgent;
import com.velberia.email.statistics.URLMap;
import com.android.emailcommon.mail.Address;
import com.velberia.emailcommon.utility.AndroidAccountUtils;
import com.velberia.log.utils.LogUtils;
import com.norvavio.mail.core.sync.SyncDispatcher;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 小米推送相关的工具类
 */
public class MipushUtils{
	
    private static final String TAG = "MiPusher";
    private static final String MIPUSH_COMMANDID = "commandID";
    private static final String MIPUSH_CONTENT = "content";
    private static final String MIPUSH_MODE = "mode";
    private static final String MIPUSH_EMAIL = "email";


    /**
     * Gathers trimmed to, cc and bcc addresses into one JSON array and returns without a request
     * when all three lists are null or empty.
     */
    public static void sendNewMailToMiPushServer(Address[] toList, Address[] ccList, Address[] bccList) {
        final JSONArray jsonArray = new JSONArray();
        boolean isEmailExist = false;
        if (toList != null && toList.length > 0) {
            for (Address to : toList) {
                jsonArray.put(to.getAddress().trim());
            }
            isEmailExist = true;
        }
        if (ccList != null && ccList.length > 0) {
            for (Address cc : ccList) {
                jsonArray.put(cc.getAddress().trim());
            }
            isEmailExist = true;
        }
        if (bccList != null && bccList.length > 0) {
            for (Address bcc : bccList) {
                jsonArray.put(bcc.getAddress().trim());
            }
            isEmailExist = true;
        }
        if (!isEmailExist) return;
        try {
            // The body nests the address array under content.email beside commandID 7 and mode 1,
            // and the whole body is sent as the string value of a single form field named content.
            final JSONObject params = new JSONObject();
            params.put(MIPUSH_EMAIL, jsonArray);
            final JSONObject body = new JSONObject();
            body.put(MIPUSH_COMMANDID, 7);
            body.put(MIPUSH_CONTENT, params);
            body.put(MIPUSH_MODE, 1);
            
            final String notifyURL = URLMap.getURLNotifyNewMail();
            LogUtils.d(TAG,"url:" + notifyURL);
            Map<String, String> mapParams = new TreeMap<>();
            mapParams.put(MIPUSH_CONTENT,body.toString());
            
            final String result = KingsoftHttpUtil.sendHttpPostRequestV2(notifyURL,mapParams);
            LogUtils.d(TAG, "jsonArray:" + jsonArray.toString()+ ",res:" + result);
            // P05 is recorded both for an error result and for any exception, including JSON or
            // network failures; P04 only for a non-error result.
            boolean isError = KingsoftHttpUtil.isErrorResult(result);
            if (isError) {
            	KingsoftAgent.onEventHappened("WPSMAIL_P05");
                LogUtils.i(TAG, "Sent Http Post Request Failed");
            } else {
            	KingsoftAgent.onEventHappened("WPSMAIL_P04");
            }
        } catch (Exception e) {
        	KingsoftAgent.onEventHappened("WPSMAIL_P05");
        }
    }
    
    /**
     * An empty or null email returns before event P03 is recorded; the account lookup and sync
     * request run off the calling thread.
     */
    public static void handleMiPushForNewMessage(final Context context, final String email) {
        // 没有帐号, 不合法的帐号, 或者没有开启自动同步功能, 就不需要收取邮件
        if(TextUtils.isEmpty(email)){
        	return;
        }
        KingsoftAgent.onEventHappened("WPSMAIL_P03");
        new Thread(){
            @Override
            public void run() {
                Account emailAccount = Account.restoreAccountWithAddress(context, email);
                if(emailAccount == null){
                	return;
                }
                // Accounts set never to check for mail are not synced.
                if (emailAccount.mSyncInterval == Account.CHECK_INTERVAL_NEVER) {
                	return;
                } 
                final android.accounts.Account account = AndroidAccountUtils.
                        getAndroidAccountByCommonAccount(context, emailAccount);
                // No sync request is made when no Android account matches the email account.
                if (account != null) {
                    try {
                        // wait 10 seconds before requesting the sync
                        Thread.sleep(1000 * 10);
                    } catch (InterruptedException e) {
                        // An interrupted wait is only logged, and the sync is still requested.
                        e.printStackTrace();
                    }

                    LogUtils.d(TAG, "requestSync");
                    SyncDispatcher.requestSync(account, EmailContent.AUTHORITY, Bundle.EMPTY);
                }
            }
        }.start();
    }
    
}
