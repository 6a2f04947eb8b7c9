/*
 * View model for an account login screen that runs two asynchronous jobs, a domain setup lookup
 * and an account settings check, and publishes their results through LiveData. initGetDomainTask
 * must be called before getLoginConfig, getDomain or isRunning, because those methods call the
 * task it creates. Domain results reach loginDomainLiveData through the callback wrapper.
 * loginAccount cancels any earlier check before starting a new one, and onCleared cancels whatever
 * check is still pending. Each duplicate check runs on the common thread pool and posts its answer
 * to a LiveData created for that call.
 */
package com.norvavio.multiwindow.ui.login.viewmodel;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.SavedStateHandle;

import com.velberia.email.activity.setup.AccountSettingCheckTask;
import com.velberia.email.activity.setup.AutoGetDomainSetupData;
import com.velberia.email.callback.MessageBodySync;
import com.velberia.email.data.AccountInfo;
import com.velberia.emailcommon.WpsProvider;
import com.velberia.emailcommon.mail.MessagingException;
import com.velberia.emailcommon.utility.Utility;
import com.velberia.mail.utils.ThreadPoolUtil;
import com.velberia.special.OauthInfo;
import com.norvavio.multiwindow.adapter.ResetAbleLiveData;
import com.norvavio.multiwindow.arch.livedatawrapper.LiveDataWrapper;
import com.norvavio.multiwindow.main.viewmode.BaseViewModelWithBundle;
import com.norvavio.multiwindow.ui.login.controller.AccountLoginResultBean;
import com.norvavio.multiwindow.ui.login.controller.GetDomainSetupData;
import com.norvavio.multiwindow.ui.login.controller.GetDomainSetupDataLiveDataCallBack;

public class LoginActualMultiConfigViewModel extends BaseViewModelWithBundle {
    /**
     * Filled by the GetDomainSetupDataLiveDataCallBack built in initGetDomainTask.
     */
    private ResetAbleLiveData<GetDomainSetupData> loginDomainLiveData = new ResetAbleLiveData<>();
    private AutoGetDomainSetupData mAutoGetDominSetupData;
    private AccountSettingCheckTask accountSettingCheckTask;
    MutableLiveData<AccountLoginResultBean> loginAccountLiveData = new MutableLiveData<>();

    /**
     * Only stored and returned here; it stays null until setLastCheckDomain is called.
     */
    private String mLastCheckDomain;
    public int mDomainInvalidCount;

    public LoginActualMultiConfigViewModel(@NonNull Application application, @NonNull SavedStateHandle savedStateHandle) {
        super(application, savedStateHandle);
    }

    /**
     * 执行此函数，用于初始化获取域名任务,form为启动来源
     * @param from
     */
    public void initGetDomainTask(int from){
        // Each call builds a new task bound to the same loginDomainLiveData, so existing observers
        // keep receiving results after re-initialisation.
        mAutoGetDominSetupData = new AutoGetDomainSetupData(new GetDomainSetupDataLiveDataCallBack(loginDomainLiveData),from);
    }

    /**
     * 获取域名配置信息
     * @param domain
     */
    public void getLoginConfig(String domain) {
        // Throws NullPointerException if initGetDomainTask has not been called yet.
        mAutoGetDominSetupData.execute(domain);
    }

    /**
     * 获取域名配置信息
     * @return
     */
    public ResetAbleLiveData<GetDomainSetupData> getLoginDomainLiveData(){
        return loginDomainLiveData;
    }

    /**
     * 获取正在进行的 域名任务
     * @return
     */
    public String getDomain(){
        return mAutoGetDominSetupData.getDomain();
    }

    public boolean isRunning(){
        return mAutoGetDominSetupData.isRunning();
    }

    /**
     * 保存上次输入的域名
     * @param domain
     */
    public void setLastCheckDomain(String domain) {
        this.mLastCheckDomain = domain;
    }

    /**
     * 获取上次输入的域名
     * @return
     */
    public String getLastCheckDomain() {
       return mLastCheckDomain;
    }

    /**
     * 检查添加的账号是否已存在
     * @param accountType
     * @param info
     * @param email
     * @return
     */
    public LiveDataWrapper<Boolean> getDuplicateCheckLiveData(int accountType, AccountInfo info, String email) {
        LiveDataWrapper<Boolean> liveDataWrapper = new LiveDataWrapper<>();
        // The lookup runs off the main thread, so the answer is delivered with postValue rather
        // than setValue.
        ThreadPoolUtil.getCommonThreadPool().execute(()->{
            // A non-null info skips the lookup and reports true. True means no existing account
            // was found, since an empty lookup result maps to true.
            if (info != null) {
                liveDataWrapper.postValue(true);
            } else {
                String existingAccount = Utility.findExistingAccount(getContext(), email, accountType);
                liveDataWrapper.postValue(TextUtils.isEmpty(existingAccount));
            }
        });
        return liveDataWrapper;
    }

    /**
     * 检查添加的账号是否已存在
     * @param accountType
     * @param email
     * @return
     */
    public MutableLiveData<Boolean> getDuplicateCheckLiveData(int accountType, String email) {
        MutableLiveData<Boolean> liveDataWrapper = new MutableLiveData<>();
        ThreadPoolUtil.getCommonThreadPool().execute(()->{
                // Same lookup as the three-argument overload, but with no shortcut: every call
                // queries for an existing account.
                String existingAccount = Utility.findExistingAccount(getContext(), email, accountType);
                liveDataWrapper.postValue(TextUtils.isEmpty(existingAccount));
        });
        return liveDataWrapper;
    }

    /**
     *登陆账号
     * @param email
     * @param pwd
     * @param authtype
     * @param inProvider
     * @param outProvider
     * @param color
     */
    public boolean loginAccount(String email, String pwd, int authtype, WpsProvider inProvider, WpsProvider outProvider,int color,OauthInfo oauthInfo,int from,boolean isOAuth2) {
        // Cancelling first detaches the previous task's callback, so its late result cannot
        // overwrite this login's result. It also resets loginAccountLiveData to null.
        cancelLoginAccountTasks();
        accountSettingCheckTask = new AccountSettingCheckTask(email,pwd,authtype,inProvider,outProvider,getContext(),color,oauthInfo,from,isOAuth2);
        accountSettingCheckTask.setCheckAccountResult((account,e,result)->{
            // After a successful login, cached remote sync data for the account is removed before
            // the result is published.
            if(account != null && MessagingException.isLoginSuccess(e)) {
                MessageBodySync.getInstance(getContext()).removeSyncRemoteCacheByAccount(account);
            }
            // setValue must be called on the main thread, so this callback is expected to run
            // there.
            loginAccountLiveData.setValue(new AccountLoginResultBean(account,e,result));
        });
        return accountSettingCheckTask.excute();
    }

    /**
     * 获取登录结果
     * @return
     */
    public MutableLiveData<AccountLoginResultBean> getLoginAccountLiveData(){
         return loginAccountLiveData;
    }

    /**
     * 取消登录任务
     */
    public void cancelLoginAccountTasks(){
        if(accountSettingCheckTask != null){
            // The callback is cleared before cancelling, so a result that races the cancellation
            // is dropped.
            accountSettingCheckTask.setCheckAccountResult(null);
            accountSettingCheckTask.cancelTasks();
            accountSettingCheckTask = null;
        }
        // Null tells observers there is no current result, so they must handle a null value.
        loginAccountLiveData.setValue(null);
    }

    @Override
    protected void onCleared() {
        // Stops a pending settings check and detaches its callback before the view model is
        // destroyed.
        cancelLoginAccountTasks();
        super.onCleared();
    }
}
