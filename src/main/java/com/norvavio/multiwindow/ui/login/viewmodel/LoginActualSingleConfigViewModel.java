package com.norvavio.multiwindow.ui.login.viewmodel;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.SavedStateHandle;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.provider.Policy;
import com.android.email.NotificationController;
import com.android.email.activity.setup.AccountSettingsUtils;
import com.velberia.email.activity.setup.DomainCfgHelper;
import com.velberia.email.activity.setup.DomainHelper;
import com.velberia.email.activity.setup.LoginServiceErrProm;
import com.velberia.email.activity.setup.SetupData;
import com.velberia.email.callback.MessageBodySync;
import com.android.email.mail.Sender;
import com.android.email.mail.Store;
import com.velberia.email.provider.Utilities;
import com.android.email.service.EmailServiceUtils;
import com.velberia.emailcommon.mail.MessagingException;
import com.velberia.emailcommon.utility.TextUtilities;
import com.velberia.log.utils.LogUtils;
import com.android.email.preferences.AccountPreferences;
import com.velberia.mail.utils.Utils;
import com.velberia.special.LoginSpecialHandle;
import com.velberia.special.OauthInfo;
import com.norvavio.multiwindow.main.ui.toast.ToastHelper;
import com.norvavio.multiwindow.main.viewmode.BaseViewModelWithBundle;

import java.util.concurrent.FutureTask;

public class LoginActualSingleConfigViewModel extends BaseViewModelWithBundle {

    private static final String TAG = "PadCheckSingleSettingsViewModel";
    MutableLiveData<OnLoginSingleConfigResultBean> loginSingleConfigResultBeanMutableLiveData = new MutableLiveData<>();

    public MutableLiveData<OnLoginSingleConfigResultBean> getLoginSingleConfigResultBeanMutableLiveData() {
        return loginSingleConfigResultBeanMutableLiveData;
    }

    public static class OnLoginSingleConfigResultBean {

        SetupData setupData;
        LoginState loginState;
        Account account;
        MessagingException ex;
        String err_msg;
        boolean mErrorFromSent;

        public OnLoginSingleConfigResultBean(SetupData setupData, LoginState loginState, Account account, MessagingException ex, String err_msg, boolean mErrorFromSent) {
            this.setupData = setupData;
            this.loginState = loginState;
            this.account = account;
            this.ex = ex;
            this.err_msg = err_msg;
            this.mErrorFromSent = mErrorFromSent;
        }

        public SetupData getSetupData() {
            return setupData;
        }

        public LoginState getLoginState() {
            return loginState;
        }

        public Account getAccount() {
            return account;
        }

        public MessagingException getEx() {
            return ex;
        }

        public String getErr_msg() {
            return err_msg;
        }

        public boolean ismErrorFromSent() {
            return mErrorFromSent;
        }
    }

    private FutureTask loginTaskTask;

    public LoginActualSingleConfigViewModel(Application application, SavedStateHandle savedStateHandle) {
        super(application, savedStateHandle);
    }

    private SetupData mSetupData;
    private Account checkAccount;

    private void init(final SetupData data, boolean bc, OauthInfo info) {
        mSetupData = data;
        Account checkaccount = data.getAccount();
        checkAccount = checkaccount;
        if (bc) {
            String type = (Utils.isOutlookDomainsMail(checkaccount.getEmailAddress())
                    || DomainHelper.isOffice365Series(checkAccount.mType)) ? "OutLook" : "Gmail";
            AccountSettingsUtils.initAccountFromSettings(getContext(), mSetupData, info,type);
        }
    }
    public void start(final SetupData setupData, int mode) {
        start(setupData, mode, false, null);
    }

    public void start(final SetupData setupData, int mode, boolean bc, OauthInfo info) {
        cancel();
        LogUtils.d(TAG, "start!");
        SetupData myDataClone;
        if (setupData==null){
            myDataClone = new SetupData();
        }else{
            try {
                myDataClone = (SetupData) setupData.clone();
            } catch (CloneNotSupportedException e) {
                myDataClone = setupData;
            }
        }

        init(myDataClone, bc,info);
        LoginSingleConfigCallable callable = new LoginSingleConfigCallable(getContext(), mode, checkAccount,myDataClone, loginSingleConfigResultBeanMutableLiveData);
        loginTaskTask = new FutureTask(callable, null) {
            @Override
            public boolean cancel(boolean mayInterruptIfRunning) {
                callable.cancel();
                return super.cancel(mayInterruptIfRunning);
            }
        };
        getThreadPool().execute(loginTaskTask);
    }

