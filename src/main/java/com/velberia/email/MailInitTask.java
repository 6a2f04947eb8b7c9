/*
 * Runs the mail app's startup work for the CREATE phase on the common thread pool instead of the
 * caller's thread. start queues a single task that loads the key value and registers the network
 * listener. It then runs doInBackground, and only afterwards schedules the domain service and the
 * device id task. doInBackground loads the account list once and passes it to the power-saving,
 * statistics, sync, account-manager and ping steps, branching mostly on whether any email account
 * exists. addAccountToSystem and its callback class share the sBackup counter to track how many
 * accounts are still being registered with the system account manager.
 */
package com.velberia.email;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.android.email.EmailApplication;
import com.android.email.R;
import com.android.email.SecurityPolicy;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.provider.EmailContent.Key;
import com.velberia.email.ImportantDataUploader.ImportantDataUploader;
import com.velberia.email.email_spam_classify.textclassification.TextCNNUtils;
import com.velberia.email.permissons.PermissionUtil;
import com.android.email.provider.AccountReconciler;
import com.velberia.email.receivetime.TimeAnalyzer;
import com.velberia.email.retrofit.NetworkUtils;
import com.android.email.service.EmailBroadcastProcessorWorker;
import com.android.email.service.EmailServiceUtils;
import com.velberia.email.statistics.KingsoftAgent;
import com.velberia.email.statistics.stat.StatDispatcher;
import com.android.emailcommon.Device;
import com.velberia.emailcommon.Logging;
import com.velberia.emailsync.AlarmSyncService;
import com.velberia.log.utils.LogTag;
import com.velberia.log.utils.LogUtils;
import com.velberia.mail.optimize.battery.MiBatterySaverModeManager;
import com.velberia.mail.photomanager.AdvertisementAddressLoader;
import com.velberia.mail.preferences.MailPrefs;
import com.android.email.utils.AccountUtils;
import com.velberia.mail.utils.JobSchedulerUtils;
import com.velberia.mail.utils.ThreadPoolUtil;
import com.velberia.mail.utils.Utils;
import com.velberia.pushmessage.MiPusher;
import com.velberia.special.GrayRelease;
import com.velberia.special.MOfficeMessenger;
import com.norvavio.mail.core.startup.ITask;
import com.norvavio.mail.core.startup.Phase;
import com.norvavio.mail.domain.DomainHelper;
import com.norvavio.mail.rom.db.RoomDatabase;
import com.norvavio.mail.work.optimize.battery.PowerSavingManager;
import com.norvavio.multiwindow.main.operation.CacheControl;

import java.io.IOException;
import java.util.List;

import miui.os.Build;

public class MailInitTask implements ITask {
    private static final String LOG_TAG = LogTag.getLogTag();
    /**
     * Message-count threshold for isTotalTooMuch; above it, the per-account sync setup at startup
     * is skipped.
     */
    public final static int MESSAGE_LIMIT = 10000;

    @Override
    public void start(Context context) {
        LogUtils.d(LOG_TAG,"MailInitTask doing initialization...");
        // Everything below runs on one pooled thread in this order, so blocking calls in
        // doInBackground, such as waiting on AccountManager results, do not hold up the thread
        // that called start.
        ThreadPoolUtil.getCommonThreadPool().execute(()->{
            // 生成key放到UI线程之后
            Key.getKeyValueFromDB();
            // 注册网络状态监听
            NetworkUtils.registerNetworkListener();
            // Runs after the network listener is registered and before the domain job and the
            // device id request are issued.
            doInBackground(context);
            // 初始化域名请求
            JobSchedulerUtils.scheduleDomainService(context, 0);
            // 请求 deviceId
            Device.runDeviceIdTask(context);
        });
    }

    @Override
    public Phase phase() {
        // Tells the startup framework to run this task in the CREATE phase.
        return Phase.CREATE;
    }


    private void runAlarm(Context context) {
        Intent intent = new Intent(context, AlarmSyncService.class);
        context.startService(intent);
    }

