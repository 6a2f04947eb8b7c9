/*
 * Runs the one-by-one adding of MDM-pushed mail accounts and feeds their login state into a list
 * adapter. A single process-wide instance owns an MDMAccountDataSource. When that source reports a
 * change, a fresh list is posted to a main-thread Handler. The handler swaps the adapter's list
 * and redraws the rows. While the app has a visible activity, it either returns to the mail list
 * when nothing is queued or opens the setting screen and starts logging in. doLogin launches one
 * AccountCheckTask, and each finished task starts the next record that is not yet logged in until
 * none remain.
 */
package com.huawei.emailmdm;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.baseutils.LogUtils;
import com.android.email.EmailApplication;
import com.android.email.activity.setup.AccountSecurity;
import com.android.email.activity.setup.AccountSettingsUtils;
import com.android.email.mail.Sender;
import com.android.emailcommon.mail.MessagingException;
import com.android.email.mail.Store;
import com.android.email.provider.EmailProvider;
import com.android.email.service.EmailServiceUtils;
import com.android.email.ui.MailActivity;
import com.android.emailcommon.provider.Account;
import com.android.email.preferences.AccountPreferences;
import com.android.email.utils.AccountUtils;
import com.android.email.compose.ComposeActivity;
import com.huawei.emailcommon.utility.HwUtility;
import com.huawei.emailcommon.utility.HwUtils;

import java.util.ArrayList;

public class AccountSettingPresenter extends BaseAdapter implements MDMAccountDataSource.Callback {

    private static final String LOG_TAG = "HwEmailMDM->AccountSettingPresenter->";

    /**
     * Created on the first getInstance call with the Context passed then; later calls get the same
     * object and their Context argument is ignored.
     */
    private static AccountSettingPresenter sInstance;

    /**
     * Snapshot backing the adapter and every per-position getter; it is replaced as a whole on the
     * main thread by the handler rather than edited in place, so positions must be valid for the
     * current snapshot.
     */
    private ArrayList<LoginRecord> mAccountList = new ArrayList<>();

    private Context mContext;

    /**
     * Set when doLogin launches a task and cleared only when a finished task finds no further
     * unlogged record, so it stays true for the whole chain of tasks.
     */
    private boolean mIsAddingAccount = false;

    private MDMAccountDataSource mAccountDataSource;

    /**
     * Only used by backToConversationList to close the screen; stays null until setActivity is
     * called.
     */
    private MdmAccountSettingActivity mMdmAccountSettingActivity;

    /**
     * Lists posted by updateAccountList arrive here, so the snapshot swap and notifyDataSetChanged
     * run on the main looper whatever thread triggered the update.
     */
    private Handler mMainThreadHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A message without a list payload still refreshes the rows and may start a login
            // using the current snapshot.
            if (msg.obj instanceof ArrayList) {
                mAccountList = (ArrayList<LoginRecord>) msg.obj;
            }
            AccountSettingPresenter.this.notifyDataSetChanged();
            if (EmailApplication.getApplication().hasActiveActivities()) {
                LogUtils.i(LOG_TAG, " Email goes to foreground, doLogin.");
                // An empty list means nothing is queued, so the MDM flow closes and the mail list
                // is shown instead of the setting screen.
                if (mAccountList.isEmpty()) {
                    backToConversationList();
                } else {
                    startActivityIfNeed(EmailApplication.getApplication().getFragmentActivity());
                    // -1 tells doLogin to take the first unlogged record from the data source
                    // instead of a list position.
                    int position = -1;
                    doLogin(position);
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Leaves mContext and mAccountDataSource null; a working presenter comes from getInstance.
     */
    public AccountSettingPresenter() {
    }

    /**
     * The data source gets this presenter as its change callback, and the first list is read
     * synchronously here.
     */
    private AccountSettingPresenter(Context context) {
        mContext = context;
        mAccountDataSource = new MDMAccountDataSource(context, this);
        mAccountList = mAccountDataSource.getAccountList();
    }

    public void setActivity(MdmAccountSettingActivity activity) {
        mMdmAccountSettingActivity = activity;
    }

    public static synchronized AccountSettingPresenter getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AccountSettingPresenter(context);
        }
        return sInstance;
    }