    public void cancel() {
        if (loginTaskTask != null && !loginTaskTask.isDone() && !loginTaskTask.isCancelled()) {
            loginTaskTask.cancel(true);
        }
        LogUtils.d(TAG, "cancel:" + loginTaskTask);
        if (loginSingleConfigResultBeanMutableLiveData.getValue()!=null){
            loginSingleConfigResultBeanMutableLiveData.setValue(null);
        }
    }

    public enum LoginState {
        /**
         * Begin.
         */
        STATE_START,

        /**
         * In the process of checking autodiscover.
         */
        STATE_CHECK_AUTODISCOVER,

        /**
         * In the process of checking incoming settings.
         */
        STATE_CHECK_INCOMING,

        /**
         * In the process of checking outgoing settings.
         */
        STATE_CHECK_OUTGOING,

        /**
         * Ended with a successful check.
         */
        STATE_CHECK_OK,

        /**
         * Ended with a check that resulted in a policy exception. This means that the
         * provided username and password were good, but that the server has applied
         * security policies to the account that are not supported by the client.
         */
        STATE_CHECK_SHOW_SECURITY,

        /**
         * Ended with an error.
         */
        STATE_CHECK_ERROR,

        /**
         * The autodiscover process resulted in an authentication dialog
         */
        STATE_AUTODISCOVER_AUTH_DIALOG,

        /**
         * The autodiscover process resulted in a response
         */
        STATE_AUTODISCOVER_RESULT,

        /**
         * User has successfully finished entering account information.
         */
        STATE_FINISH,

    }

    public static class LoginSingleConfigCallable implements Runnable {
        final Context context;
        final int mMode;
        final Account mAccount;

        final String mCheckEmail;
        final String mStoreHost;
        final String mCheckPassword;
        private final SetupData mSetupData;

        boolean mErrorFromSent = false;
        private LoginServiceErrProm.Result mErrorPrompt;

        private long mCheckTime;
        private final MutableLiveData<OnLoginSingleConfigResultBean> loginSingleConfigResultBeanMutableLiveData;

        public LoginSingleConfigCallable(final Context context, int mode, Account account, SetupData mSetupData, MutableLiveData<OnLoginSingleConfigResultBean> loginSingleConfigResultBeanMutableLiveData) {
            this.context = context;
            this.mSetupData = mSetupData;
            mMode = mode;
            mAccount = account;
            mCheckEmail = account.mEmailAddress;
            mStoreHost = account.mHostAuthRecv == null ? null : account.mHostAuthRecv.mAddress;
            mCheckPassword = account.mHostAuthRecv == null ? "" : account.mHostAuthRecv.mPassword;
            this.loginSingleConfigResultBeanMutableLiveData = loginSingleConfigResultBeanMutableLiveData;
        }

        private boolean canceled = false;

        public void cancel() {
            LogUtils.d(TAG, "cancel!  " + this);
            canceled = true;
        }

        private boolean isCancelled() {
            LogUtils.d(TAG, "isCancelled:" + canceled + ",  " + this);
            return canceled;
        }

        @Override
        public String toString() {
            return "LoginSingleConfigCallable@" + Integer.toHexString(hashCode());
        }

        @Override
        public  void run() {
            mCheckTime = System.currentTimeMillis();
            MessagingException result = null;
            if ((mMode & 0x40) != 0) {
                result = autoCheck();
            } else {
                result = check();
            }
            if (result != null && result.getExceptionType() != MessagingException.SECURITY_POLICIES_REQUIRED) {
                mErrorPrompt = TextUtilities.getErrorString(context, result, mSetupData);
            }
            onPostExecute(result);
        }