    private void doInBackground(Context context) {
        // A null context ends all initialization here, including the statistics, account and
        // spam-model steps below.
        if (context == null) {
            LogUtils.w(LogUtils.TAG, "application context is null, do nothing!");
            return;
        }
        // 进入邮箱后清除cache标志位
        CacheControl.getInstance().clearCacheFlag(null);

        DomainHelper domainHelper = new DomainHelper(context);
        domainHelper.checkDomain();

        ImportantDataUploader.init(context);

        Utils.copyRingtoneToSdcard(context);
        MiBatterySaverModeManager.getInstance().registerBatterySaverReciever();
        // Loaded once and reused by every later step; an empty list is what makes the app count as
        // having no account.
        List<Account> allAccounts = Account.getAllEmailAccounts(EmailApplication.getInstance().getApplicationContext());
        // With at least one account the next power-saving work is calculated; with none, any
        // pending power-saving work is cancelled.
        if (allAccounts.size() > 0) {
            // 工作日夜间节能
            PowerSavingManager powerSavingManager = new PowerSavingManager(context);
            powerSavingManager.calculateNextWork();
        } else {
            PowerSavingManager powerSavingManager = new PowerSavingManager(context);
            powerSavingManager.cancel();
        }

        // Reports the account count as a global statistics value, for example "2" for two
        // accounts.
        StatDispatcher.getInstance().updateGlobalVal("_account", String.valueOf(allAccounts.size()));
        boolean hasCreatedCount = (allAccounts.size() > 0);
        Utils.checkAppUpgrade(context, hasCreatedCount);
        // 有账号的情况下才请求
        if (hasCreatedCount) {
            // 获取云控配置
            GrayRelease.getCloudConfig(context);
            /* 初始化设置Notification状态为已允许，避免重启后slogan页重新toast去设置。
                 */
            MailPrefs.get(context).setNotificationPermission(true);
        }

        // 设置自启动
        setAutoStart(context, hasCreatedCount);

        // Read before addAccountToSystem runs, which itself calls Utils.createNeedAddAccountFLag;
        // the removal branch further down acts on this earlier value.
        boolean isNeedCreated = Utils.needAddAccount();
        if (hasCreatedCount) {
            // With more than MESSAGE_LIMIT stored messages, the per-account sync and IMAP push
            // changes are skipped for this start; accounts whose interval is CHECK_INTERVAL_NEVER
            // are skipped either way.
            if (!isTotalTooMuch()) {
                for (Account account : allAccounts) {
                    if (account != null) {
                        if (account.getSyncInterval() != Account.CHECK_INTERVAL_NEVER) {
                            SecurityPolicy.syncAccount(EmailApplication.getInstance().getApplicationContext(), account);
                            closeImapPushSwitch(context, account);
                        }
                    }
                }
            }

            addAccountToSystem(context);

            MiPusher.getPusher().initMiPush(context);

            // 按版本类型分别进行数据统计
            if (Build.IS_INTERNATIONAL_BUILD) {
                if (Build.IS_ALPHA_BUILD) {
                    KingsoftAgent.onEventHappened("WPSMAIL_MIVER07");
                } else if (Build.IS_DEVELOPMENT_VERSION) {
                    KingsoftAgent.onEventHappened("WPSMAIL_MIVER08");
                } else if (Build.IS_STABLE_VERSION) {
                    KingsoftAgent.onEventHappened("WPSMAIL_MIVER09");
                }
            } else {
                if (Build.IS_ALPHA_BUILD) {
                    KingsoftAgent.onEventHappened("WPSMAIL_MIVER05");
                } else if (Build.IS_DEVELOPMENT_VERSION) {
                    KingsoftAgent.onEventHappened("WPSMAIL_MIVER04");
                } else if (Build.IS_STABLE_VERSION) {
                    KingsoftAgent.onEventHappened("WPSMAIL_MIVER06");
                }
            }
            // 设备类型统计
            if (Utils.useTabletUI(context.getResources())) {
                KingsoftAgent.onEventHappened("WPSMAIL_CT00");
            } else {
                KingsoftAgent.onEventHappened("WPSMAIL_CT01");
            }
        }

        // Drops system account-manager entries whose name matches no email account loaded above,
        // then creates the need-add-account flag.
        if (isNeedCreated) {
            AccountManager am = AccountManager.get(context);
            android.accounts.Account[] amaccounts = AccountReconciler.getAllAmAccounts(context);
            for (android.accounts.Account amaccount : amaccounts) {
                if (!AccountReconciler.hasEpAccount(allAccounts, amaccount.name)) {
                    // Each removal is attempted on its own; a failure is logged and the loop moves
                    // on to the next entry.
                    try {
                        AccountManagerFuture<Boolean> amResult = am.removeAccount(amaccount, null, null);
                        amResult.getResult();   // blocks until the account is removed
                    } catch (OperationCanceledException | AuthenticatorException | IOException | RuntimeException e) {
                        LogUtils.w(Logging.LOG_TAG, e.toString());
                    }
                }
            }
            Utils.createNeedAddAccountFLag();
        }
        AdvertisementAddressLoader.initAdvertisementAddressLoader();
        AdvertisementAddressLoader.copyAdData(context);

        MOfficeMessenger.get().bindService(context);
        // Loads the spam classification model; sSpamSdkInitialized records whether the load
        // succeeded.
        initTensorFlow(context.getApplicationContext());
        RoomDatabase.getInstance(context);

        restartPings(allAccounts,context);
        //上传时间统计数据
        TimeAnalyzer timeAnalyzer = new TimeAnalyzer();
        timeAnalyzer.uploadData(context.getApplicationContext());
    }

