/*
 * Finishes adding a mail account once its settings are known. createAccount fills in sync
 * defaults, flags and the sender name, then addAccountAsync saves the account and registers it
 * with the system account manager on a background thread. On success the callback runs
 * optionsComplete, which clears the incomplete flag, stores IDLE support for IMAP and hands off to
 * saveAccountAndFinish; cancellation or failure shows an error dialog that finishes the activity.
 * Every step reads the same SetupData account, so createAccount or the three-argument constructor
 * must set mActivity and mSetupData first.
 */
package com.velberia.email.activity.setup;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;

import com.android.email.R;
import com.android.emailcommon.provider.Account;
import com.android.email.SecurityPolicy;
import com.velberia.email.permissons.PermissionUtil;
import com.android.email.service.EmailServiceUtils;
import com.velberia.email.statistics.GmailProxyServerConfig;
import com.velberia.email.statistics.KingsoftAgent;
import com.velberia.email.statistics.KsoStatProxy;
import com.velberia.email.statistics.event.LoginStatusEvent;
import com.velberia.emailcommon.Logging;
import com.android.emailcommon.utility.EmailAsyncTask;
import com.android.email.activity.setup.AccountSettingsUtils;
import com.velberia.log.utils.LogUtils;
import com.android.email.preferences.AccountPreferences;
import com.velberia.mail.preferences.MailPrefs;
import com.velberia.mail.utils.Utils;
import com.velberia.mailstat.EventId;
import com.velberia.pushserver.beans.RegBean;
import com.norvavio.mail.work.optimize.battery.PowerSavingManager;

import java.io.IOException;

import miuix.appcompat.app.WpsAlertDialog;

public class AccountSetupOptionsController{
    /**
     * Used when an EAS account has no protocol version; "14.0" parses to 14.0, which passes the
     * 12.0 check in createAccount.
     */
    private static final String DEFAULT_PROTOCOL_VERSION = "14.0";
    /**
     * Zero-length array used only as a monitor, so concurrent addAccountAsync runs commit and
     * register one account at a time.
     */
    private byte[] mAddAccountLock = new byte[0];
    private Activity mActivity;
    private SetupData mSetupData;
    
    /**
     * getResult blocks until the account manager answers and throws on cancel or failure, so only
     * a successful creation reaches optionsComplete; each of the three caught exceptions is logged
     * and then falls through to the error dialog.
     */
    AccountManagerCallback<Bundle> mAccountManagerCallback = new AccountManagerCallback<Bundle>() {
        public void run(AccountManagerFuture<Bundle> bundleFuture) {
            try {
                // Account was created
                bundleFuture.getResult();
                optionsComplete();
                return;
            } catch (OperationCanceledException e) {
                LogUtils.d(Logging.LOG_TAG, "addAccount was canceled", new Object[0]);
            } catch (IOException e) {
                LogUtils.d(Logging.LOG_TAG, "addAccount failed: " + e, new Object[0]);
            } catch (AuthenticatorException e) {
                LogUtils.d(Logging.LOG_TAG, "addAccount failed: " + e, new Object[0]);
            }

            showErrorDialog(R.string.outbox_alert_description_fail_authentication, R.string.system_account_create_failed);
        }
    };

    /**
     * Leaves mActivity and mSetupData null; createAccount must be called before any other method
     * that reads them.
     */
    AccountSetupOptionsController() {}

    /**
     *  来自账单的请求
     */
    private boolean mIsFromBill = false;

    public AccountSetupOptionsController(Activity activity, SetupData setupData, boolean is_from_bill){
        this.mActivity = activity;
        this.mSetupData = setupData;
        this.mIsFromBill = is_from_bill;
    }

