/*
 * Holds one MDM-pushed login request for an "eas" or "imap-pop3" account, together with its login
 * status and the provider Account id. It serialises to JSON passed through PasswordUtil, so stored
 * records are read back with fromJson. mType decides which of the two account objects the getters
 * and setters use. mId ties the record to a stored Account: the context-only setters restore the
 * Account by mId, so setId, or processRepeatAccount on an update, must run first.
 * processRepeatAccount reconciles the record with an existing account at the same address,
 * updating it when the login parameters match and deleting it otherwise.
 */
package com.huawei.emailmdm;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.Account;
import com.huawei.email.utils.SignatureHelper;
import com.huawei.emailcommon.encrypt.PasswordUtil;
import com.huawei.emailcommon.utility.HwUtils;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MDM login request for one account. mType is "eas" or "imap-pop3" and decides which of the two
 * account objects is used; the other keeps its default. Status codes: 1 unlogin, 2 logining, 3
 * succeeded, 4 timeout, 5 failed, 6 auth failed.
 */
public class LoginRecord {
    public static final int NOT_YET_LOGIN = 1;
    public static final int LOGINING = 2;
    public static final int LOGIN_SUCCESS = 3;
    private String mType;
    /**
     * Both account objects start as empty instances, so the side unused by mType is never null and
     * can still be passed, as isSyncTasks does with mEasAccount.
     */
    private EmailAccount mEmailAccount = new EmailAccount();
    private ExchangeAccount mEasAccount = new ExchangeAccount();
    private int mStatus;
    /**
     * -1 means the record is not linked to a stored Account yet.
     */
    private long mId = -1L;

    /**
     * The extension is resolved once per instance, including instances built by fromJson.
     */
    private HwLoginRecordEx mHwLoginRecordEx = HwLoginRecordEx.getInstance();

    /**
     * Used by fromJson. Left as is, mType is null, so getType returns "" and the type-specific
     * getters return null or false.
     */
    public LoginRecord() {
    }

    public LoginRecord(EmailAccount imapAccount, int status) {
        this.mType = "imap-pop3";
        this.mEmailAccount = imapAccount;
        mStatus = status;
    }

    public LoginRecord(ExchangeAccount easAccount, int status) {
        this.mType = "eas";
        this.mEasAccount = easAccount;
        mStatus = status;
    }

    /**
     * The layout is {"type", "acct", "status"}, and the whole JSON string, not only the password,
     * goes through plainText2FlagPswd. A JSONException is rethrown unchecked.
     */
    public String toJson(Context context) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", mType);
            // For an unknown or null type, no "acct" key is written.
            if ("eas".equals(mType))
                json.put("acct", mEasAccount.toJson());
            else if ("imap-pop3".equals(mType))
                json.put("acct", mEmailAccount.toJson());