    private void restartPings(List<Account> allAccounts,Context context) {
        Intent intent = new Intent();
        intent.setAction("com.android.email.EXCHANGE_INTENT");
        // Sends a single START_PING command, restricted to this app's package, through
        // EmailServiceUtils.
        intent.setPackage(context.getPackageName());
        intent.putExtra("START_PING", true);
        EmailServiceUtils.sendCommand(context, intent);
    }

    /**
     * Set to true only after the model files load without throwing; it stays false if loading
     * fails.
     */
    public static boolean sSpamSdkInitialized = false;
    /**
     * Catches both Exception and Error, so a failed model load is logged and startup continues.
     */
    private void initTensorFlow(Context context) {
        TextCNNUtils textCnnUtil = TextCNNUtils.getInstance(context, null, null, null);
        try {
            textCnnUtil.load(context.getAssets(), "junk_cl.tflite","junk_vocab_list.txt", "junk_labels.txt");
            sSpamSdkInitialized = true;
        } catch (Exception e) {
            LogUtils.w(LogUtils.TAG, "initTensorFlow error " + e.getMessage());
        } catch (Error error2) {
            LogUtils.w(LogUtils.TAG, "initTensorFlow error2 " + error2.getMessage());
        }
    }

    /**
     * for MIUI 自启动
     */
    private void setAutoStart(Context context, boolean hasAcount) {
        //检查 MIUI 自启动开关
        if (hasAcount) {
            // Turns the auto-start switch on when an email account exists and off when none does.
            PermissionUtil.setAutoStart(context, true);
        } else {
            PermissionUtil.setAutoStart(context, false);
        }
    }

