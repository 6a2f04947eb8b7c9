/*
 * Routes mail operations to a protocol-specific adapter chosen by an account's transport, and
 * keeps a static per-account cache of type, provider, protocol version, attachment upload limit
 * and push adapter. initProtocolAdapter must run first: it stores the shared Context and
 * callbacks, creates the legacy adapter and, when SNC is enabled, the SNC adapter, then fills the
 * cache. Lookups such as getProtocolAdapterType, getMaxAttachmentUploadLimit and
 * getLegacyPushAdapter read the cache and rebuild it in full when an id is missing. Subclasses
 * implement the abstract operations. The concrete defaults here do nothing, log that the call is
 * not supported, or report a MessagingException through the shared result callback.
 */
package com.android.email.adapter;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.email.provider.AccountBackupRestore;
import com.android.email.Controller;
import com.android.email.Email;
import com.android.email.EmailAccountStats;
import com.android.email.EmailConnectivityManager;
import com.android.email.EmailLog;
import com.android.email.Log;
import com.android.email.MessagingController;
import com.android.email.MessagingListener;
import com.android.email.SecurityPolicy;
import com.android.email.SncMessagingController;
import com.android.email.esp.ServiceProvider;
import com.android.email.legacypush.ILegacyPushInterface;
import com.android.email.legacypush.LegacyPushFactory;
import com.android.email.mail.Store;
import com.android.email.syncnconnect.utils.SncExchangeInfo;
import com.android.email.syncnconnect.utils.SncProfileV2;
import com.android.email.syncnconnect.utils.SncService;
import com.android.email.syncnconnect.utils.SncSettingsPreference;
import com.android.email.util.EmailFeature;
import com.android.emailcommon.mail.Message;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.service.OoODataList;
import com.android.emailcommon.utility.AttachmentUtilities;
import com.android.emailcommon.utility.Utility;
import com.android.emailcommon.variant.DPMWraper;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Abstract base for protocol adapters. All shared state is static, so every subclass instance and
 * every static lookup sees the same Context, callbacks and account cache.
 */
public abstract class ProtocolAdapter {
    private static final String TAG = "ProtocolAdapter";

    /**
     * Assigned only in initProtocolAdapter. The static lookups and default operations read it to
     * reach the account provider, so calling them before initialisation leaves them without a
     * context.
     */
    protected static Context mContext;

    /**
     * Receives the outcome of the default operations: unsupported attachment loads, folder
     * commands, out-of-office requests and account deletion all report through it.
     */
    protected static Controller.Result mResultCallback;

    protected static Controller.ServiceCallback mServiceCallback;

    protected static Controller.LegacyListener mLegacyListener;

    /**
     * Created lazily on the first request for transport 1 and reused after that.
     */
    protected static ProtocolAdapter mEas;

    /**
     * Created in initProtocolAdapter. Transports 2 and 3 both map to it, but only when the account
     * passes isAccountAccessible.
     */
    protected static ProtocolAdapter mLegacy;

    /**
     * Assigned only in initProtocolAdapter, and only when SNC is enabled, so otherwise it stays
     * null.
     */
    protected static ProtocolAdapter mSncAdapter;

    private static ProtocolAdapter mDummy; // Dummy behavior for ERROR case

    /**
     * Created once with DummyAdapter(true) and returned whenever isAccountAccessible refuses an
     * account on transport 2 or 3.
     */
    private static ProtocolAdapter mHideLegacy; // Legacy for DPM policy

    protected static MessagingController mLegacyController;

    protected static SncMessagingController mSncController;

    /**
     * Cache keyed by account id and read and written only inside synchronized static methods, so
     * it is guarded by the class lock. buildAccountInfoTable clears it and refills it as a whole.
     */
    private static HashMap<Long, AccountInfo> mAccountHash = new HashMap<Long, AccountInfo>();

    // Reserved account ID for EML loader
    public static int EML_ACCOUNTID = Integer.MAX_VALUE - 1;

    // No POP/IMAP policy check while an account is being deleted
    public static boolean mIsAccountDeleteMode = false;

    /**
     * Cached per-account data, built by buildAccountInfoTable or, for a single account, by
     * setMaxAttachmentUploadLimit.
     */
    private static class AccountInfo {
        /**
         * Combined value from ServiceProvider.makeType of the account's transport and provider.
         * getTransportFromType and getProviderFromType split it back into its parts.
         */
        int mType;

        int mVersion;

        int mProvider;

        /**
         * Stored limit: the carrier limit when that is non-zero, otherwise the server or
         * configured size. getMaxAttachmentUploadLimit adjusts it further for legacy accounts.
         */
        long mMaxAttachmentUploadLimit;

        /**
         * Set to true during a rebuild only when the carrier limit was 0, the transport is legacy
         * and the adapter reported a non-zero size.
         */
        boolean isServerSizeAvailable;

        ILegacyPushInterface mLegacyPushImpl;

        @Override
        public String toString() {
            // Used in dumps and debug logs. It leaves out isServerSizeAvailable and the push
            // adapter.
            return " mType=" + mType + " mVersion=" + mVersion + " mProvider=" + mProvider
                    + " mMaxAttachmentUploadLimit=" + mMaxAttachmentUploadLimit + "\n";
        }
    }

    /**
     * Resolves the cached type first, so an unknown id can trigger a full cache rebuild before the
     * adapter is chosen.
     */
    public static ProtocolAdapter getProtocolAdapter(long accId) {
        return getProtocolAdapter(accId, getProtocolAdapterType(accId));
    }