    /**
     * The arguments overwrite the fields set by the constructor, so the dialog, the callback and
     * the final save use this activity and setup data.
     */
    public void createAccount(Activity activity, SetupData setupData, boolean is_from_bill){
        this.mActivity = activity;
        this.mSetupData = setupData;
        this.mIsFromBill = is_from_bill;
        // 设置下一次同步的时间
        PowerSavingManager powerSavingManager = new PowerSavingManager(activity);
        powerSavingManager.calculateNextWork();

        final Account account = mSetupData.getAccount();
        boolean eas = false;
        // Starts from the current flags with bit 0x100 cleared; for EAS, bit 0x80 may be added
        // below, and the value is applied only if the account is created here.
        int newFlags = account.getFlags() & ~0x100;
        String protocol = mSetupData.getAccount().mHostAuthRecv.mProtocol;
        boolean syncCalendar = false;
        boolean syncContacts = false;
        
        // For EAS, contacts and calendar sync follow the current runtime permissions; for the
        // protocol named by R.string.protocol_graph, only calendar sync does.
        if ("eas".equals(protocol)) {
            eas = true;
            syncContacts = PermissionUtil.checkContactPermissionOpen(activity);
            syncCalendar = PermissionUtil.checkCalendarPermissionOpen(activity);
            try {
                // 协议版本为空时按默认版本处理
                final String protocolVersion = TextUtils.isEmpty(account.mProtocolVersion) ? DEFAULT_PROTOCOL_VERSION : account.mProtocolVersion;
                // Version "2.5" leaves newFlags unchanged, while "12.1" or the default "14.0" adds
                // 0x80; a non-numeric version is logged and treated like an older one.
                if (Double.parseDouble(protocolVersion) >= 12.0) {
                    newFlags |= 0x80;
                }
            } catch (NumberFormatException e) {
                LogUtils.w(LogUtils.TAG, e, "Exception thrown parsing the protocol version.", new Object[0]);
            }
        }
        if (activity.getResources().getString(R.string.protocol_graph).equals(protocol)) {
            syncCalendar = PermissionUtil.checkCalendarPermissionOpen(activity);
        }
        // Create the account
        if (!account.isSaved() && !(mActivity != null && account != null&& Account.restoreAccountWithAddress(mActivity.getApplicationContext(),account.mEmailAddress) != null)) {
            if (account.mHostAuthRecv == null) {
                throw new IllegalStateException("in AccountSetupOptions with null mHostAuthRecv");
            }
            // Make sure account is fully populated before entering into the
            // AccountManager. Then, save.
            final String emailAddress = account.getEmailAddress();
            String sendName = emailAddress.toLowerCase();
            try {
                sendName = mSetupData.getAccount().getDisplayName();
                if(sendName.contains("@") && sendName.length() > 1){
                    sendName = sendName.split("@")[0];
                }else if(sendName.contains("\\") && 2 == sendName.split("\\\\").length){
                    sendName = sendName.split("\\\\")[1];
                }
                mSetupData.getAccount().setSenderName(sendName);
            } catch (Exception e) {
            }
            // 此处统一转化为小写，方便进行匹配
            account.setDisplayName(account.mEmailAddress = emailAddress.toLowerCase());
            // Non-EAS accounts get a lookback of 7 and an interval of 15; EAS gets a lookback of 3
            // and push checking.
            if (!eas) {
                account.setSyncLookback(7);
                account.setSyncInterval(15);
            } else {
                account.setSyncLookback(3);
                account.setSyncInterval(Account.CHECK_INTERVAL_PUSH);
            }
            account.setFlags(newFlags);
            // Body load type is 1 for any receive protocol containing "pop" and 2 otherwise,
            // stored per email address before the account is registered.
            int bodyLoadType = mSetupData.getAccount().mHostAuthRecv.mProtocol.contains("pop") ? 1 : 2;
            AccountPreferences.get(activity, account.mEmailAddress).setBodyLoadType(bodyLoadType);
            // FLAGS_INCOMPLETE stays set until optionsComplete clears it after success; a policy
            // from setup adds FLAGS_SECURITY_HOLD, which saveAccountAndFinish clears when
            // clearHold is true.
            account.mFlags |= Account.FLAGS_INCOMPLETE;
            if (mSetupData.getPolicy() != null) {
                account.mFlags |= Account.FLAGS_SECURITY_HOLD;
                account.mPolicy = mSetupData.getPolicy();
            }
            addAccountAsync(account, activity, mAccountManagerCallback, syncCalendar, syncContacts);
        }

    }

