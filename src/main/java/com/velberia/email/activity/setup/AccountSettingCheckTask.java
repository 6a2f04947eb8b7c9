package com.velberia.email.activity.setup;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.android.email.R;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.Policy;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.android.email.EmailApplication;
import com.android.email.mail.Store;
import com.android.email.activity.setup.AccountSettingsUtils;
import com.velberia.email.provider.Utilities;
import com.android.email.service.EmailServiceUtils;
import com.velberia.email.statistics.ExceptionUtils;
import com.velberia.emailcommon.WpsProvider;
import com.velberia.emailcommon.mail.MessagingException;
import com.velberia.emailcommon.utility.TextUtilities;
import com.velberia.log.utils.LogUtils;
import com.velberia.mail.utils.ThreadPoolUtil;
import com.velberia.special.OauthInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class AccountSettingCheckTask {

    private static final int EAS_TYPE = 0;
    private static final String TAG = "AccountSettingCheckTask";
    private static final ArrayList<Integer> sslTag = new ArrayList<>();
    private boolean isCancel = false;
    private final String email;
    private final String password;
    private final boolean isOauth;
    private final Context mContext;
    private final ArrayList<FailSetup> mFailSetups = new ArrayList<>();
    private final LinkedBlockingQueue<ProviderChecker> providerCheckers = new LinkedBlockingQueue<>();
    private final Multimap<String, Future<?>> results = ArrayListMultimap.create();
    private final Multimap<String, Future<?>> resultsNoSsl = ArrayListMultimap.create();
    private final Handler mHandler = new Handler();
    private final AtomicInteger taskCount = new AtomicInteger(0);
    private final OauthInfo mOauth;
    private final int mLoginType;
    private CheckAccountResult mCheckAccountResult;
    int flowMode;
    int mProtocol;
    WpsProvider suggestProvider;
    ExecutorService mPool;

    static {
        sslTag.add(1);
        sslTag.add(5);
        sslTag.add(9);
        sslTag.add(14);
        sslTag.add(2);
        sslTag.add(6);
        sslTag.add(10);
        sslTag.add(13);
    }

    public AccountSettingCheckTask(String address,
                                   String password,
                                   int protocol,
                                   WpsProvider remoteProviderList,
                                   WpsProvider localProviderList,
                                   Context context,
                                   int flow,
                                   OauthInfo oauthInfo,
                                   int loginType,
                                   boolean isOauth) {
        this.email = address;
        this.password = password;
        this.mContext = context;
        this.flowMode = flow;
        this.mOauth = oauthInfo;
        this.mLoginType = loginType;
        if (mLoginType == DomainHelper.DOMAIN_OFFICE) {
            this.mProtocol = 2;
        } else if (mLoginType == DomainHelper.DOMAIN_OFFICE_EXCHANGE) {
            this.mProtocol = EAS_TYPE;
        } else {
            this.mProtocol = protocol;
        }
        this.isOauth = isOauth;
        checkProtocolAndProvider(remoteProviderList, localProviderList);
    }

    public void setCheckAccountResult(CheckAccountResult checkAccountResult) {
        this.mCheckAccountResult = checkAccountResult;
    }

    public void notifyUI(final SetupData setupData,
                         final MessagingException exception,
                         final LoginServiceErrProm.Result errorPrompt) {
        mHandler.post(() -> {
            if (mCheckAccountResult != null) {
                mCheckAccountResult.onResult(setupData, exception, errorPrompt);
                LogUtils.d(TAG, "result = " + (exception == null), new Object[0]);
            }
        });
    }

    private void checkProtocolAndProvider(WpsProvider remoteProviderList,
                                          WpsProvider localProviderList) {
        WpsProvider verifiedBaseProvider = null;
        WpsProvider unVerifiedBaseProvider = null;
        WpsProvider verifiedDefaultProvider = null;
        WpsProvider unVerifiedDefaultProvider = null;
        WpsProvider verifiedHead = null;
        WpsProvider unVerifiedHead = null;
        WpsProvider verifiedHead1 = null;
        WpsProvider unVerifiedHead1 = null;
        String oauth = null;
        if (remoteProviderList != null) {
            oauth = remoteProviderList.oauth;
        }

        for (WpsProvider remoteProvider = remoteProviderList; remoteProvider != null; remoteProvider = remoteProvider.next) {
            remoteProvider.oauth = oauth;
            remoteProvider.isUsed = false;
            if (remoteProvider.accountType == this.mProtocol || this.mProtocol == 3) {
                if (remoteProvider.verified == 1) {
                    if (verifiedBaseProvider == null) {
                        verifiedBaseProvider = remoteProvider;
                        verifiedHead = verifiedBaseProvider;
                    } else {
                        verifiedBaseProvider.next = remoteProvider;
                        verifiedBaseProvider = verifiedBaseProvider.next;
                    }
                } else if (unVerifiedBaseProvider == null) {
                    unVerifiedBaseProvider = remoteProvider;
                    unVerifiedHead = unVerifiedBaseProvider;
                } else {
                    unVerifiedBaseProvider.next = remoteProvider;
                    unVerifiedBaseProvider = unVerifiedBaseProvider.next;
                }
            }
        }

        for (WpsProvider localProvider = localProviderList; localProvider != null; localProvider = localProvider.next) {
            localProvider.oauth = oauth;
            localProvider.isUsed = false;
            if (localProvider.accountType == this.mProtocol || this.mProtocol == 3) {
                if (localProvider.verified == 1) {
                    if (verifiedDefaultProvider == null) {
                        verifiedDefaultProvider = localProvider;
                        verifiedHead1 = verifiedDefaultProvider;
                    } else {
                        verifiedDefaultProvider.next = localProvider;
                        verifiedDefaultProvider = verifiedDefaultProvider.next;
                    }
                } else if (unVerifiedDefaultProvider == null) {
                    unVerifiedDefaultProvider = localProvider;
                    unVerifiedHead1 = unVerifiedDefaultProvider;
                } else {
                    unVerifiedDefaultProvider.next = localProvider;
                    unVerifiedDefaultProvider = unVerifiedDefaultProvider.next;
                }
            }
        }

        if (verifiedBaseProvider != null) {
            verifiedBaseProvider.next = null;
        }

        if (unVerifiedBaseProvider != null) {
            unVerifiedBaseProvider.next = null;
        }

        if (verifiedDefaultProvider != null) {
            verifiedDefaultProvider.next = null;
        }

        if (unVerifiedDefaultProvider != null) {
            unVerifiedDefaultProvider.next = null;
        }

        // 入列顺序
        // 1. Base+已验证
        // 2. Base+未验证
        // 3. Default+已验证
        // 4. Default+未验证
        if (verifiedHead != null) {
            providerCheckers.add(new ProviderChecker(verifiedHead));
        }

        if (unVerifiedHead != null) {
            providerCheckers.add(new ProviderChecker(unVerifiedHead));
        }

        if (verifiedHead1 != null) {
            providerCheckers.add(new ProviderChecker(verifiedHead1));
        }

        if (unVerifiedHead1 != null) {
            providerCheckers.add(new ProviderChecker(unVerifiedHead1));
        }

        LogUtils.i("AccountSettingCheckTask", "VerifiedBaseProvider is null : " + (verifiedHead == null), new Object[0]);
        LogUtils.i("AccountSettingCheckTask", "UnVerifiedBaseProvider is null : " + (unVerifiedHead == null), new Object[0]);
        LogUtils.i("AccountSettingCheckTask", "VerifiedDefaultProvider is null : " + (verifiedHead1 == null), new Object[0]);
        LogUtils.i("AccountSettingCheckTask", "UnVerifiedDefaultProvider is null : " + (unVerifiedHead1 == null), new Object[0]);
        if (providerCheckers.isEmpty()) {
            notifyUI(null,
                    new MessagingException(MessagingException.NO_USEFUL_PROVIDER,
                            mContext.getString(R.string.sign_in_no_useful_provider_error), null),
                    null);
        }
    }

    private boolean isAllProviderIsUsedbyProt() {
        for (ProviderChecker providerChecker : providerCheckers) {
            if (!providerChecker.hasChecked()) {
                for (WpsProvider head = providerChecker.providerHead; head != null; head = head.next) {
                    if (!head.isUsed) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private boolean noProviderAvailable() {
        for (ProviderChecker providerChecker : providerCheckers) {
            if (providerChecker.providerHead != null) return false;
        }
        return true;
    }

    // 判断providerhead是否是ssl
    private boolean getSSLProvider(WpsProvider head) {
        boolean isSSl = true;
        if (head.accountType == EAS_TYPE) {
            if (head.recv_flag == 0 || head.sendPort != 443) isSSl = false;
            return isSSl;
        } else if (sslTag.indexOf(head.recv_flag) <= 0 || sslTag.indexOf(head.send_flag) <= 0) return false;
        else {
            if ((head.recvPort != 993 && head.recvPort != 995) || head.sendPort != 465) isSSl = false;
            return isSSl;
        }
    }

    public boolean excute() {
        if (noProviderAvailable()) {
            return false;
        }
        ArrayList<CheckSettingTask> tasks = new ArrayList<>();
        ProviderChecker providerChecker = providerCheckers.peek();
        if (providerChecker == null) return false;

        if (!providerChecker.hasChecked()) {
            WpsProvider provider;
            if (providerChecker.isFirstCheck()) {
                provider = providerChecker.getProvider();
                CheckSettingTask checkSettingTask = checkAccountSetting(provider);
                if (checkSettingTask != null) {
                    tasks.add(checkSettingTask);
                    LogUtils.d(TAG, "First try check Provider :" + checkSettingTask.toString(), new Object[0]);
                }
            } else {
                WpsProvider nextProvider = providerChecker.getProvider();
                while (nextProvider != null) {
                    CheckSettingTask checkSettingTask = checkAccountSetting(nextProvider);
                    if (checkSettingTask != null) {
                        tasks.add(checkSettingTask);
                        LogUtils.d(TAG, "Concurrent try check Provider :" + checkSettingTask.toString(), new Object[0]);
                    }
                    nextProvider = providerChecker.getProvider();
                }
            }
        } else {
            providerCheckers.remove();
            if (!isAllProviderIsUsedbyProt()) {
                return excute();
            }
            return true;
        }
        // 并行检测
        taskCount.set(tasks.size());
        mPool = ThreadPoolUtil.getCommonThreadPool();
        for (CheckSettingTask checkSettingTask : tasks) {
            String mStoreHost = checkSettingTask.mAccount.mHostAuthRecv == null ?
                    null : checkSettingTask.mAccount.mHostAuthRecv.mAddress;
            if (TextUtils.isEmpty(mStoreHost)) continue;
            // results:这里放入的是Future列表
            LogUtils.d(TAG, "mPool submit :" + checkSettingTask.toString(), new Object[0]);
            synchronized (results) {
                results.put(mStoreHost, mPool.submit(checkSettingTask));
            }
        }
        return true;
    }

    private CheckSettingTask checkAccountSetting(WpsProvider provider) {
        if (suggestProvider == null) {
            suggestProvider = provider;
        }
        CheckSettingTask task = new CheckSettingTask(provider);
        if (task.isValid()) return new CheckSettingTask(provider);
        else {
            LogUtils.w(LogUtils.TAG, "execute CheckSettingTask: " + task, new Object[0]);
            return null;
        }
    }

    public synchronized void cancel() {
        isCancel = true;
    }

    private synchronized boolean isCancelled() {
        return isCancel;
    }

    public synchronized void onResult(SetupData setupData,
                                      MessagingException result,
                                      WpsProvider provider,
                                      LoginServiceErrProm.Result errorPrompt,
                                      long useTime) {
        if (isCancelled()) {
            LogUtils.w(LogUtils.TAG, "AccountSettingCheckTask is canceled", new Object[0]);
            return;
        }

        if (result == null || result.getExceptionType() == MessagingException.SECURITY_POLICIES_REQUIRED) {
            LogUtils.d(TAG, "AccountCheck onResult is success " + provider.toString(), new Object[0]);
            boolean isEas = provider.incomingUri.contains("eas");

            DomainCfgHelper.loginCorrectPush(setupData, EmailApplication.getInstance().getApplicationContext(), email, useTime, String.valueOf((this.mLoginType == DomainHelper.DOMAIN_OTHERS) ? provider.providerId : DomainHelper.domainTypeToProviderType(mLoginType)), isEas ? 1 : 0);

            cancel();

            ExceptionUtils.convertToJsonAndUpload(DomainHelper.getLoginEventType(mLoginType, isOauth),
                    -1, "Login Success!", null, email, TAG, provider);

            notifyUI(setupData, result, errorPrompt);
            String protocol = setupData.getAccount().mHostAuthRecv.mProtocol;
            EmailServiceUtils.EmailServiceInfo info = EmailServiceUtils.getServiceInfo(mContext, protocol);
            if (info != null && info.usesSmtp) {
                long smtpStartTime = System.currentTimeMillis();
                //检测smtp
                AccountSmtpCheck accountSmtpCheck = new AccountSmtpCheck(mContext, setupData);
                MessagingException smtpCheckException = accountSmtpCheck.smtpCheck(false);
                long smtpUseTime = System.currentTimeMillis() - smtpStartTime;
                if (smtpCheckException != null) {
                    addFailSetup(provider, "2", smtpCheckException, errorPrompt, setupData);
                } else {
                    DomainCfgHelper.loginCorrectPush(setupData,
                            mContext,
                            email,
                            smtpUseTime,
                            String.valueOf((this.mLoginType == DomainHelper.DOMAIN_OTHERS) ?
                                    provider.providerId : DomainHelper.domainTypeToProviderType(mLoginType)),
                            1);
                }
            }

            this.cancelTasks();

            if (mFailSetups.size() > 0) {
                DomainCfgHelper.loginErrorCorrectPush(mFailSetups,
                        EmailApplication.getInstance().getApplicationContext(),
                        email,
                        useTime,
                        String.valueOf((this.mLoginType == DomainHelper.DOMAIN_OTHERS) ?
                                provider.providerId : DomainHelper.domainTypeToProviderType(mLoginType)));
            }
        } else {
            taskCount.decrementAndGet();
            LogUtils.d(TAG, "AccountCheck onResult is error : "
                    + "type = " + result.getExceptionType() + " ; "
                    + "data = " + result.getExceptionData() + ", taskCount:" + taskCount.get(), new Object[0]);
            addFailSetup(provider, "1", result, errorPrompt, setupData);
            if (isAllProviderIsUsedbyProt()) {
                if (taskCount.get() <= 0) {
                    onTasksError(provider, result, errorPrompt, setupData);
                }
            } else {
                excute();
            }
        }
    }

    private void addFailSetup(WpsProvider provider,
                              String domain,
                              MessagingException result,
                              LoginServiceErrProm.Result errorPrompt,
                              SetupData setupData) {
        String providerId = provider.id;
        AutoSendAccountConfig.LoginError loginError = new AutoSendAccountConfig.LoginError(
                providerId, domain, String.valueOf(result.getExceptionType()), result.getMessage());
        mFailSetups.add(new FailSetup(providerId, result, provider.from, errorPrompt, setupData, loginError));
    }

    private void onTasksError(WpsProvider provider,
                              MessagingException result,
                              LoginServiceErrProm.Result errorPrompt,
                              SetupData setupData) {
        int max = getTheMaxWeightException();
        if (max < 0 || max >= mFailSetups.size()) {
            LogUtils.w(TAG, "Get failed setup info OOB:" + max + ":" + mFailSetups.size(), new Object[0]);
            max = 0;
            AutoSendAccountConfig.LoginError loginError = new AutoSendAccountConfig.LoginError(
                    provider.id, "1",
                    String.valueOf(result.getExceptionType()), String.join(";", (String[]) result.getExceptionData()));
            mFailSetups.add(new FailSetup(provider.id, result, provider.from, errorPrompt, setupData, loginError));
        }
        FailSetup failSetup = mFailSetups.get(max);
        if (failSetup.bean == null || TextUtils.isEmpty(failSetup.bean.errMsg)) {
            failSetup.bean = TextUtilities.getErrorString(mContext, failSetup.exce, failSetup.setupData);
        }
        notifyUI(failSetup.setupData, failSetup.exce, failSetup.bean);
        try {
            ExceptionUtils.convertToJsonAndUpload(DomainHelper.getLoginEventType(mLoginType, isOauth),
                    failSetup.exce.getExceptionType(), failSetup.exce.getMessage(), LogUtils.getStackTraceString(failSetup.exce),
                    email, failSetup.bean.errMsg, provider);
        } catch (Exception uploadException) {
            uploadException.printStackTrace();
        }
    }

    private int getTheMaxWeightException() {
        // 通过权重选择错误页面，这里暂时默认选择可信赖的Mail（也就是推荐服务器的）的报错信息
        for (int i = 0; i < mFailSetups.size(); i++) {
            FailSetup failSetup = mFailSetups.get(i);
            if (failSetup.id != null && failSetup.id.equals(suggestProvider.id)) return i;
        }
        return mFailSetups.size() == 0 ? -1 : 0;
    }

    private void cancelTasks(Collection<Future<?>> collectorFuture) {
        if (collectorFuture == null) return;
        for (Future<?> future : collectorFuture) {
            if (future != null && !future.isCancelled() && !future.isDone()) future.cancel(true);
        }
    }

    public void cancelTasks() {
        synchronized (results) {
            for (String key : results.keys()) {
                Collection<Future<?>> future = results.get(key);
                cancelTasks(future);
            }
        }

        for (String key : resultsNoSsl.keys()) {
            Collection<Future<?>> future = resultsNoSsl.get(key);
            cancelTasks(future);
        }
    }

    private static class ProviderChecker {   // 记录一类ProviderList的检测状态，一类包含了快速发现建议的provider
        private final WpsProvider providerHead;
        private WpsProvider tProvider;

        public ProviderChecker(WpsProvider providerHead) {
            this.providerHead = providerHead;
            tProvider = providerHead;
        }

        public WpsProvider getProvider() {
            if (isFirstCheck()) {
                tProvider = tProvider.next;
                return providerHead;
            } else if (tProvider == null) {
                return null;
            } else {
                WpsProvider provider = tProvider;
                tProvider = tProvider.next;
                return provider;
            }
        }

        public boolean isFirstCheck() {
            return providerHead == tProvider;// 默认检测第一组
        }

        public boolean hasChecked() {
            return (tProvider == null);
        }
    }

    class CheckSettingTask implements Runnable { // 具体执行检测的线程
        Account mAccount;
        WpsProvider mProvider;
        SetupData mSetupData;
        private long mCheckTime = -1;
        private String mStoreHost;
        private LoginServiceErrProm.Result mErrorPrompt;

        public CheckSettingTask(WpsProvider provider) {
            this.mProvider = provider;
            this.mProvider.isUsed = true;
            mSetupData = new SetupData(flowMode);
            mSetupData.setUsername(email);
            mSetupData.setPassword(password);
            mAccount = AccountSettingsUtils.initAccountFromProvider(mContext, mSetupData, mProvider, mOauth);
            if (mAccount != null) {
                mAccount.mEmailAddress = email;
            }
        }

        public boolean isValid() {
            return (mAccount != null);
        }

        @Override
        public String toString() {
            return "CheckSettingTask{" +
                    "mProvider=" + mProvider +
                    ", mStoreHost='" + mStoreHost + '\'' +
                    ", mAccount=" + mAccount +
                    ", mSetupData=" + mSetupData +
                    ", mCheckTime=" + mCheckTime +
                    ", mErrorPrompt=" + mErrorPrompt +
                    '}';
        }

        @Override
        public void run() {
            if (mAccount == null) {
                onResult(mSetupData, new MessagingException(MessagingException.URI_SYNTAX_EXCEPTION), mProvider, null, mCheckTime);
                return;
            }
            // 这里新增了账号的类型
            this.mAccount.mType = mLoginType;
            this.mStoreHost = mAccount.mHostAuthRecv == null ? null : mAccount.mHostAuthRecv.mAddress;
            MessagingException result = check();
            onResult(mSetupData, result, mProvider, mErrorPrompt, mCheckTime);
        }

        /**
         * Checks the incoming server settings of this task's account.
         * Returns {@code null} on success, otherwise the error found.
         */
        public MessagingException check() {
            mCheckTime = System.currentTimeMillis();
            try {
                if (isCancelled()) {
                    LogUtils.w(LogUtils.TAG, "AccountSettingCheckTask is cancelled", new Object[0]);
                    return null;
                }
                // MessagingException 在这里抛出
                Store store = Store.getInstance(mAccount, mContext);
                if (store == null) {
                    LogUtils.w(LogUtils.TAG, "Can't not get store", new Object[0]);
                    return new MessagingException(MessagingException.UNSPECIFIED_EXCEPTION);
                }
                Bundle bundle = store.checkSettings();
                mCheckTime = System.currentTimeMillis() - mCheckTime;
                int validateResult = MessagingException.NO_ERROR;
                String redirectAddress = null;
                Policy policy;
                MessagingException messagingException = null;
                if (bundle != null) {
                    mAccount.supportIdel = bundle.getBoolean("validate_bundle_idel");
                    mAccount.mProtocolVersion = bundle.getString("validate_protocol_version");
                    validateResult = bundle.getInt("validate_result_code");
                    redirectAddress = bundle.getString("validate_redirect_address", null);
                    if (redirectAddress != null) mAccount.mHostAuthRecv.mAddress = redirectAddress;
                } else {
                    return new MessagingException(MessagingException.UNSPECIFIED_EXCEPTION);
                }

                switch (validateResult) {
                    case MessagingException.HOSTNAME_RESOLVE: {
                        LogUtils.w(LogUtils.TAG, "unknown hostname exception:" + mStoreHost, new Object[0]);
                        synchronized (results) {
                            cancelTasks(results.get(mStoreHost));
                        }
                        cancelTasks(resultsNoSsl.get(mStoreHost));
                        messagingException = new MessagingException(validateResult, mStoreHost);
                        break;
                    }

                    case MessagingException.SECURITY_POLICIES_REQUIRED:
                        policy = bundle.getParcelable("validate_policy_set");
                        mSetupData.setPolicy(policy);
                        messagingException = new MessagingException(validateResult, mStoreHost);
                        break;
                    case MessagingException.SECURITY_POLICIES_UNSUPPORTED:
                        policy = bundle.getParcelable("validate_policy_set");
                        String[] unsupportedRemoteControls = policy.mProtocolPoliciesUnsupported.split("\u0001");
                        messagingException = new MessagingException(validateResult, mStoreHost, unsupportedRemoteControls);
                        break;
                    case MessagingException.NO_ERROR:
                        LogUtils.d(TAG, "success & cancel = " + isCancelled(), new Object[0]);
                        break;
                    default:
                        messagingException = new MessagingException(validateResult,
                                bundle.getString("validate_error_message"));
                }
                return messagingException;
            } catch (MessagingException e) {
                mCheckTime = System.currentTimeMillis() - mCheckTime;
                try {
                    int exceptionType = e.getExceptionType();
                    switch (exceptionType) {
                        case MessagingException.IOERROR:
                        case MessagingException.AUTHENTICATION_FAILED:
                        case MessagingException.DUPLICATE_ACCOUNT:
                        case MessagingException.SECURITY_POLICIES_REQUIRED:
                            mErrorPrompt = TextUtilities.getErrorString(mContext, e, mSetupData);
                            break;
                        case MessagingException.AUTH_REQUIRED:
                            if (!Utilities.isSMTPIndependentVerification(mContext,
                                    mAccount.getEmailAddress())) {
                                e = null;
                            }
                            break;
                        default:
                    }
                } catch (Exception ex) {
                    LogUtils.i("SETTINGS", "checkSetting Exception: " + ex.toString(), new Object[0]);
                    ex.printStackTrace();
                    return e;
                }
                return e;
            }
        }
    }

    static class FailSetup {

        String id;
        MessagingException exce;
        int type;
        LoginServiceErrProm.Result bean;
        SetupData setupData;
        AutoSendAccountConfig.LoginError loginError;

        public FailSetup(String id,
                         MessagingException exce,
                         int type,
                         LoginServiceErrProm.Result bean,
                         SetupData setupData,
                         AutoSendAccountConfig.LoginError loginError) {
            this.id = id;
            this.exce = exce;
            this.type = type;
            this.bean = bean;
            this.setupData = setupData;
            this.loginError = loginError;
        }

    }

    public interface CheckAccountResult {
        void onResult(SetupData setupData, MessagingException result, LoginServiceErrProm.Result errorPrompt);
    }
}