    /**
     * Chooses by the transport part of type. Transport 1 always gets the shared EAS adapter.
     * Transports 2 and 3 get the legacy adapter only when policy allows it, and the hidden dummy
     * otherwise. Transport 5 gets the SNC adapter unless provisioning is inactive. Any other
     * transport logs an error and gets the shared error dummy.
     */
    public static ProtocolAdapter getProtocolAdapter(long accId, int type) {
        ProtocolAdapter adapter = null;

        switch (ServiceProvider.getTransportFromType(type)) {
            case 1:
                if (mEas == null) {
                    mEas = new EasAdapter();
                }
                adapter = mEas;
                break;
            case 2:
            case 3:
                if (isAccountAccessible(accId, type)) {
                    adapter = mLegacy;
                } else {
                    if (mHideLegacy == null) {
                        mHideLegacy = new DummyAdapter(true);
                    }
                    adapter = mHideLegacy;
                }
                break;
            case 5:
                adapter = mSncAdapter;
                if (!SncSettingsPreference.isProvisioningStateActive()) {
                    // Unlike the other dummies this one is not cached, so every call made while
                    // provisioning is inactive allocates a new one.
                    adapter = new DummyAdapter(1);
                }
                break;
            default:
                Log.e(TAG, "FATAL: Can't find adapter for account ID/mType: " + accId + "/"
                        + ServiceProvider.getTransportFromType(type));
                if (mDummy == null) {
                    mDummy = new DummyAdapter(37);
                }
                adapter = mDummy;
                break;
        }

        return adapter;
    }

    /**
     * Returns true when no context is set, accId is negative, type equals 1, or an account delete
     * is in progress. Otherwise the device policy's POP/IMAP setting decides, and a missing policy
     * service blocks access. For example, getProtocolAdapter(int) passes -1, so that path always
     * yields true without consulting the policy.
     */
    private static boolean isAccountAccessible(long accId, int type) {
        boolean ret = false;
        // Built only when a context exists. It is dereferenced below only when ret is still false,
        // which needs a non-null context.
        DPMWraper mDpmWraper = mContext != null
                ? DPMWraper.getInstance(mContext.getApplicationContext()) : null;
        if (mContext == null || accId < 0) {
            Log.i(TAG, "isAccountAccessible | Context or accountId is invalid");
            Email.printStackTrace();
            ret = true;
        } else if (type == 1) {
            ret = true;
        }

        if (!ret) { // account is not EAS
            if (mIsAccountDeleteMode) {
                Log
                        .i(TAG,
                                "Skip check of getAllowPOPIMAPEmail because of account delete mode");
                ret = true;
            } else {
                if (mDpmWraper.isDPMExist()) {
                    ret = DPMWraper.getInstance(mContext.getApplicationContext())
                            .getAllowPOPIMAPEmail(null);
                } else {
                    Log.i(TAG, "mDPM is null due to SystemService error, block POP/IMAP");
                }
            }
        }

        Log.i(TAG, "isAccountAccessible | accountId: " + accId + " type: " + type + " ret: " + ret);

        return ret;
    }

    /**
     * Pairs the transport that ServiceProvider reports for the account with the provider derived
     * from mAccountType. Both buildAccountInfoTable and setMaxAttachmentUploadLimit store the
     * result as mType.
     */
    private static int getProtocolType(Account account) {
        int transport = ServiceProvider.getAccountTransport(account, mContext);
        int msgProtocol = account.mAccountType;

        int type = ServiceProvider.makeType(transport, ServiceProvider
                .getProviderFromType(msgProtocol));

        return type;
    }

    /**
     * For callers that have a type but no account. The id -1 makes isAccountAccessible allow
     * transports 2 and 3 without a policy check.
     */
    public static ProtocolAdapter getProtocolAdapter(int accountType) {
        return getProtocolAdapter(-1L, accountType);
    }

    /**
     * Maps a bare transport number straight to an adapter, with no policy or provisioning checks
     * and no dummy fallback. It returns null for unmatched numbers, and for 5 when SNC was never
     * initialised.
     */
    public static ProtocolAdapter getProtocolAdapterDirect(int type) {
        ProtocolAdapter adapter = null;

        switch (type) {
            case 1:
                if (mEas == null) {
                    mEas = new EasAdapter();
                }
                adapter = mEas;
                break;

            case 2:
            case 3:
                adapter = mLegacy;
                break;

            case 5:
                adapter = mSncAdapter;
                break;

            default:
                break;
        }

        return adapter;
    }

    /**
     * Reads the push adapter from the cache and rebuilds the cache once on a miss. If the account
     * is still absent, a new push adapter is made by the factory but not stored, so repeated calls
     * for that id rebuild the table each time.
     */
    public static synchronized ILegacyPushInterface getLegacyPushAdapter(long accId) {
        ILegacyPushInterface mLegacyPushImpl;
        AccountInfo info = mAccountHash.get(accId);
        if (info != null) {
            mLegacyPushImpl = info.mLegacyPushImpl;
        } else {
            buildAccountInfoTable();
            info = mAccountHash.get(accId);
            if (info != null) {
                mLegacyPushImpl = info.mLegacyPushImpl;
            } else {
                Log.e(TAG,
                        "FATAL: Account not available, cannot find accout for accountId: " + accId);
                mLegacyPushImpl = LegacyPushFactory.getLegacyPushAdapter(mContext, accId);
            }
        }

        return mLegacyPushImpl;
    }

