/*
 * Gives the WebDAV sync code this account's fixed server URLs and a Cookie header built from
 * stored SessionData. obtainValidAuthData must run before getAuthHeaders or refreshAuthData, since
 * both read the mSessionData it loads. When no session is stored, or a refresh is rejected with
 * HARD_ERROR or TRANSIENT_ERROR, loginAgain logs in once more with the password kept by
 * AccountManagerUtils. Any new session is saved back to the account.
 */
package com.amazon.syncadapter;

import android.accounts.Account;
import android.content.Context;
import android.util.Log;

import com.amazon.pim.metrics.SyncMetrics;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;

public class YahooWebDavAccount extends WebDavAccount {
    private static final String LOG_TAG = "WebDavSync";
    /**
     * Token and cookie string; replaced by obtainValidAuthData and refreshAuthData and read by
     * getAuthHeaders and refreshAuthData.
     */
    private SessionData mSessionData;

    public YahooWebDavAccount(final Context context, final Account account) {
        super(context, account);
    }

    @Override
    public String getAccountTypeTag() {
        return YahooConstants.ACCOUNT_TYPE_TAG;
    }

    @Override
    public String getCardDavBaseUrl() {
        return YahooConstants.CARDDAV_URL;
    }

    @Override
    public String getCalDavBaseUrl() {
        return YahooConstants.CALDAV_URL;
    }

    @Override
    public Map<String, String> getAuthHeaders() {
        final Map<String, String> authHeaders = new HashMap<String, String>();
        // The value is the "T=...;Y=..." string that YahooAuthHelper built from the login cookies.
        authHeaders.put(YahooConstants.AUTH_HEADER_KEY, mSessionData.getCookies());
        return authHeaders;
    }

    @Override
    public boolean obtainValidAuthData() {
        // Reloaded on every call, so a session that another path saved, such as the authenticator,
        // is picked up.
        mSessionData = AccountManagerUtils.loadSessionData(mContext, mAccount);
        if (mSessionData == null) {
            Log.w(LOG_TAG, "session data missing, attempting to login again");
            final SessionData s = loginAgain();
            if (s == null) {
                Log.w(LOG_TAG, "login failed");
                return false;
            } else {
                mSessionData = s;
                AccountManagerUtils.saveSessionData(mContext, mAccount, mSessionData);
                // After a successful login the account's authentication error flag is cleared, so
                // it no longer reads as failed.
                if (AccountManagerUtils.authenticationFailed(mContext, mAccount)) {
                    AccountManagerUtils.clearAuthenticationErrFlag(mContext, mAccount);
                }
            }
        }
        // Returns true whenever a stored session exists, without checking it against the server;
        // rejected cookies are handled by refreshAuthData.
        return true;
    }

    @Override
    public boolean refreshAuthData() {
        boolean refreshSucceeded = false;
        YahooAuthResponse response = null;
        try {
            // A refresh sends only the saved token, never the password; a network exception leaves
            // response null, so false is returned.
            response = YahooAuthHelper.refreshSession(mContext, mSessionData.getToken());
        } catch (final ClientProtocolException e) {
            Log.e(LOG_TAG, "exception while refreshing cookies", e);
        } catch (final IOException e) {
            Log.e(LOG_TAG, "exception while refreshing cookies", e);
        }
        if (response != null) {
            final int responseStatusCode = response.getAuthStatusCode();
            if (responseStatusCode == YahooAuthStatusCodes.SUCCESS) {
                mSessionData = response.getSessionData();
                AccountManagerUtils.saveSessionData(mContext, mAccount, mSessionData);
                refreshSucceeded = true;
            } else if (responseStatusCode == YahooAuthStatusCodes.HARD_ERROR
                            || responseStatusCode == YahooAuthStatusCodes.TRANSIENT_ERROR) {
                Log.w(LOG_TAG, "token expired probably due to change in password, attempting to login again");
                final SessionData session = loginAgain();
                if (session != null) {
                    mSessionData = session;
                    AccountManagerUtils.saveSessionData(mContext, mAccount, mSessionData);
                    refreshSucceeded = true;
                } else {
                    Log.w(LOG_TAG, "login failed");
                }
            }
        }
        return refreshSucceeded;
    }

    @Override
    public List<CalendarInfo> getSupportedCalendarList(final List<CalendarInfo> calendarInfos) {
        // Marks the first calendar as primary; the list is changed in place and the same instance
        // returned, and a null or empty list comes back unchanged.
        if (calendarInfos != null && calendarInfos.size() > 0) {
            calendarInfos.get(0).setPrimary(true);
        }
        return calendarInfos;
    }

    /**
     * Makes a single login attempt with no retries; returns null when no password is stored, an
     * exception occurs or the status is not SUCCESS.
     */
    private SessionData loginAgain() {
        String password;
        SessionData session = null;
        password = AccountManagerUtils.getPassword(mContext, mAccount);
        if (password == null) {
            session = null;
        } else {
            try {
                final YahooAuthResponse yahooAuthResponse =
                                YahooAuthHelper.login(mContext, mAccount.name, password);
                if (yahooAuthResponse != null &&
                                yahooAuthResponse.getAuthStatusCode() == YahooAuthStatusCodes.SUCCESS) {
                    session = yahooAuthResponse.getSessionData();
                }
            } catch (final ClientProtocolException e) {
                Log.e(LOG_TAG, "exception during login", e);
            } catch (final IOException e) {
                Log.e(LOG_TAG, "exception during login", e);
            }
        }
        return session;
    }

    @Override
    public String getUriSuffixToLocateServiceUrl() {
        // Fixed base URLs are used, so no suffix is supplied for locating the service URL.
        return "";
    }

    @Override
    public boolean shouldLocateCardDavServiceUrl() {
        return false;
    }

    @Override
    public boolean isAppointmentOrganizerSupported() {
        return true;
    }

    @Override
    public SyncMetrics.ChildCounters getMetricChildCounter() {
        return SyncMetrics.ChildCounters.YAHOO;
    }
}