    /**
     * runOnUiThread lets the account manager callback call this from any thread; it records the
     * failure statistics, then shows a cancelable dialog whose button finishes the activity.
     */
    private void showErrorDialog(final int msgResId, final Object... args) {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                KingsoftAgent.onEventHappened("WPSMAIL_L8E");
                KsoStatProxy.getInstance().onEventHappened(
                        new LoginStatusEvent("login", "fail", mSetupData.getAccount().getDomain(), EventId.emptyString));
                KingsoftAgent.recordLoginFail();
                new WpsAlertDialog.Builder(mActivity)
                        .setTitle(mActivity.getString(R.string.account_setup_failed_dlg_title))
                        .setMessage(mActivity.getString(msgResId, args))
                        .setCancelable(true)
                        .setPositiveButton(mActivity.getString(R.string.account_setup_failed_dlg_edit_details_action),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (mActivity != null) {
                                            mActivity.finish();
                                        }
                                    }
                                })
                        .show();
            }
        });
    }

    private void addAccountAsync(final Account account, final Activity activity,
            final AccountManagerCallback<Bundle> accountManagerCallback, final boolean syncCalendar, final boolean syncContacts) {
        EmailAsyncTask.runAsyncParallel(new Runnable() {
            
            @Override
            public void run() {
                // If an earlier run has already saved this account object, a later run logs and
                // returns inside the lock instead of committing it again.
                synchronized (mAddAccountLock) {
                    
                    if (account.isSaved()) {
                        LogUtils.e("Email", "The Account is saved and must return", new Object[]{});
                        return;
                    }
                    AccountSettingsUtils.commitSettings(activity, account);
                    SystemClock.sleep(1000);
                    
                    // The callback passed in, normally mAccountManagerCallback, leads to
                    // optionsComplete or the error dialog; inbox notifications are then enabled
                    // and, when RegBean exists, the address is subscribed for push.
                    EmailServiceUtils.setupAccountManagerAccount(activity, account, true, syncCalendar, syncContacts, accountManagerCallback);
                    AccountPreferences.get(activity, account.getEmailAddress()).setDefaultInboxNotificationsEnabled(true);
                    if (RegBean.hasInstance()) {
                        RegBean.getInstance().subscribeAccountTopic(account.getEmailAddress());
                    }
                }
            }
        });
    }

    private void optionsComplete() {
        // Sends completion to the authenticator response if one was supplied, then clears it so
        // onResult is not sent twice.
        final AccountAuthenticatorResponse authenticatorResponse = mSetupData.getAccountAuthenticatorResponse();
        if (authenticatorResponse != null) {
            authenticatorResponse.onResult(null);
            mSetupData.setAccountAuthenticatorResponse(null);
        }

        // Clear the incomplete flag on the account
        final Account account = mSetupData.getAccount();
        account.mFlags &= ~Account.FLAGS_INCOMPLETE;

        if (mActivity != null) {
            String protocol = account.getProtocol(mActivity);
            // For IMAP, Gmail addresses are forced to support IDLE, and the flag is stored per
            // address in MailPrefs.
            if ("imap".equals(protocol)) {
                if(Utils.isGmail(account.getEmailAddress())){
                    account.supportIdel = true;
                }
                boolean supportIdel = account.supportIdel;
                MailPrefs.setSupportIDEL(mActivity, account.mEmailAddress, supportIdel);
            }
        }
        
        // Commits the cleared incomplete flag before saveAccountAndFinish commits again on a
        // background thread.
        AccountSettingsUtils.commitSettings(mActivity, account);

        saveAccountAndFinish(mActivity, true);
    }

    /**
     * On an AsyncTask, clears the security hold if asked, commits, refreshes the proxy config when
     * needed, enables services and starts the protocol service. It then syncs EAS through
     * SecurityPolicy, or enables sync and requests a folder list update for POP and IMAP. Finally
     * it sets names via AccountSetupEng; a RemoteException from the service call is ignored, so
     * actionSetNames still runs.
     */
    public void saveAccountAndFinish(final Activity activity, final boolean clearHold) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                final Account account = mSetupData.getAccount();
                if (clearHold) {
                    account.mFlags &= ~Account.FLAGS_SECURITY_HOLD;
                }
                AccountSettingsUtils.commitSettings(activity, account);
                if (GmailProxyServerConfig.needsReFetch(mActivity, account)) {
                    GmailProxyServerConfig.fetchProxyServerConfig(activity);
                }
                Utils.setServicesEnabledSync(activity);

                EmailServiceUtils.startService(activity.getApplicationContext(), account.mHostAuthRecv.mProtocol);
                try {
                    if (account.getProtocol(mActivity).
                            equals(mActivity.getResources().getString(R.string.protocol_eas))) {
                        SecurityPolicy.syncAccount(mActivity, account);
                    } else {
                        //pop, imap
                        Utils.setSyncServiceEnabled(mActivity.getApplicationContext(), true);
                        EmailServiceUtils.getServiceForAccount(mActivity.getApplicationContext(), account.mId)
                                .updateFolderList(account.mId);
                    }
                } catch (RemoteException e) {
                    // ignore
                }
                AccountSetupEng.getInstance().actionSetNames(activity, mSetupData, mIsFromBill);
                return null;
            }
        }.execute(new Void[0]);
    }
}