    /**
     * Goes through getProtocolAdapterType, so reserved or unknown ids yield the provider part of
     * type 0.
     */
    public static int getProviderType(long accId) {
        return (ServiceProvider.getProviderFromType(getProtocolAdapterType(accId)));
    }

    /**
     * Same path as getProviderType, returning the transport part of the cached type.
     */
    public static int getTrasportType(long accId) {
        return (ServiceProvider.getTransportFromType(getProtocolAdapterType(accId)));
    }

    /**
     * Replaces the whole cache from the accounts in the provider. For each account the carrier
     * limit is tried first. Only when it is 0 is the adapter asked for a server limit, and a
     * server answer of 0 falls back to the configured size. Example: with a carrier limit of 0 and
     * a legacy adapter reporting 20 MB, 20 MB is stored and isServerSizeAvailable is true. For a
     * non-legacy transport the same 20 MB is stored but the flag stays false.
     */
    private static synchronized void buildAccountInfoTable() {
        Account[] accounts = Account.restoreAccounts(mContext, null);
        AccountInfo info;

        // Clearing first drops accounts deleted since the last build. When no accounts are
        // returned, the cache ends up empty.
        mAccountHash.clear();
        if (accounts == null) {
            Log.i(TAG, "Account list is empty - maybe no accounts configured yet!");
        } else {
            for (Account account : accounts) {
                info = new AccountInfo();
                info.mType = getProtocolType(account);
                info.mProvider = ServiceProvider.getProviderFromType(account.mTypeMsg);
                info.mVersion = ServiceProvider.getEasProtocolVersion(account.mProtocolVersion);
                info.mMaxAttachmentUploadLimit = AttachmentUtilities
                        .getCarrierSpecificMaxAttachmentUploadSize();
                info.isServerSizeAvailable = false;
                if (info.mMaxAttachmentUploadLimit == 0) {
                    boolean isSizeFromServer = false;
                    // The two-argument overload chooses the adapter without reading the cache
                    // being rebuilt. The one-argument form would look the id up in the half-built
                    // map and could start another rebuild. The adapter may be a dummy if the
                    // policy check refuses the account.
                    ProtocolAdapter adapter = getProtocolAdapter(account.mId, info.mType);
                    int serverMaxAttSize = adapter.getMaxAttachmentUploadSize(account.mId);
                    int tranport = ServiceProvider.getTransportFromType(info.mType);

                    // If server send max attachment size then use it
                    // Otherwise choose config value for max attachment send size based on service
                    // provider
                    if (serverMaxAttSize == 0) {
                        serverMaxAttSize = AttachmentUtilities.getMaxAttachmentUploadSize(mContext,
                                ServiceProvider.isTransportSnc(tranport));
                    } else if (ServiceProvider.isTransportLegacy(tranport)) {
                        isSizeFromServer = true;
                    }
                    info.isServerSizeAvailable = isSizeFromServer;
                    info.mMaxAttachmentUploadLimit = serverMaxAttSize;
                }
                // Every cached account gets its own push adapter from the factory, whatever its
                // transport.
                info.mLegacyPushImpl = LegacyPushFactory
                        .getLegacyPushAdapter(mContext, account.mId);
                Log.d(TAG, "buildAccountInfoTable() accId=" + account.mId + info);
                mAccountHash.put(account.mId, info);
            }
        }
    }

    /**
     * Prints a heading and then one line per cached account. It holds the class lock, so no
     * synchronized caller can rebuild the map during the iteration.
     */
    public static synchronized void dumpAccountInfoTable(PrintWriter pw) {
        if (mAccountHash == null) {
            Log.e(TAG, "mAccountHash is Null");
        } else {
            pw.println("Protocol Adapter Cache:");
            for (long accId : mAccountHash.keySet()) {
                AccountInfo info = mAccountHash.get(accId);
                pw.print(" accId=" + accId + info.toString());
            }
        }
    }

    /**
     * Same per-account listing as the PrintWriter version, but written to the error log with no
     * heading.
     */
    public static synchronized void dumpAccountInfoTable() {
        if (mAccountHash == null) {
            Log.e(TAG, "mAccountHash is Null");
        } else {
            for (long accId : mAccountHash.keySet()) {
                AccountInfo info = mAccountHash.get(accId);
                Log.e(TAG, "accId=" + accId + info.toString());
            }
        }
    }

    /**
     * Returns 0 without touching the cache for ids below 1, the EML loader id and the fixed
     * reserved ids. Otherwise a cache miss triggers one full rebuild, and an account still missing
     * after it also yields 0.
     */
    public static synchronized int getProtocolAdapterType(long accId) {
        AccountInfo info;
        int type = 0;

        // Reserved and virtual account IDs have no adapter type
        if (accId == 1152921504606846976L
                || accId == 1152921504893178129L
                || accId == 1152921577907622161L
                || accId == 1152921504606916881L
                || accId == 1152921504624742673L
                || accId == 1152921509188145425L
                || accId < 1 || accId == EML_ACCOUNTID) {
            return type;
        }

        info = mAccountHash.get(accId);
        if (info != null) {
            type = info.mType;
        } else {
            buildAccountInfoTable();
            info = mAccountHash.get(accId);
            if (info != null) {
                type = info.mType;
            } else {
                Log.e(TAG,
                        "FATAL: Account not available, cannot find accout for accountId: " + accId);
            }
        }

        return (type);
    }