        private MessagingException autoCheck() {
            if ((mMode & 1) != 0) {
                boolean requiresPushCapability = (mMode & 0x10) != 0;
                onProgressUpdate(LoginState.STATE_CHECK_INCOMING);
                MessagingException result = autoCheckIncoming(requiresPushCapability);
                if (!isIgnore(result)) {
                    return result;
                }
            }

            EmailServiceUtils.EmailServiceInfo info = null;
            if (mAccount.mHostAuthRecv != null) {
                String protocol = mAccount.mHostAuthRecv.mProtocol;
                info = EmailServiceUtils.getServiceInfo(context, protocol);
            }

            if (info != null && !info.usesSmtp) {
                return null;
            }

            if ((mMode & 2) != 0) {
                if (isCancelled()) {
                    return null;
                }
                LogUtils.d(TAG, "Begin check of outgoing email settings");

                boolean requiresPushCapability = (mMode & 0x20) != 0;
                onProgressUpdate(LoginState.STATE_CHECK_OUTGOING);
                MessagingException result = autoCheckOutGoing(requiresPushCapability);
                result = handleOutgoing(result);
                return result;
            }
            return null;
        }

        private MessagingException handleOutgoing(MessagingException result) {
            if (result != null) {
                int exceptionType = result.getExceptionType();
                // Outgoing failures of these types are ignored unless the account requires independent SMTP verification
                if (exceptionType == MessagingException.AUTHENTICATION_FAILED
                        || exceptionType == MessagingException.AUTH_REQUIRED) {
                    if (!Utilities.isSMTPIndependentVerification(context, mAccount.getEmailAddress())) {
                        result = null;
                    }
                }
            }
            return result;
        }

        private MessagingException autoCheckIncoming() {
            if (isCancelled()) {
                return null;
            }
            try {
                return checkIncoming();
            } catch (MessagingException me) {
                    return me;
            }
        }

        private MessagingException autoCheckIncoming(boolean requiresPushCapability) {
            // Whether to retry each attempt with the email address as login name
            boolean tryAllLogin = (mMode & 0x80) != 0;
            HostAuth recvAuth = mAccount.getOrCreateHostAuthRecv(context);
            String auth = recvAuth.getLogin();
            String mail = mAccount.mEmailAddress;
            MessagingException exception;
            // Try several flag combinations in turn until one succeeds
            if (requiresPushCapability) {
                recvAuth.setSecurity(1);
                exception = autoCheckIncoming();
                if (isIgnore(exception) || !tryAllLogin) {
                } else {
                    recvAuth.setLogin(mail);
                    recvAuth.setSecurity(1);
                    exception = autoCheckIncoming();
                }
                if (isIgnore(exception)) {
                } else {
                    recvAuth.setLogin(auth);
                    recvAuth.setSecurity(9);
                    exception = autoCheckIncoming();

                    if (isIgnore(exception) || !tryAllLogin) {
                    } else {
                        recvAuth.setLogin(mail);
                        recvAuth.setSecurity(9);
                        exception = autoCheckIncoming();
                    }
                }
            } else {
                recvAuth.setSecurity(2);
                exception = autoCheckIncoming();

                if (isIgnore(exception) || !tryAllLogin) {
                } else {
                    recvAuth.setLogin(mail);
                    recvAuth.setSecurity(2);
                    exception = autoCheckIncoming();
                }
                if (isIgnore(exception)) {
                } else {
                    recvAuth.setLogin(auth);
                    recvAuth.setSecurity(10);
                    exception = autoCheckIncoming();
                    if (isIgnore(exception) || !tryAllLogin) {
                    } else {
                        recvAuth.setLogin(mail);
                        recvAuth.setSecurity(10);
                        exception = autoCheckIncoming();
                    }
                    if (isIgnore(exception)) {
                    } else {
                        recvAuth.setLogin(auth);
                        recvAuth.setSecurity(0);
                        exception = autoCheckIncoming();
                        if (isIgnore(exception) || !tryAllLogin) {
                        } else {
                            recvAuth.setLogin(mail);
                            recvAuth.setSecurity(0);
                            exception = autoCheckIncoming();
                        }
                    }
                }
            }
            return exception;
        }

        private boolean isIgnore(MessagingException exception) {
            if (exception == null) {
                return true;
            }
            if (exception.getExceptionType() == MessagingException.SECURITY_POLICIES_REQUIRED) {
                return true;
            }
            return false;
        }

