package com.android.email.backup;

import android.content.ContentResolver;
import android.content.Context;

import com.amazon.pim.logging.Logging;
import com.android.email.service.EmailServiceUtils;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a backup of the user's {@link Account specific settings}. Allows for versioning to allow
 * for backward compatibility.
 * <p/>
 * Do not save the transient {@link Account} instance.  This is used as a container class.
 */
public class BackupAccountParser {

    /** The current version of the backup schema. Provides the ability to handle versioning. */
    private static final int CURRENT_VERSION = 1;

    private static final String TAG = BackupAccountParser.class.getSimpleName();

    /**
     * These keys are read back by the deserializers. Renaming any of them breaks existing backups
     * unless CURRENT_VERSION changes, because deserializeAccount accepts only an exact version
     * match.
     */
    private static final String VERSION = "version";
    private static final String TIMESTAMP = "timestamp";
    private static final String ACCOUNT = "account";
    private static final String HOST_AUTH_SEND = "hostAuthSend";
    private static final String HOST_AUTH_RECV = "hostAuthRecv";
    private static final String SYNC_OPTIONS = "syncOptions";
    private static final String SYNC_EMAIL = "syncEmail";
    private static final String SYNC_CALENDAR = "syncCalendar";
    private static final String SYNC_CONTACTS = "syncContacts";