    /**
     * Returns the effective upload limit for an account. A non-zero carrier limit wins for any id.
     * Reserved ids, ids below 1 and accounts missing even after a rebuild give 0. Legacy accounts
     * whose address maps to provider 6 get a fixed 24 MB, and other legacy accounts get the raw
     * size of the stored limit, adjusted below. Accounts with Controller.isExchange true and
     * provider 6 get the raw size of 30 MB. All remaining accounts get the stored value unchanged.
     */
    public static synchronized long getMaxAttachmentUploadLimit(long accId) {
        EmailLog.d(TAG, "getMaxAttachmentUploadLimit [accId - " + accId + "]");

        AccountInfo info;
        long uploadSizeLimit;

        int policyUploadSizeLimit = AttachmentUtilities.getCarrierSpecificMaxAttachmentUploadSize();
        if (policyUploadSizeLimit != 0) {
            uploadSizeLimit = policyUploadSizeLimit;
            return uploadSizeLimit;
        }
        // Unlike getProtocolAdapterType, this filter does not include EML_ACCOUNTID, so that id
        // goes on to a cache lookup.
        if (accId < 1 || accId == 1152921504606846976L
                || accId == 1152921504893178129L
                || accId == 1152921577907622161L
                || accId == 1152921504606916881L
                || accId == 1152921504624742673L
                || accId == 1152921509188145425L) {
            EmailLog.e(TAG, "FATAL: Account not available, cannot find accout for accountId: "
                    + accId);
            return 0;
        }

        info = mAccountHash.get(accId);
        if (info == null) {
            EmailLog.e(TAG, "FATAL: Account not available, cannot find accout for accountId: "
                    + accId);
            buildAccountInfoTable();
        }
        info = mAccountHash.get(accId);
        if (info != null) {
            if (Controller.isLegacy(accId)) {
                Account account = Account.restoreAccountWithId(mContext, accId);
                if (account != null
                        && 6 == ServiceProvider
                                .getProviderFromAddress(account.mEmailAddress)) {
                    // Fixed 24 MB limit for this provider
                    uploadSizeLimit = 24 * 1024 * 1024;
                } else {

                    // Worked cases: a raw size of 120 MB becomes 100 MB, 8 MB becomes 10 MB, and
                    // 25 MB becomes 24 MB. The 50 MB branch tests the stored value, not the raw
                    // one, so a stored 50 MB whose raw size falls between 10 and 100 MB is
                    // returned as exactly 50 MB.
                    uploadSizeLimit = AttachmentUtilities
                            .getRawAttachmentSize(info.mMaxAttachmentUploadLimit);
                    if (uploadSizeLimit > (100 * 1024 * 1024)) {

                        uploadSizeLimit = 100 * 1024 * 1024;
                    } else if (uploadSizeLimit < (10 * 1024 * 1024)) {

                        uploadSizeLimit = 10 * 1024 * 1024;
                    } else if (info.mMaxAttachmentUploadLimit == (50 * 1024 * 1024)) {

                        uploadSizeLimit = info.mMaxAttachmentUploadLimit;
                    } else {

                        uploadSizeLimit = uploadSizeLimit - (1 * 1024 * 1024);
                    }
                }
            } else {
                if (Controller.isExchange(accId)) {
                    Account account = Account.restoreAccountWithId(mContext, accId);
                    if (account != null
                            && 6 == ServiceProvider
                                    .getProviderFromAddress(account.mEmailAddress)) {
                        // Raw size of a 30 MB limit for this provider
                        uploadSizeLimit = 30 * 1024 * 1024;
                        // Returns here so that the cached value is not used for this provider.
                        uploadSizeLimit = AttachmentUtilities.getRawAttachmentSize(uploadSizeLimit);

                        return uploadSizeLimit;
                    }
                }
                uploadSizeLimit = info.mMaxAttachmentUploadLimit;
            }
        } else {
            Log.e(TAG, "FATAL: Account not available, cannot find accout for accountId: "
                    + accId);
            uploadSizeLimit = 0;
        }

        return (uploadSizeLimit);
    }

    /**
     * Stores a server-reported limit for one account, creating a cache entry when needed. Ids
     * below 1 are ignored, and an id with no account row returns without changing the cache.
     * getMaxAttachmentUploadLimit later reads this value, unless a carrier limit is set or a
     * rebuild replaces it.
     */
    public static synchronized void setMaxAttachmentUploadLimit(long accountId, int serverUploadLimit) {
        if (accountId < 1) {
            EmailLog.e(TAG, "FATAL: Invalid Account Id");
        } else {
            EmailLog.d(TAG, "setMaxAttachmentUploadLimit [accId - " + accountId + " serverlimit - "
                    + serverUploadLimit + "]");

            // When the account is not cached yet, a minimal entry is built with its push adapter.
            // isServerSizeAvailable stays false for it until the next rebuild.
            AccountInfo info = mAccountHash.get(accountId);
            if (info == null) {
                Account account = Account.restoreAccountWithId(mContext, accountId);
                if (account == null) {
                    EmailLog.e(TAG, "FATAL: Account is Null");
                    return;
                }
                info = new AccountInfo();
                info.mType = getProtocolType(account);
                info.mProvider = ServiceProvider.getProviderFromType(account.mTypeMsg);
                info.mVersion = ServiceProvider.getEasProtocolVersion(account.mProtocolVersion);
                info.mLegacyPushImpl = LegacyPushFactory.getLegacyPushAdapter(mContext, accountId);
            }
            // Overwrites any earlier value, including one chosen during the last rebuild.
            info.mMaxAttachmentUploadLimit = serverUploadLimit;
            mAccountHash.put(accountId, info);
        }
    }

