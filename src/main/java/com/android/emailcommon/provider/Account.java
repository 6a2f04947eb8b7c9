package com.android.emailcommon.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * An email account: the Account table, with the receiving and sending servers (HostAuth) it
 * points at.
 */
public class Account extends EmailContent implements Parcelable {

    public static final String TABLE_NAME = "Account";
    public static final Uri CONTENT_URI = Uri.parse(EmailContent.CONTENT_URI + "/account");
    public static final Uri NOTIFIER_URI = Uri.parse(EmailContent.CONTENT_NOTIFIER_URI + "/account");

    public static final String DISPLAY_NAME = "displayName";
    public static final String EMAIL_ADDRESS = "emailAddress";
    public static final String SYNC_KEY = "syncKey";
    public static final String SYNC_LOOKBACK = "syncLookback";
    public static final String SYNC_INTERVAL = "syncInterval";
    public static final String HOST_AUTH_KEY_RECV = "hostAuthKeyRecv";
    public static final String HOST_AUTH_KEY_SEND = "hostAuthKeySend";
    public static final String FLAGS = "flags";
    public static final String SENDER_NAME = "senderName";
    public static final String RINGTONE_URI = "ringtoneUri";
    public static final String PROTOCOL_VERSION = "protocolVersion";
    public static final String SECURITY_SYNC_KEY = "securitySyncKey";
    public static final String SIGNATURE = "signature";
    public static final String POLICY_KEY = "policyKey";
    public static final String PING_DURATION = "pingDuration";

    public static final String[] CONTENT_PROJECTION = {RECORD_ID, DISPLAY_NAME, EMAIL_ADDRESS,
            SYNC_KEY, SYNC_LOOKBACK, SYNC_INTERVAL, HOST_AUTH_KEY_RECV, HOST_AUTH_KEY_SEND, FLAGS,
            SENDER_NAME, RINGTONE_URI, PROTOCOL_VERSION, SECURITY_SYNC_KEY, SIGNATURE, POLICY_KEY,
            PING_DURATION};

    public static final String[] EMAIL_ADDRESS_PROJECTION = {EMAIL_ADDRESS};

    /** Sync interval values: only by hand, or whenever the server pushes. */
    public static final int CHECK_INTERVAL_NEVER = -1;
    public static final int CHECK_INTERVAL_PUSH = -2;

    /** Flag bits. */
    public static final int FLAGS_NOTIFY_NEW_MAIL = 1;
    public static final int FLAGS_INCOMPLETE = 16;
    public static final int FLAGS_SECURITY_HOLD = 32;
    public static final int FLAGS_DELETE_POLICY_MASK = 4 | 8;
    public static final int FLAGS_DELETE_POLICY_SHIFT = 2;
    /** The delete policy: mail deleted here is deleted on the server too. */
    public static final int DELETE_POLICY_ON_DELETE = 2;
    public static final int FLAGS_INITIAL_SYNC_DONE = 0x4000;
    /** Set when the account's removal starts (AccountUtils.deleteAccount). */
    public static final int FLAGS_DELETED = 0x8000;
    /** The account's notifications vibrate (the task reminders read it). */
    public static final int FLAGS_VIBRATE_ALWAYS = 2;
    /** The account's notifications vibrate when the ringer is set to vibrate. */
    public static final int FLAGS_VIBRATE_WHEN_SILENT = 64;
    /** The Amazon build's card privacy: set when the account's mail is kept off the home cards. */
    public static final int FLAGS_CARD_DISABLED = 0x100000;
    /** The Huawei carrier's account, configured for the user, that the user has not checked yet. */
    public static final int FLAGS_NOT_VALIDATED = 0x200000;

    public String mDisplayName;
    public String mEmailAddress;
    public String mSyncKey;
    public int mSyncLookback;
    public int mSyncInterval;
    public long mHostAuthKeyRecv;
    public long mHostAuthKeySend;
    public int mFlags;
    public String mSenderName;
    public String mRingtoneUri;
    public String mProtocolVersion;
    public String mSecuritySyncKey;
    public String mSignature;
    public long mPolicyKey;
    public long mPingDuration;

    // Saved with the account, into the HostAuth and Policy tables.
    public transient HostAuth mHostAuthRecv;
    public transient HostAuth mHostAuthSend;
    public transient Policy mPolicy;
    /** The server configurations (ServerConfig) still to try when a login check fails. */
    public transient List<Object> mServerConfigs;
    /** How the account is kept in sync: 4 checks on the sync interval. */
    public transient int mSyncType;
    /** Set while the account's servers are edited in its settings rather than set up. */
    public transient boolean mSettingMode;
    /** Set up as a server that speaks Exchange (the Meizu setup's choice; not stored). */
    public transient boolean mExchangeCompatible;
    /** Whether the receiving server answered that it can IDLE, in the WPS login check (not stored). */
    public transient boolean supportIdel;
    /** An account being set up that is not kept yet (the WPS setup clears it before saving; not stored). */
    public transient boolean mTemporary;

    public void setTemporary(boolean temporary) {
        mTemporary = temporary;
    }

    public Account() {
        mBaseUri = CONTENT_URI;
        mSyncInterval = CHECK_INTERVAL_PUSH;
        mSyncLookback = 3;
        mFlags = FLAGS_NOTIFY_NEW_MAIL;
    }

    public static Account restoreAccountWithId(Context context, long id) {
        return restoreContentWithId(context, Account.class, CONTENT_URI, CONTENT_PROJECTION, id);
    }

    /** The account with this address, ignoring case, or null. */
    /** The account a message belongs to, or null when the message is gone. */
    public static Account getAccountForMessageId(Context context, long messageId) {
        EmailContent.Message message = EmailContent.Message.restoreMessageWithId(context, messageId);
        return message == null ? null : restoreAccountWithId(context, message.mAccountKey);
    }

    /** The id of the account a message belongs to, or -1 when the message is gone. */
    public static long getAccountIdForMessageId(Context context, long messageId) {
        EmailContent.Message message = EmailContent.Message.restoreMessageWithId(context, messageId);
        return message == null ? -1 : message.mAccountKey;
    }

    /** The other builds' name of {@link #restoreAccountWithAddress}. */
    public static Account restoreAccountWithEmailAddress(Context context, String emailAddress) {
        return restoreAccountWithAddress(context, emailAddress);
    }

    public static Account restoreAccountWithAddress(Context context, String emailAddress) {
        List<Account> accounts = restoreContentsWhere(context, Account.class, CONTENT_URI,
                CONTENT_PROJECTION, EMAIL_ADDRESS + "=? COLLATE NOCASE",
                new String[] {emailAddress});
        return accounts.isEmpty() ? null : accounts.get(0);
    }

