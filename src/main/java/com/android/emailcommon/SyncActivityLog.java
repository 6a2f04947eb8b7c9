/*
 * Writes comma-separated records for sync, send and ping activity to the Android log under the tag
 * "SyncActivityLog". Each begin method makes an id "<accountId>:<counter>", logs it and returns
 * it. The caller keeps that id and passes it to the matching end or noSync call, so the records
 * can be paired. End records for sync and send with a status other than "OK" also carry hashed
 * server details read from the account's HostAuth.
 */
package com.android.emailcommon;

import android.content.Context;
import android.util.Log;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.utility.Utility;

public class SyncActivityLog {
    public static final String PING_BEGIN = "PingBegin";
    public static final String PING_END = "PingEnd";
    public static final String SECURITY_AUTH = "Auth";
    public static final String SECURITY_NONE = "None";
    public static final String SECURITY_SSL = "SSL";
    public static final String SECURITY_TLS = "TLS";
    public static final String SECURITY_TRUST_ALL = "TrustAll";
    public static final String SEND_BEGIN = "SendBegin";
    public static final String SEND_END = "SendEnd";
    public static final String SYNC_BEGIN = "SyncBegin";
    public static final String SYNC_END = "SyncEnd";
    public static final String SYNC_NO_CHANGE = "SyncNoChange";
    public static final String SYNC_OP_AUTO = "Auto";
    public static final String SYNC_OP_MANUAL = "Manual";
    public static final String SYNC_STATUS_OK = "OK";
    public static final String SYNC_TYPE_CALENDAR = "Calendar";
    public static final String SYNC_TYPE_CONTACT = "Contact";
    public static final String SYNC_TYPE_EMAIL = "Email";
    public static final String SYNC_TYPE_NONE = "None";
    public static final String SYNC_TYPE_TASK = "Task";
    public static final String TAG = "SyncActivityLog";
    private static final String DELIMITER = ",";
    /**
     * One counter is shared by every account in the process, so ids from different accounts
     * interleave, e.g. "3:1" then "5:2".
     */
    private static volatile int sUid;

    static {
        sUid = 0;
    }

    /**
     * Logs "SyncBegin,<uid>,<syncType>,<syncReason>", e.g. "SyncBegin,4:17,Email,2".
     */
    public static String beginSyncActivity(Account account, String syncType, int syncReason) {
        String uid = nextUid(account.mId);
        StringBuilder sb = new StringBuilder();
        sb.append(SYNC_BEGIN).append(DELIMITER);
        sb.append(uid).append(DELIMITER);
        sb.append(syncType).append(DELIMITER);
        sb.append(syncReason);
        log(sb.toString());
        return uid;
    }

    /**
     * A status of 0 is logged as "OK", which leaves out the server details in endActivity; any
     * other code is logged as its number and adds them.
     */
    public static void endSyncActivity(Context context, Account account, String syncType, int syncStatus, String uid) {
        endSyncActivity(context, account, syncType, syncStatus == 0 ? SYNC_STATUS_OK : String.valueOf(syncStatus), uid);
    }

    public static void endSyncActivity(Context context, Account account, String syncType, String syncStatus, String uid) {
        endActivity(SYNC_END, context, account, syncType, syncStatus, uid);
    }

    /**
     * Logs "SyncNoChange,<uid>,<syncType>" with no status field; account is not read.
     */
    public static void noSyncActivity(Account account, String syncType, String uid) {
        StringBuilder sb = new StringBuilder();
        sb.append(SYNC_NO_CHANGE).append(DELIMITER);
        sb.append(uid).append(DELIMITER);
        sb.append(syncType);
        log(sb.toString());
    }

    /**
     * The two delimiters leave an empty field before the id, giving e.g. "SendBegin,,4:18".
     */
    public static String beginSendActivity(Account account) {
        String uid = nextUid(account.mId);
        StringBuilder sb = new StringBuilder();
        sb.append(SEND_BEGIN).append(DELIMITER);
        sb.append(DELIMITER);
        sb.append(uid);
        log(sb.toString());
        return uid;
    }

    /**
     * Here -1, not 0, becomes "OK"; a status of 0 is logged as "0" and so gets the server details
     * appended.
     */
    public static void endSendActivity(Context context, Account account, int sendStatus, String uid) {
        endSendActivity(context, account, sendStatus == -1 ? SYNC_STATUS_OK : String.valueOf(sendStatus), uid);
    }