    /**
     * Uses the same reserved-id filter and rebuild-on-miss as getMaxAttachmentUploadLimit. It
     * answers false for any id that is filtered out or still missing after the rebuild.
     */
    public static synchronized boolean isServerSizeAvailable(long accId) {
        EmailLog.d(TAG, "isServerSizeAvailable [accId - " + accId + "]");
        boolean isServerSizeAvail = false;
        AccountInfo info;

        if (accId < 1 || accId == 1152921504606846976L
                || accId == 1152921504893178129L
                || accId == 1152921577907622161L
                || accId == 1152921504606916881L
                || accId == 1152921504624742673L
                || accId == 1152921509188145425L) {
            EmailLog.e(TAG, "FATAL: Account not available, cannot find accout for accountId: "
                    + accId);
            return isServerSizeAvail;
        }

        info = mAccountHash.get(accId);
        if (info == null) {
            EmailLog.e(TAG, "FATAL: Account not available, cannot find accout for accountId: "
                    + accId);
            buildAccountInfoTable();
        }
        info = mAccountHash.get(accId);
        if (info != null) {
            isServerSizeAvail = info.isServerSizeAvailable;
        } else {
            Log.e(TAG, "FATAL: Account not available, cannot find accout for accountId: " + accId);
        }

        return isServerSizeAvail;
    }

    /**
     * Ids of 0 or below skip the lookup and give "INVALID". Other ids go through the cached type,
     * so an unknown id costs a cache rebuild.
     */
    public static String getTransportString(long accId) {
        String ret = "INVALID";
        if (accId > 0) {
            int type = getProtocolAdapterType(accId);
            ret = ServiceProvider.getTransportStringFromType(type);
        }
        return ret;
    }

    /**
     * True only for transport 2. Accounts on transport 3, which also use the legacy adapter, give
     * false.
     */
    public static boolean isPopAccount(long accId) {
        int type = getProtocolAdapterType(accId);
        return 2 == ServiceProvider.getTransportFromType(type);
    }

    public static boolean isSncAccount(long accId) {
        boolean ret = false;
        int type = getProtocolAdapterType(accId);
        if (5 == ServiceProvider.getTransportFromType(type)) {
            ret = true;
        }
        return ret;
    }

    /**
     * True only for transport 1, the transport that getProtocolAdapter serves with the EAS
     * adapter.
     */
    public static boolean isExchangeAccount(long accId) {
        int type = getProtocolAdapterType(accId);
        return 1 == ServiceProvider.getTransportFromType(type);
    }

    /**
     * Must run before the other static calls. The context is set before each adapter's
     * initProtocol. The table is built last because buildAccountInfoTable asks each account's
     * adapter for a limit, which needs the context, mLegacy and mSncAdapter already in place.
     */
    public static void initProtocolAdapter(Context context, Controller.Result callback,
            Controller.ServiceCallback serviceCallback, MessagingController legacyController,
            Controller.LegacyListener legacyListener, SncMessagingController sncController) {
        mContext = context;
        mServiceCallback = serviceCallback;
        mResultCallback = callback;

        mLegacy = new LegacyAdapter();
        mLegacy.initProtocol();

        mLegacyListener = legacyListener;
        mLegacyController = legacyController;

        // When SNC is disabled, mSncController and mSncAdapter keep their previous values, which
        // are null on the first initialisation.
        if (EmailFeature.isSncEnabled()) {
            mSncController = sncController;
            mSncAdapter = new SncAdapter();
            mSncAdapter.initProtocol();
        }

        buildAccountInfoTable();
    }

    /**
     * Called by initProtocolAdapter right after the legacy and SNC adapters are constructed. The
     * lazily created EAS adapter is not passed through it here.
     */
    public abstract void initProtocol();

    public abstract void sendPendingMessages(long accountId);

    public abstract void updateMailboxList(long accountId);

    public abstract void updateMailbox(long accountId, long mailboxId, boolean loadMore);

    public abstract boolean deleteMessage(HashSet<Long> messageIds, long accountId, long trashMailboxId);

    public abstract void loadMessageForView(long messageId);

    public abstract void refreshMessageBody(long messageId, boolean background, boolean append);

    public abstract void sendMessage(long lMessageId, long accountId, long sentboxId);

    public abstract void refreshIRMTemplates(long accountId);

    public abstract void sendPendingMessagesUsingMessageId(long accountId,
            long[] outMessageIdsArray);

    public abstract void loadMore(long messageId);

    public abstract void getUserProfile();

    public abstract void updateUserProfile(SncProfileV2 profile);

    public abstract void deleteUserProfile(SncExchangeInfo info);

    public abstract void getUserConfiguredAccounts();

    public abstract void addUserAccount(String serverUrl, String login, String password,
            List<SncService> services);

    public void serviceCheckMail(long accId, long mailboxId, long tag, Controller.Result cb) {
        Email.loge(TAG, "serviceCheckMail | Not implemented");
    }