    /**
     * A position of -1 selects the first unlogged record from the data source; any other value
     * indexes mAccountList and must be in range. The outcome arrives later through the task's
     * onPostExecute, which chains the remaining records.
     */
    public void doLogin(int position) {
        // A start is refused only when both hold, so a record still marked as logging in without a
        // running chain does not block a new one.
        if (hasAccountLogining() && mIsAddingAccount) {
            LogUtils.w(LOG_TAG, ";doLogin hasAccountLogining,return");
            return;
        }
        LogUtils.d(LOG_TAG, " doLogin position = " + position);

        LoginRecord record;
        if (position == -1) {
            record = mAccountDataSource.getFirstUnLoginAccount();
        } else {
            record = mAccountList.get(position);
        }

        if (record == null) {
            LogUtils.w(LOG_TAG, " doLogin next record is null,return");
            return;
        }
        LogUtils.d(LOG_TAG, "doLogin->loginRecord: " + record.toString());

        mIsAddingAccount = true;
        new AccountCheckTask(record).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    public boolean hasAccountLogining() {
        return mAccountDataSource.hasAccountLogining();
    }

    /**
     * Cancels the pending notification (tag mdm_notification, id 10) when the setting screen is
     * already in front or was launched. Nothing happens while composing or in security setup, when
     * nothing is queued, or when currentActivity is null.
     */
    public void startActivityIfNeed(Activity currentActivity) {
        if (mAccountDataSource.getAccountList().size() == 0 || currentActivity == null) {
            LogUtils.i(LOG_TAG, "startActivityifneed there is no account to add");
            return;
        }

        if (currentActivity instanceof ComposeActivity
                || currentActivity instanceof AccountSecurity
                || currentActivity instanceof MdmAccountSettingActivity) {
            if (currentActivity instanceof MdmAccountSettingActivity) {
                NotificationManager sNotificationManager = (NotificationManager) mContext
                        .getSystemService(Activity.NOTIFICATION_SERVICE);
                if (sNotificationManager != null) {
                    sNotificationManager.cancel("mdm_notification", 10);
                }
            }
            return;
        }
        Intent intent = new Intent(currentActivity, MdmAccountSettingActivity.class);
        // If the setting screen already runs in this task, the activities above it are closed
        // rather than a second copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            currentActivity.startActivity(intent);
            NotificationManager sNotificationManager = (NotificationManager) mContext
                    .getSystemService(Activity.NOTIFICATION_SERVICE);
            if (sNotificationManager != null) {
                sNotificationManager.cancel("mdm_notification", 10);
            }

        } catch (ActivityNotFoundException e) {
            LogUtils.i(LOG_TAG, "startActivity error");
        }

    }

    @Override
    public int getCount() {
        return mAccountList.size();
    }