    /**
     * Set up the accounts to be just like all the other android accounts from EAS.
     */
    private void addAccountToSystem(Context context) {
        // Returns at once when Utils.needAddAccount() is false; only a pass that reaches the end
        // creates the flag through Utils.createNeedAddAccountFLag.
        if (!Utils.needAddAccount()) {
            return;
        }

        android.accounts.Account[] amaccounts;
        // A null account array or any throwable from the account manager ends the method here
        // without creating the flag.
        try {
            amaccounts = AccountManager.get(context).getAccounts();
            if (amaccounts == null) {
                return;
            }
        } catch (RuntimeException ex) {
            LogUtils.d(Logging.LOG_TAG, "RuntimeException " + ex.getMessage());
            return;
        } catch (Throwable e) {
            return;
        }

        com.android.email.providers.Account[] wpsAccounts = AccountUtils.getAccounts(context);
        int systemCount = getSystemAccountCount(context, amaccounts);
        int prev = 0;
        // With more than one app account, the first entry is treated as an extra default account,
        // so prev is 1 and the loop below starts at index 1.
        if (wpsAccounts.length > 1) {
            prev = 1; //有默认多余的一个账号
        }
        // Estimates how many accounts still need system registration, clamped at zero; for
        // example, 4 app accounts, 2 matching system accounts and prev 1 give 4 - 2 - 1 = 1.
        int backCount = wpsAccounts.length - systemCount - prev;
        EmailBroadcastProcessorWorker.sBackup.getAndSet(backCount > 0 ? backCount : 0);

        for (int j = prev; j < wpsAccounts.length; j++) {
            boolean ret = false;
            // 统计用户邮箱数据
            KingsoftAgent.onEventHappened("WPSMAIL_B3F", wpsAccounts[j].getEmailAddress());
            // An app account counts as registered only when a system account has both the same
            // name and the same type.
            for (int i = 0; i < amaccounts.length; i++) {

                if (amaccounts[i].name.equals(wpsAccounts[j].getAccountManagerAccount().name) && amaccounts[i].type.equals(wpsAccounts[j].type)) {
                    ret = true;
                    break;
                }
            }
            if (!ret) {

                long accountKey = wpsAccounts[j].accountKey();
                Account account = Account.restoreAccountWithId(context, accountKey);

                // An account that can no longer be restored from the provider is not re-added, and
                // its share of the sBackup count is released here.
                if (account == null) {
                    EmailBroadcastProcessorWorker.sBackup.getAndDecrement();
                    continue;
                }
                LogUtils.d(Logging.LOG_TAG, "addAccountToSystem ~~");

                try {
                    // Sync keys for mailbox types 65 and 66 are reset to "0" before the account is
                    // re-added. A missing mailbox is skipped and setup still proceeds.
                    Mailbox mbox = Mailbox.restoreMailboxOfType(context, account.getId(), 65);
                    Mailbox mbox2 = Mailbox.restoreMailboxOfType(context, account.getId(), 66);

                    if (mbox != null) {
                        mbox.mSyncKey = "0";
                        mbox.update(context, mbox.toContentValues());
                    }
                    if (mbox2 != null) {
                        mbox2.mSyncKey = "0";
                        mbox2.update(context, mbox2.toContentValues());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }


                // Registration is asynchronous; AccountManagerCallbackCustom decrements sBackup
                // once the result arrives.
                EmailServiceUtils.setupAccountManagerAccount(context, account, true, false, false, new AccountManagerCallbackCustom(context));
            }
        }

        Utils.createNeedAddAccountFLag();
    }

    /**
     * Completes one asynchronous account-manager registration: on success it syncs the services'
     * enabled states, on a checked failure it logs, and in every case it decrements sBackup.
     */
    static class AccountManagerCallbackCustom implements AccountManagerCallback<Bundle> {

        public AccountManagerCallbackCustom(Context context) {
            this.context = context;
        }

        Context context;

        /**
         * Called when the setupAccountManagerAccount call is complete
         */
        @Override
        public void run(AccountManagerFuture<Bundle> amFuture) {
            try {
                // getResult rethrows a cancellation, I/O or authenticator failure, and any of
                // these skips setServicesEnabledSync.
                amFuture.getResult();
                Utils.setServicesEnabledSync(context);
            } catch (OperationCanceledException e) {
                LogUtils.d(Logging.LOG_TAG, "addAccount was canceled");
            } catch (IOException e) {
                LogUtils.d(Logging.LOG_TAG, "addAccount failed: " + e);
            } catch (AuthenticatorException e) {
                LogUtils.d(Logging.LOG_TAG, "addAccount failed: " + e);
            } finally {
                EmailBroadcastProcessorWorker.sBackup.getAndDecrement();
                // Drops the context reference once the callback has run, so this instance no
                // longer keeps it alive.
                context = null;
            }
        }
    }

    /**
     * Counts system accounts whose type equals one of the three account-manager type strings from
     * resources; other types are ignored, and an empty array gives 0.
     */
    private int getSystemAccountCount(Context context, android.accounts.Account[] amaccounts) {
        int systemTotal = 0;
        // 统计系统中 IMAP、POP3、Exchange 类型的账号数
        for (int i = 0; i < amaccounts.length; i++) {
            if (context.getString(R.string.account_manager_type_legacy_imap).equals(amaccounts[i].type)
                    || context.getString(R.string.account_manager_type_pop3).equals(amaccounts[i].type)
                    || context.getString(R.string.account_manager_type_exchange).equals(amaccounts[i].type)) {
                ++systemTotal;
            }
        }
        return systemTotal;
    }
    // IMAP 账号若为 push 模式，改为 15 分钟同步
    private void closeImapPushSwitch(Context context, Account account) {
        // Non-IMAP accounts and accounts that are not in push mode are left unchanged.
        if (account == null || !"imap".equals(account.getProtocol(context))) {
            return;
        }
        int syncInterval = account.getSyncInterval();
        if (syncInterval != Account.CHECK_INTERVAL_PUSH) {
            return;
        }
        account.setSyncInterval(15);
        // Writes only the syncInterval column back, so no other account field is overwritten.
        ContentValues cv = new ContentValues(1);
        cv.put("syncInterval", account.getSyncInterval());
        account.update(context, cv);
    }

    /**
     * Counts every row in the message table with a single count(_id) query; a null cursor or empty
     * result counts as not too many, and a total of 10000 gives false while 10001 gives true.
     */
    private boolean isTotalTooMuch() {
        Cursor cursor = null;
        try {
            int total = 0;

            cursor = EmailApplication.getInstance().getApplicationContext().getContentResolver().query(EmailContent.Message.CONTENT_URI, new String[]{"count(_id)"}, null, null, null);
            if (null == cursor || !cursor.moveToFirst()) {
                return false;
            }

            total = cursor.getInt(0);

            if (total > MESSAGE_LIMIT) {

                return true;
            }

            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
