/*
 * Implements RegContext for the MiPushClient push service, bridging it to the local email
 * accounts. Topics come from account addresses (the part after '@') and from device info, while
 * user accounts are the addresses themselves plus "eo-" graph IDs. Accounts are cached in
 * mAllAccounts: getAllUserId reloads it on every call, getAllAccountTopic and getLocalUserAccounts
 * load it only when null or empty, and dispose clears it. One instance holding the application
 * context is shared through getInstance.
 */
package com.velberia.pushmessage;

import android.content.Context;

import com.android.emailcommon.provider.Account;
import com.velberia.email.retrofit.KingsoftHttpUtil;
import com.velberia.email.statistics.AppDeviceInfo;
import com.velberia.pushserver.beans.RegContext;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * 推送服务帮助类
 */
public class MiPushRegContext implements RegContext {
    private Context mContext;
    private List<Account> mAllAccounts;
    private String mRegId;
    private static MiPushRegContext mMiPushRegContext = null;

    /**
     * Double-checked locking creates the shared instance on the first call; later calls ignore the
     * context argument.
     */
    public static RegContext getInstance(Context context) {
        if (mMiPushRegContext == null) {
            synchronized (MiPushRegContext.class) {
                if (mMiPushRegContext == null) {
                    // Storing the application context keeps the singleton from holding a
                    // shorter-lived context.
                    mMiPushRegContext = new MiPushRegContext(context.getApplicationContext());
                }
            }
        }
        return mMiPushRegContext;
    }

    private MiPushRegContext(Context context) {
        this.mContext = context;
    }


    @Override
    public Context getContext() {
        return mContext;
    }

    @Override
    public void dispose(){
        if (null != mAllAccounts){
            mAllAccounts.clear();
            mAllAccounts = null;
        }
        mRegId = null;
    }

    @Override
    public String getRegId() {
        return MiPushClient.getRegId(mContext);
    }

    @Override
    public void setRegId(String regId) {
        this.mRegId = regId;
    }

    @Override
    public void setAlias(String accountId) {
         MiPushClient.setAlias(mContext, accountId, null);
    }

    @Override
    public void unSetAlias(String accountId) {
        MiPushClient.unsetAlias(mContext, accountId, null);
    }

    @Override
    public void unsubscribe(String topic) {
        MiPushClient.unsubscribe(mContext, topic, null);
    }

    @Override
    public void subscribe(String topic) {
        MiPushClient.subscribe(mContext, topic, null);
    }

    /**
     * The non-short-circuit | evaluates both checks on every response.
     */
    @Override
    public boolean isPushToServerError(String response) {
        return KingsoftHttpUtil.isErrorResult(response) | KingsoftHttpUtil.isNetErrorResult(response);
    }

    @Override
    public void saveAllTopicToDb() {
    }

    @Override
    public Set<String> getDeleteAccountTopic(Set<String> allTopic) {
        List<Account> accounts = Account.getAllEmailAccounts(mContext);
        Set<String> mailaccounts = new HashSet<>();
        for(int a = 0 ; a <accounts.size() ; a++) {
            mailaccounts.add(accounts.get(a).getEmailAddress());
        }
        mailaccounts.removeAll(allTopic);
        Set<String> deletedTopic = new HashSet<>();
        Set<String> activeTopic = new HashSet<>();
        if (mailaccounts.size() > 0){
            Iterator it = mailaccounts.iterator();
            while (it.hasNext()){
                activeTopic.add(getAccountTopic((String)it.next()));
            }
        }
        Iterator its = allTopic.iterator();
        while (its.hasNext()){
            String account = (String)its.next();
            String topic = getAccountTopic(account);
            if (!activeTopic.contains(topic)){
                deletedTopic.add(topic);
            }
        }
        return deletedTopic;
    }

    @Override
    public Set<String> getPublicTopic(){
        return getPublicTopic(AppDeviceInfo.getTheAppDeviceInfo(mContext));
    }

    public String getAccountTopic(Account account) {
        String email = account.getEmailAddress();
        return getAccountTopic(email);
    }

    @Override
    public String getAccountTopic(String email) {
        return email.substring(email.indexOf('@') + 1);
    }