    public void qreSyncMailbox(Account account, Mailbox mailbox) {
        return;
    }

    /**
     * Default answer used by buildAccountInfoTable when no carrier limit is set. It returns the
     * configured size chosen by whether Controller.isSnc is true for the account.
     */
    public int getMaxAttachmentUploadSize(long accountId) {
        int uploadSizeLimit = AttachmentUtilities.getMaxAttachmentUploadSize(mContext,
                Controller.isSnc(accountId));
        return (uploadSizeLimit);
    }

    /**
     * Default for adapters without attachment download. It reports MessagingException(24) at once
     * through the result callback with size 0, so the caller gets a completion rather than
     * waiting.
     */
    public void loadAttachment(long attachId, long messageId, long mailboxId, long accountId,
            boolean background, boolean updateAttchSizeLimit, boolean isForward) {
        MessagingException me = new MessagingException(24);
        mResultCallback.loadAttachmentCallback(me, accountId, messageId, attachId, 0);
    }

    /**
     * Moves messages in the local provider on a background thread, then calls the per-account
     * moveMessage hook. Null or empty ids, or a destination id of 0 or below, return at once and
     * do nothing.
     */
    public void moveMessage(final HashSet<Long> messageIds, final long newMailboxId) {

        if (messageIds == null || messageIds.size() == 0 || newMailboxId <= 0) {
            Email.loge("EVENT@CONTR", "moveMessage failed since no message ids provided");
            return;
        }

        Runnable move = new Runnable() {
            @Override
            public void run() {
                Account account = null;

                // The account is taken from the first message
                Iterator<Long> iter = messageIds.iterator();
                if (iter.hasNext()) {
                    account = Account.getAccountForMessageId(mContext, iter.next());
                }
                if (account == null) {
                    Email.loge("EVENT@CONTR", "moveMessage failed since no account");
                    return;
                }

                // Only mailboxKey changes, plus flagFavorite when the destination is a trash
                // mailbox. The same values are written to every message.
                ContentValues cv = new ContentValues();
                cv.put("mailboxKey", newMailboxId);

                if (Mailbox.getMailboxType(mContext, newMailboxId) == Mailbox.TYPE_TRASH) {
                    cv.put("flagFavorite", 0);
                }

                ContentResolver resolver = mContext.getContentResolver();
                Email.logd("EVENT@CONTR", "[" + getTransportString(account.mId)
                        + "] [moveMessage(s)] [accId - " + account.mId + "] [mbId - " + newMailboxId
                        + "]");

                Uri uri;
                // One provider update per message through the synced URI. Every id is updated, but
                // only the account of the first message gets the follow-up call.
                Iterator<Long> it = messageIds.iterator();
                while (it.hasNext()) {
                    long messageId = it.next();
                    uri = ContentUris.withAppendedId(EmailContent.Message.SYNCED_CONTENT_URI, messageId);
                    resolver.update(uri, cv, null, null);
                }

                // Without connectivity the local move stands and no adapter call is made. The
                // adapter is looked up by account id, so a cache miss may rebuild the table.
                if (!EmailConnectivityManager.canConnect(mContext)) {
                    Log.e("EVENT@CONTR", "moveMessage | Airplane mode ON mailboxId " + newMailboxId);
                } else {
                    getProtocolAdapter(account.mId).moveMessage(account.mId);
                }
            }
        };

        // The caller returns before any row is updated.
        Utility.runAsync(move);
    }

    /**
     * Hook called after the local move. It is empty here, so unless a subclass overrides it the
     * move changes local rows only.
     */
    public void moveMessage(long accountId) {
    }

    public void moveConversationAlways(long conversationId, long newMailboxId,
            byte[] convVersion, int isEasConv) {
        Log.e(TAG, "moveConversationAlways() is not supported");
    }

    /**
     * Both isMailboxSyncable(Account) and isAccountSyncable return true for every input in the
     * base class.
     */
    public boolean isMailboxSyncable(Account account) {
        Email.loge(TAG, "isMailboxSyncable is always true for non-EAS account " + account);
        return true;
    }

    public boolean isAccountSyncable(long accountId) {
        Email.loge(TAG, "isMailboxSyncable is always true for non-EAS account " + accountId);
        return true;
    }

    /**
     * Loads the account row on each call instead of using the cache.
     */
    public String getAccountName(long accountId) {
        Account account = Account.restoreAccountWithId(mContext, accountId);
        return (account.mDisplayName);
    }

    /**
     * Both out-of-office calls report MessagingException(62) through OoOCallback with 0 and null.
     * setOutOfOffice ignores its data.
     */
    public void getOutOfOffice(long accountId) {
        MessagingException me = new MessagingException(62);
        mResultCallback.OoOCallback(me, accountId, 0, null);
    }

    public void setOutOfOffice(long accountId, OoODataList data) {
        MessagingException me = new MessagingException(62);
        mResultCallback.OoOCallback(me, accountId, 0, null);
    }

    /**
     * flag1 is ignored, and the call forwards to the one-argument abstract method.
     */
    public void sendPendingMessages(long accountId, boolean flag1) {
        sendPendingMessages(accountId);
    }

    public void processPendingActions(long accountId) {
        Log.e(TAG, "loadMoreCancel() is not supported");
    }

    public void loadMoreMessages(Account account, Mailbox mailbox) {

        return;
    }

