/*
 * Fans out the results of Sync & Connect operations to every registered SyncConnectCallback. Each
 * status-carrying send method first normalises the status through getResponseBundle into a Bundle
 * with "status_code" and "status_text". It then calls the matching listener method while holding
 * the list lock, so addCallback waits until a dispatch finishes. Notification-style sends (new
 * mail, web portal add or delete, deactivation) pass their arguments straight through without a
 * Bundle. One instance is shared process-wide through getInstance.
 */
package com.android.email.syncnconnect.service;

import android.os.Bundle;

import com.android.email.EmailLog;
import com.android.email.syncnconnect.SyncConnectImpl.SyncConnectCallback;
import com.android.email.syncnconnect.utils.SncEndpoint;
import com.android.email.syncnconnect.utils.SncProfileV2;
import com.android.email.syncnconnect.utils.SncServiceInfo;
import com.android.email.syncnconnect.utils.SncTag;
import com.android.email.syncnconnect.utils.SncUserEndpoint;

import java.util.ArrayList;
import java.util.List;

public class CallbackController {
    /* CallbackController Instance */
    private static CallbackController cbqueue = null;
    /* Listeners List */
    private final List<SyncConnectCallback> mListeners = new ArrayList<SyncConnectCallback>();

    /* Private Constructor */
    private CallbackController() {
    }

    /**
     * Created lazily on first use; no method here removes a listener, so every callback added
     * stays registered for the life of the process.
     */
    public synchronized static CallbackController getInstance() {
        if (cbqueue == null) {
            cbqueue = new CallbackController();
        }
        return cbqueue;
    }

    /**
     * Duplicates are not checked, so adding the same callback twice makes it receive every event
     * twice.
     */
    public final void addCallback(SyncConnectCallback cback) {
        synchronized (mListeners) {
            mListeners.add(cback);
        }
    }

    /**
     * Listeners only ever see status_code 0 or -1: any other code collapses to -1, and the
     * original number survives only in the text. For codes other than 0 and -1, a null
     * statusString becomes the text "null" through concatenation; otherwise it stays null.
     */
    private Bundle getResponseBundle(int statusCode, String statusString) {
        EmailLog.v("CallbackController", "Into getResponseBundle with statusCode :: " +
                statusCode + " and statusString :: " + statusString);
        int constructedStatusCode = statusCode;
        String constructedStatusString = statusString;
        // Example: (404, "Not Found") yields -1 and "404 : Not Found", while (0, "OK") and (-1,
        // "Timeout") pass through unchanged.
        if (constructedStatusCode != 0 && constructedStatusCode != -1) {
            // preparing statusString as "statusCode : statusString"
            constructedStatusString = constructedStatusCode + " : "
                    + statusString;
            // set statusCode to -1
            constructedStatusCode = -1;
        }
        Bundle resp = new Bundle();
        resp.putInt("status_code", constructedStatusCode);
        resp.putString("status_text", constructedStatusString);
        return resp;
    }

    public final void sendGetAvailableAccountsCallback(int statusCode, String statusString,
            List<SncEndpoint> accts) {
        // The Bundle is built once, and the same object goes to every listener, so a listener that
        // changes it changes what later listeners read.
        final Bundle resp = getResponseBundle(statusCode, statusString);
        // Listeners are called one by one, in registration order, on the caller's thread while the
        // list is locked. An exception from one listener ends the loop and reaches the caller, so
        // later listeners miss the event.
        synchronized (mListeners) {
            for (SyncConnectCallback cbacks : mListeners) {
                cbacks.onAvailableAccountsReceived(resp, accts);
            }
        }
    }

    public final void sendGetConfiguredAccountsCallback(int statusCode, String statusString,
            List<SncUserEndpoint> accts) {
        final Bundle resp = getResponseBundle(statusCode, statusString);
        synchronized (mListeners) {
            for (SyncConnectCallback cbacks : mListeners) {
                cbacks.onConfiguredAccountsReceived(resp, accts);
            }
        }
    }

    public final void sendAddAccountCallback(int statusCode, String statusString, long accountId) {
        final Bundle resp = getResponseBundle(statusCode, statusString);
        synchronized (mListeners) {
            for (SyncConnectCallback cbacks : mListeners) {
                cbacks.onAddAccountFinished(resp, accountId);
            }
        }
    }