    /** The Sync&Connect build's unified account (SncAdapter names it "##snc##"), or null. */
    public static Account restoreUnifiedAccount(Context context) {
        List<Account> accounts = restoreContentsWhere(context, Account.class, CONTENT_URI,
                CONTENT_PROJECTION, DISPLAY_NAME + "=?", new String[] {"##snc##"});
        return accounts.isEmpty() ? null : accounts.get(0);
    }

    /** The id of the account of the address, or -1 if there is none. */
    /** The Exchange account of the AccountManager account (same address), or null. */
    public static Account getExchangeAccount(Context context, android.accounts.Account amAccount) {
        Account account = restoreAccountWithAddress(context, amAccount.name);
        return account != null && account.isEasAccount(context) ? account : null;
    }

    public static long getAccountIdFromEmailAddress(Context context, String emailAddress) {
        Account account = restoreAccountWithAddress(context, emailAddress);
        return account == null ? -1 : account.mId;
    }

    /** Whether the account is kept out of the account lists; the program hides none. */
    public static boolean isHidden(Context context, long accountId) {
        return false;
    }

    /** Every account. */
    /** The accounts the selection finds (all of them for none). */
    public static Account[] restoreAccounts(Context context, String selection) {
        return restoreContentsWhere(context, Account.class, CONTENT_URI, CONTENT_PROJECTION, selection,
                null).toArray(new Account[0]);
    }

    /** The id of the first account the selection finds, or -1. */
    public static long getAccountIdWhere(Context context, String selection) {
        Account[] accounts = restoreAccounts(context, selection);
        return accounts.length == 0 ? -1 : accounts[0].mId;
    }

    /** Runs execute for each stored account's id, on the caller's thread (the Samsung engine's form). */
    public abstract static class ForEachAccount implements Runnable {
        private final Context mContext;

        public ForEachAccount(Context context) {
            mContext = context;
        }

        public abstract void execute(long accountId);

        @Override
        public void run() {
            for (Account account : restoreAccounts(mContext)) {
                execute(account.mId);
            }
        }
    }

    public static Account[] restoreAccounts(Context context) {
        return restoreContentsWhere(context, Account.class, CONTENT_URI, CONTENT_PROJECTION, null,
                null).toArray(new Account[0]);
    }

    /** Every account, as a list (the WPS build's callers' name). */
    public static List<Account> getAllEmailAccounts(Context context) {
        return restoreContentsWhere(context, Account.class, CONTENT_URI, CONTENT_PROJECTION, null, null);
    }

    /** Every account, as the list the Samsung builds' callers ask for. */
    public static ArrayList<Account> getAllAccountList(Context context) {
        return new ArrayList<>(getAllEmailAccounts(context));
    }

    /** The accounts whose receiving server speaks Exchange ActiveSync. */
    public static List<Account> getEASAccounts(Context context) {
        return restoreContentsWhere(context, Account.class, CONTENT_URI, CONTENT_PROJECTION,
                HOST_AUTH_KEY_RECV + " IN (SELECT _id FROM HostAuth WHERE protocol=?)",
                new String[] {HostAuth.SCHEME_EAS});
    }

    /**
     * The accounts that may send and receive: all of them, or, where the Exchange policy allows
     * no POP3 or IMAP mail (allowPopImap false), the Exchange ones only.
     */
    public static List<Account> getAccountes(Context context, boolean allowPopImap) {
        return allowPopImap ? getAllEmailAccounts(context) : getEASAccounts(context);
    }

    /** Stores the account's flags alone. */
    public void updateFlagToDB(Context context) {
        writeFlags(context);
    }

    public String getEmailAddress() {
        return mEmailAddress;
    }

    /** The domain of the account's address (after its @), or null. */
    public String getDomain() {
        return mEmailAddress == null ? null : mEmailAddress.substring(mEmailAddress.indexOf('@') + 1);
    }

    /** The AccountManager account of this account (its address) under the given account type. */
    public android.accounts.Account getAccountManagerAccount(String accountType) {
        return new android.accounts.Account(mEmailAddress, accountType);
    }