    /**
     * Serializes the given {@code values} using JSON.
     *
     * @param values
     * @return the serialized values
     */
    public static String serializeValues(Map<String, String> values) {
        JSONObject jsonValues = new JSONObject();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            try {
                // A failed put is logged and only that entry is skipped. With Android's
                // JSONObject, a null value removes the key, so such entries do not appear in the
                // output.
                jsonValues.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                Logging.exception(TAG, e, "JSON exception");
            }
        }
        return jsonValues.toString();
    }

    /**
     * Deserializes {@code values} that we previously serialized with {@link #serializeValues}.
     *
     * @param values The serialized values
     * @return Returns the values or {@code null} if there was an exception.
     */
    public static Map<String, String> deserializeValues(String values) {
        // Stays null only when the input cannot be parsed; "{}" yields an empty map.
        Map<String, String> outValues = null;
        try {
            JSONObject in = new JSONObject(values);
            outValues = new HashMap<String, String>();
            Iterator<String> i = in.keys();
            while (i.hasNext()) {
                String key = i.next();
                // Values that are not strings come back in their string form.
                String value = in.optString(key);
                if (value != null) {
                    outValues.put(key, value);
                }
            }
        } catch (JSONException e) {
            Logging.exception(TAG, e, "JSON exception");
        }
        return outValues;
    }

    /**
     * Serializes the given {@code account} and related information using JSON.
     *
     * @param account
     * @return the serialized values
     */
    public static String serializeAccount(Context context, Account account,
            long timestamp) {
        String jsonStr = null;
        // The result is null for a null account and also when any put below throws.
        if (account != null) {
            try {
                JSONObject jsonAccount = new JSONObject();
                jsonAccount.put(VERSION, CURRENT_VERSION);
                jsonAccount.put(TIMESTAMP, timestamp);
                jsonAccount.put(ACCOUNT, serializeAccountSettings(context, account));
                HostAuth hostAuthSend = account.getOrCreateHostAuthSend(context);
                jsonAccount.put(HOST_AUTH_SEND, serializeHostAuth(hostAuthSend));
                HostAuth hostAuthRecv = account.getOrCreateHostAuthRecv(context);
                jsonAccount.put(HOST_AUTH_RECV, serializeHostAuth(hostAuthRecv));
                jsonAccount.put(SYNC_OPTIONS, serializeSyncOptions(context, account));
                jsonStr = jsonAccount.toString();
            } catch (JSONException e) {
                Logging.exception(TAG, e, "JSON exception");
            }
        }
        return jsonStr;
    }

    /**
     * Deserializes {@code account} and related information that we previously serialized with
     * {@link #serializeAccount}.
     *
     * @param account The serialized account
     * @return Returns an instance of a {@link DeserializedBackupAccount} or {@code null}
     *     if there was an exception.
     */
    public static DeserializedBackupAccount deserializeAccount(String account) {
        DeserializedBackupAccount outValue = null;
        try {
            JSONObject in = new JSONObject(account);
            // A missing version reads as 0, which never equals CURRENT_VERSION, so unversioned
            // data is rejected.
            int version = in.optInt(VERSION, 0);
            if (version == CURRENT_VERSION) {
                Account accountSettings = optAccount(in);
                // Without an "account" object the result is null, even if host auth or sync data
                // are present.
                if (accountSettings != null) {
                    // Account must be constructed successfully in order to continue
                    outValue = new DeserializedBackupAccount(accountSettings);
                    // The host auths and sync options are optional. When one is absent, the
                    // matching field keeps whatever the new instance starts with.
                    JSONObject jsonHostAuthSend = in.optJSONObject(HOST_AUTH_SEND);
                    if (jsonHostAuthSend != null) {
                        // May be null but should not be for a valid account
                        accountSettings.mHostAuthSend = deserializeHostAuth(jsonHostAuthSend);
                    }
                    JSONObject jsonHostAuthRecv = in.optJSONObject(HOST_AUTH_RECV);
                    if (jsonHostAuthRecv != null) {
                        // Keep the service type restored with the account settings
                        String protocol = accountSettings.getOrCreateHostAuthRecv().mProtocol;
                        accountSettings.mHostAuthRecv = deserializeHostAuth(jsonHostAuthRecv);
                        accountSettings.mHostAuthRecv.mProtocol = protocol;
                    }
                    JSONObject jsonSyncOptions = in.optJSONObject(SYNC_OPTIONS);
                    if (jsonSyncOptions != null) {
                        // May be null but should not be for a valid account
                        outValue.setSyncOptions(deserializeSyncOptions(jsonSyncOptions));
                    }
                }
            } else {
                Logging.warn(TAG, "Version not recognized");
            }
        } catch (JSONException e) {
            Logging.exception(TAG, e, "JSON exception");
        }

        return outValue;
    }

    private static JSONObject serializeAccountSettings(final Context context,
            final Account account) throws JSONException {
        JSONObject in = new JSONObject();
        // The keys must match those in deserializeAccountSettings. A null field is dropped by put
        // and later restored as an empty string.
        in.put("emailAddress", account.mEmailAddress);
        in.put("displayName", account.mDisplayName);
        in.put("senderName", account.mSenderName);
        in.put("signature", account.mSignature);
        in.put("syncLookback", account.mSyncLookback);
        in.put("syncInterval", account.mSyncInterval);
        in.put("flags", account.mFlags);
        in.put("ringtoneUri", account.mRingtoneUri);
        in.put("serviceType", account.getProtocol(context));
        in.put("color", account.mAccountColor);
        in.put("calendarColors", account.getCalendarColors(context));
        return in;
    }

    private static Account deserializeAccountSettings(JSONObject in) {
        Account account = new Account();
        account.mBaseUri = Account.CONTENT_URI;
        // optString returns "" for a missing key and optInt returns 0, so absent fields never come
        // back as null.
        account.mEmailAddress = in.optString("emailAddress");
        account.mDisplayName = in.optString("displayName");
        account.mSenderName = in.optString("senderName");
        account.mSignature = in.optString("signature");
        account.mSyncLookback = in.optInt("syncLookback");
        account.mSyncInterval = in.optInt("syncInterval");
        account.mFlags = in.optInt("flags");
        account.mRingtoneUri = in.optString("ringtoneUri");
        account.getOrCreateHostAuthRecv().mProtocol = in.optString("serviceType");
        account.mAccountColor = in.optInt("color");
        account.mCalendarColors = in.optString("calendarColors");
        return account;
    }

    private static JSONObject serializeSyncOptions(Context context, Account account)
            throws JSONException {
        JSONObject in = new JSONObject();
        String serviceType = account.getProtocol(context);
        // Without a service type the object is empty, and deserializeSyncOptions then yields all
        // false.
        if (serviceType != null) {
            // NOTE: The accountType used in the {@link android.accounts.Account} is NOT the
            // serviceType.  It is taken from the service info of the service type.
            EmailServiceUtils.EmailServiceInfo serviceInfo = EmailServiceUtils.getServiceInfo(context, serviceType);
            android.accounts.Account androidAccount =
                    new android.accounts.Account(account.mEmailAddress, serviceInfo.accountType);
            // Sync Email
            boolean sync = ContentResolver.getSyncAutomatically(androidAccount,
                    "com.android.email.provider");
            // The calendar and contacts flags are written only when the service supports them.
            // When they are absent, they read back as false.
            in.put(SYNC_EMAIL, sync);
            // Sync Calendar
            if (serviceInfo.syncCalendar) {
                sync = ContentResolver.getSyncAutomatically(androidAccount,
                        "com.android.calendar");
                in.put(SYNC_CALENDAR, sync);
            }
            // Sync Contacts
            if (serviceInfo.syncContacts) {
                sync = ContentResolver.getSyncAutomatically(androidAccount,
                        "com.android.contacts");
                in.put(SYNC_CONTACTS, sync);
            }
        }
        return in;
    }

    private static Account.SyncOptions deserializeSyncOptions(JSONObject in) {
        // optBoolean returns false for any key that is missing.
        Account.SyncOptions options =
                new Account.SyncOptions(
                        in.optBoolean(SYNC_EMAIL),
                        in.optBoolean(SYNC_CALENDAR),
                        in.optBoolean(SYNC_CONTACTS));
        return options;
    }

    private static JSONObject serializeHostAuth(HostAuth hostAuth) throws JSONException {
        JSONObject in = new JSONObject();
        in.put("address", hostAuth.mAddress);
        in.put("port", hostAuth.mPort);
        in.put("flags", hostAuth.mFlags);
        in.put("login", hostAuth.mLogin);
        in.put("domain", hostAuth.mDomain);
        return in;
    }

    private static HostAuth deserializeHostAuth(JSONObject in) {
        HostAuth hostAuth = new HostAuth();
        hostAuth.mAddress = in.optString("address");
        // A missing port or flags value becomes 0.
        hostAuth.mPort = in.optInt("port", 0);
        hostAuth.mFlags = in.optInt("flags", 0);
        hostAuth.mLogin = in.optString("login");
        hostAuth.mDomain = in.optString("domain");
        return hostAuth;
    }

    /**
     * Gets the timestamp of the backup.
     *
     * @param account the serialized account values
     * @return Returns the timestamp of the backup or {@code 0} if there was an exception.
     */
    public static long deserializeAccountTimestamp(String account) {
        // 0 is returned both for a missing timestamp and for unparseable input, so callers cannot
        // tell the two apart.
        long outTimestamp = 0;
        try {
            JSONObject in = new JSONObject(account);
            outTimestamp = in.optLong(TIMESTAMP, 0);
        } catch (JSONException e) {
            Logging.exception(TAG, e, "JSON exception");
        }
        return outTimestamp;
    }

    /**
     * Returns null when "account" is missing or is not a JSON object.
     */
    private static Account optAccount(JSONObject jsonAccount) {
        Account account = null;
        JSONObject jsonAccountSettings = jsonAccount.optJSONObject(ACCOUNT);
        if (jsonAccountSettings != null) {
            // May be null but should not be for a valid account
            account = deserializeAccountSettings(jsonAccountSettings);
        }
        return account;
    }
}
