/*
 * Keeps Exchange device policies for each mail account in memory, loaded from policy item rows in
 * the email content provider, and publishes one merged policy built from all of them. A single
 * shared instance loads at construction and again on reloadPolicy: rows sorted by account id are
 * grouped into one EASPolicy per known account, and two or more are folded into the strictest
 * combination. SaveOrUpdatePolicy puts a caller's policy into the cache, writes it back as inserts
 * or changed-value updates in one batch, and then recomputes the merged policy. The per-account
 * map doubles as the lock for every rebuild and write, and a failed batch falls back to reloading
 * everything from the database.
 */
package com.android.email.provider;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import com.android.email.Email;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EASPolicy;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.PolicyItem;
import com.android.emailcommon.service.EmailServiceProxy;
import com.android.emailcommon.service.IEmailService;
import com.android.emailcommon.service.IEmailServiceCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class EASPolicyController {
    /**
     * Created lazily by the first getInstance call of either overload and then reused for every
     * later call in the process.
     */
    private static EASPolicyController Instance = null;

    /**
     * Merged policy of all cached accounts, or a lone account's own policy, or a default EASPolicy
     * when no account has rows. getPolicy and the getters below read it without taking the lock.
     */
    private EASPolicy mPolicy = null;
    /**
     * Per-account policies keyed by account id. Besides holding the cache, this map is the monitor
     * that initPolicy, reloadPolicy, SaveOrUpdatePolicy and getAccountPolicy synchronize on, so
     * rebuilds and writes do not interleave.
     */
    private HashMap<Long, EASPolicy> mAccountPolicys = null;

    final String BROADCAST = "com.android.exchange.policy.broadcast";

    /**
     * Non-null only while the context constructor runs; every method that needs a context falls
     * back to the application context from Email when this is null.
     */
    private Context mContext = null;

    /**
     * Loads the cache with the application context from Email, since mContext stays null on this
     * path.
     */
    private EASPolicyController() {
        mAccountPolicys = new HashMap<Long, EASPolicy>();
        initPolicy();
    }

    private EASPolicyController(Context context) {
        mContext = context;
        mAccountPolicys = new HashMap<Long, EASPolicy>();
        initPolicy();
        // Clearing the field after the first load means the caller's context serves that load only
        // and is not held afterward; later queries and writes use the application context.
        mContext = null;
    }

    private void initPolicy() {
        synchronized (mAccountPolicys) {
            mPolicy = initPolicyProcess();
        }
    }

    /**
     * Rebuilds the cache from scratch and returns the policy to publish as mPolicy. Callers must
     * hold the mAccountPolicys lock, since the map is cleared and refilled here.
     */
    private EASPolicy initPolicyProcess() {
        // Clearing first drops accounts whose rows are gone, so the map holds only what this pass
        // reads.
        mAccountPolicys.clear();
        EASPolicy Policy = new EASPolicy();
        Context context = mContext;
        if (context == null) {
            context = Email.getEmailApplicationContext();
        }
        String selection = null;
        // Sorting by account id keeps each account's rows together, which the change test in the
        // loop relies on to start one policy per account.
        String sortOrder = "accountId";
        Cursor cursor = null;
        ArrayList<EASPolicy> policys = new ArrayList<EASPolicy>();
        EASPolicy policy = null;
        // Starts at 0, so the first row with any nonzero account id opens a new policy.
        long currentAccountId = 0;
        // The set of existing account ids, read once before the rows so that policy rows of
        // deleted accounts can be skipped.
        HashMap<Long, String> accountTab = getAllAccount();
        try {
            cursor = context.getContentResolver().query(PolicyItem.CONTENT_URI,
                    PolicyItem.CONTENT_PROJECTION, selection, null, sortOrder);
            while (cursor.moveToNext()) {
                // Columns 1, 2 and 3 are read as key, value and account id, the same three columns
                // setInsertPolicyItemValue writes.
                String key = cursor.getString(1);
                String value = cursor.getString(2);
                long accountId = cursor.getLong(3);
                // Start a new policy when the account changes
                if (accountId != currentAccountId) {
                    // Updated even for unknown accounts, so their later rows do not count as
                    // another account change.
                    currentAccountId = accountId;
                    // Skip policies of unknown accounts
                    if (accountTab.containsKey(currentAccountId)) {
                        policy = new EASPolicy();
                        policy.AccountId = currentAccountId;
                        policys.add(policy);
                        mAccountPolicys.put(currentAccountId, policy);
                    }
                }
                // This test runs for every row, not only the first of an account, so all rows of a
                // skipped account are dropped. Example: rows for accounts 3, 3, 5 with only 3
                // known give one policy holding both of account 3's keys.
                if (accountTab.containsKey(currentAccountId)) {
                    policy.fillPolicyData(key, value);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Several accounts are merged into one; a single account is used as it is; with none, the
        // default EASPolicy created above is returned.
        if (policys.size() > 1) {
            // rebuildePolicys returns the first list entry after merging the rest into it, so that
            // account's entry in mAccountPolicys is the same object as the merged result.
            Policy = rebuildePolicys(policys);
        } else if (policys.size() == 1) {
            Policy = policys.get(0);
        }
        return Policy;
    }

    /**
     * Lazy and synchronized. Whichever overload runs first builds the instance, and later calls
     * ignore their context argument.
     */
    public static synchronized EASPolicyController getInstance(Context context) {
        if (Instance == null) {
            Instance = new EASPolicyController(context);
        }
        return Instance;
    }

    public static synchronized EASPolicyController getInstance() {
        if (Instance == null) {
            Instance = new EASPolicyController();
        }
        return Instance;
    }

    /**
     * Rereads all rows under the lock and replaces mPolicy. Java monitors are reentrant, so the
     * write helpers can call this while SaveOrUpdatePolicy already holds the same lock.
     */
    public void reloadPolicy() {
        synchronized (mAccountPolicys) {
            EASPolicy Policy = initPolicyProcess();
            mPolicy = Policy;
        }
    }

    /**
     * Asks the Exchange service, obtained with no callback, to refresh its policy. A
     * RemoteException is printed and otherwise ignored, and nothing here reloads the local cache.
     */
    public void refreshPolicy(Context context) {
        IEmailService service = getExchangeService(context, null);
        try {
            service.refreshExchangePolicy();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Static, so callers without an instance can use it; it hands the context and callback
     * straight to ExchangeUtils.
     */
    public static IEmailService getExchangeService(final Context context,
            final IEmailServiceCallback callback) {
        return com.android.email.ExchangeUtils.getExchangeService(context, callback);
    }

    /**
     * Returns the shared merged object itself, so a change a caller makes to it is seen by every
     * reader until the next rebuild.
     */
    public EASPolicy getPolicy() {
        return mPolicy;
    }

    /**
     * For an account already cached, only keys whose value changed are written. For a new account,
     * every key is inserted. The cache entry is replaced first, and if the batch fails the cache
     * is reloaded from the database.
     */
    public void SaveOrUpdatePolicy(long AccountId, EASPolicy policy) {
        synchronized (mAccountPolicys) {
            EASPolicy oldPolicy = null;
            // The old entry is kept only for comparison, so only keys whose value string differs
            // produce update operations.
            if (mAccountPolicys.containsKey(AccountId)) {
                oldPolicy = mAccountPolicys.get(AccountId);
                mAccountPolicys.put(AccountId, policy);
                updatePolicyToDB(AccountId, policy, oldPolicy);
            } else {
                mAccountPolicys.put(AccountId, policy);
                insertPolicyToDB(AccountId, policy);
            }
            // Recomputed after the write: if a failed batch reloaded the cache, this works from
            // the reloaded entries instead of the caller's policy.
            if (mAccountPolicys.size() == 1) {
                EASPolicy policy1 = mAccountPolicys.values().iterator().next();
                mPolicy = policy1;
            } else if (mAccountPolicys.size() > 1) {
                // Values come in HashMap order; the first one becomes the merged object and is
                // changed in place by the merge.
                mPolicy = rebuildePolicys(mAccountPolicys.values());
            }
        }
    }

    /**
     * Delegates to EASPolicy.getPolicyData on the merged policy, so the answer covers all accounts
     * rather than one.
     */
    public Object getPolicyValue(String key) {
        return mPolicy.getPolicyData(key);
    }

    /**
     * Returns the cached object for the account, or null when no policy for it was loaded or
     * saved. The lock keeps the read from seeing the map midway through a rebuild.
     */
    public EASPolicy getAccountPolicy(long AccountId) {
        EASPolicy policy = null;
        synchronized (mAccountPolicys) {
            if (mAccountPolicys.containsKey(AccountId)) {
                policy = mAccountPolicys.get(AccountId);
            }
            return policy;
        }
    }

    /**
     * Reads the merged policy, where this flag is combined with AND: with two accounts, one
     * allowing and one forbidding consumer email, this returns false.
     */
    public boolean getAccountPolicyItemAllowConsumerEmail() {
        EASPolicy policy = getPolicy();
        return policy.mAllowConsumerEmail;
    }

    /**
     * Also read from the merged policy, so POP and IMAP count as allowed only if every cached
     * account allows them.
     */
    public boolean getAccountPolicyItemAllowPOPIMAP() {
        EASPolicy policy = getPolicy();
        return policy.mAllowPOPIMAPEmail;
    }

    /**
     * Collects the ids of all accounts as map keys. The values are always null, so callers only
     * use containsKey on the result.
     */
    private HashMap<Long, String> getAllAccount() {
        Context context = mContext;
        if (context == null) {
            context = Email.getEmailApplicationContext();
        }
        HashMap<Long, String> accountTab = new HashMap<Long, String>();
        Cursor c = null;
        try {
            c = context.getContentResolver().query(Account.CONTENT_URI, Account.ID_PROJECTION,
                    null, null, null);
            while (c.moveToNext()) {
                accountTab.put(c.getLong(0), null);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return accountTab;
    }

    @SuppressWarnings("deprecation")
    private void policiesChanged(long accountId) {
        Context context = mContext;
        if (context == null) {
            context = Email.getEmailApplicationContext();
        }
        // Notify for each eas account
        Account account = Account.restoreAccountWithId(context, accountId);
        // When the account no longer exists, a placeholder named Exchange stands in, and it gets
        // both vibrate flags whenever the ringer is in any mode other than normal.
        if (account == null) {
            account = new Account();
            account.setDisplayName("Exchange");
            AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
            boolean notify = audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL ? true
                    : false;
            if (notify == true) {
                // Vibrate flags
                account.mFlags |= Account.FLAGS_VIBRATE_ALWAYS;
                account.mFlags |= Account.FLAGS_VIBRATE_WHEN_SILENT;
            }
        }
        String tickerText = "";
        String contentTitle = account.getDisplayName();
        String ringtoneString = account.getRingtone();
        Uri ringTone = ringtoneString == null ? null : Uri.parse(ringtoneString);
        // Two flags decide vibration: always vibrate, or vibrate when silent, the latter applied
        // below only when the ringer is in vibrate mode.
        boolean vibrate = (account.mFlags & Account.FLAGS_VIBRATE_ALWAYS) != 0;
        boolean vibrateWhenSilent = (account.mFlags & Account.FLAGS_VIBRATE_WHEN_SILENT) != 0;

        PendingIntent pending = PendingIntent.getActivity(context, 0, null, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = null;
        notification.setLatestEventInfo(context, tickerText, contentTitle, pending);

        AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        boolean vibrateWhenAlways = (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) ? true
                : false;
        notification.sound = ringTone;
        // Example: a placeholder made while the ringer was silent has both flags, so vibrate is
        // true and vibration is added in any mode; an account with only the when-silent flag
        // vibrates only while the ringer is in vibrate mode.
        if (vibrate || (vibrateWhenSilent && vibrateWhenAlways)) {
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        }

        // Lights are requested both through the show-lights flag and the default light settings.
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        NotificationManager notificationManager = (NotificationManager)context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Log.d("Email", "notify:" + "NOTIFICATION_ID_EXCHANGE_POLICY_CHANGED");
    }

    /**
     * Builds update operations only for changed keys and applies them in one batch. If the batch
     * fails for either reason, the whole cache and mPolicy are rebuilt from the database so memory
     * matches what was stored.
     */
    private void updatePolicyToDB(long accountId, EASPolicy policy, EASPolicy oldPolicy) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        fillUpdatePolicyOP(accountId, policy, oldPolicy, ops);

        Context context = mContext;
        if (context == null) {
            context = Email.getEmailApplicationContext();
        }

        if (context != null) {
            try {
                // Sent to the provider under the authority com.android.email.provider. When no key
                // changed, the list is empty and the batch changes nothing.
                context.getContentResolver().applyBatch("com.android.email.provider", ops);
            } catch (RemoteException e) {
                reloadPolicy();
            } catch (OperationApplicationException e) {
                reloadPolicy();
            }
        }
    }

    /**
     * Inserts one row per policy key for the account, all in a single batch. If applyBatch
     * fails, the cache is reloaded from the database.
     */
    private void insertPolicyToDB(long accountId, EASPolicy policy) {
        // Every field becomes an insert here, since no rows exist yet for an account missing from
        // the cache.
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        fillInsertPolicyOP(accountId, policy, ops);

        Context context = mContext;
        if (context == null) {
            context = Email.getEmailApplicationContext();
        }
        if (context != null) {
            try {
                // On failure the reload replaces the entry already cached for this account with
                // whatever the database holds for it.
                context.getContentResolver().applyBatch("com.android.email.provider", ops);
            } catch (RemoteException e) {
                reloadPolicy();
            } catch (OperationApplicationException e) {
                reloadPolicy();
            }
        }
    }

    /**
     * Compares every stored field of the new and old policy, in the same order as
     * fillInsertPolicyOP. Boolean fields become 1 or 0 before comparing, while the bluetooth
     * setting, the S/MIME algorithm fields and the numeric limits go through String.valueOf as
     * they are.
     */
    private void fillUpdatePolicyOP(long accountId, EASPolicy policy, EASPolicy oldPolicy,
            ArrayList<ContentProviderOperation> ops) {
        // The policy key is compared as given, so two keys differing only in letter case count as
        // unchanged and produce no update.
        setUpdatePolicyItemValue(ops, EASPolicy.POLICY_KEY, policy.mPolicyKey,
                oldPolicy.mPolicyKey, accountId);
        setUpdatePolicyItemValue(ops, EASPolicy.ALLOW_BLUETOOTH,
                String.valueOf(policy.mAllowBluetooth), String.valueOf(oldPolicy.mAllowBluetooth),
                accountId);
        setUpdatePolicyItemValue(ops, EASPolicy.ALLOW_BROWSER, String
                .valueOf(policy.mAllowBrowser ? 1 : 0), String.valueOf(oldPolicy.mAllowBrowser ? 1
                : 0), accountId);
        setUpdatePolicyItemValue(ops, EASPolicy.ALLOW_CAMERA, String
                .valueOf(policy.mAllowCamera ? 1 : 0), String
                .valueOf(oldPolicy.mAllowCamera ? 1 : 0), accountId);
        setUpdatePolicyItemValue(ops, EASPolicy.ALLOW_CONSUMER_EMAIL, String
                .valueOf(policy.mAllowConsumerEmail ? 1 : 0), String
                .valueOf(oldPolicy.mAllowConsumerEmail ? 1 : 0), accountId);
        setUpdatePolicyItemValue(ops, EASPolicy.ALLOW_DESKTOP_SYNC, String
                .valueOf(policy.mAllowDesktopSync ? 1 : 0), String
                .valueOf(oldPolicy.mAllowDesktopSync ? 1 : 0), accountId);
        setUpdatePolicyItemValue(ops, EASPolicy.ALLOW_HTML_EMAIL, String
                .valueOf(policy.mAllowHTMLEmail ? 1 : 0), String
                .valueOf(oldPolicy.mAllowHTMLEmail ? 1 : 0), accountId);
        setUpdatePolicyItemValue(ops, EASPolicy.ALLOW_INTERNET_SHARING, String
                .valueOf(policy.mAllowInternetSharing ? 1 : 0), String
                .valueOf(oldPolicy.mAllowInternetSharing ? 1 : 0), accountId);
        setUpdatePolicyItemValue(ops, EASPolicy.ALLOW_IRDA, String
                .valueOf(policy.mAllowIrDA ? 1 : 0), String
                .valueOf(oldPolicy.mAllowIrDA ? 1 : 0), accountId);
        setUpdatePolicyItemValue(ops, EASPolicy.ALLOW_POP_IMAP_EMAIL, String
                .valueOf(policy.mAllowPOPIMAPEmail ? 1 : 0), String
                .valueOf(oldPolicy.mAllowPOPIMAPEmail ? 1 : 0), accountId);
        setUpdatePolicyItemValue(ops, EASPolicy.ALLOW_REMOTE_DESKTOP, String
                .valueOf(policy.mAllowRemoteDesktop ? 1 : 0), String
                .valueOf(oldPolicy.mAllowRemoteDesktop ? 1 : 0), accountId);
        setUpdatePolicyItemValue(ops, EASPolicy.ALLOW_SIMPLE_DEVICE_PASSWORD, String
                .valueOf(policy.mAllowSimpleDevicePassword ? 1 : 0), String
                .valueOf(oldPolicy.mAllowSimpleDevicePassword ? 1 : 0), accountId);
        setUpdatePolicyItemValue(ops, EASPolicy.ALLOW_SMIME_ENCRYPTION_ALGORITHM_NEGOTIATION,
                String.valueOf(policy.mAllowSMIMEEncryptionAlgorithmNegotiation),
                String.valueOf(oldPolicy.mAllowSMIMEEncryptionAlgorithmNegotiation), accountId);
        setUpdatePolicyItemValue(ops, EASPolicy.ALLOW_SMIME_SOFT_CERTS, String
                .valueOf(policy.mAllowSMIMESoftCerts ? 1 : 0), String
                .valueOf(oldPolicy.mAllowSMIMESoftCerts ? 1 : 0), accountId);
        setUpdatePolicyItemValue(ops, EASPolicy.ALLOW_STORAGE_CARD, String
                .valueOf(policy.mAllowStorageCard ? 1 : 0), String
                .valueOf(oldPolicy.mAllowStorageCard ? 1 : 0), accountId);
        setUpdatePolicyItemValue(ops, EASPolicy.ALLOW_TEXT_MESSAGING, String
                .valueOf(policy.mAllowTextMessaging ? 1 : 0), String
                .valueOf(oldPolicy.mAllowTextMessaging ? 1 : 0), accountId);
        setUpdatePolicyItemValue(ops, EASPolicy.ALLOW_UNSIGNED_APPLICATIONS, String
                .valueOf(policy.mAllowUnsignedApplications ? 1 : 0), String
                .valueOf(oldPolicy.mAllowUnsignedApplications ? 1 : 0), accountId);
        setUpdatePolicyItemValue(ops, EASPolicy.ALLOW_UNSIGNED_INSTALLATION_PACKAGES, String
                .valueOf(policy.mAllowUnsignedInstallationPackages ? 1 : 0), String
                .valueOf(oldPolicy.mAllowUnsignedInstallationPackages ? 1 : 0), accountId);
        setUpdatePolicyItemValue(ops, EASPolicy.ALLOW_WIFI, String
                .valueOf(policy.mAllowWifi ? 1 : 0), String
                .valueOf(oldPolicy.mAllowWifi ? 1 : 0), accountId);
        setUpdatePolicyItemValue(ops, EASPolicy.ALPHA_NUMERIC_DEVICE_PASSWORD_REQUIRED, String
                .valueOf(policy.mAlphaNumericDevicePasswordRequired ? 1 : 0), String
                .valueOf(oldPolicy.mAlphaNumericDevicePasswordRequired ? 1 : 0), accountId);
        setUpdatePolicyItemValue(ops, EASPolicy.ATTACHMENTS_ENABLED, String
                .valueOf(policy.mAttachmentsEnabled ? 1 : 0), String
                .valueOf(oldPolicy.mAttachmentsEnabled ? 1 : 0), accountId);
        setUpdatePolicyItemValue(ops, EASPolicy.DEVICE_PASSWORD_ENABLED, String
                .valueOf(policy.mDevicePasswordEnabled ? 1 : 0), String
                .valueOf(oldPolicy.mDevicePasswordEnabled ? 1 : 0), accountId);
        setUpdatePolicyItemValue(ops, EASPolicy.DEVICE_PASSWORD_EXPIRATION, String
                .valueOf(policy.mDevicePasswordExpiration), String
                .valueOf(oldPolicy.mDevicePasswordExpiration), accountId);
        setUpdatePolicyItemValue(ops, EASPolicy.DEVICE_PASSWORD_HISTORY, String
                .valueOf(policy.mDevicePasswordHistory), String
                .valueOf(oldPolicy.mDevicePasswordHistory), accountId);
        setUpdatePolicyItemValue(ops, EASPolicy.MAX_ATTACHMENT_SIZE, String
                .valueOf(policy.mMaxAttachmentSize), String
                .valueOf(oldPolicy.mMaxAttachmentSize), accountId);
        setUpdatePolicyItemValue(ops, EASPolicy.MAX_CALENDAR_AGE_FILTER, String
                .valueOf(policy.mMaxCalendarAgeFilter), String
                .valueOf(oldPolicy.mMaxCalendarAgeFilter), accountId);
        setUpdatePolicyItemValue(ops, EASPolicy.MAX_DEVICE_PASSWORD_FAILED_ATTEMPTS, String
                .valueOf(policy.mMaxDevicePasswordFailedAttempts), String
                .valueOf(oldPolicy.mMaxDevicePasswordFailedAttempts), accountId);
        setUpdatePolicyItemValue(ops, EASPolicy.MAX_EMAIL_AGE_FILTER, String
                .valueOf(policy.mMaxEmailAgeFilter), String
                .valueOf(oldPolicy.mMaxEmailAgeFilter), accountId);
        setUpdatePolicyItemValue(ops, EASPolicy.MAX_EMAIL_BODY_TRUNCATION_SIZE, String
                .valueOf(policy.mMaxEmailBodyTruncationSize), String
                .valueOf(oldPolicy.mMaxEmailBodyTruncationSize), accountId);
        setUpdatePolicyItemValue(ops, EASPolicy.MAX_EMAIL_HTML_BODY_TRUNCATION_SIZE, String
                .valueOf(policy.mMaxEmailHTMLBodyTruncationSize), String
                .valueOf(oldPolicy.mMaxEmailHTMLBodyTruncationSize), accountId);
        setUpdatePolicyItemValue(ops, EASPolicy.MAX_INACTIVITY_TIME_DEVICE_LOCK, String
                .valueOf(policy.mMaxInactivityTimeDeviceLock), String
                .valueOf(oldPolicy.mMaxInactivityTimeDeviceLock), accountId);
        setUpdatePolicyItemValue(ops, EASPolicy.MIN_DEVICE_PASSWORD_COMPLEX_CHARACTERS, String
                .valueOf(policy.mMinDevicePasswordComplexCharacters), String
                .valueOf(oldPolicy.mMinDevicePasswordComplexCharacters), accountId);
        setUpdatePolicyItemValue(ops, EASPolicy.MIN_DEVICE_PASSWORD_LENGTH, String
                .valueOf(policy.mMinDevicePasswordLength), String
                .valueOf(oldPolicy.mMinDevicePasswordLength), accountId);
        setUpdatePolicyItemValue(ops, EASPolicy.PASSWORD_RECOVERY_ENABLED, String
                .valueOf(policy.mPasswordRecoveryEnabled ? 1 : 0), String
                .valueOf(oldPolicy.mPasswordRecoveryEnabled ? 1 : 0), accountId);
        setUpdatePolicyItemValue(ops, EASPolicy.REQUIRE_DEVICE_ENCRYPTION, String
                .valueOf(policy.mRequireDeviceEncryption ? 1 : 0), String
                .valueOf(oldPolicy.mRequireDeviceEncryption ? 1 : 0), accountId);
        setUpdatePolicyItemValue(ops, EASPolicy.REQUIRE_ENCRYPTED_SMIME_MESSAGES, String
                .valueOf(policy.mRequireEncryptedSMIMEMessages ? 1 : 0), String
                .valueOf(oldPolicy.mRequireEncryptedSMIMEMessages ? 1 : 0), accountId);
        setUpdatePolicyItemValue(ops, EASPolicy.REQUIRE_ENCRYPTION_SMIME_ALGORITHM, String
                .valueOf(policy.mRequireEncryptionSMIMEAlgorithm), String
                .valueOf(oldPolicy.mRequireEncryptionSMIMEAlgorithm), accountId);
        setUpdatePolicyItemValue(ops, EASPolicy.REQUIRE_MANUAL_SYNC_WHEN_ROAMING, String
                .valueOf(policy.mRequireManualSyncWhenRoaming ? 1 : 0), String
                .valueOf(oldPolicy.mRequireManualSyncWhenRoaming ? 1 : 0), accountId);
        setUpdatePolicyItemValue(ops, EASPolicy.REQUIRE_SIGNED_SMIME_ALGORITHM, String
                .valueOf(policy.mRequireSignedSMIMEAlgorithm), String
                .valueOf(oldPolicy.mRequireSignedSMIMEAlgorithm), accountId);
        setUpdatePolicyItemValue(ops, EASPolicy.REQUIRE_SIGNED_SMIME_MESSAGES, String
                .valueOf(policy.mRequireSignedSMIMEMessages ? 1 : 0), String
                .valueOf(oldPolicy.mRequireSignedSMIMEMessages ? 1 : 0), accountId);
        setUpdatePolicyItemValue(ops, EASPolicy.REQUIRE_STORAGE_CARD_ENCRYPTION, String
                .valueOf(policy.mRequireStorageCardEncryption ? 1 : 0), String
                .valueOf(oldPolicy.mRequireStorageCardEncryption ? 1 : 0), accountId);
        setUpdatePolicyItemValue(ops, EASPolicy.REMOTE_WIPE, String.valueOf(policy.mRemoteWipe ? 1
                : 0), String.valueOf(oldPolicy.mRemoteWipe ? 1 : 0), accountId);
    }

    /**
     * Adds an update only when the value string changed, ignoring letter case. Example: camera
     * allowed in both old and new policy gives 1 and 1, so no operation is added.
     */
    private void setUpdatePolicyItemValue(ArrayList<ContentProviderOperation> ops, String key,
            String value, String oldValue, long accountId) {
        if (value.equalsIgnoreCase(oldValue)) {
            return;
        }
        // The row is addressed by the key, an underscore and the account id appended to the
        // policyItem path, so for account 7 the path ends in the key followed by _7. The update
        // sets only the value column.
        Uri url = Uri.parse(EmailContent.CONTENT_URI + "/policyItem/" + key + "_"
                + String.valueOf(accountId));
        ContentValues cv = new ContentValues();
        cv.put("value", value);
        ops.add(ContentProviderOperation.newUpdate(url).withValues(cv).build());
    }

    /**
     * Adds one insert per policy field, with the same fields and string forms as the update path,
     * so a later update compares against values written in the same format.
     */
    private void fillInsertPolicyOP(long accountId, EASPolicy policy,
            ArrayList<ContentProviderOperation> ops) {
        setInsertPolicyItemValue(ops, EASPolicy.POLICY_KEY, policy.mPolicyKey, accountId);
        setInsertPolicyItemValue(ops, EASPolicy.ALLOW_BLUETOOTH,
                String.valueOf(policy.mAllowBluetooth), accountId);
        setInsertPolicyItemValue(ops, EASPolicy.ALLOW_BROWSER, String
                .valueOf(policy.mAllowBrowser ? 1 : 0), accountId);
        setInsertPolicyItemValue(ops, EASPolicy.ALLOW_CAMERA, String
                .valueOf(policy.mAllowCamera ? 1 : 0), accountId);
        setInsertPolicyItemValue(ops, EASPolicy.ALLOW_CONSUMER_EMAIL, String
                .valueOf(policy.mAllowConsumerEmail ? 1 : 0), accountId);
        setInsertPolicyItemValue(ops, EASPolicy.ALLOW_DESKTOP_SYNC, String
                .valueOf(policy.mAllowDesktopSync ? 1 : 0), accountId);
        setInsertPolicyItemValue(ops, EASPolicy.ALLOW_HTML_EMAIL, String
                .valueOf(policy.mAllowHTMLEmail ? 1 : 0), accountId);
        setInsertPolicyItemValue(ops, EASPolicy.ALLOW_INTERNET_SHARING, String
                .valueOf(policy.mAllowInternetSharing ? 1 : 0), accountId);
        setInsertPolicyItemValue(ops, EASPolicy.ALLOW_IRDA, String
                .valueOf(policy.mAllowIrDA ? 1 : 0), accountId);
        setInsertPolicyItemValue(ops, EASPolicy.ALLOW_POP_IMAP_EMAIL, String
                .valueOf(policy.mAllowPOPIMAPEmail ? 1 : 0), accountId);
        setInsertPolicyItemValue(ops, EASPolicy.ALLOW_REMOTE_DESKTOP, String
                .valueOf(policy.mAllowRemoteDesktop ? 1 : 0), accountId);
        setInsertPolicyItemValue(ops, EASPolicy.ALLOW_SIMPLE_DEVICE_PASSWORD, String
                .valueOf(policy.mAllowSimpleDevicePassword ? 1 : 0), accountId);
        setInsertPolicyItemValue(ops, EASPolicy.ALLOW_SMIME_ENCRYPTION_ALGORITHM_NEGOTIATION,
                String.valueOf(policy.mAllowSMIMEEncryptionAlgorithmNegotiation), accountId);
        setInsertPolicyItemValue(ops, EASPolicy.ALLOW_SMIME_SOFT_CERTS, String
                .valueOf(policy.mAllowSMIMESoftCerts ? 1 : 0), accountId);
        setInsertPolicyItemValue(ops, EASPolicy.ALLOW_STORAGE_CARD, String
                .valueOf(policy.mAllowStorageCard ? 1 : 0), accountId);
        setInsertPolicyItemValue(ops, EASPolicy.ALLOW_TEXT_MESSAGING, String
                .valueOf(policy.mAllowTextMessaging ? 1 : 0), accountId);
        setInsertPolicyItemValue(ops, EASPolicy.ALLOW_UNSIGNED_APPLICATIONS, String
                .valueOf(policy.mAllowUnsignedApplications ? 1 : 0), accountId);
        setInsertPolicyItemValue(ops, EASPolicy.ALLOW_UNSIGNED_INSTALLATION_PACKAGES, String
                .valueOf(policy.mAllowUnsignedInstallationPackages ? 1 : 0), accountId);
        setInsertPolicyItemValue(ops, EASPolicy.ALLOW_WIFI, String
                .valueOf(policy.mAllowWifi ? 1 : 0), accountId);
        setInsertPolicyItemValue(ops, EASPolicy.ALPHA_NUMERIC_DEVICE_PASSWORD_REQUIRED, String
                .valueOf(policy.mAlphaNumericDevicePasswordRequired ? 1 : 0), accountId);
        setInsertPolicyItemValue(ops, EASPolicy.ATTACHMENTS_ENABLED, String
                .valueOf(policy.mAttachmentsEnabled ? 1 : 0), accountId);
        setInsertPolicyItemValue(ops, EASPolicy.DEVICE_PASSWORD_ENABLED, String
                .valueOf(policy.mDevicePasswordEnabled ? 1 : 0), accountId);
        setInsertPolicyItemValue(ops, EASPolicy.DEVICE_PASSWORD_EXPIRATION, String
                .valueOf(policy.mDevicePasswordExpiration), accountId);
        setInsertPolicyItemValue(ops, EASPolicy.DEVICE_PASSWORD_HISTORY, String
                .valueOf(policy.mDevicePasswordHistory), accountId);
        setInsertPolicyItemValue(ops, EASPolicy.MAX_ATTACHMENT_SIZE, String
                .valueOf(policy.mMaxAttachmentSize), accountId);
        setInsertPolicyItemValue(ops, EASPolicy.MAX_CALENDAR_AGE_FILTER, String
                .valueOf(policy.mMaxCalendarAgeFilter), accountId);
        setInsertPolicyItemValue(ops, EASPolicy.MAX_DEVICE_PASSWORD_FAILED_ATTEMPTS, String
                .valueOf(policy.mMaxDevicePasswordFailedAttempts), accountId);
        setInsertPolicyItemValue(ops, EASPolicy.MAX_EMAIL_AGE_FILTER, String
                .valueOf(policy.mMaxEmailAgeFilter), accountId);
        setInsertPolicyItemValue(ops, EASPolicy.MAX_EMAIL_BODY_TRUNCATION_SIZE, String
                .valueOf(policy.mMaxEmailBodyTruncationSize), accountId);
        setInsertPolicyItemValue(ops, EASPolicy.MAX_EMAIL_HTML_BODY_TRUNCATION_SIZE, String
                .valueOf(policy.mMaxEmailHTMLBodyTruncationSize), accountId);
        setInsertPolicyItemValue(ops, EASPolicy.MAX_INACTIVITY_TIME_DEVICE_LOCK, String
                .valueOf(policy.mMaxInactivityTimeDeviceLock), accountId);
        setInsertPolicyItemValue(ops, EASPolicy.MIN_DEVICE_PASSWORD_COMPLEX_CHARACTERS, String
                .valueOf(policy.mMinDevicePasswordComplexCharacters), accountId);
        setInsertPolicyItemValue(ops, EASPolicy.MIN_DEVICE_PASSWORD_LENGTH, String
                .valueOf(policy.mMinDevicePasswordLength), accountId);
        setInsertPolicyItemValue(ops, EASPolicy.PASSWORD_RECOVERY_ENABLED, String
                .valueOf(policy.mPasswordRecoveryEnabled ? 1 : 0), accountId);
        setInsertPolicyItemValue(ops, EASPolicy.REQUIRE_DEVICE_ENCRYPTION, String
                .valueOf(policy.mRequireDeviceEncryption ? 1 : 0), accountId);
        setInsertPolicyItemValue(ops, EASPolicy.REQUIRE_ENCRYPTED_SMIME_MESSAGES, String
                .valueOf(policy.mRequireEncryptedSMIMEMessages ? 1 : 0), accountId);
        setInsertPolicyItemValue(ops, EASPolicy.REQUIRE_ENCRYPTION_SMIME_ALGORITHM, String
                .valueOf(policy.mRequireEncryptionSMIMEAlgorithm), accountId);
        setInsertPolicyItemValue(ops, EASPolicy.REQUIRE_MANUAL_SYNC_WHEN_ROAMING, String
                .valueOf(policy.mRequireManualSyncWhenRoaming ? 1 : 0), accountId);
        setInsertPolicyItemValue(ops, EASPolicy.REQUIRE_SIGNED_SMIME_ALGORITHM, String
                .valueOf(policy.mRequireSignedSMIMEAlgorithm), accountId);
        setInsertPolicyItemValue(ops, EASPolicy.REQUIRE_SIGNED_SMIME_MESSAGES, String
                .valueOf(policy.mRequireSignedSMIMEMessages ? 1 : 0), accountId);
        setInsertPolicyItemValue(ops, EASPolicy.REQUIRE_STORAGE_CARD_ENCRYPTION, String
                .valueOf(policy.mRequireStorageCardEncryption ? 1 : 0), accountId);
        setInsertPolicyItemValue(ops, EASPolicy.REMOTE_WIPE, String.valueOf(policy.mRemoteWipe ? 1
                : 0), accountId);
    }

    /**
     * Each row carries key, value and account id, the three columns initPolicyProcess reads back,
     * so a saved policy reloads through fillPolicyData with the same key and value strings.
     */
    private void setInsertPolicyItemValue(ArrayList<ContentProviderOperation> ops, String key,
            String value, long accountId) {
        ContentValues cv = new ContentValues();
        cv.put("key", key);
        cv.put("value", value);
        cv.put("accountId", accountId);
        ops.add(ContentProviderOperation.newInsert(PolicyItem.CONTENT_URI).withValues(cv).build());
    }

    /**
     * Folds the policies into the first one the iterator returns and returns that same object. An
     * empty collection gives null, which callers avoid by calling this only with two or more
     * entries. Example: account policies A, B, C produce A merged with B, then with C.
     */
    private EASPolicy rebuildePolicys(Collection<EASPolicy> policys) {
        EASPolicy Policy = null;
        Iterator<EASPolicy> it = policys.iterator();
        EASPolicy policy = null;
        while (it.hasNext()) {
            policy = it.next();
            if (Policy == null) {
                Policy = policy;
            } else {
                combinePolicyNoEvent(Policy, policy);
            }
        }
        return Policy;
    }

    /**
     * Merges policy into policyOne, keeping the stricter setting of each pair. Allow flags use
     * AND, so one false wins. Require and enable flags use OR, so one true wins. Limits on
     * attempts, expiration and lock time take the minimum. History, minimum length and complexity
     * take the maximum. For example, minimum lengths 4 and 6 give 6, and failed attempts 8 and 5
     * give 5.
     * Fields not listed here, such as the policy key, attachment size, age filters and truncation
     * sizes, keep policyOne's values.
     */
    private void combinePolicyNoEvent(EASPolicy policyOne, EASPolicy policy) {
        // The bluetooth setting is numeric and takes the lower of the two values, so a lower value
        // counts as stricter here.
        policyOne.mAllowBluetooth = Math.min(policyOne.mAllowBluetooth, policy.mAllowBluetooth);
        policyOne.mAllowBrowser = policyOne.mAllowBrowser & policy.mAllowBrowser;
        policyOne.mAllowCamera = policyOne.mAllowCamera & policy.mAllowCamera;
        policyOne.mAllowConsumerEmail = policyOne.mAllowConsumerEmail
                & policy.mAllowConsumerEmail;
        policyOne.mAllowDesktopSync = policyOne.mAllowDesktopSync & policy.mAllowDesktopSync;
        policyOne.mAllowHTMLEmail = policyOne.mAllowHTMLEmail & policy.mAllowHTMLEmail;
        policyOne.mAllowInternetSharing = policyOne.mAllowInternetSharing
                & policy.mAllowInternetSharing;
        policyOne.mAllowIrDA = policyOne.mAllowIrDA & policy.mAllowIrDA;
        policyOne.mAllowPOPIMAPEmail = policyOne.mAllowPOPIMAPEmail & policy.mAllowPOPIMAPEmail;
        policyOne.mAllowRemoteDesktop = policyOne.mAllowRemoteDesktop & policy.mAllowRemoteDesktop;
        policyOne.mAllowSimpleDevicePassword = policyOne.mAllowSimpleDevicePassword
                & policy.mAllowSimpleDevicePassword;
        // This setting takes the maximum, unlike the attempt, expiration and lock time limits,
        // which take the minimum.
        policyOne.mAllowSMIMEEncryptionAlgorithmNegotiation = Math.max(
                policyOne.mAllowSMIMEEncryptionAlgorithmNegotiation,
                policy.mAllowSMIMEEncryptionAlgorithmNegotiation);
        policyOne.mAllowSMIMESoftCerts = policyOne.mAllowSMIMESoftCerts & policy.mAllowSMIMESoftCerts;
        policyOne.mAllowStorageCard = policyOne.mAllowStorageCard & policy.mAllowStorageCard;
        policyOne.mAllowTextMessaging = policyOne.mAllowTextMessaging & policy.mAllowTextMessaging;
        policyOne.mAllowUnsignedApplications = policyOne.mAllowUnsignedApplications
                & policy.mAllowUnsignedApplications;
        policyOne.mAllowUnsignedInstallationPackages = policyOne.mAllowUnsignedInstallationPackages
                & policy.mAllowUnsignedInstallationPackages;
        policyOne.mAllowWifi = policyOne.mAllowWifi & policy.mAllowWifi;
        // This requirement is combined with AND like the allow flags, so it stays set only when
        // both policies set it.
        policyOne.mAlphaNumericDevicePasswordRequired = policyOne.mAlphaNumericDevicePasswordRequired
                & policy.mAlphaNumericDevicePasswordRequired;
        // Also combined with AND, so attachments stay enabled only when both policies enable them.
        policyOne.mAttachmentsEnabled = policyOne.mAttachmentsEnabled & policy.mAttachmentsEnabled;
        // A password required by either policy stays required in the result.
        policyOne.mDevicePasswordEnabled = policyOne.mDevicePasswordEnabled
                | policy.mDevicePasswordEnabled;
        // There is no zero check here, unlike the lock time below: expirations of 0 and 30 give 0.
        policyOne.mDevicePasswordExpiration = Math.min(policyOne.mDevicePasswordExpiration,
                policy.mDevicePasswordExpiration);
        // Example: histories of 3 and 5 give 5, keeping the longer required history.
        policyOne.mDevicePasswordHistory = Math.max(policyOne.mDevicePasswordHistory,
                policy.mDevicePasswordHistory);
        // Likewise a 0 on either side makes the merged attempt limit 0.
        policyOne.mMaxDevicePasswordFailedAttempts = Math.min(
                policyOne.mMaxDevicePasswordFailedAttempts,
                policy.mMaxDevicePasswordFailedAttempts);
        // 0 means no lock time, so it yields to a set one.
        policyOne.mMaxInactivityTimeDeviceLock = policyOne.mMaxInactivityTimeDeviceLock == 0
                || policy.mMaxInactivityTimeDeviceLock == 0
                ? Math.max(policyOne.mMaxInactivityTimeDeviceLock, policy.mMaxInactivityTimeDeviceLock)
                : Math.min(policyOne.mMaxInactivityTimeDeviceLock, policy.mMaxInactivityTimeDeviceLock);
        policyOne.mMinDevicePasswordComplexCharacters = Math.max(
                policyOne.mMinDevicePasswordComplexCharacters,
                policy.mMinDevicePasswordComplexCharacters);
        policyOne.mMinDevicePasswordLength = Math.max(policyOne.mMinDevicePasswordLength,
                policy.mMinDevicePasswordLength);
        // Recovery enabled by either policy stays enabled in the result.
        policyOne.mPasswordRecoveryEnabled = policyOne.mPasswordRecoveryEnabled
                | policy.mPasswordRecoveryEnabled;
        // Encryption required by either account is required in the merged policy.
        policyOne.mRequireDeviceEncryption = policyOne.mRequireDeviceEncryption
                | policy.mRequireDeviceEncryption;
        policyOne.mRequireEncryptedSMIMEMessages = policyOne.mRequireEncryptedSMIMEMessages
                | policy.mRequireEncryptedSMIMEMessages;
        policyOne.mRequireEncryptionSMIMEAlgorithm = policyOne.mRequireEncryptionSMIMEAlgorithm
                | policy.mRequireEncryptionSMIMEAlgorithm;
        // Manual sync when roaming stays required if either account requires it.
        policyOne.mRequireManualSyncWhenRoaming = policyOne.mRequireManualSyncWhenRoaming
                | policy.mRequireManualSyncWhenRoaming;
        policyOne.mRequireSignedSMIMEAlgorithm = policyOne.mRequireSignedSMIMEAlgorithm
                | policy.mRequireSignedSMIMEAlgorithm;
        policyOne.mRequireSignedSMIMEMessages = policyOne.mRequireSignedSMIMEMessages
                | policy.mRequireSignedSMIMEMessages;
        policyOne.mRequireStorageCardEncryption = policyOne.mRequireStorageCardEncryption
                | policy.mRequireStorageCardEncryption;
        // A remote wipe set in any account's policy carries into the merged policy.
        policyOne.mRemoteWipe = policyOne.mRemoteWipe | policy.mRemoteWipe;
    }
}