        private MessagingException autoCheckOutGoing(boolean requiresPushCapability) {
            boolean tryAllLogin = (mMode & 0x80) != 0;
            HostAuth sendAuth = mAccount.getOrCreateHostAuthSend(context);
            String auth = sendAuth.getLogin();
            String mail = mAccount.mEmailAddress;
            MessagingException exception;

            // Try several flag combinations in turn until one succeeds
            if (requiresPushCapability) {
                sendAuth.setSecurity(1);
                exception = autoCheckOutGoing();
                if (exception == null || !tryAllLogin) {
                } else {
                    sendAuth.setLogin(mail);
                    sendAuth.setSecurity(1);
                    exception = autoCheckOutGoing();
                }
                if (exception == null) {
                } else {
                    sendAuth.setLogin(auth);
                    sendAuth.setSecurity(9);
                    exception = autoCheckOutGoing();
                    if (exception == null || !tryAllLogin) {
                    } else {
                        sendAuth.setLogin(mail);
                        sendAuth.setSecurity(9);
                        exception = autoCheckOutGoing();
                    }
                }
            } else {
                sendAuth.setSecurity(2);
                exception = autoCheckOutGoing();
                if (exception == null || !tryAllLogin) {
                } else {
                    sendAuth.setLogin(mail);
                    sendAuth.setSecurity(2);
                    exception = autoCheckOutGoing();
                }
                if (exception == null) {
                } else {
                    sendAuth.setLogin(auth);
                    sendAuth.setSecurity(10);
                    exception = autoCheckOutGoing();
                    if (exception == null || !tryAllLogin) {
                    } else {
                        sendAuth.setLogin(mail);
                        sendAuth.setSecurity(10);
                        exception = autoCheckOutGoing();
                    }
                    if (exception == null) {
                    } else {
                        sendAuth.setLogin(auth);
                        sendAuth.setSecurity(0);
                        exception = autoCheckOutGoing();
                        if (exception == null || !tryAllLogin) {
                        } else {
                            sendAuth.setLogin(mail);
                            sendAuth.setSecurity(0);
                            exception = autoCheckOutGoing();
                        }
                    }
                }
            }
            return exception;
        }

        private MessagingException autoCheckOutGoing() {
            if (isCancelled()) {
                return null;
            }
            try {
                checkOutGoing();
            } catch (MessagingException me) {
                return me;
            }

            return null;
        }

        private MessagingException checkIncoming() throws MessagingException {
            Bundle bundle = Store.getInstance(mAccount, context).checkSettings();
            if (bundle == null) {
                return new MessagingException(0);
            }
            mAccount.supportIdel = bundle.getBoolean("validate_bundle_idel");
            mAccount.mProtocolVersion = bundle.getString("validate_protocol_version");

            int resultCode = bundle.getInt("validate_result_code");
            String redirectAddress = bundle.getString("validate_redirect_address", null);
            if (redirectAddress != null) {
                mAccount.mHostAuthRecv.mAddress = redirectAddress;
            }

            if (resultCode != MessagingException.CLIENT_CERTIFICATE_ERROR) {
                // If the resultCode is not a client certificate error, we make sure to cancel any
                // existing client certificate notification
                NotificationController.cancelClientCertErrorNotification(mAccount.mId);
            }

            // Convert to expected exception type at the UI
            if (resultCode == MessagingException.SECURITY_POLICIES_REQUIRED && mAccount.isSaved()) {
                resultCode = MessagingException.NO_ERROR;
            }

            if (resultCode == MessagingException.NO_ERROR) {
                AccountPreferences preferences = AccountPreferences.get(context, mAccount.getEmailAddress());
                preferences.setAuthenticationFailedStatus(false);
                if ((mAccount.mFlags & 0x10000) == 0x10000) {
                    mAccount.mFlags &= ~0x10000;
                    final ContentValues cv = AccountSettingsUtils.getAccountContentValues(mAccount);
                    mAccount.update(context, cv);
                    ToastHelper.sendToastBarStatusBroadcast(true, 64, mAccount.mId);
                }
            }

            if (resultCode == MessagingException.SECURITY_POLICIES_REQUIRED) {
                Policy policy = bundle.getParcelable("validate_policy_set");
                mSetupData.setPolicy(policy);
                return new MessagingException(resultCode, mStoreHost);
            } else if (resultCode == MessagingException.SECURITY_POLICIES_UNSUPPORTED) {
                Policy policy = bundle.getParcelable("validate_policy_set");
                String unsupportedList = policy.mProtocolPoliciesUnsupported;
                String[] unsupportedRules = unsupportedList.split("\u0001");
                return new MessagingException(resultCode, mStoreHost, unsupportedRules);
            } else if (resultCode != MessagingException.NO_ERROR) {
                String message = bundle.getString("validate_error_message");
                return new MessagingException(resultCode, message);
            }
            return null;
        }