            json.put("status", mStatus);
            return PasswordUtil.plainText2FlagPswd(json.toString(), context);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }

    }

    /**
     * Reverses toJson: it decodes with pswd2PlainText before parsing. Malformed JSON, a missing
     * "type" or "status", or a missing "acct" for a known type all return null rather than
     * throwing.
     */
    public static LoginRecord fromJson(String serializedAccount, Context context) {
        try {
            serializedAccount = PasswordUtil.pswd2PlainText(serializedAccount, context);
            JSONObject json = new JSONObject(serializedAccount);
            LoginRecord record = new LoginRecord();
            record.mType = json.getString("type");
            if ("eas".equals(record.mType))
                record.mEasAccount = ExchangeAccount.fromJson(
                        json.getString("acct"));
            else if ("imap-pop3".equals(record.mType))
                record.mEmailAccount = EmailAccount.fromJson(
                        json.getString("acct"));

            record.mStatus = json.getInt("status");

            return record;
        } catch (JSONException e) {
            LogUtils.d("HwEmailMDM->LoginRecord->", "Exception while deserializing LoginRecord JSONException");
            return null;
        }

    }

    public int getStatus() {
        return mStatus;
    }

    public boolean isLogining() {
        return mStatus == LOGINING;
    }

    /**
     * The address comes from whichever account object mType selects; it is null for an unknown
     * type.
     */
    public String getAccountName() {
        LogUtils.i("HwEmailMDM->LoginRecord->", "getAccountName->mType: " + this.mType);
        if ("eas".equals(mType)) {
            return mEasAccount.mEmailAddress;
        } else if ("imap-pop3".equals(mType)) {
            return mEmailAccount.mEmailAddress;
        }

        return null;

    }

    /**
     * For IMAP/POP3, the incoming-server password is the one reported.
     */
    public String getPassword() {
        if ("eas".equals(mType)) {
            return mEasAccount.mServerPassword;
        } else if ("imap-pop3".equals(mType)) {
            return mEmailAccount.mInComingServerPassword;
        }
        return null;
    }

    public boolean isEasAccount() {
        LogUtils.d("HwEmailMDM->LoginRecord->", "isEasAccount->mType: " + this.mType);
        return "eas".equals(mType);

    }

    private boolean isImapOrPop3Account() {
        return "imap-pop3".equals(mType);
    }

    /**
     * Codes 4, 5 and 6 have no named constants. Any status outside 1 to 6 keeps the "unlogin"
     * text.
     */
    public String getLoginStatusString(Context context) {

        String statusString = context.getString(R.string.unlogin);// default one
        switch (mStatus) {
            case NOT_YET_LOGIN:
                statusString = context.getString(R.string.unlogin);
                break;
            case LOGINING:
                statusString = context.getString(R.string.logining);
                break;
            case LOGIN_SUCCESS:
                statusString = context.getString(R.string.login_successed);
                break;
            case 4:
                statusString = context.getString(R.string.login_timeout);
                break;
            case 5:
                statusString = context.getString(R.string.login_failed);
                break;
            case 6:
                statusString = context.getString(R.string.authentication_failed);
                break;
            default:

                break;
        }
        return statusString;
    }

    public void setStatus(int status) {
        LogUtils.i("HwEmailMDM->LoginRecord->", "setStatus->status: " + status);
        mStatus = status;
    }

    /**
     * Calls on non-EAS records are ignored, so the IMAP/POP3 object is never given an EAS user.
     */
    public void setEasUser(String user) {
        if (!"eas".equals(mType)) {
            LogUtils.d("HwEmailMDM->LoginRecord->", "setEasUser->not eas, return!");
            return;
        }

        mEasAccount.mEasUser = user;
    }

    public String getEasUser() {
        if (!isEasAccount()) {
            LogUtils.d("HwEmailMDM->LoginRecord->", "getEasUser->not eas, return!");
            return null;
        }

        return mEasAccount.mEasUser;
    }

    public void setEmailAddress(String mailAddress) {
        if (isEasAccount()) {
            mEasAccount.mEmailAddress = mailAddress;
        } else if (isImapOrPop3Account()) {
            mEmailAccount.setEmailAddress(mailAddress);
        }
    }

    /**
     * Despite its name, the parameter holds the password. It goes to the server password for EAS
     * or to the email account's password setter for IMAP/POP3.
     */
    public void setPassword(String path) {
        if (isEasAccount()) {
            mEasAccount.mServerPassword = path;
        } else if (isImapOrPop3Account()) {
            mEmailAccount.setPassword(path);
        }
    }

    public ExchangeAccount getEasAccount() {
        return mEasAccount;
    }

    public EmailAccount getEmailAccount() {
        return mEmailAccount;
    }

    public boolean isSyncCalendar() {
        if (isEasAccount()) {
            return mEasAccount.isSyncCalendar();
        }
        return false;
    }

    public boolean isSyncContacts() {
        if (isEasAccount()) {
            return mEasAccount.isSyncContacts();
        }
        return false;
    }

    /**
     * With the default extension this is always false. The Impl returns the EAS account's flag
     * only for EAS records when tasks are enabled.
     */
    public boolean isSyncTasks() {
        return mHwLoginRecordEx.isSyncTasks(mEasAccount, isEasAccount());
    }

    /**
     * Only the side selected by this record's type is compared. A record of the other type offers
     * its empty default object, which normally fails the comparison.
     */
    public boolean hasSameLoginParams(LoginRecord record) {
        if (record == null) return false;
        if (isEasAccount()) {
            return mEasAccount.hasSameLoginParams(record.mEasAccount);
        } else if (isImapOrPop3Account()) {
            return mEmailAccount.hasSameLoginParams(record.mEmailAccount);
        }

        return false;
    }

    /**
     * Equality is the type plus the active account object. Any non-EAS type, null included,
     * compares mEmailAccount. Status and mId are ignored.
     */
    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (other == null || other.getClass() != getClass()) {
            return false;
        }

        LoginRecord right = (LoginRecord) other;
        if (!TextUtils.equals(mType, right.mType))
            return false;

        if (isEasAccount()) {
            return mEasAccount.equals(right.mEasAccount);
        } else {
            return mEmailAccount.equals(right.mEmailAccount);
        }
    }

    /**
     * The hash uses only mType, which equal records always share, so it stays consistent with
     * equals. All records of one type share a hash value.
     */
    @Override
    public int hashCode() {
        return mType == null ? 0 : mType.hashCode();
    }

    public String keyCode() {
        LogUtils.i("HwEmailMDM->LoginRecord->", "keyCode->record.toString: " + this.toString());
        StringBuilder strBuilder = new StringBuilder();
        if (isEasAccount()) {
            strBuilder.append(mEasAccount.mEmailAddress).append("eas");
            return strBuilder.toString();
        } else if (isImapOrPop3Account()) {
            strBuilder.append(mEmailAccount.mEmailAddress).append("imap-pop3");
            return strBuilder.toString();
        }

        return strBuilder.toString();
    }

    @Override
    public String toString() {
        if (isEasAccount()) {
            return new StringBuilder()
                    .append("LoginRecord{mType:").append(this.mType)
                    .append(";mExchangeAccount: ")
                    .append(mEasAccount == null ? "" : mEasAccount.toString())
                    .append(";mStatus: ").append(this.mStatus)
                    .append("}").toString();
        } else {
            return new StringBuilder()
                    .append("LoginRecord{mType:").append(this.mType)
                    .append(";mEmailAccount: ")
                    .append(mEmailAccount == null ? "" : mEmailAccount.toString())
                    .append(";mStatus: ").append(this.mStatus)
                    .append("}").toString();

        }
    }

    /**
     * convert imap-pop3 or exchange to Account
     */
    public Account toAccount() {
        Account acc = null;
        if (isEasAccount() && mEasAccount != null) {
            acc = mEasAccount.toAccount();
        } else if (isImapOrPop3Account() && mEmailAccount != null) {
            acc = mEmailAccount.toAccount();
        }

        return acc;
    }

    public String getType() {
        return mType != null ? mType : "";
    }

    /**
     * record is the incoming request, and this record's stored values are the current state. Only
     * values that differ are written to the Account found by this.mId. The display name is set
     * only for EAS, from the incoming EAS user. The default flag can be set here but is never
     * cleared.
     */
    public void setAccountParams(LoginRecord record, Context context) {
        if (record == null)
            return;

        if ("eas".equals(mType)) {
            if (!mEasAccount.mEasUser
                    .equals(record.getEasUser()))
                setDisplayName(record.getEasUser(), context);
            if (!mEasAccount.mSenderName
                    .equals(record.getEasAccount().mSenderName))
                setSenderName(record.getEasAccount().mSenderName, context);

            if (!mEasAccount.mSignature
                    .equals(record.getEasAccount().mSignature))
                setSignature(record.getEasAccount().mSignature, context);
            if (TextUtils.equals("1",
                    record.mEasAccount.mIsDefault)) {
                setAsDefaultAccount(context);
            }
            // The Account is looked up by this record's id, but the sync parameters written come
            // from the incoming record.
            Account account = Account.restoreAccountWithId(context, this.mId);
            record.updateEasSyncParams(context, account);
        } else {
            if (!mEmailAccount.mSenderName
                    .equals(record.getEmailAccount().mSenderName))
                setSenderName(record.getEmailAccount().mSenderName, context);

            if (!mEmailAccount.mSignature
                    .equals(record.getEmailAccount().mSignature))
                setSignature(record.getEmailAccount().mSignature, context);

            if (TextUtils.equals("1",
                    record.mEmailAccount.mIsDefault)) {
                setAsDefaultAccount(context);
            }
        }
    }

    /**
     * Changes go through toContentValues and update, so the whole value set is written back.
     */
    public void setAsDefaultAccount(Context context, Account account) {
        if (account == null)
            return;
        account.setDefaultAccount(true);
        ContentValues cv = account.toContentValues();
        account.update(context, cv);
    }

    public void setDisplayName(String userName, Context context) {
        Account account = Account.restoreAccountWithId(context, this.mId);
        setDisplayName(userName, context, account);

    }

    /**
     * An empty userName falls back to the account address. Either value is passed through
     * getStringInMaxLenth before saving.
     */
    public void setDisplayName(String userName, Context context, Account account) {
        if (account == null)
            return;
        String displayName = this.getAccountName();
        if (!TextUtils.isEmpty(userName)) {
            displayName = userName;
        }
        account.setDisplayName(
                MDMUtils.getStringInMaxLenth(displayName));
        ContentValues cv = account.toContentValues();
        account.update(context, cv);
    }

    public void setSenderName(String senderName, Context context) {

        Account account = Account.restoreAccountWithId(context, this.mId);
        setSenderName(senderName, context, account);
    }

    /**
     * An empty senderName falls back to the account address, limited in length the same way as the
     * display name.
     */
    public void setSenderName(String senderName, Context context, Account account) {
        if (account == null) {
            LogUtils.i("HwEmailMDM->LoginRecord->", " setSenderName account == null");
            return;
        }
        String accountName = this.getAccountName();
        if (!TextUtils.isEmpty(senderName)) {
            accountName = senderName;
        }
        account.setSenderName(
                MDMUtils.getStringInMaxLenth(accountName));
        ContentValues cv = account.toContentValues();
        account.update(context, cv);
    }

    public void setSignature(String signature, Context context) {

        Account account = Account.restoreAccountWithId(context, this.mId);
        setSignature(signature, context, account);

    }
    public void setAsDefaultAccount(Context context) {
        Account account = Account.restoreAccountWithId(context, this.mId);
        setAsDefaultAccount(context, account);
    }
    /**
     * An empty signature falls back to the app's default signature rather than clearing the stored
     * one.
     */
    public void setSignature(String signature, Context context, Account account) {
        if (account == null) {
            LogUtils.i("HwEmailMDM->LoginRecord->", " setSignature account == null");
            return;
        }
        String defaultSignature = SignatureHelper.getEmailDefaultSignature(context);
        if (!TextUtils.isEmpty(signature)) {
            defaultSignature = signature;
        }
        account.setSignature(
                MDMUtils.getStringInMaxLenth(defaultSignature));
        ContentValues cv = account.toContentValues();
        account.update(context, cv);
    }

    public long getId() {
        return mId;
    }

    public void setId(long mId) {
        this.mId = mId;
    }

    /**
     * Returns the sending MDM client's component name for the active type, or "" after logging for
     * an unknown type.
     */
    public String getMdmClientName() {
        if (isEasAccount()) {
            return mEasAccount.mFromComponentName;
        } else if (isImapOrPop3Account()) {
            return mEmailAccount.mFromComponentName;
        } else {
            LogUtils.w("HwEmailMDM->LoginRecord->", "getMdmClientName--> current account is error!");
        }
        return "";
    }

    /**
     * The result is true only when an account with the same address exists and its protocol family
     * matches this record. For example, an EAS record against an existing IMAP account at that
     * address gives false, which leaves the existing account untouched.
     */
    public boolean hasRepeatAccount(Context context) {
        String accountName = getAccountName();
        Account accountExist = Account.restoreAccountWithAddress(context, accountName);
        if (accountExist == null) {
            LogUtils.w("HwEmailMDM->LoginRecord->", "deleteExistAccount->account is not exist.");
            return false;
        }

        // Determine whether the same login account has been exist
        boolean exsitIsEasAccount = false;
        exsitIsEasAccount = HwUtils.isEasAccount(accountExist.getProtocol(context));
        if (exsitIsEasAccount == isEasAccount()) {
            return true;
        }

        return false;
    }

    // an existing account with the same address is updated if its login params match, otherwise deleted
    public boolean processRepeatAccount(Context context) {
        if (hasRepeatAccount(context)) {
            // The account is restored again because hasRepeatAccount does not return the one it
            // found.
            Account accountExist = Account.restoreAccountWithAddress(context, getAccountName());
            if (accountExist == null) {
                return false;
            }
            boolean hasSameLoginParams = hasSameLoginParams(accountExist, context);
            if (hasSameLoginParams) {
                LogUtils.i("HwEmailMDM->LoginRecord->", " processRepeatAccount hasSameLoginParams");
                // update display name, sender name, signature, default flag and eas sync params
                updateAccountParams(accountExist, context);
                // Only the update case returns true. After a delete, or when no matching account
                // exists, the result is false.
                return true;
            } else {
                LogUtils.i("HwEmailMDM->LoginRecord->", " processRepeatAccount don't same delete");
                deleteAccount(accountExist, context, isEasAccount());
            }
        }
        return false;
    }

    /**
     * The single account is wrapped in a list because MDMUtils deletes accounts in batches.
     */
    public void deleteAccount(Account account, Context context, boolean isEasAccount) {
        LinkedList<Account> accountList = new LinkedList<Account>();
        accountList.add(account);
        boolean isEas = isEasAccount;
        MDMUtils.deleteAccountWithoutKillProcess(accountList, context, isEas);
    }

    private void updateAccountParams(Account account, Context context) {
        // The existing account's id is adopted first, so this record now refers to that account
        // for later mId-based calls.
        setId(account.getId());
        if (isEasAccount()) {
            setDisplayName(mEasAccount.mDisplayName, context, account);
            setSenderName(mEasAccount.mSenderName, context, account);
            setSignature(mEasAccount.mSignature, context, account);
            if (TextUtils.equals("1", mEasAccount.mIsDefault)) {
                setAsDefaultAccount(context, account);
            }
            updateEasSyncParams(context, account);
        } else {
            setSenderName(mEmailAccount.mSenderName, context, account);
            setSignature(mEmailAccount.mSignature, context, account);
            if (TextUtils.equals("1", mEmailAccount.mIsDefault)) {
                setAsDefaultAccount(context, account);
            }
        }
    }

    private void updateEasSyncParams(Context context, Account account) {
        if (context == null || account == null) {
            LogUtils.i("HwEmailMDM->LoginRecord->", "updateEasSyncParams account == null");
            return;
        }
        // The sync flags from mEasAccount are copied onto the Account and then saved in one
        // update.
        mEasAccount.updateSyncParams(account);
        ContentValues cv = account.toContentValues();
        account.update(context, cv);
    }

    private boolean hasSameLoginParams(Account account, Context context) {
        if (isEasAccount()) {
            return  mEasAccount.hasSameLoginParams(account, context);
        } else if (isImapOrPop3Account()) {
            return mEmailAccount.hasSameLoginParams(account, context);
        }
        return false;
    }

    /**
     * Unknown types report false, meaning the password is not treated as empty.
     */
    public boolean isPasswordEmpty() {
        if (isEasAccount()) {
            return mEasAccount.isPasswordEmpty();
        } else if (isImapOrPop3Account()) {
            return mEmailAccount.isPasswordEmpty();
        }
        return false;
    }


}
