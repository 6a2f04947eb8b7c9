package com.velberia.email.activity.setup;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.Policy;
import com.android.email.mail.Sender;
import com.android.email.mail.Store;
import com.android.email.service.EmailServiceUtils;
import com.velberia.emailcommon.Logging;
import com.velberia.emailcommon.mail.MessagingException;
import com.android.email.preferences.AccountPreferences;
import com.velberia.log.utils.LogUtils;

public class WebViewCheckAccountTask extends AsyncTask<Void, Integer, MessagingException> {
    private static final String TAG = "WebViewCheckAccountTask";
    private boolean mErrorFromSent = false;
    private boolean isErrorAfterCheckSending = false;
    private SetupData mSetupData;
    /**
     * Account Attribute
     * */
    private final int mMode;
    private String mCheckEmail;
    private String mStoreHost;
    private String mCheckPassword;
    private Account mAccount;
    private final Context mContext;
    private final Activity mActivity;
    private final CheckTaskMonitor mMonitor;
    private int mPassType = 0;

    /**
     * @param activity 界面
     * @param checkAccount 要校验的账户.
     * @param setupData 校验完成后的处理.
     * @param monitor 检查过程跟踪.
     * @param passType 验证类型.
     */
    public WebViewCheckAccountTask(Activity activity, Account checkAccount, SetupData setupData, CheckTaskMonitor monitor, int passType) {
        super();
        mActivity = activity;
        mContext = activity.getApplicationContext();
        // Check both incoming (1) and outgoing (2)
        mMode = 3;
        mSetupData = setupData;
        mMonitor = monitor;
        mPassType = passType;
        mAccount = checkAccount;
        initAccountConfig();
    }

    /**
     * 没有Account,只能后续使用setAccountData而配置。
     */
    public WebViewCheckAccountTask(Activity activity, CheckTaskMonitor monitor, int passType) {
        this (activity, null, null, monitor, passType);
    }

    private void initAccountConfig() {
        if (mAccount != null) {
            mCheckEmail = mAccount.mEmailAddress;
            mStoreHost = (mAccount.mHostAuthRecv == null) ? null : mAccount.mHostAuthRecv.mAddress;
            mCheckPassword = (mAccount.mHostAuthRecv != null) ? mAccount.mHostAuthRecv.mPassword : null;
        }
    }

    @Override
    protected MessagingException doInBackground(Void... Params) {
        MessagingException me = doCheckAccountConfigures();
        return me;
    }

    private MessagingException doCheckAccountConfigures() {
        MessagingException ex = null;
        try {
            if ((mMode & 1) != 0) {
                // Check incoming
                mErrorFromSent = false;
                if (isCancelled()) return null;
                publishProgress(2);
                Store store = Store.getInstance(mAccount, mContext);
                Bundle bundle = store.checkSettings();
                if (bundle == null) return new MessagingException(MessagingException.UNSPECIFIED_EXCEPTION);
                mAccount.mProtocolVersion = bundle.getString("validate_protocol_version");
                int resultCode = bundle.getInt("validate_result_code");
                DomainCfgHelper.setRediectAddress(bundle, mAccount);
                if (resultCode == MessagingException.SECURITY_POLICIES_REQUIRED && mAccount.isSaved()) {
                    // Saved accounts skip the security policy request
                    resultCode = MessagingException.NO_ERROR;
                }
                if (resultCode == MessagingException.SECURITY_POLICIES_REQUIRED) {
                    // Get the requested policies from the Bundle
                    mSetupData.setPolicy((Policy) bundle.getParcelable("validate_policy_set"));
                    return new MessagingException(resultCode, mStoreHost);
                } else if (resultCode == MessagingException.SECURITY_POLICIES_UNSUPPORTED) {
                    Policy policy = bundle.getParcelable("validate_policy_set");
                    String[] data = policy.mProtocolPoliciesUnsupported.split("\u0001");
                    return new MessagingException(resultCode, mStoreHost, data);
                } else if (resultCode != MessagingException.NO_ERROR) {
                    String error = bundle.getString("validate_error_message");
                    return new MessagingException(resultCode, error);
                }
            }
            String protocol = (mAccount.mHostAuthRecv == null) ? null : mAccount.mHostAuthRecv.mProtocol;
            if (protocol == null) return null;
            EmailServiceUtils.EmailServiceInfo info =
                    EmailServiceUtils.getServiceInfo(mContext, protocol);
            if (info.usesSmtp && ((mMode & 2) != 0)) {
                // Check outgoing
                mErrorFromSent = true;
                if (isCancelled()) return null;
                LogUtils.d(Logging.LOG_TAG, "Begin check of outgoing email settings");
                publishProgress(3);
                isErrorAfterCheckSending = true;
                Sender sender = Sender.getInstance(mContext, mAccount);
                sender.close();
                sender.open();
                sender.close();
                mErrorFromSent = false;
            }
        } catch (MessagingException me) {
            ex = me;
            boolean okToFail = true;
            if (ex.getExceptionType() == MessagingException.AUTH_REQUIRED) {
                // This error only counts when SMTP is verified on its own
                    AccountPreferences accountPreferences = AccountPreferences.get(mContext, mAccount.getEmailAddress());
                    if (!accountPreferences.isSMTPIndependentVerification()) {
                        okToFail = false;
                    }
            }
            if (okToFail) {
                return ex;
            }
        } catch (Exception e) {
            return new MessagingException(MessagingException.UNSPECIFIED_EXCEPTION, e.getMessage());
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        if (isCancelled()) return;
        reportProgress(progress[0], null);
    }

    @Override
    protected void onPostExecute(MessagingException result) {
        if (isCancelled()) return;
        if (result == null) {
            // Report ok and move on
            reportProgress(4, null);
            DomainCfgHelper.loginCorrectPush(mSetupData, mContext, mCheckEmail);
        } else {
            int reason = 6;
            switch (result.getExceptionType()) {
                case MessagingException.SECURITY_POLICIES_REQUIRED:
                    // Security policies required
                    reason = 5;
                    DomainCfgHelper.loginCorrectPush(mSetupData, mContext, mCheckEmail);
                    break;
                default:
                    break;
            }
            reportProgress(reason, result);
        }
    }

    private void reportProgress(int newState, MessagingException ex){
        if (mMonitor != null) {
            mMonitor.reportProgress(newState, ex, getVerifyPassType());
        }
    }

    public void setAccountData(SetupData setupData, Account account) {
        mSetupData = setupData;
        mAccount = account == null ? setupData.getAccount() : account;
        initAccountConfig();
    }

    public int getVerifyPassType() {
        return mPassType;
    }
}