    /**
     * Reloads mAllAccounts as a side effect, so later topic and user-account lookups reuse this
     * list.
     */
    public  List<Long> getAllUserId(){
        List<Long> userIds = new ArrayList<>();
        mAllAccounts = Account.getAllEmailAccounts(mContext);
        if (null != mAllAccounts){
            for (Account account : mAllAccounts){
                userIds.add(account.getId());
            }
        }
        return userIds;
    }

    @Override
    public Set<String> getAllAccountTopic() {
        Set<String> topics = new HashSet<>();
        if (null == mAllAccounts || mAllAccounts.size() == 0) {
            mAllAccounts = Account.getAllEmailAccounts(mContext);
        }
        for (int a = 0; a < mAllAccounts.size(); a++) {
            topics.add(getAccountTopic(mAllAccounts.get(a)));
            topics.add(mAllAccounts.get(a).getEmailAddress());
        }
        return topics;
    }

    /**
     * Channel name, version name and app ID; equal values collapse into one set entry.
     */
    private Set<String> getPublicTopic(AppDeviceInfo deviceInfo){
        Set<String> topics = new HashSet<>();
        topics.add(deviceInfo.getAppChannelName());
        topics.add(deviceInfo.getAppVersionName());
        topics.add(deviceInfo.getAppID());
        return topics;
    }

    @Override
    public List<String> getAllTopic() {
        return MiPushClient.getAllTopic(mContext);
    }

    @Override
    public void registerPush(Context context, String miPushappID, String miPushappKey) {
        MiPushClient.registerPush(context, miPushappID, miPushappKey);
    }

    /**
     * Language code of the default locale, such as "en".
     */
    @Override
    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    @Override
    public void setUserAccount(String userAccount) {
        MiPushClient.setUserAccount(mContext, userAccount, null);
    }

    @Override
    public void unsetUserAccount(String useraccount) {
        MiPushClient.unsetUserAccount(mContext, useraccount, null);
    }

    @Override
    public List<String> getAllUserAccount() {
        return MiPushClient.getAllUserAccount(mContext);
    }

    /**
     * Adds every address, then "eo-" plus the graph user ID for accounts whose protocol name
     * contains "graph".
     */
    @Override
    public Set<String> getLocalUserAccounts() {
        Set<String> userAccounts = new HashSet<>();
        if (null == mAllAccounts || mAllAccounts.size() == 0) {
            mAllAccounts = Account.getAllEmailAccounts(mContext);
        }
        for (int a = 0; a < mAllAccounts.size(); a++) {
            userAccounts.add(getUserAccount(mAllAccounts.get(a).getEmailAddress()));

        }
        for(Account account : mAllAccounts) {
            if(account.getProtocol(mContext).contains("graph")){
                userAccounts.add("eo-" + account.getGraphUserId());
            }
        }
        return userAccounts;
    }

    /**
     * getUserAccount is the identity here, so this returns a copy of the input set.
     */
    @Override
    public Set<String> getDeleteUserAccount(Set<String> allAccount) {
        Set<String> userDeleteAccounts = new HashSet<>();
        Iterator iterator = allAccount.iterator();
        while (iterator.hasNext()){
            String userAccount = (String)iterator.next();
            userDeleteAccounts.add(getUserAccount(userAccount));
        }
        return userDeleteAccounts;
    }

    /**
     * Builds ",a,b" and drops the leading comma; the set from getArrayTopic always holds the
     * account topic, so substring(1) never sees an empty string.
     */
    private String getTopics(AppDeviceInfo deviceInfo, Account account){
        Set<String> topics =getArrayTopic(deviceInfo, account);
        Iterator iterator = topics.iterator();
        String topic = "";
        while (iterator.hasNext()){
            topic = topic + "," + (String)iterator.next();
        }
        return topic.substring(1);
    }

    private Set<String> getArrayTopic(AppDeviceInfo deviceInfo, Account account){
        Set<String> topics = new HashSet<>();
        topics.add(getAccountTopic(account));
        topics.addAll(getPublicTopic(deviceInfo));
        return topics;
    }

    @Override
    public String getUserAccount(String userAccount){
        return userAccount;
    }
}