    /**
     * Unsupported folder commands report MessagingException(24) through folderCommandCallback with
     * a command code and an id. Rename and move share code 2, and create uses 4.
     */
    public void deleteFolder(Mailbox folder) {
        MessagingException me = new MessagingException(24);
        mResultCallback.folderCommandCallback(1, me, folder.mId);
    }

    /**
     * folderList must hold at least one id because the first one is reported. An empty list throws
     * IndexOutOfBoundsException.
     */
    public void deleteFolder(long accountId, ArrayList<Long> folderList) {
        MessagingException me = new MessagingException(24);
        mResultCallback.folderCommandCallback(1, me, folderList.get(0));
    }

    public void createFolder(String name, Mailbox parent, long accountId) {
        MessagingException me = new MessagingException(24);
        if (parent != null) {
            mResultCallback.folderCommandCallback(4, me, parent.mId);
        } else {
            // -1 is passed as the id when there is no parent folder.
            mResultCallback.folderCommandCallback(4, me, -1);
        }
    }

    public void renameFolder(String newName, Mailbox folder) {
        MessagingException me = new MessagingException(24);
        mResultCallback.folderCommandCallback(2, me, folder.mId);
    }

    public void moveFolder(Mailbox mailbox, String destination) {
        MessagingException me = new MessagingException(24);
        mResultCallback.folderCommandCallback(2, me, mailbox.mId);
    }

    public void emptyTrash(long accountId) {
        Log.e(TAG, "emptyTrash() is not supported");
    }

    public void sendMeetingResponse(long messageId, int response) {
        Log.e(TAG, "sendMeetingResponse() is not supported");
    }

    public void sendMeetingEditedResponse(long messageId, long draftId, int intent) {
        Log.e(TAG, "sendMeetingEditedResponse() is not supported");
    }

    public void uploadDraftsMessage(long accountId) {
        Log.e(TAG, "uploadDraftsMessage() is not supported");
    }

    /**
     * The base class reports every mailbox as not syncable and, in getMailboxSyncState, reports -1
     * as its state.
     */
    public boolean isMailboxSyncable(long mailboxId) {
        return false;
    }

    public void setMailboxSyncable(long accountId, long mailboxId, boolean autoPush) {

    }

    public int getMailboxSyncState(long mailboxId) {
        return -1;
    }