    public void setEmailAddress(String emailAddress) {
        mEmailAddress = emailAddress;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public void setDisplayName(String displayName) {
        mDisplayName = displayName;
    }

    public String getSenderName() {
        return mSenderName;
    }

    /** Whether the user gave the account a signature of its own (else the carrier's default is used). */
    public boolean isSignatureEdited() {
        return !android.text.TextUtils.isEmpty(getSignature());
    }

    public String getSignature() {
        return mSignature;
    }

    /** The account's signature, or defaultSignature when the account has none. */
    public String getSignature(String defaultSignature) {
        return mSignature != null ? mSignature : defaultSignature;
    }

    public void setSenderName(String senderName) { mSenderName = senderName; }

    /** The QQ setup's name for the sender the account shows: its address, as the basics setup sets it. */
    public void setSenderAddress(String senderAddress) { setSenderName(senderAddress); }

    public void setExchangeCompatible(boolean exchangeCompatible) { mExchangeCompatible = exchangeCompatible; }

    /**
     * Whether the account's mail is kept off the Amazon home cards. The card service's own refresh is not in this
     * build, so the account's flag is all there is (the second argument asks for nothing more).
     */
    public boolean isCardDisabled(Context context, boolean refresh) {
        return (mFlags & FLAGS_CARD_DISABLED) != 0;
    }

    /**
     * Whether mail deleted from the server is deleted here too (the Huawei POP3 settings ask). This program's sync
     * always does so and keeps no setting for it.
     */
    public boolean isLocalSyncDelete() {
        return true;
    }

    /** Keeps the account's mail off the home cards or lets it on, in its row (the third argument as above). */
    public void setCardDisabled(Context context, boolean disabled, boolean refresh) {
        mFlags = disabled ? mFlags | FLAGS_CARD_DISABLED : mFlags & ~FLAGS_CARD_DISABLED;
        writeFlags(context);
    }

    public void setSignature(String signature) { mSignature = signature; }

    public void setSyncInterval(int minutes) { mSyncInterval = minutes; }

    public void setSyncLookback(int value) { mSyncLookback = value; }

    public String getRingtone() {
        return mRingtoneUri;
    }

    public void setRingtone(String ringtoneUri) {
        mRingtoneUri = ringtoneUri;
    }

    /**
     * The Huawei attachment download limit in bytes (0: the screens' default): a value of this loaded account only,
     * as the program's Account table keeps no such column and its download limit is off
     * ({@code HwCustAttachmentServiceUtilsImpl}).
     */
    private long mDownloadLimit;

    public long getDownloadLimit() {
        return mDownloadLimit;
    }

    public void setDownloadLimit(long limit) {
        mDownloadLimit = limit;
    }

    /**
     * The id of the account's row of the OutOfOffice table: none (-1), as the program's Account table has no
     * {@code outOfOfficeKey} column and its provider serves no OutOfOffice table.
     */
    public long getOutOfOfficeKey() {
        return -1;
    }

    public int getFlags() {
        return mFlags;
    }

    public void setFlags(int flags) {
        mFlags = flags;
    }

    public int getSyncInterval() {
        return mSyncInterval;
    }

    public String getProtocolVersion() {
        return mProtocolVersion;
    }

    public long getPingDuration() {
        return mPingDuration;
    }

    public int getDeletePolicy() {
        return (mFlags & FLAGS_DELETE_POLICY_MASK) >> FLAGS_DELETE_POLICY_SHIFT;
    }

    public void setDeletePolicy(int policy) {
        mFlags = (mFlags & ~FLAGS_DELETE_POLICY_MASK)
                | ((policy << FLAGS_DELETE_POLICY_SHIFT) & FLAGS_DELETE_POLICY_MASK);
    }

    /** Flags the account deleted, here and in its row. */
    public void setDeleted(Context context) {
        mFlags |= FLAGS_DELETED;
        ContentValues values = new ContentValues();
        values.put(FLAGS, mFlags);
        update(context, values);
    }

    /** Whether the account's first sync has finished. */
    public boolean isInitialSyncComplete() {
        return (mFlags & FLAGS_INITIAL_SYNC_DONE) != 0;
    }

    public void setInitialSyncComplete(boolean complete) {
        mFlags = complete ? mFlags | FLAGS_INITIAL_SYNC_DONE : mFlags & ~FLAGS_INITIAL_SYNC_DONE;
    }

    /** The protocol of the receiving server ("imap", "pop3" or "eas"), or null. */
    public String getProtocol(Context context) {
        HostAuth recv = getOrCreateHostAuthRecv(context);
        return recv.mId == -1 && recv.mProtocol == null ? null : recv.mProtocol;
    }

    /** The receiving protocol of the account of this id, or null when there is no such account. */
    public static String getProtocol(Context context, long accountId) {
        Account account = restoreAccountWithId(context, accountId);
        return account == null ? null : account.getProtocol(context);
    }

    public boolean isEasAccount(Context context) {
        return HostAuth.SCHEME_EAS.equals(getProtocol(context));
    }

    /** The receiving server held or set on this account (one being set up), else a new one. */
    public HostAuth getOrCreateHostAuthRecv() {
        return getOrCreateHostAuthRecv(null);
    }

    public HostAuth getOrCreateHostAuthSend() {
        return getOrCreateHostAuthSend(null);
    }

    /** The receiving server, read from its table when the account is saved, else a new one. */
    public HostAuth getOrCreateHostAuthRecv(Context context) {
        if (mHostAuthRecv == null) {
            mHostAuthRecv = mHostAuthKeyRecv > 0 && context != null
                    ? HostAuth.restoreHostAuthWithId(context, mHostAuthKeyRecv) : null;
            if (mHostAuthRecv == null) {
                mHostAuthRecv = new HostAuth();
            }
        }
        if (mServiceType == null) {
            mServiceType = mHostAuthRecv.mProtocol;
        }
        return mHostAuthRecv;
    }

    /** The Amazon build's service type: the receiving server's protocol, known once that server is read (kept in memory). */
    public transient String mServiceType;

    public void setProtocolVersion(String protocolVersion) {
        mProtocolVersion = protocolVersion;
    }

    /** The account's values and service type as JSON (a backup's form). */
    @Override
    public org.json.JSONObject getJSONObject() throws org.json.JSONException {
        org.json.JSONObject json = super.getJSONObject();
        json.put("serviceType", mServiceType);
        return json;
    }

    /** The account from getJSONObject's JSON (a backup's), its service type included. */
    public void restoreFromJSON(org.json.JSONObject json) {
        restoreFromJSON(CONTENT_PROJECTION, json);
        mServiceType = json.optString("serviceType", null);
    }

    public HostAuth getOrCreateHostAuthSend(Context context) {
        if (mHostAuthSend == null) {
            mHostAuthSend = mHostAuthKeySend > 0 && context != null
                    ? HostAuth.restoreHostAuthWithId(context, mHostAuthKeySend) : null;
            if (mHostAuthSend == null) {
                mHostAuthSend = new HostAuth();
            }
        }
        return mHostAuthSend;
    }

    public int getSyncType() {
        return mSyncType;
    }

    public void setSyncType(int syncType) {
        mSyncType = syncType;
    }

    public void setSettingMode(boolean settingMode) {
        mSettingMode = settingMode;
    }

    /** Whether server configurations are left to try. */
    public boolean hasServerConfig() {
        return mServerConfigs != null && !mServerConfigs.isEmpty();
    }

    /** Whether the account signs in with an OAuth token rather than a password. */
    public boolean isOAuthAccount() {
        return mHostAuthRecv != null && ((mHostAuthRecv.mFlags & HostAuth.FLAG_OAUTH) != 0
                || mHostAuthRecv.mCredentialKey > 0 || mHostAuthRecv.mCredential != null);
    }

    /** Gives the account both servers before a login check connects to them. */
    public void prepareForLogin() {
        getOrCreateHostAuthRecv(null);
        getOrCreateHostAuthSend(null);
    }

    /** A copy of the account and its servers, through its parcel. */
    public Account copy() {
        Parcel parcel = Parcel.obtain();
        try {
            writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    /** This account as the account list shows it, read through that list. */
    public com.android.email.providers.Account toProviderAccount() {
        return com.android.email.providers.MailAppProvider.getAccountFromAccountUri(
                Uri.parse("content://" + AUTHORITY + "/uiaccount/" + mId));
    }

    /** Reads the account again from its row. */
    public void refresh(Context context) {
        try (Cursor cursor = context.getContentResolver().query(getUri(), CONTENT_PROJECTION, null,
                null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                restore(cursor);
            }
        }
    }

    @Override
    public void restore(Cursor cursor) {
        mBaseUri = CONTENT_URI;
        mId = cursor.getLong(0);
        mDisplayName = cursor.getString(1);
        mEmailAddress = cursor.getString(2);
        mSyncKey = cursor.getString(3);
        mSyncLookback = cursor.getInt(4);
        mSyncInterval = cursor.getInt(5);
        mSyncIntervalBackUp = mSyncInterval;
        mHostAuthKeyRecv = cursor.getLong(6);
        mHostAuthKeySend = cursor.getLong(7);
        mFlags = cursor.getInt(8);
        mSenderName = cursor.getString(9);
        mRingtoneUri = cursor.getString(10);
        mProtocolVersion = cursor.getString(11);
        mSecuritySyncKey = cursor.getString(12);
        mSignature = cursor.getString(13);
        mPolicyKey = cursor.getLong(14);
        mPingDuration = cursor.getLong(15);
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(DISPLAY_NAME, mDisplayName);
        values.put(EMAIL_ADDRESS, mEmailAddress);
        values.put(SYNC_KEY, mSyncKey);
        values.put(SYNC_LOOKBACK, mSyncLookback);
        values.put(SYNC_INTERVAL, mSyncInterval);
        values.put(HOST_AUTH_KEY_RECV, mHostAuthKeyRecv);
        values.put(HOST_AUTH_KEY_SEND, mHostAuthKeySend);
        values.put(FLAGS, mFlags);
        values.put(SENDER_NAME, mSenderName);
        values.put(RINGTONE_URI, mRingtoneUri);
        values.put(PROTOCOL_VERSION, mProtocolVersion);
        values.put(SECURITY_SYNC_KEY, mSecuritySyncKey);
        values.put(SIGNATURE, mSignature);
        values.put(POLICY_KEY, mPolicyKey);
        values.put(PING_DURATION, mPingDuration);
        return values;
    }

    /** Saves the servers and the policy first, then the account that points at them. */
    @Override
    public Uri save(Context context) {
        if (mHostAuthRecv != null) {
            saveOrUpdate(context, mHostAuthRecv);
            mHostAuthKeyRecv = mHostAuthRecv.mId;
        }
        if (mHostAuthSend != null) {
            saveOrUpdate(context, mHostAuthSend);
            mHostAuthKeySend = mHostAuthSend.mId;
        }
        if (mPolicy != null) {
            saveOrUpdate(context, mPolicy);
            mPolicyKey = mPolicy.mId;
        }
        if (isSaved()) {
            update(context, toContentValues());
            return getUri();
        }
        return super.save(context);
    }

    private static void saveOrUpdate(Context context, EmailContent content) {
        if (content.isSaved()) {
            content.update(context, content.toContentValues());
        } else {
            content.save(context);
        }
    }

    @Override
    public String toString() {
        return "Account{id=" + mId + ", " + mDisplayName + "}";
    }

    public static final Creator<Account> CREATOR = new Creator<Account>() {
        @Override
        public Account createFromParcel(Parcel in) {
            Account account = new Account();
            account.mId = in.readLong();
            account.mDisplayName = in.readString();
            account.mEmailAddress = in.readString();
            account.mSyncKey = in.readString();
            account.mSyncLookback = in.readInt();
            account.mSyncInterval = in.readInt();
            account.mHostAuthKeyRecv = in.readLong();
            account.mHostAuthKeySend = in.readLong();
            account.mFlags = in.readInt();
            account.mSenderName = in.readString();
            account.mRingtoneUri = in.readString();
            account.mProtocolVersion = in.readString();
            account.mSecuritySyncKey = in.readString();
            account.mSignature = in.readString();
            account.mPolicyKey = in.readLong();
            account.mPingDuration = in.readLong();
            ClassLoader loader = Account.class.getClassLoader();
            account.mHostAuthRecv = in.readParcelable(loader);
            account.mHostAuthSend = in.readParcelable(loader);
            account.mPolicy = in.readParcelable(loader);
            return account;
        }

        @Override
        public Account[] newArray(int size) {
            return new Account[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeString(mDisplayName);
        dest.writeString(mEmailAddress);
        dest.writeString(mSyncKey);
        dest.writeInt(mSyncLookback);
        dest.writeInt(mSyncInterval);
        dest.writeLong(mHostAuthKeyRecv);
        dest.writeLong(mHostAuthKeySend);
        dest.writeInt(mFlags);
        dest.writeString(mSenderName);
        dest.writeString(mRingtoneUri);
        dest.writeString(mProtocolVersion);
        dest.writeString(mSecuritySyncKey);
        dest.writeString(mSignature);
        dest.writeLong(mPolicyKey);
        dest.writeLong(mPingDuration);
        dest.writeParcelable(mHostAuthRecv, flags);
        dest.writeParcelable(mHostAuthSend, flags);
        dest.writeParcelable(mPolicy, flags);
    }

    /** The id of an account that is not saved. */
    public static final long NO_ACCOUNT = -1;
    /** The other builds' id of the combined view (all accounts' inboxes in one list). */
    public static final long ACCOUNT_ID_COMBINED_VIEW = BaseEmailContent.BaseAccount.ACCOUNT_ID_COMBINED_VIEW;

    /** The Amazon build's account colour and calendar colours: backed up with the account, kept in memory here. */
    public transient int mAccountColor;
    public transient String mCalendarColors;

    public String getCalendarColors(Context context) {
        return mCalendarColors;
    }

    /** Whether the account's server can move messages between its folders (a POP3 account has only its inbox). */
    public boolean supportsMoveMessages(Context context) {
        return supportsMove(getProtocol(context));
    }

    /** Whether the account's messages carry Gmail labels: an IMAP account on Gmail's server. */
    public static boolean supportsLabels(Context context, long accountId) {
        Account account = restoreAccountWithId(context, accountId);
        if (account == null) {
            return false;
        }
        HostAuth recv = account.getOrCreateHostAuthRecv(context);
        return HostAuth.SCHEME_IMAP.equals(recv.mProtocol) && recv.mAddress != null
                && recv.mAddress.toLowerCase(java.util.Locale.ROOT).endsWith("gmail.com");
    }

    /** Which of an account's data syncs: its mail, calendar and contacts (a restored backup's choice). */
    public static class SyncOptions {
        private final boolean mSyncEmail;
        private final boolean mSyncCalendar;
        private final boolean mSyncContacts;

        public SyncOptions(boolean syncEmail, boolean syncCalendar, boolean syncContacts) {
            mSyncEmail = syncEmail;
            mSyncCalendar = syncCalendar;
            mSyncContacts = syncContacts;
        }

        public boolean getSyncEmail() {
            return mSyncEmail;
        }

        public boolean getSyncCalendar() {
            return mSyncCalendar;
        }

        public boolean getSyncContacts() {
            return mSyncContacts;
        }
    }

    /** The receiving protocol of the account with this id, or null. */
    public static String getServiceType(Context context, long accountId) {
        Account account = restoreAccountWithId(context, accountId);
        return account == null ? null : account.getProtocol(context);
    }

    /** The largest message the sending server takes, 0 for no limit. */
    public int getMaxOutgoingMessageSize(Context context) {
        return getOrCreateHostAuthSend(context).mMaxMessageSize;
    }

    /** Marks the first sync done and writes the flags to the account's row. */
    public void setInitialSyncComplete(Context context) {
        setInitialSyncComplete(true);
        writeFlags(context);
    }

    /** Whether the account is gone: its row deleted or marked deleted. */
    public boolean isDeleted(Context context) {
        Account account = restoreAccountWithId(context, mId);
        return account == null || (account.mFlags & FLAGS_DELETED) != 0;
    }

    /** Takes the account off security hold and writes it to its row. */
    public void clearHidden(Context context) {
        mFlags &= ~FLAGS_SECURITY_HOLD;
        writeFlags(context);
    }

    private void writeFlags(Context context) {
        if (isSaved()) {
            ContentValues values = new ContentValues();
            values.put(FLAGS, mFlags);
            update(context, values);
        }
    }

    /** Whether device management marked the account as the default one (kept in memory). */
    public transient boolean mIsDefault;
    /** The Exchange calendar's sync lookback that device management sets (kept in memory). */
    public transient int mCalendarLookback;
    /** The Meizu build's state of an account whose outbox resending is suspended (kept in memory). */
    public transient boolean mSuspended;

    public void setDefaultAccount(boolean isDefault) {
        mIsDefault = isDefault;
    }

    public void setCalendarLookback(int lookback) {
        mCalendarLookback = lookback;
    }

    public boolean isSuspended() {
        return mSuspended;
    }

    /** The account shown when none is chosen: the first one, or NO_ACCOUNT when there is none. */
    public static long getDefaultAccountId(Context context) {
        List<Account> accounts = restoreContentsWhere(context, Account.class, CONTENT_URI,
                CONTENT_PROJECTION, null, null);
        return accounts.isEmpty() ? NO_ACCOUNT : accounts.get(0).mId;
    }

    /** Whether the id is the combined view's (all accounts), which no stored account has. */
    public static boolean isVirtualAccount(long accountId) {
        return accountId == ACCOUNT_ID_COMBINED_VIEW;
    }

    /** Whether the id is a stored account's: not none and not the combined view. */
    public static boolean isNormalAccount(long accountId) {
        return accountId > 0 && accountId != ACCOUNT_ID_COMBINED_VIEW;
    }

    /** Whether an account with the id is stored. */
    public static boolean isValidId(Context context, long accountId) {
        return restoreAccountWithId(context, accountId) != null;
    }

    /** The stored account with the uuid (held in memory: the program's table keeps none), or NO_ACCOUNT. */
    public static long getAccountIdFromUuid(Context context, String uuid) {
        for (Account account : restoreContentsWhere(context, Account.class, CONTENT_URI, CONTENT_PROJECTION,
                null, null)) {
            if (uuid.equals(account.getUuid())) {
                return account.mId;
            }
        }
        return NO_ACCOUNT;
    }

    /** The default account, among the Exchange accounts only when POP and IMAP accounts are not allowed. */
    public static long getDefaultAccountId(Context context, boolean allowPopImap) {
        if (allowPopImap) {
            return getDefaultAccountId(context);
        }
        for (Account account : restoreContentsWhere(context, Account.class, CONTENT_URI, CONTENT_PROJECTION,
                null, null)) {
            if (HostAuth.SCHEME_EAS.equals(account.getProtocol(context))) {
                return account.mId;
            }
        }
        return NO_ACCOUNT;
    }

    /** Whether the account's server cannot copy messages (POP3 keeps only an inbox). */
    public boolean isCopyUnsupported(Context context) {
        return HostAuth.SCHEME_POP3.equals(getProtocol(context));
    }

    /** The sync interval to go back to when the system's master sync is on again (Samsung's peak schedule; kept in memory). */
    public transient int mPrevSyncInterval;

    /*
     * The ZTE builds' working hours of an Exchange account (SetWorkdayService: push off at weekends or outside
     * the hours "H:MM" to "H:MM", the account's own interval kept to go back to), kept in memory: no setup of
     * this program sets them, so they are off and the interval kept is the account's.
     */
    public transient int mSyncIntervalBackUp;
    public transient boolean mDeactivatedWeekend;
    public transient boolean mDeactivatedNonnworkingtimes;
    public transient String mStartWorkTime;
    public transient String mEndWorkTime;

    public void setPrevSyncInterval(int interval) {
        mPrevSyncInterval = interval;
    }

    /**
     * Huawei's roaming setting: the account syncs only by hand while roaming (off, it syncs as usual); the schedule
     * screen and device policy write it to the account's AccountPreferences (setManualSyncWhileRoaming); read once
     * per account object, as a row's value is.
     */
    private transient Boolean mIsManualSyncInRoaming;

    public boolean getIsManualSyncInRoaming() {
        if (mIsManualSyncInRoaming == null) {
            mIsManualSyncInRoaming = peakSchedule().getBoolean("manual-sync-while-roaming", false);
        }
        return mIsManualSyncInRoaming;
    }

    /** Sets the receiving server from a uri (scheme+flags://user:password@host:port). */
    public void setStoreUri(Context context, String uri) {
        getOrCreateHostAuthRecv(context).setHostAuthFromString(uri);
    }

    /** The receiving server as a store uri (scheme+flags://user:password@host:port), the mail engine's key of its store. */
    public String getStoreUri(Context context) {
        return getOrCreateHostAuthRecv(context).toUriString();
    }

    /** The sending server as a uri of the same form. */
    public String getSenderUri(Context context) {
        return getOrCreateHostAuthSend(context).toUriString();
    }

    /** Sets the sending server from a uri (scheme+flags://user:password@host:port). */
    public void setSenderUri(Context context, String uri) {
        getOrCreateHostAuthSend(context).setHostAuthFromString(uri);
    }

    /**
     * The Samsung build's account type: its mail service provider and transport, as
     * esp.ServiceProvider.makeType packs them. No setup of this program sets it (0: none).
     */
    public transient int mAccountType;

    public int getAccountType() {
        return mAccountType;
    }

    public int getSyncLookback() {
        return mSyncLookback;
    }

    /** The Samsung build's message type; 1 is an Orange "Seven" push account, which this program has none of. */
    public int getTypeMsg() {
        return 0;
    }

    /** Whether the id is a real account's (the combined view and no account have ids of 0 and below). */
    public static boolean isValidAccountId(long accountId) {
        return accountId > 0;
    }

    /** The account waits for the user to accept its server's security policy (FLAGS_SECURITY_HOLD). */
    public static boolean isSecurityHold(Context context, long accountId) {
        Account account = restoreAccountWithId(context, accountId);
        return account != null && (account.mFlags & FLAGS_SECURITY_HOLD) != 0;
    }

    /** Whether the protocol's servers move messages between folders (a POP3 server has one folder only). */
    public static boolean supportsMove(String protocol) {
        return !"pop3".equals(protocol);
    }

    /** Whether the protocol's servers copy messages between folders (IMAP's COPY). */
    public static boolean supportsCopy(String protocol) {
        return "imap".equals(protocol);
    }
    /**
     * The account's S/MIME signing and encryption algorithms (names of ISignature.SignatureAlgorithm
     * and ICrypto.CryptoAlgorithm), kept in memory: the program stores no S/MIME settings, so they
     * are the S/MIME layer's defaults (SmimeController.getDefault*Algorithm).
     */
    public transient String mSigningAlgorithm = "RSA_SHA1";
    public transient String mEncryptionAlgorithm = "TRIPLE_DES";

    public String getSigningAlgorithm() {
        return mSigningAlgorithm;
    }

    public String getEncryptionAlgorithm() {
        return mEncryptionAlgorithm;
    }

    public void setSigningAlgorithm(String algorithm) {
        mSigningAlgorithm = algorithm;
    }

    public void setEncryptionAlgorithm(String algorithm) {
        mEncryptionAlgorithm = algorithm;
    }

    /** The key-chain aliases of the account's S/MIME signing and encryption keys; none stored here. */
    public transient String mPrivateKeyAlias;
    public transient String mEncryptKeyAlias;

    /** The Samsung S/MIME options: encrypt and sign every message, and the algorithms' policy codes; in memory only. */
    public transient boolean mSmimeEncryptAll;
    public transient boolean mSmimeSignAll;
    public transient int mSmimeSignAlgorithm;
    public transient int mSmimeEncryptionAlgorithm;

    public boolean getSmimeEncryptAll() {
        return mSmimeEncryptAll;
    }

    public void setSmimeEncryptAll(boolean encryptAll) {
        mSmimeEncryptAll = encryptAll;
    }

    public boolean getSmimeSignAll() {
        return mSmimeSignAll;
    }

    public void setSmimeSignAll(boolean signAll) {
        mSmimeSignAll = signAll;
    }

    public void setSmimeSignAlgorithm(int algorithm) {
        mSmimeSignAlgorithm = algorithm;
    }

    public String getPrivateKeyAlias() {
        return mPrivateKeyAlias;
    }

    public String getEncryptKeyAlias() {
        return mEncryptKeyAlias;
    }

    public void setPrivateKeyAlias(String alias) {
        mPrivateKeyAlias = alias;
    }

    public void setEncryptKeyAlias(String alias) {
        mEncryptKeyAlias = alias;
    }

    /**
     * Huawei's peak sync schedule (SyncScheduleActivity, PeakSchedulingService): kept in the account's
     * AccountPreferences under the keys the schedule screen writes, as the program's Account table has
     * no columns for it. Unset: off, Monday to Friday 8:00 to 18:00, at the account's own interval.
     */
    private android.content.SharedPreferences peakSchedule() {
        return com.android.email.preferences.AccountPreferences.get(
                com.android.email.EmailApplication.getAppContext(), mEmailAddress).getSharedPreferences();
    }

    public int getPeakSyncInterval() {
        return peakSchedule().getInt("peakSyncInterval", mSyncInterval);
    }

    public int getPeakSyncStartTimeHour() {
        return peakSchedule().getInt("peakSyncStartTimeHour", 8);
    }

    public int getPeakSyncStartTimeMinute() {
        return peakSchedule().getInt("peakSyncStartTimeMinute", 0);
    }

    public int getPeakSyncEndTimeHour() {
        return peakSchedule().getInt("peakSyncEndTimeHour", 18);
    }

    public int getPeakSyncEndTimeMinute() {
        return peakSchedule().getInt("peakSyncEndTimeMinute", 0);
    }

    /** The peak days as seven binary digits, Sunday first ("0111110": Monday to Friday). */
    public String getPeakSyncDays() {
        return peakSchedule().getString("peakSyncDays", "0111110");
    }

    /** 1 when the peak schedule is on. */
    public int getPeakSyncEnabled() {
        return peakSchedule().getInt("peakSyncEnabled", 0);
    }

    /**
     * The account's sync schedule in the Samsung builds' form, from the peak schedule above (its days
     * "0111110" as bits, Sunday the lowest), the account's interval off peak and its roaming interval.
     */
    public com.android.emailcommon.utility.SyncScheduleData getSyncScheduleData() {
        String days = getPeakSyncDays();
        int peakDay = 0;
        for (int i = 0; i < days.length() && i < 7; i++) {
            if (days.charAt(i) == '1') {
                peakDay |= 1 << i;
            }
        }
        return new com.android.emailcommon.utility.SyncScheduleData(
                getPeakSyncStartTimeHour() * 60 + getPeakSyncStartTimeMinute(),
                getPeakSyncEndTimeHour() * 60 + getPeakSyncEndTimeMinute(), peakDay, getPeakSyncInterval(),
                mSyncInterval, peakSchedule().getInt("roamingSyncInterval", mSyncInterval), getPeakSyncEnabled() == 1);
    }

    /** Keeps the schedule as the peak schedule above; its interval off peak becomes the account's. */
    public void setSyncScheduleData(com.android.emailcommon.utility.SyncScheduleData data) {
        StringBuilder days = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            days.append((data.getPeakDay() & (1 << i)) != 0 ? '1' : '0');
        }
        peakSchedule().edit()
                .putInt("peakSyncStartTimeHour", data.getStartMinute() / 60)
                .putInt("peakSyncStartTimeMinute", data.getStartMinute() % 60)
                .putInt("peakSyncEndTimeHour", data.getEndMinute() / 60)
                .putInt("peakSyncEndTimeMinute", data.getEndMinute() % 60)
                .putString("peakSyncDays", days.toString())
                .putInt("peakSyncInterval", data.getPeakSchedule())
                .putInt("roamingSyncInterval", data.getRoamingSchedule())
                .putInt("peakSyncEnabled", data.getIsPeakScheduleOn() ? 1 : 0)
                .apply();
        mSyncInterval = data.getOffPeakSchedule();
    }

    /** The interval the account syncs at now: never while roaming when it syncs only by hand then. */
    public int getActualSyncInterval(Context context, boolean isEas) {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return getIsManualSyncInRoaming() && info != null && info.isRoaming()
                ? CHECK_INTERVAL_NEVER : mSyncInterval;
    }

    /** The protocol of the account's receiving server (the Amazon build's name of getProtocol). */
    public String getEmailProtocol(Context context) {
        return getProtocol(context);
    }

    /** The protocol of the account's receiving server (the Huawei build's name of getProtocol). */
    public String getProtocolEx(Context context) {
        return getProtocol(context);
    }

    /** The uri whose observers hear of every change to the accounts. */
    public static Uri getNotifierUri() {
        return NOTIFIER_URI;
    }

    /**
     * Whether a forward may leave the original's attachments to the server (Exchange's SmartForward): the program's
     * sender has no such command, so a forward is always sent whole.
     */
    public boolean supportsSmartForward(Context context) {
        return false;
    }

    /**
     * The WPS build's login type of an account being set up (its OAuth kind: Gmail, the Microsoft
     * ones; 0 for a plain login), as its setup screens set it. Not stored in the row.
     */
    public int mType;

    /** Whether the login type is Gmail's OAuth sign-in. */
    public static boolean isGmailMailType(int type) {
        return type == com.email.sdk.provider.Account2.TYPE_GMAIL;
    }

    /** Whether the login type is one of the Microsoft sign-ins. */
    public static boolean isMicrosofMailType(int type) {
        return com.email.sdk.provider.Account2.isMicrosoftType(type);
    }

    /** Whether the account's receiving server holds a sign-in credential (an OAuth token) of its own. */
    public boolean isCred(Context context) {
        HostAuth recv = getOrCreateHostAuthRecv(context);
        return recv != null && recv.getCredential(context) != null;
    }

    /** The account's kind by its receiving protocol, as the WPS screens compare it: 1 for Exchange, 0 for the others. */
    public int getAccountType(Context context) {
        return isEasAccount(context) ? 1 : 0;
    }

    /** The Microsoft 365 sign-in's MSAL account id and Graph user id, held in memory (the table has no column for them). */
    private transient String mMsalId;
    private transient String mGraphUserId;

    public String getMsalId() {
        return mMsalId;
    }

    public void setMsalId(String msalId) {
        mMsalId = msalId;
    }

    public String getGraphUserId() {
        return mGraphUserId;
    }

    public void setGraphUserId(String graphUserId) {
        mGraphUserId = graphUserId;
    }
    /*
     * The Samsung builds' account settings (Sync&Connect, the Samsung POP3/IMAP sync), held in
     * memory: the program's Account table has no columns for them.
     */
    /** The peak schedule's default start and end, in minutes of the day (8:00 and 18:00). */
    public static final int DEFAULT_PEAK_START_MINUTE = 8 * 60;
    /** The sync schedule's roaming choice at first: 0, synced by hand while roaming (1 follows the schedule). */
    public static final int CHECK_ROAMING_DEFAULT = 0;
    public static final int DEFAULT_PEAK_END_MINUTE = 18 * 60;

    /** New messages counted for the account's notification. */
    public transient int mNewMessageCount;
    /** The account's mail provider type (ServiceProvider.makeType). */
    public transient int mTypeMsg;
    /** The message body size code (see getEmailSize(byte)) and the one while roaming. */
    public transient byte mEmailSize;
    private transient byte mRoamingEmailSize;
    /** The bytes of a message the POP3/IMAP sync fetches at first, and while roaming. */
    private transient int mEmailRetrieveSize = DEFAULT_EMAIL_RETRIEVE_SIZE;
    private transient int mRoamingEmailRetrieveSize = DEFAULT_ROAMING_EMAIL_RETRIEVE_SIZE;
    private static final int DEFAULT_EMAIL_RETRIEVE_SIZE = 20 * 1024;
    private static final int DEFAULT_ROAMING_EMAIL_RETRIEVE_SIZE = 2 * 1024;
    /** The body format fetched: 0 HTML, else plain text. */
    public transient int mMessageFormat;
    /** How many times a failed send is retried automatically (below 0: without limit). */
    public transient int mAutoRetryTimes;
    /** The index of the number of recent messages an IMAP/POP3 folder shows. */
    public transient int mRecentMessages;
    /** The account's user endpoint id on the Sync&Connect server. */
    public transient String mCompatibilityUuid;
    /** The alias of the client certificate the account signs in with. */
    public transient String mCbaCertificateAlias;
    /** The Samsung block list's junk mailbox of the account (0 until the list finds it; its column spamfolderid). */
    public transient long mSpamfolderkey;
    /** 0 when the IMAP sync takes a number of messages, else the days it syncs. */
    private transient int mImapDaysBasedSync;

    public void setSpamFolderKey(long spamFolderKey) {
        mSpamfolderkey = spamFolderKey;
    }
    private transient int mCalendarSyncLookback;

    /** Body size codes 0 to 9: 0, 512 bytes, 1, 2, 5, 10, 20, 50, 100 KB, and all of it. */
    private static final int[] EMAIL_SIZES = {0, 512, 1024, 2048, 5 * 1024, 10 * 1024,
            20 * 1024, 50 * 1024, 100 * 1024, Integer.MAX_VALUE};

    /** The bytes of a body size code; an unknown code takes the whole body. */
    public static int getEmailSize(byte code) {
        return code >= 0 && code < EMAIL_SIZES.length ? EMAIL_SIZES[code] : Integer.MAX_VALUE;
    }

    public byte getEmailSize() {
        return mEmailSize;
    }

    public void setEmailSize(byte code) {
        mEmailSize = code;
    }

    public byte getRoamingEmailSize() {
        return mRoamingEmailSize;
    }

    /** The size code that holds now: the roaming one while the device roams. */
    public byte getRealEmailSize(Context context) {
        return isRoaming(context) ? mRoamingEmailSize : mEmailSize;
    }

    private static boolean isRoaming(Context context) {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isRoaming();
    }

    public int getEmailRetrieveSize() {
        return mEmailRetrieveSize;
    }

    public void setEmailRetrieveSize(int size) {
        mEmailRetrieveSize = size;
    }

    public void setRoamingEmailIntSize(int size) {
        mRoamingEmailRetrieveSize = size;
    }

    public int getDefaultEmailRetrieveSize(Context context) {
        return DEFAULT_EMAIL_RETRIEVE_SIZE;
    }

    /** A message above this size is large: only its first part is fetched at first. */
    public int getLargeMsgCriSize(Context context) {
        return isRoaming(context) ? mRoamingEmailRetrieveSize : mEmailRetrieveSize;
    }

    public int getMessageFormat() {
        return mMessageFormat;
    }

    public void setTypeMsg(int type) {
        mTypeMsg = type;
    }

    public String getUuid() {
        return mCompatibilityUuid;
    }

    public int getImapDaysBasedSync() {
        return mImapDaysBasedSync;
    }

    public void setCalendarSyncLookback(int lookback) {
        mCalendarSyncLookback = lookback;
    }

    /** The account's settings as the Samsung debug dump prints them (no password). */
    public String dumpAccountInfo() {
        return " Account: id=" + mId + " address=" + mEmailAddress + " name=" + mDisplayName
                + " syncInterval=" + mSyncInterval + " syncLookback=" + mSyncLookback
                + " flags=" + mFlags + " protocolVersion=" + mProtocolVersion
                + " hostAuthRecv=" + mHostAuthKeyRecv + " hostAuthSend=" + mHostAuthKeySend;
    }

    /** A server of the account as the debug dump prints it (no password), or a note without one. */
    public String dumpHostAuthInfo(HostAuth hostAuth) {
        if (hostAuth == null) {
            return " HostAuth: none";
        }
        return " HostAuth: id=" + hostAuth.mId + " protocol=" + hostAuth.mProtocol + " address="
                + hostAuth.mAddress + " port=" + hostAuth.mPort + " flags=" + hostAuth.mFlags
                + " login=" + hostAuth.mLogin;
    }

    /** Whether the account's schedule has it push now (SyncScheduleData.isPushScheduledNow). */
    public boolean isPushScheduledNow(Context context) {
        return getSyncScheduleData().isPushScheduledNow(context);
    }

    /** Whether the user has checked the carrier's account (kept in its flags). */
    public void setIsValidated(boolean validated) {
        mFlags = validated ? mFlags & ~FLAGS_NOT_VALIDATED : mFlags | FLAGS_NOT_VALIDATED;
    }

    /**
     * The Samsung settings pages' choices, kept in memory as the account's other Samsung settings are (the program's
     * Account table has no columns for them): show images, download attachments automatically, the conflict rule
     * (the server's or the device's change wins), conversation view and loading more on scroll.
     */
    private transient boolean mShowImage;
    private transient boolean mAutoDownload;
    private transient int mConflictresolution;
    private transient int mConversationMode;
    private transient boolean mDownloadOnScroll;

    public boolean getShowImage() {
        return mShowImage;
    }

    public void setShowImage(boolean showImage) {
        mShowImage = showImage;
    }

    public boolean getAutoDownload() {
        return mAutoDownload;
    }

    public void setAutoDownload(boolean autoDownload) {
        mAutoDownload = autoDownload;
    }

    public int getConflictresolution() {
        return mConflictresolution;
    }

    public void setConflictresolution(int conflictresolution) {
        mConflictresolution = conflictresolution;
    }

    public int getConversationMode() {
        return mConversationMode;
    }

    public void setConversationMode(int conversationMode) {
        mConversationMode = conversationMode;
    }

    public void setDownloadOnScroll(boolean downloadOnScroll) {
        mDownloadOnScroll = downloadOnScroll;
    }

    public int getRecentMessages() {
        return mRecentMessages;
    }

    public void setRecentMessages(int recentMessages) {
        mRecentMessages = recentMessages;
    }

    public void setMessageFormat(int messageFormat) {
        mMessageFormat = messageFormat;
    }

    public int getCalendarSyncLookback() {
        return mCalendarSyncLookback;
    }

    public int getEmailRoamingRetrieveSize() {
        return mRoamingEmailRetrieveSize;
    }

    public void setEmailRoamingRetrieveSize(int size) {
        mRoamingEmailRetrieveSize = size;
    }

    public void setRoamingEmailSize(byte code) {
        mRoamingEmailSize = code;
    }

    public void setSmimeEncryptionAlgorithm(int algorithm) {
        mSmimeEncryptionAlgorithm = algorithm;
    }

    /** The account's own S/MIME certificate for encryption: the alias of its key (mEncryptKeyAlias). */
    public void setSmimeOwnCertificate(String alias) {
        mEncryptKeyAlias = alias;
    }

    /** The account's own S/MIME certificate for signing: the alias of its private key (mPrivateKeyAlias). */
    public void setSmimeOwnSignCertificate(String alias) {
        mPrivateKeyAlias = alias;
    }

    /** The id of the account's inbox, -1 when it has none. */
    public static long getInboxId(Context context, long accountId) {
        return Mailbox.findMailboxOfType(context, accountId, Mailbox.TYPE_INBOX);
    }

    /** The id of the account's mailbox of that type, or Mailbox.NO_MAILBOX. */
    public static long getMailboxId(Context context, long accountId, int type) {
        return Mailbox.findMailboxOfType(context, accountId, type);
    }

    /*
     * The Pantech signature templates (activity/setup/AccountSigTemp*): the account's template and whether its
     * signature is on, kept in memory (the program's Account table holds neither; no setup of this program sets them).
     */
    public transient int mSigTempId;
    public transient int mSigTempOnOff;

    public int getSigTempId() {
        return mSigTempId;
    }

    public int getSigTempOnOff() {
        return mSigTempOnOff;
    }

    /** Whether the account's signature template is on. */
    public boolean isSigTempOn() {
        return mSigTempOnOff == 1;
    }

    /** How many directory (GAL) matches the Pantech address search shows at a time (kept in memory; 20 until set). */
    public transient int mGalSearchRange = 20;

    public int getGalSearchRange() {
        return mGalSearchRange;
    }

    /** Whether the account is a Daum or Naver address synced over Exchange (those Korean services' EAS servers). */
    public static boolean isEasSyncDaumOrNaver(Context context, long accountId) {
        Account account = restoreAccountWithId(context, accountId);
        if (account == null || account.mEmailAddress == null
                || !HostAuth.SCHEME_EAS.equals(account.getProtocol(context))) {
            return false;
        }
        String domain = account.mEmailAddress.substring(account.mEmailAddress.indexOf('@') + 1).toLowerCase();
        return domain.equals("daum.net") || domain.equals("hanmail.net") || domain.equals("naver.com");
    }
}