    @Override
    public Object getItem(int position) {
        return mAccountList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Rows are inflated once and then reused through the ViewHolder kept in the tag. Every bind
     * sets name, status text, color and progress visibility again, so a recycled row keeps nothing
     * from its previous record.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.account_setting_presenter_008d, null);
            holder = new ViewHolder();
            holder.accountName = (TextView) convertView.findViewById(R.id.account_name);
            holder.progress = (ProgressBar) convertView.findViewById(R.id.login_progress);
            holder.loginStatus = (TextView) convertView.findViewById(R.id.login_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.accountName.setText(mAccountList.get(position).getAccountName());
        holder.setLoginStatus(mAccountList.get(position).getLoginStatusString(mContext),
                mAccountList.get(position).getStatus());
        if (mAccountList.get(position).isLogining()) {
            holder.progress.setVisibility(View.VISIBLE);
        } else {
            holder.progress.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Inner (non-static) so setLoginStatus can resolve colors through the presenter's mContext.
     */
    class ViewHolder {
        TextView accountName;

        ProgressBar progress;

        TextView loginStatus;

        public void setLoginStatus(String accountLoginStatus, int status) {
            // A layout without the status view skips both text and color.
            if (loginStatus == null) {
                return;
            }
            loginStatus.setText(accountLoginStatus);
            // Waiting (1) and logging in (2) use one color, every other status the other
            if (status != LoginRecord.LOGINING && status != LoginRecord.NOT_YET_LOGIN) {
                loginStatus.setTextColor(mContext.getColor(R.color.text_color));
            } else {
                loginStatus.setTextColor(mContext.getColor(R.color.account_setting_presenter_0068));
            }
        }
    }

    /**
     * The adapter is not touched here; the new list reaches it through the main-thread handler.
     */
    @Override
    public void onChange() {
        LogUtils.i(LOG_TAG, "onChange,updateAccountList");
        updateAccountList();
    }

    public int getStatus(int position) {
        return mAccountList.get(position).getStatus();
    }

    public String getEmailAddress(int position) {
        return mAccountList.get(position).getAccountName();
    }

    /**
     * Only the data source's records are cleared here; mAccountList keeps its old snapshot until
     * the next posted update replaces it.
     */
    public synchronized void clearAccountData() {
        NotificationManager sNotificationManager = (NotificationManager) mContext
                .getSystemService(Activity.NOTIFICATION_SERVICE);
        if (sNotificationManager != null) {
            sNotificationManager.cancel("mdm_notification", 10);
        }

        mAccountDataSource.clearAccountList();
    }

    public void resetLoginStatus() {
        mAccountDataSource.resetLoginStatus(true);
    }

    public String getEasUser(int position) {
        return mAccountList.get(position).getEasUser();
    }

    public boolean isEasAccount(int position) {
        return mAccountList.get(position).isEasAccount();
    }

    public String getPassword(int position) {
        return mAccountList.get(position).getPassword();
    }

    /**
     * Ends the MDM flow in three steps: it finishes the registered setting screen if there is one,
     * drops the queued records, then opens the mail list. NEW_TASK is required whenever mContext
     * is not an Activity.
     */
    public void backToConversationList() {
        if (mMdmAccountSettingActivity != null) {
            mMdmAccountSettingActivity.finish();
        }
        clearAccountData();
        try {
            Intent intent = new Intent(mContext, MailActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.i(LOG_TAG, "start MailActivityEmail ActivityNotFoundException");
        }
    }

    /**
     * Ignored while any record is logging in; otherwise the record's status is written as 1 in the
     * data source before that same position is logged in again.
     */
    public void reTry(int position) {
        if (hasAccountLogining()) {
            LogUtils.i(LOG_TAG, " has account logining,no need to retry");
            return;
        }
        mAccountDataSource.updateAccountStatus(mAccountList.get(position), 1);
        doLogin(position);
    }

    /**
     * The edited address, EAS user and password are stored on the record through the data source
     * before the retry, so the task converts the updated values; ignored while any record is
     * logging in.
     */
    public void reLogin(String emailAddress, String easUser, String password, int position) {

        if (hasAccountLogining()) {
            LogUtils.i(LOG_TAG, " hasaccount logining,return");
            return;
        }
        mAccountDataSource.updateAccountInfo(mAccountList.get(position), emailAddress, easUser,
                password);
        doLogin(position);
    }

    public MDMAccountDataSource getAccountDataSource() {
        return mAccountDataSource;
    }

    /**
     * The list is fetched on the calling thread but applied later on the main looper, so getCount
     * can still report the old size right after this returns.
     */
    public void updateAccountList() {
        ArrayList<LoginRecord> accountList = mAccountDataSource.getAccountList();
        LogUtils.i(LOG_TAG, "updateAccountList mAccountList length =" + accountList.size());
        Message msg = new Message();
        msg.obj = accountList;
        mMainThreadHandler.sendMessage(msg);
    }

    /**
     * Handles one record: onPreExecute marks it LOGINING on the main thread, doInBackground
     * validates and commits it and returns a result code, and onPostExecute turns that code into a
     * status and starts the task for the next record.
     */
    private class AccountCheckTask extends AsyncTask<Void, Integer, Integer> {
        private LoginRecord mCurrentRecord = null;

        public AccountCheckTask(LoginRecord currentRecord) {
            mCurrentRecord = currentRecord;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            LogUtils.d(LOG_TAG, "doInBackground start.");
            if (!HwUtils.isNetworkInfoAccessable(mContext)) {
                return 19;
            }

            if (mCurrentRecord == null) {
                LogUtils.i(LOG_TAG, "doInBackground->mCurrentRecord is null, return!");
                return 0;
            }
            LogUtils.i(LOG_TAG, "doInBackground->mCurrentRecord.toString: "
                    + mCurrentRecord.toString());

            boolean iseas = mCurrentRecord.isEasAccount();

            // When this returns true the record counts as handled: validation and adding are
            // skipped, yet NO_ERROR is still returned, so the record ends as a success.
            boolean currentisHandled = mCurrentRecord.processRepeatAccount(mContext);
            LogUtils.i(LOG_TAG, "doInBackground->currentisHandled " + currentisHandled);
            Account account = mCurrentRecord.toAccount();
            if (account == null) {
                LogUtils.w(LOG_TAG, "doInBackground->record convert acount: account is null!");
                return 0;
            }
            LogUtils.i(LOG_TAG, "doInBackground->account: " + account.toString());
            int resultCode = MessagingException.NO_ERROR;

            if (!currentisHandled) {
                if (mCurrentRecord.isPasswordEmpty()) {
                    LogUtils.i(LOG_TAG, "doInBackground->current record's password is empty!");
                    resultCode = 1000;
                } else {
                    resultCode = checkAccountSettings(account, iseas);
                }
                if (resultCode == MessagingException.NO_ERROR) {
                    long accountId = addNewAccount(account);
                    // The new id is kept on the record so saveMdmAccountPolicyToSharePref can
                    // store it with the policy.
                    mCurrentRecord.setId(accountId);
                }
            }

            LogUtils.i(LOG_TAG, "doInBackground end.");
            return resultCode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mAccountDataSource.updateAccountStatus(mCurrentRecord, LoginRecord.LOGINING);
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            LogUtils.d(LOG_TAG, " onPostExecute result = " + integer);
            onFinishAddAccount(integer);
        }

        /**
         * Asks the Store to validate the account, copies back the negotiated protocol version, and
         * treats SECURITY_POLICIES_REQUIRED as success. Any exception turns the result into 0 with
         * the exception text as message. Afterwards, a message containing "password error", or an
         * EAS result of AUTHENTICATION_FAILED, becomes 1000. For example, AUTHENTICATION_FAILED
         * gives 1000 for an EAS account but stays unchanged for any other account.
         */
        private int checkAccountSettings(Account account, boolean iseas) {
            int resultCode = MessagingException.NO_ERROR;
            String resultMessage = "";
            try {
                Store store = Store.getInstance(account, mContext);
                Bundle bundle = store.checkSettings();

                account.mProtocolVersion = bundle.getString("validate_protocol_version");
                resultCode = bundle.getInt("validate_result_code");
                resultMessage = bundle.getString("validate_error_message");
                LogUtils.i(LOG_TAG, "checkAccountSettings resultCode =" + resultCode
                            + ";resultMessage =" + resultMessage);
                // Security policies being required still counts as a successful check
                if (resultCode == MessagingException.SECURITY_POLICIES_REQUIRED) {
                    LogUtils.d(LOG_TAG, " AccountCheckTask." + "doInBackground()" +
                            "->SECURITY_POLICIES_REQUIRED");
                    resultCode = MessagingException.NO_ERROR;
                }
                LogUtils.w(LOG_TAG, " doInBackground->resultCode:" + resultCode
                        + " resultMessage =" + resultMessage);

                // For non-EAS accounts a Sender is also created and closed; an exception here
                // discards the Store result and the check yields 0.
                if (!iseas) {
                    Sender sender = Sender.getInstance(mContext, account);
                    sender.close();

                }
            } catch (Exception e) {
                resultCode = 0;
                resultMessage = e.toString();
            } finally {
                LogUtils.w(LOG_TAG, "doInBackground->resultCode =" + resultCode
                        + " resultMessage =" + resultMessage);
                // && binds tighter than ||, so the message test applies to every account and the
                // AUTHENTICATION_FAILED test only to EAS accounts.
                if (resultMessage != null && resultMessage.contains("password error")
                        || iseas && resultCode == MessagingException.AUTHENTICATION_FAILED) {
                    resultCode = 1000;
                    LogUtils.w(LOG_TAG, " password error");
                }
            }
            return resultCode;
        }

        /**
         * The account is committed to the database before the AccountManager entry and sync flags
         * are set; setSyncAutomatically returns early for an unsaved account, so this order is
         * required. Returns account.getId() after the commit.
         */
        private long addNewAccount(Account account) {
            AccountPreferences accountPreferences = AccountPreferences.get(mContext,
                    account.getEmailAddress());
            accountPreferences.setDefaultInboxNotificationsEnabled(true);

            // Commit the account to the database
            AccountSettingsUtils.commitSettings(mContext, account);

            EmailServiceUtils.setupAccountManagerAccount(mContext, account, true,
                    mCurrentRecord.isSyncCalendar(), mCurrentRecord.isSyncContacts(), null);

            EmailServiceUtils.onAccountAdded(mContext);

            setSyncAutomatically(account);

            LogUtils.i(LOG_TAG, "addNewAccount->syncAccount " + account.toString());

            AccountUtils.syncAccount(mContext, account);
            return account.getId();
        }

        /**
         * Enables automatic sync for the authorities the added account uses.
         *
         * @param account the account being added
         */
        private void setSyncAutomatically(Account account) {
            if (account == null || !account.isSaved()) {
                return;
            }

            // EAS and other records use different Android account types, so the sync flags are set
            // on the account entry of the matching type.
            android.accounts.Account androidAcct;
            if (mCurrentRecord.isEasAccount()) {
                androidAcct = new android.accounts.Account(account.mEmailAddress,
                        "com.android.email.exchange");
            } else {
                androidAcct = new android.accounts.Account(account.mEmailAddress,
                        "com.android.email");
            }

            ContentResolver.setSyncAutomatically(androidAcct, "com.android.email.provider", true);

            LogUtils.i(LOG_TAG, " mCurrentRecord.isSyncCalendar(): "
                    + mCurrentRecord.isSyncCalendar());
            if (mCurrentRecord.isSyncContacts()) {
                ContentResolver.setSyncAutomatically(androidAcct, ContactsContract.AUTHORITY, true);
            }
            LogUtils.i(LOG_TAG, " mCurrentRecord.isSyncContacts(): "
                    + mCurrentRecord.isSyncContacts());
            if (mCurrentRecord.isSyncCalendar()) {
                ContentResolver.setSyncAutomatically(androidAcct, CalendarContract.AUTHORITY, true);
            }
            if (HwUtility.isEnableTask()
                    && mCurrentRecord.isSyncTasks()) {
                ContentResolver.setSyncAutomatically(androidAcct,
                        "com.android.providers.calendar.tasks", true);
            }
        }

        /**
         * Maps the task result to a record status: NO_ERROR gives LOGIN_SUCCESS, 1000 gives 4, 19
         * gives 6 and any other code keeps 5. For example, a failed checkSettings returning 0 ends
         * as 5. It then starts the next unlogged record, or, when none is left, clears
         * mIsAddingAccount and returns to the mail list if every record succeeded and an activity
         * is visible.
         */
        private void onFinishAddAccount(int result) {
            LogUtils.d(LOG_TAG, "onFinishAddAccount result =" + result);
            int status = 5;
            switch (result) {
                case MessagingException.NO_ERROR:
                    status = LoginRecord.LOGIN_SUCCESS;
                    break;
                case 1000:
                    status = 4;
                    break;
                case 19:
                    status = 6;
                    break;
                default:
                    break;
            }
            // saveMdmAccountPolicyToSharePref decides from currentRecord.getStatus(), so it runs
            // after this status update.
            mAccountDataSource.updateAccountStatus(mCurrentRecord, status);
            saveMdmAccountPolicyToSharePref(mCurrentRecord);
            LoginRecord nextRecord = mAccountDataSource.getFirstUnLoginAccount();
            if (nextRecord == null) {
                LogUtils.i(LOG_TAG, "onFinishAddAccount->nextRecord is null.");
                mIsAddingAccount = false;
                if (mAccountDataSource.isAllSuccess() && EmailApplication.getApplication().hasActiveActivities()) {
                    LogUtils.i(LOG_TAG, "onFinishAddAccount-> all success");
                    backToConversationList();
                }
            } else {
                LogUtils.i(LOG_TAG, "onFinishAddAccount->nextRecord: " + nextRecord.toString());
                // The chain continues only from onPostExecute, so the records of one chain are
                // checked one after another, never in parallel.
                new AccountCheckTask(nextRecord).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }

    }

    /**
     * Records without a type are skipped. A record that did not log in is stored with the
     * MDM-added flag false. A successful one stores the flag, client name and account id. EAS
     * records also store the HTML, forwarding, screen capture and calendar and contacts sync
     * policies.
     */
    private void saveMdmAccountPolicyToSharePref(LoginRecord currentRecord) {
        if (currentRecord == null || TextUtils.isEmpty(currentRecord.getType())) {
            LogUtils.w(LOG_TAG, "saveMdmAccountPolicyToSharePref-->currentRecord" +
                    " is null or currentRecord.getType() is empty!");
            return;
        }

        MdmAccountPolicyPreferences accountPreferences =
                MdmAccountPolicyPreferences.get(mContext,currentRecord.getAccountName(), currentRecord.getType());
        if (currentRecord.getStatus() != LoginRecord.LOGIN_SUCCESS) {
            LogUtils.w(LOG_TAG, "saveMdmAccountPolicyToSharePref-->currentRecord" +
                    " not login success!");
            accountPreferences.setAccountAddedByMDM(false);
            return;
        }

        accountPreferences.setAccountAddedByMDM(true);
        accountPreferences.setAddAccountMdmClient(currentRecord.getMdmClientName());
        accountPreferences.setAccountId(currentRecord.getId());
        if (currentRecord.isEasAccount()) {
            ExchangeAccount easAccount= currentRecord.getEasAccount();
            accountPreferences.setAllowHtmlDisplay(easAccount.isDisplayHtmlEnable());
            accountPreferences.setAllowEmailForwarding(easAccount.isForwardEmailEnable());
            accountPreferences.setAllowScreenCapture(easAccount.isScreenShotEnable());
            accountPreferences.setCalendarSyncValue(easAccount.getCalendarSyncValue());
            accountPreferences.setContactsSyncValue(easAccount.getContactsSyncValue());
        }
    }
}