    public final void sendModifyAccountCallback(int statusCode, String statusString) {
        final Bundle resp = getResponseBundle(statusCode, statusString);
        synchronized (mListeners) {
            for (SyncConnectCallback cbacks : mListeners) {
                cbacks.onModifyAccountFinished(resp);
            }
        }
    }

    public final void sendDeleteAccountCallback(int statusCode, String statusString, long accountId) {
        final Bundle resp = getResponseBundle(statusCode, statusString);
        synchronized (mListeners) {
            for (SyncConnectCallback cbacks : mListeners) {
                cbacks.onDeleteAccountFinished(resp, accountId);
            }
        }
    }

    public final void sendGetTagsCallback(int statusCode, String statusString, long accountId,
            List<SncTag> tags) {
        final Bundle resp = getResponseBundle(statusCode, statusString);
        synchronized (mListeners) {
            for (SyncConnectCallback cbacks : mListeners) {
                cbacks.onTagsReceived(resp, accountId, tags);
            }
        }
    }

    /**
     * The same list object reaches every listener, not a copy per listener.
     */
    public final void sendSyncAllCallback(int statusCode, String statusString,
            List<SncServiceInfo> svcResponseInfo) {
        final Bundle resp = getResponseBundle(statusCode, statusString);
        synchronized (mListeners) {
            for (SyncConnectCallback cbacks : mListeners) {
                cbacks.onSyncAllReceived(resp, svcResponseInfo);
            }
        }
    }

    public void sendSyncAccountCallback(int statusCode, String statusString,
            SncServiceInfo svcInfo) {
        final Bundle resp = getResponseBundle(statusCode, statusString);
        synchronized (mListeners) {
            for (SyncConnectCallback cbacks : mListeners) {
                cbacks.onSyncAccountFinished(resp, svcInfo);
            }
        }
    }

    public void sendGetProfileV2Callback(int statusCode, String statusString, SncProfileV2 prof) {
        final Bundle resp = getResponseBundle(statusCode, statusString);
        synchronized (mListeners) {
            for (SyncConnectCallback cbacks : mListeners) {
                cbacks.onGetProfileV2Finished(resp, prof);
            }
        }
    }

    public void sendUpdateProfileCallback(int statusCode, String statusString) {
        final Bundle resp = getResponseBundle(statusCode, statusString);
        synchronized (mListeners) {
            for (SyncConnectCallback cbacks : mListeners) {
                cbacks.onUpdateProfileFinished(resp);
            }
        }
    }

    public void sendDeleteProfileCallback(int statusCode, String statusString) {
        final Bundle resp = getResponseBundle(statusCode, statusString);
        synchronized (mListeners) {
            for (SyncConnectCallback cbacks : mListeners) {
                cbacks.onDeleteProfileFinished(resp);
            }
        }
    }

    public void sendValidateTokenCallback(int statusCode, String statusString) {
        final Bundle resp = getResponseBundle(statusCode, statusString);
        synchronized (mListeners) {
            for (SyncConnectCallback cbacks : mListeners) {
                cbacks.onValidateTokenComplete(resp);
            }
        }
    }

    /**
     * No Bundle here: the raw SMS payload from SMSNMBroadcastReceiver goes straight to each
     * listener, on the background thread that receiver starts.
     */
    public void sendNewMailNotificationReceived(String nmnMessage) {
        synchronized (mListeners) {
            for (SyncConnectCallback cbacks : mListeners) {
                cbacks.onNewMailNotificationReceived(nmnMessage);
            }
        }
    }

    /**
     * Portal-driven changes carry no status; listeners get the account id and address directly.
     */
    public void sendAddAccountFromPortalCallback(long accountId, String emailAddr) {
        synchronized (mListeners) {
            for (SyncConnectCallback cbacks : mListeners) {
                cbacks.onAddAccountFromWebPortal(accountId, emailAddr);
            }
        }
    }

    public void sendDeleteAccountFromPortalCallback(long accountId, String emailAddr) {
        synchronized (mListeners) {
            for (SyncConnectCallback cbacks : mListeners) {
                cbacks.onDeleteAccountFromWebPortal(accountId, emailAddr);
            }
        }
    }

    /**
     * isBackground is relayed as given, and no status is attached to deactivation.
     */
    public void sendDeactivateSncCallback(boolean isBackground) {
        synchronized (mListeners) {
            for (SyncConnectCallback cbacks : mListeners) {
                cbacks.onDeactivateSnc(isBackground);
            }
        }
    }
}