    /**
     * Deletes an account and its local data, then reports completion through deleteAccountCallback
     * with a null error. The callback fires whether the account was missing, deleted, or failed
     * part-way. Order: stats log, store deletion and removal of its cached Store instance, account
     * row, log rows, account backup, policy reduction and service refresh.
     */
    public void deleteAccountSync(long accountId, Context context) {
        Log.e(TAG, "deleteAccountSync() is called : " + accountId);
        // Only -1 is rejected here. Other ids go on to the lookup and, when no row exists, still
        // get the callback.
        if (accountId == -1) {
            Log.e(TAG, "Invalid Account Id");
            return;
        }
        Account account = Account.restoreAccountWithId(context, accountId);
        if (account == null) {
            mResultCallback.deleteAccountCallback(null, accountId);
            return;
        }
        EmailAccountStats.logStats("email=" + account.mEmailAddress + " type="
                + ServiceProvider.getTransportFromType(account.mAccountType) + " action=deleted");
        try {
            // An empty store URI skips the store step, but the account row is still deleted.
            String accountUri = account.getStoreUri(context);
            if (!TextUtils.isEmpty(accountUri)) {
                Store store = Store.getInstance(accountUri, context, null);
                store.delete();
                // Get rid of the Store object, to prevent a reload of any stored references
                Store.removeInstance(accountUri);
            }
            // Delete Account
            Uri uri = ContentUris.withAppendedId(Account.CONTENT_URI, accountId);
            context.getContentResolver().delete(uri, null, null);
            // Failures while deleting log rows are swallowed so the remaining clean-up still runs.
            try {
                mContext.getContentResolver().delete(Uri.parse("content://logs/email"),
                        "account_id" + "=?", new String[] {
                            Long.toString(accountId)
                        });
            } catch (Exception e) {
            }
            // Runs after the row delete, so the backup no longer contains this account.
            AccountBackupRestore.backupAccounts(context);
            SecurityPolicy.getInstance(context).reducePolicies();
            Email.setServicesEnabledSync(context);
        } catch (Exception e) {
            Log.w("Email", "Exception while deleting account", e);
        } finally {
            // A NullPointerException here, such as from a callback that was never set, is printed
            // and swallowed.
            try {
                mResultCallback.deleteAccountCallback(null, accountId);
            } catch (java.lang.NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    public void modifyUserAccount(long accountId, Bundle extraData, List<SncService> services) {
        Log.e(TAG, "modifyUserAccount() is not supported : " + accountId);
    }

    public void setServiceCallback(Context context) {
        Log.e(TAG, "setServiceCallback() is not supported");
    }

    public void prepareConnectionForSending(Account account) {
        Log.e(TAG, "prepareConnectionForSending() is not supported");
    }

    public void deleteAccountPIMData(long accId) {
        Log.e(TAG, "deleteAccountPIMData() is not supported");
    }

    public void changeSmsSettings(long accId) {
        Log.e(TAG, "changeSmsSettings() is not supported");
    }

    public void loadMoreCancel() {
        Log.e(TAG, "loadMoreCancel() is not supported");
    }

    public void copyOneMessageToProvider(Message message, EmailContent.Message localMessage,
            Mailbox mailbox, int mode, Context context, Account mAccount) {
        Log.e(TAG, "copyOneMessageToProvider() is not supported");
    }

    public void searchOnServerSync(Account account, Mailbox mSearchMailbox, String searchFilter,
            MessagingListener listener) {
        Log.e(TAG, "searchOnServerSync() is not supported");
    }

    public void processPendingAccountMoveActions(ArrayList<Long> mMovePendingMessageList,
            long mSourceAccountId, long mSource_MailboxKey, long mAccountId, long mMailboxId,
            long mSourceTrashBoxId, int mSourceOofState, int mDestinationOofState) {
        Log.e(TAG, "processPendingAccountMoveActions() is not supported");
    }

    public void processPendingMoveActions(HashMap<String, Long> serverIdMap, long accId,
            long dstBoxId, long srcBoxId) {
        Log.e(TAG, "processPendingMoveActions() is not supported");
    }

    public void processPendingDeletesForeverSynchronous(Context mContext, Account account,
            long accountId, ContentResolver resolver, long mailboxId, int deleteFromTrashFolder,
            int permenentDelete, long mDestinationAccountId, long messageId) {
        Log.e(TAG, "processPendingDeletesForeverSynchronous() is not supported");
    }

    public void cancelLoadAttachmentEAS(long attachId) {
        Log.e(TAG, "cancelLoadAttachmentEAS() is not supported");
    }

    /**
     * Like the other unsupported loadAttachment overloads, it reports MessagingException(24) with
     * size 0 through the result callback.
     */
    public void loadAttachment(long attachId, long messageId, long accId, int serverUploadLimit) {
        Log.e(TAG, "loadAttachment() is not supported");
        MessagingException messagingException = new MessagingException(24);
        mResultCallback.loadAttachmentCallback(messagingException, accId, messageId, attachId, 0);
    }

    public void loadAttachment(long accountKey, long messageId, long mailboxKey, long attachId,
            boolean isForward) {
        Log.e(TAG, "loadAttachment() is not supported");
        MessagingException messagingException = new MessagingException(24);
        mResultCallback.loadAttachmentCallback(messagingException, accountKey, messageId, attachId,
                0);
    }

    /**
     * Reads the account row on every call and does not consult the cache. The transport comes from
     * ServiceProvider.getAccountTransport, as in getProtocolType.
     */
    public static int getAccountTransport(long accId) {
        Account account = Account.restoreAccountWithId(mContext, accId);
        int transport = ServiceProvider.getAccountTransport(account, mContext);
        return transport;
    }

    public void deleteMessagePermanently(long accId, long trashMailboxId, long messageId) {
        Log.e(TAG, "deleteMessagePermanently() is not supported");
    }

    public void moveMessageToSameAccount(ArrayList<Long> selectedMsgIds,
            long[] selectedAccountToMove, Account fromAccount, long fromMailBoxID, long toAccount,
            long destinationMailBoxID, boolean mCurrentMailBoxMockendor) {
        Log.e(TAG, "moveMessageToSameAccount() is not supported");
    }

    public void setMessageBoolean(long[] mSelectedMessagesArray, String column, boolean readFlag,
            long currentMailboxKey) {
        Log.e(TAG, "setMessageBoolean() is not supported");
    }

    /**
     * Returns false, so callers of the base class see no expired accounts.
     */
    public boolean hasExpiredAccounts() {
        Log.e(TAG, "hasExpiredAccounts() is not supported");
        return false;
    }

    public void deleteMessageSync(long[] selectedMessages, long trashBoxId) {
        Log.e(TAG, "deleteMessageSync() is not supported");
    }

    public void serviceLogging(int enable) {
        Log.e(TAG, "serviceLogging() is not supported");
    }

    public void sendRecoveryPassword() {
        Log.e(TAG, "sendRecoveryPassword() is not supported");
    }

    public void hostChanged(long accountId) {
        Log.e(TAG, "hostChanged() is not supported");
    }

    public void setMessageRead(long accId, boolean isRead) {
        Log.e(TAG, "setMessageRead() is not supported");
    }

    public void searchOnServer(long accId, long mailboxId, long maxResult, String query,
            String startIndex, String endIndex, String isDeep, String getLongId) {
        Log.e(TAG, "serchOnServer() is not supported");
    }

    public void searchOnServer(long accId, long[] mailboxId, long maxResult, String query,
            String startIndex, String endIndex, String isDeep, String getLongId) {
        Log.e(TAG, "serchOnServer() is not supported");
    }

    /**
     * Returns null instead of a future, and the callback is not invoked here.
     */
    public AccountManagerFuture<Bundle> addSystemAccount(Context context, Account account,
            boolean syncContacts, boolean syncMail, boolean syncMyFiles, boolean syncGallery,
            boolean syncSketchbook, AccountManagerCallback<Bundle> callback) {
        Log.e(TAG, "addSystemAccount() is not supported");
        return null;
    }

    public void readyToSend() {
        Log.e(TAG, "readyToSend() is not supported");
    }

    /**
     * The base push methods only log, so subclasses that support push must override startPush,
     * resetPush and stopPush.
     */
    public void startPush(long accountId) {
        Log.e(TAG, "startPush is not supported");
    }

    public void resetPush(int accountId) {
        Log.e(TAG, "resetPush is not supported");
    }

    public void stopPush(Mailbox mailbox) {
        Log.e(TAG, "stopPush is not supported");
    }
}