        private void checkOutGoing() throws MessagingException {
            final Sender sender = Sender.getInstance(context, mAccount);
            sender.close();
            sender.open();
            sender.close();
        }

        private MessagingException check() {
            try {
                int mode = mMode;
                boolean tryAllLogin = (mMode & 0x80) != 0;

                if ((mode & 1) != 0) {
                    if (isCancelled()) {
                        return null;
                    }
                    mErrorFromSent = false;
                    LogUtils.d(TAG, "Begin check of incoming email settings");
                    onProgressUpdate(LoginState.STATE_CHECK_INCOMING);
                    MessagingException result;
                    // On failure, retry with the email address as login name
                    if (tryAllLogin) {
                        result = autoCheckIncoming();
                        if (!isIgnore(result)) {
                            mAccount.getOrCreateHostAuthRecv(context).setLogin(mAccount.mEmailAddress);
                            result = checkIncoming();
                        }
                    } else {
                        result = checkIncoming();
                    }
                    if (result != null) {
                        return result;
                    }
                }
                EmailServiceUtils.EmailServiceInfo info = null;
                if (mAccount.mHostAuthRecv != null) {
                    String protocol = mAccount.mHostAuthRecv.mProtocol;
                    info = EmailServiceUtils.getServiceInfo(context, protocol);
                }

                if (info != null && !info.usesSmtp) {
                    return null;
                }

                if ((mMode & 2) != 0) {
                    if (isCancelled()) {
                        return null;
                    }
                    LogUtils.d(TAG, "Begin check of outgoing email settings");
                    onProgressUpdate(LoginState.STATE_CHECK_OUTGOING);
                    mErrorFromSent = true;
                    if (tryAllLogin) {
                        try {
                            checkOutGoing();
                        } catch (MessagingException me) {
                            mAccount.getOrCreateHostAuthSend(context).setLogin(mAccount.mEmailAddress);
                            checkOutGoing();
                        }
                    } else {
                        checkOutGoing();
                    }
                    mErrorFromSent = false;
                }
            } catch (MessagingException me) {
                try {
                    int exceptionType = me.getExceptionType();
                    switch (exceptionType) {
                        case MessagingException.AUTH_REQUIRED:
                            if (mErrorFromSent && !Utilities.isSMTPIndependentVerification(context, mAccount.getEmailAddress())) {
                                return null;
                            }
                            break;
                        case MessagingException.AUTHENTICATION_FAILED:
                            if (mErrorFromSent && !Utilities.isSMTPIndependentVerification(context, mAccount.getEmailAddress())) {
                                return null;
                            }
                            mErrorPrompt = TextUtilities.getErrorString(context, me, mSetupData);
                            break;
                        case MessagingException.DUPLICATE_ACCOUNT:
                        case MessagingException.SECURITY_POLICIES_REQUIRED:
                        case MessagingException.IOERROR:
                            mErrorPrompt = TextUtilities.getErrorString(context, me, mSetupData);
                            break;
                    }
                    me.printStackTrace();
                } catch (Exception e) {
                }
                return me;
            } catch (Exception e) {
                return new MessagingException(0);
            }
            return null;
        }

        protected void onProgressUpdate(LoginState... values) {
            if (isCancelled()) {
                return;
            }
            reportProgress(mAccount, values[0], null);
        }