    public static void endSendActivity(Context context, Account account, String sendStatus, String uid) {
        endActivity(SEND_END, context, account, null, sendStatus, uid);
    }

    /**
     * Builds "<operation>,<uid>[,<syncType>],<status>", dropping the type field when it is null,
     * as it is for send records. For any status other than "OK" it appends the hashed email
     * domain, the protocol, the hashed host address, the port and the security flags. These come
     * from the receive HostAuth for sync and the send HostAuth otherwise, and the HostAuth is
     * loaded by key when none is attached to the account. If none is found, the record ends at the
     * status.
     */
    private static void endActivity(String operation, Context context, Account account, String syncType, String syncStatus, String uid) {
        boolean isSync = SYNC_END.equals(operation);
        StringBuilder sb = new StringBuilder();
        sb.append(operation).append(DELIMITER);
        sb.append(uid).append(DELIMITER);
        if (syncType != null) {
            sb.append(syncType).append(DELIMITER);
        }
        sb.append(syncStatus);
        HostAuth ha;
        if (!SYNC_STATUS_OK.equals(syncStatus)) {
            if (isSync) {
                ha = account.mHostAuthRecv;
            } else {
                ha = account.mHostAuthSend;
            }
            if (ha == null) {
                ha = HostAuth.restoreHostAuthWithId(context, isSync ? account.mHostAuthKeyRecv : account.mHostAuthKeySend);
            }
            if (ha != null) {
                // Position of '@' in the address; only the hashed domain part is logged
                int atIndex = account.mEmailAddress.indexOf(64);
                String domain = (atIndex <= 0 || atIndex + 1 >= account.mEmailAddress.length()) ? "" : account.mEmailAddress.substring(atIndex + 1);
                sb.append(DELIMITER).append(Utility.computeHashId(domain)).append(DELIMITER).append(account.getProtocol(context));
                sb.append(DELIMITER).append(Utility.computeHashId(ha.mAddress));
                sb.append(DELIMITER).append(ha.mPort);
                sb.append(DELIMITER).append(getSecuritySetting(ha.mFlags));
            }
        }
        log(sb.toString());
    }

    /**
     * The interval is logged with an "s" suffix, e.g. 540 becomes "540s".
     */
    public static String beginPingActivity(Account account, int pingInterval) {
        String uid = nextUid(account.mId);
        StringBuilder sb = new StringBuilder();
        sb.append(PING_BEGIN).append(DELIMITER);
        sb.append(uid).append(DELIMITER);
        sb.append(pingInterval).append("s");
        log(sb.toString());
        return uid;
    }

    /**
     * Logs "PingEnd,<uid>,<pingStatus>,<resetReason>"; account is not read.
     */
    public static void endPingActivity(Account account, int pingStatus, int resetReason, String uid) {
        StringBuilder sb = new StringBuilder();
        sb.append(PING_END).append(DELIMITER);
        sb.append(uid).append(DELIMITER);
        sb.append(pingStatus).append(DELIMITER);
        sb.append(resetReason);
        log(sb.toString());
    }

    /**
     * Maps bits 1, 2, 4 and 8 to "SSL", "TLS", "Auth" and "TrustAll", joined by '/' in that order,
     * so 5 gives "SSL/Auth" and 0 gives "None". Other bits are ignored, so 16 alone yields an
     * empty string.
     */
    public static String getSecuritySetting(int intSetting) {
        if (intSetting == 0) {
            return SECURITY_NONE;
        }
        StringBuilder sb = new StringBuilder();
        if ((intSetting & 1) != 0) {
            sb.append(SECURITY_SSL);
        }
        if ((intSetting & 2) != 0) {
            if (sb.length() != 0) {
                sb.append('/');
            }
            sb.append(SECURITY_TLS);
        }
        if ((intSetting & 4) != 0) {
            if (sb.length() != 0) {
                sb.append('/');
            }
            sb.append(SECURITY_AUTH);
        }
        if ((intSetting & 8) != 0) {
            if (sb.length() != 0) {
                sb.append('/');
            }
            sb.append(SECURITY_TRUST_ALL);
        }
        return sb.toString();
    }

    private static void log(String message) {
        Log.i(TAG, message);
    }

    // Builds an activity id of the form "<accountId>:<counter>"
    private static String nextUid(long accountId) {
        StringBuilder uid = new StringBuilder().append(accountId).append(":");
        // The counter is incremented before use and starts at 0, so the first id ends in ":1".
        int next = sUid + 1;
        sUid = next;
        return uid.append(Integer.toString(next)).toString();
    }
}
