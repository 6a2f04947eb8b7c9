/*
 * Finishes an OAuth sign-in. It checks an account's server settings, then opens the conversation
 * list for an existing or newly committed account, or sends the view to a permission check or an
 * error message. The constructor starts a one-shot background load of each stored account's
 * lower-cased address and id into a synchronized map. isDuplicate, createAccountId and
 * isShowDuplicate later read that map to decide whether an address already has an account. The
 * view is held weakly, so every call into it is guarded by isViewAttached.
 */
package com.android.email.oauth20;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.email.EmailApplication;
import com.android.email.NotificationController;
import com.android.email.activity.setup.AccountSettingsUtils;
import com.android.email.activity.setup.HwCustAccountSetupBasics;
import com.android.email.mail.Sender;
import com.android.email.mail.Store;
import com.android.email.provider.EmailProvider;
import com.android.email.service.EmailServiceUtils;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;
import com.android.email.preferences.AccountPreferences;
import com.android.email.utils.AccountUtils;
import com.android.mail.utils.PermissionUtils;
import com.google.common.base.Preconditions;
import com.huawei.cust.HwCustUtils;
import com.huawei.emailcommon.utility.HwUtils;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LoginBasePresenter {
    /**
     * Weak so the presenter does not keep the view alive; once the view is collected, calls into
     * it are skipped rather than failing.
     */
    public WeakReference<OAuth2Contract.View> mOAuth2LoginViewRef;
    public final Context mContext;
    /**
     * Keys are addresses lower-cased with Locale.US and values are account ids. The map is filled
     * on the executor thread and read from caller threads, hence the synchronized wrapper. A null
     * address from the cursor is stored as a null key, which HashMap allows.
     */
    private Map<String, Long> mExistingAccountsMap = Collections.synchronizedMap(new HashMap<>());

    public LoginBasePresenter(@NonNull Context authStateManager,
            @NonNull OAuth2Contract.View loginViewImpl) {
        // checkNotNull throws NullPointerException with this message when the context is null.
        mContext = Preconditions.checkNotNull(authStateManager, "authStateManager cannot be null!");
        mOAuth2LoginViewRef = new WeakReference<>(loginViewImpl);
        // The single-thread executor runs loadAllAccounts once. shutdown lets that queued task
        // finish but accepts no more, so the thread ends after the load. The map can still be
        // empty or partly filled when the constructor returns.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(() -> loadAllAccounts(authStateManager));
        executor.shutdown();
    }

    /**
     * Queries the address and _id of every account that passes getAppendSelection, lower-cases
     * each address and stores it in mExistingAccountsMap. An SQLiteException is logged and leaves
     * whatever entries were put before it.
     */
    @WorkerThread
    private void loadAllAccounts(Context context) {
        LogUtils.i("oauth20->LoginBasePresenter","loadAllAccounts");
        StringBuilder selection = getAppendSelection();
        String[] projection = new String[] {
                "emailAddress",
                "_id"
        };
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Account.CONTENT_URI, projection,
                    selection.toString(), null, null);
            // Column indexes are looked up once, outside the row loop.
            final int emailIndex = cursor.getColumnIndex("emailAddress");
            final int accountIdIndex = cursor.getColumnIndex("_id");
            while (cursor.moveToNext()) {
                String emailAddress = cursor.getString(emailIndex);
                if (emailAddress != null) {
                    // Lower-casing with a fixed locale keeps keys the same on every device locale,
                    // matching the lookup in isDuplicate.
                    emailAddress = emailAddress.toLowerCase(Locale.US);
                }
                LogUtils.i("oauth20->LoginBasePresenter","loadAllAccounts->email: " + HwUtils.convertAddress(emailAddress));
                long accountId = cursor.getLong(accountIdIndex);
                mExistingAccountsMap.put(emailAddress, accountId);
            }
        } catch (SQLiteException e) {
            LogUtils.w("oauth20->LoginBasePresenter","loadAllAccounts: e: " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Gets the id from createAccountId. -1 means createAccountId has already shown the error
     * message, so this returns without navigating.
     */
    @WorkerThread
    public void showConversationList(Account account) {
        long accountId = createAccountId(account);
        LogUtils.i("oauth20->LoginBasePresenter","showConversationList->accountId: " + accountId);
        if (accountId == -1) {
            return;
        }
        if (isViewAttached()) {
            mOAuth2LoginViewRef.get().backToConversationList(accountId);
        }
    }

    /**
     * A known address reuses its stored id and clears any login-failed notification for that id;
     * any other address is committed through addNewAccount and gets that account's id. Returns -1,
     * and shows message 3 when a view is attached, for a null account or an empty address.
     * Example: if the map holds a lower-case address mapped to 7 and the account's address differs
     * only in case, 7 is returned.
     */
    public long createAccountId(Account account) {
        long accountId;
        if (account == null || TextUtils.isEmpty(account.getEmailAddress())) {
            LogUtils.w("oauth20->LoginBasePresenter","showConversationList: account is null.");
            if (isViewAttached()) {
                mOAuth2LoginViewRef.get().displayAuthLoginMsg(3);
            }
            return -1;
        }
        if (isDuplicate(account.getEmailAddress())) {
            // Keys of the map are lower-cased addresses
            accountId = mExistingAccountsMap.get(account.getEmailAddress().toLowerCase(Locale.US));
            NotificationController.getInstance(mContext).cancelLoginFailedNotification(accountId);
        } else {
            accountId = addNewAccount(account);
        }
        return accountId;
    }

    /**
     * Returns true only when the address is in the map, the stored account can still be restored
     * by id, and its receive HostAuth has a non-empty password. A restore that returns null, for
     * example for an account deleted after the map was loaded, gives false.
     */
    public boolean isShowDuplicate(String emailAddress) {
        if (!isDuplicate(emailAddress)) {
            LogUtils.i("oauth20->LoginBasePresenter","showDuplicate: not duplicate.");
            return false;
        }
        // Lower-cased the same way as the map keys so the lookup below finds the entry isDuplicate
        // matched.
        String email = (emailAddress != null ? emailAddress.toLowerCase(Locale.US) : emailAddress);
        long accountId = mExistingAccountsMap.get(email);
        Account existingAccount = Account.restoreAccountWithId(mContext, accountId);
        if (existingAccount == null) {
            LogUtils.w("oauth20->LoginBasePresenter","showDuplicate: account is null.");
            return false;
        }
        final HostAuth hostAuth = existingAccount.getOrCreateHostAuthRecv(mContext);
        return !TextUtils.isEmpty(hostAuth.mPassword);
    }

    /**
     * Steps run in this order: enable default inbox notifications for the address, commit the
     * settings, set up the system account manager entry, report the new account, then start a
     * sync. Calendar and contacts flags both follow isEas, so only EAS accounts get them turned
     * on.
     */
    private long addNewAccount(Account account) {
        LogUtils.d("oauth20->LoginBasePresenter","addNewAccount.");
        AccountPreferences.get(
                mContext, account.getEmailAddress()).setDefaultInboxNotificationsEnabled(true);
        AccountSettingsUtils.commitSettings(mContext, account);
        final boolean isEas = account.isEasAccount(mContext);
        EmailServiceUtils.setupAccountManagerAccount(mContext, account, true,
                isEas /* calendar */, isEas /* contacts */, null /* callback */);
        EmailServiceUtils.onAccountAdded(mContext);
        AccountUtils.syncAccount(mContext, account);
        return account.getId();
    }

    /**
     * Returns a MessagingException code, NO_ERROR on success. SECURITY_POLICIES_REQUIRED is also
     * treated as success, a thrown MessagingException gives its own type, and any other exception
     * gives UNSPECIFIED_EXCEPTION. As a side effect it stores the protocol version reported by the
     * store on the account.
     */
    private int checkAccountSettings(Account account, boolean iseas) {
        LogUtils.d("oauth20->LoginBasePresenter","checkAccountSettings");
        int resultCode;
        try {
            Store store = Store.getInstance(account, mContext);
            Bundle bundle = store.checkSettings();
            account.mProtocolVersion = bundle.getString("validate_protocol_version");
            resultCode = bundle.getInt("validate_result_code");
            String resultMessage = bundle.getString("validate_error_message");
            if (resultCode == MessagingException.SECURITY_POLICIES_REQUIRED) {
                LogUtils.d("oauth20->LoginBasePresenter","checkAccountSettings->SECURITY_POLICIES_REQUIRED");
                resultCode = MessagingException.NO_ERROR;
            }
            LogUtils.i("oauth20->LoginBasePresenter","checkAccountSettings->resultCode:" + resultCode
                    + " resultMessage =" + resultMessage);
            // For non-EAS accounts a Sender is obtained and closed at once. If getting it throws,
            // the catches below replace the store's result code.
            if (!iseas) {
                Sender sender = Sender.getInstance(mContext, account);
                sender.close();
            }
        } catch(MessagingException me) {
            LogUtils.w("oauth20->LoginBasePresenter","checkAccountSettings->MessagingException " + me.toString());
            resultCode = me.getExceptionType();
        } catch(Exception e) {
            LogUtils.w("oauth20->LoginBasePresenter","checkAccountSettings->Exception " + e.toString());
            resultCode = MessagingException.UNSPECIFIED_EXCEPTION;
        }
        return resultCode;
    }

    /**
     * Builds "Account.hostAuthKeyRecv in (select Account.hostAuthKeyRecv from Account join
     * HostAuth where HostAuth._id = Account.hostAuthKeyRecv)". This keeps only accounts whose
     * receive key points at an existing HostAuth row.
     */
    private StringBuilder getAppendSelection() {
        StringBuilder selection = new StringBuilder();
        selection.append("Account");
        selection.append(".");
        selection.append("hostAuthKeyRecv");
        selection.append(" in ( select ");
        selection.append("Account");
        selection.append(".");
        selection.append("hostAuthKeyRecv");
        selection.append(" from ");
        selection.append("Account");
        selection.append(" join ");
        selection.append("HostAuth");
        selection.append(" where ");
        selection.append("HostAuth");
        selection.append(".");
        selection.append("_id");
        selection.append(" = ");
        selection.append("Account");
        selection.append(".");
        selection.append("hostAuthKeyRecv");
        selection.append(")");
        return selection;
    }

    /**
     * A null address is looked up as a null key, so it counts as a duplicate only if
     * loadAllAccounts stored a null address.
     */
    private boolean isDuplicate(String emailAddress){
        String email = (emailAddress != null ? emailAddress.toLowerCase(Locale.US) : emailAddress);
        return mExistingAccountsMap != null && mExistingAccountsMap.containsKey(email);
    }

    /**
     * Same as the two-argument form with iseas false, so the Sender check in checkAccountSettings
     * runs.
     */
    public void doCheckSettings(Account account) {
        doCheckSettings(account, false);
    }

    /**
     * On success, with a view attached and some permission missing, it hands the address, its
     * duplicate flag and the receive server address to the permission check and stops there.
     * Otherwise it goes on to showConversationList. On failure it shows message 3. The view is
     * cast to Activity, so implementations must be Activities.
     */
    public void doCheckSettings (Account account, boolean iseas){
        int checkResultCode = checkAccountSettings(account, iseas);
        if (checkResultCode == MessagingException.NO_ERROR) {
            // With no attached view this test is false, so the code falls through to
            // showConversationList instead of the permission check.
            if (isViewAttached() && !PermissionUtils.isAllPermissionGranted((Activity)
                    mOAuth2LoginViewRef.get())){
                String email = account.getEmailAddress();
                boolean isDuplicate = isDuplicate(email);
                mOAuth2LoginViewRef.get().startPermissionCheckActivity(email,
                        isDuplicate, account.mHostAuthRecv.mAddress);
                return;
            }
            showConversationList(account);
        } else {
            LogUtils.w("oauth20->LoginBasePresenter","doLogin\uff1aVerified Failed.");
            if (isViewAttached()) {
                mOAuth2LoginViewRef.get().displayAuthLoginMsg(3);
            }
        }
    }

    /**
     * True only when the reference exists and its view has not been collected.
     */
    public boolean isViewAttached() {
        return mOAuth2LoginViewRef != null && mOAuth2LoginViewRef.get() != null;
    }

    /**
     * When the customization object is enabled and the receive protocol is known, the interval
     * comes from it, with 15 passed as its default. In every other case, including a missing
     * receive HostAuth, the interval is 15.
     */
    public void setSyncInterval(Context context, Account account) {
        HwCustAccountSetupBasics custSetupBasics = (HwCustAccountSetupBasics)
                HwCustUtils.createObj(HwCustAccountSetupBasics.class, new Object[]{});
        if (custSetupBasics.isCustEnable() && account.mHostAuthRecv != null
                && account.mHostAuthRecv.mProtocol != null) {
            int syncInterval = custSetupBasics.getCustBasedDefaultSyncInterval(context,
                    account.mHostAuthRecv.mProtocol, account.getEmailAddress(), 15);
            account.setSyncInterval(syncInterval);
        } else {
            account.setSyncInterval(15);
        }
    }

    /**
     * A null account is logged and left alone. Otherwise the interval is the service's
     * defaultSyncInterval for the account's protocol, applied only when the service info and its
     * syncIntervals list both exist. If not, it falls back to 15.
     */
    public void setEasSyncInterval(Account account) {
        if (account == null) {
            LogUtils.w("oauth20->LoginBasePresenter","setSyncInterval->account is null, return!");
            return;
        }
        String protocol = account.getProtocol(EmailApplication.getApplication());
        LogUtils.d("oauth20->LoginBasePresenter","setSyncInterval->protocol: " + protocol);
        final EmailServiceUtils.EmailServiceInfo info =
                EmailServiceUtils.getServiceInfo(EmailApplication.getApplication(), protocol);
        if (info != null && info.syncIntervals != null) {
            LogUtils.d("oauth20->LoginBasePresenter","setSyncInterval-> set default syncInterval: "
                    + info.defaultSyncInterval);
            account.setSyncInterval(info.defaultSyncInterval);
        } else {
            LogUtils.w("oauth20->LoginBasePresenter","EmailServiceUtils.EmailServiceInfo for Exchange is null!");
            account.setSyncInterval(15);
        }
    }
}