        protected void onPostExecute(final MessagingException result) {
            if (isCancelled()) {
                // Report cancellation of checking.
                return;
            }
            mCheckTime = System.currentTimeMillis() - mCheckTime;
            if (result == null) {
                reportProgress(mAccount, LoginState.STATE_CHECK_OK, null);
                ToastHelper.sendToastBarStatusBroadcast(true, 64, mSetupData.getAccount().mId);
                DomainCfgHelper.loginCorrectPush(mSetupData, context, mCheckEmail,mCheckTime,  DomainHelper.domainTypeToProviderType(mAccount.mType), 1);
            } else {
                LoginState state = LoginState.STATE_CHECK_ERROR;
                int exceptionType = result.getExceptionType();
                switch (exceptionType) {
                    case MessagingException.SECURITY_POLICIES_REQUIRED:
                        state = LoginState.STATE_CHECK_SHOW_SECURITY;
                        DomainCfgHelper.loginCorrectPush(mSetupData, context, mCheckEmail, mCheckTime, DomainHelper.domainTypeToProviderType(mAccount.mType), 1);
                        break;
                    case MessagingException.AUTODISCOVER_AUTHENTICATION_FAILED:
                        state = LoginState.STATE_AUTODISCOVER_AUTH_DIALOG;
                        break;
                    case MessagingException.AUTODISCOVER_AUTHENTICATION_RESULT:
                        state = LoginState.STATE_AUTODISCOVER_RESULT;
                        break;
                }
                if (Utils.isOutlookDomainsMail(mAccount.mEmailAddress) && mAccount.isOAuthAccount()) {
                    if (exceptionType == MessagingException.AUTHENTICATION_FAILED) {
                        state = LoginState.STATE_AUTODISCOVER_AUTH_DIALOG;
                    }
                }
                reportProgress(mAccount, state, result, mErrorPrompt == null ? "" : mErrorPrompt.errMsg);
            }
        }

        private void reportProgress(final Account account, LoginState resultCode, MessagingException ex) {
            reportProgress(account, resultCode, ex, null);
        }

        private void reportProgress(final Account account, LoginState resultCode, MessagingException ex, String err_msg) {
            if (account!=null){
                mSetupData.setAccount(account);
            }
            if (isCancelled()) {
                return;
            }
            if ((resultCode == LoginState.STATE_CHECK_OK || resultCode == LoginState.STATE_CHECK_SHOW_SECURITY)) {
                //校验成功，将以前缓存的未完成 校验的数据去掉
                if (mSetupData != null) {
                    MessageBodySync.getInstance(context).removeSyncRemoteCacheByAccount(mSetupData);
                }
            }
            loginSingleConfigResultBeanMutableLiveData.postValue(new OnLoginSingleConfigResultBean(mSetupData, resultCode, account, ex, err_msg, mErrorFromSent));
        }

    }

    private static LoginServiceErrProm.Result dealWithErrResponse(final Context context, String errMsg, SetupData mSetupData) {
        if(errMsg==null){
            return null;
        }
        try {
            String resultString = errMsg;

            if(resultString != null) {
                resultString = resultString.trim();
                String googleErrMsg = LoginSpecialHandle.getGoogleSpecific(context, resultString, getDomain(mSetupData));
                if (!TextUtils.isEmpty(googleErrMsg)) {
                    return new LoginServiceErrProm.Result(googleErrMsg);
                }
            }
            LoginServiceErrProm messageProm = new LoginServiceErrProm(context);
            String email = "";
            try{
                email = mSetupData.getAccount().getEmailAddress();
            }catch (Exception e){}
            if (TextUtils.isEmpty(email)){
                email = mSetupData.getUsername();
            }
            return messageProm.getmessageNet(getDomain(mSetupData), getProtocol(mSetupData), resultString, email);
        } catch (Exception e) {
            return new LoginServiceErrProm.Result(errMsg);
        }
    }

    public static String getProtocol(SetupData mSetupData) {
        try {
            return mSetupData.getAccount().mHostAuthRecv.mProtocol;
        } catch (Exception e) {
            return "imap";
        }
    }


    public static String getDomain(SetupData mSetupData) {
        try {
            String proxyEmail = mSetupData.getAccount().mEmailAddress;
            if (proxyEmail != null && proxyEmail.split("@").length > 1) {
                return proxyEmail.split("@")[1];
            } else {
                String hostName = mSetupData.getAccount().mHostAuthRecv.mAddress;
                return hostName.substring(hostName.indexOf(".") + 1, hostName.length());
            }
        } catch (Exception e) {

        }
        return "";
    }
}
