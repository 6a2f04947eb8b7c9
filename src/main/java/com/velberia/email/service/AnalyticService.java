/*
 * Handles intents with action COLLECT_ANALYTICS_DATA by reading every account row from the
 * provider. For each row it reloads the account together with its receive and send HostAuth
 * records, then sends one setup-info event per account to the XiaomiAnalytics tracker. Each event
 * carries the email domain and, for both sides, the protocol, server address, port, flags without
 * the authenticate bit, and a login in which the address or its local part is replaced by a
 * placeholder. The tracker is obtained in onCreate and cleared in onDestroy. A session wraps each
 * handled intent.
 */
package com.velberia.email.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;

import java.util.HashMap;
import java.util.Map;

import miui.analytics.XiaomiAnalytics;

/**
 * This is for analytics.
 * 
 * IntentService is a base class for {@link android.app.Service}s that handle asynchronous
 * requests (expressed as {@link Intent}s) on demand. Clients send requests through
 * {@link android.content.Context#startService(Intent)} calls; the service is
 * started as needed, handles each Intent in turn using a worker thread, and
 * stops itself when it runs out of work.
 */
public class AnalyticService extends IntentService {

    private static final String TAG = "AnalyticService";
    private static final String TRACK_EVENT_SETUP_INFO = "track_event_setup_info";
    // Used for anonymous reporting of account information
    private static final String VALID_SUBSTITUTION_USER = "user";
    private static final String VALID_SUBSTITUTION_EMAIL = "email";
    
    private XiaomiAnalytics mTracker;

    public AnalyticService() {
        super("AnalyticService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mTracker = XiaomiAnalytics.getInstance();
    }

    @Override
    public void onDestroy() {
        mTracker = null;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent i) {
        if (i == null) {
            Log.w(TAG, "Can't handle null intent");
            return;
        }
        
        // A session is opened and closed for any non-null intent, even one whose action is
        // ignored.
        mTracker.startSession(this);
        if ("android.intent.action.COLLECT_ANALYTICS_DATA".equals(i.getAction())) {
            trackAccountProvider();
        }
        mTracker.endSession();
    }
    
    private void trackAccountProvider () {
        // Queries all accounts with no selection. Only column 0, the id, is read; the full record
        // is then reloaded per id.
        Cursor c = getContentResolver().query(Account.CONTENT_URI, Account.CONTENT_PROJECTION, null, null, null);
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    long accountId = c.getLong(0);
                    // Accounts missing either HostAuth come back null and produce no event.
                    Account a = restoreAccountWithId(this, accountId);
                    if (a != null) {
                        trackSetupInfo(a);
                    }
                }
            } finally {
                c.close();
            }
        }
    }
    
    /**
     * Returns null when the account no longer exists or when either its receive or its send
     * HostAuth cannot be loaded.
     */
    private Account restoreAccountWithId(Context context, long id) {
        Account account = Account.restoreAccountWithId(context, id);
        if (account != null) {
            account.mHostAuthRecv = HostAuth.restoreHostAuthWithId(context, account.mHostAuthKeyRecv);
            account.mHostAuthSend = HostAuth.restoreHostAuthWithId(context, account.mHostAuthKeySend);
            if (account.mHostAuthRecv == null || account.mHostAuthSend == null) {
                account = null;
            }
        }
        return account;
    }

    private void trackSetupInfo(Account a) {
        String emailAddress = a.mEmailAddress;
        String domainName = getDomainFromEmailAddress(emailAddress);
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("domain", domainName);
        
        HostAuth hostAuthReceive = a.getOrCreateHostAuthRecv(this);
        parameters.put("recv_protocol", hostAuthReceive.mProtocol);
        parameters.put("recv_address", hostAuthReceive.mAddress);
        parameters.put("recv_username", getNormalizedUsername(hostAuthReceive, emailAddress));
        // Clears only the FLAG_AUTHENTICATE bit, so the other flag bits are reported unchanged.
        parameters.put("recv_flags", String.valueOf(hostAuthReceive.mFlags & ~HostAuth.FLAG_AUTHENTICATE)); // ignore the authenticate flag
        parameters.put("recv_port", String.valueOf(hostAuthReceive.mPort));
        
        HostAuth hostAuthSend = a.getOrCreateHostAuthSend(this);
        parameters.put("send_protocol", hostAuthSend.mProtocol);
        parameters.put("send_address", hostAuthSend.mAddress);
        parameters.put("send_username", getNormalizedUsername(hostAuthSend, emailAddress));
        parameters.put("send_flags", String.valueOf(hostAuthSend.mFlags & ~HostAuth.FLAG_AUTHENTICATE)); // ignore the authenticate flag
        parameters.put("send_port", String.valueOf(hostAuthSend.mPort));
        
        mTracker.trackEvent(TRACK_EVENT_SETUP_INFO, parameters);
    }
    
    private String getDomainFromEmailAddress(String email) {
        String domainPart = null;
        if (null != email) {
            int offset = email.indexOf("@");
            if (offset > 0) {
                domainPart = email.substring(offset + 1);
            }
        }
        return domainPart;
    }
    
    private String getNormalizedUsername(HostAuth hostAuth, String emailAddress) {
        String localPart = null;
        if (null != emailAddress) {
            int offset = emailAddress.indexOf("@");
            if (offset > 0) {
                localPart = emailAddress.substring(0, offset);
            }
        }
        String username = hostAuth.mLogin;
        String normalizedUsername;
        if (username == null) {
            normalizedUsername = null;
        } else if (username.equals(emailAddress)) {
            normalizedUsername = VALID_SUBSTITUTION_EMAIL;
        } else if (localPart != null && username.contains(localPart)) {
            normalizedUsername = username.replace(localPart, VALID_SUBSTITUTION_USER);
        } else {
            normalizedUsername = username;
        }
        return normalizedUsername;
    }
}
