/*
 * Supplies the WebDAV settings for one account type: fixed CardDAV and CalDAV hosts, a calendar
 * principal path built from the URL-encoded account name, and the Authorization header. The header
 * is cached in mBasicAuthData. obtainValidAuthData first loads a saved header through
 * AccountManagerUtils, and builds and saves a new one only when none is saved or a refresh forces
 * it. A new header is a Bearer token when the stored password starts with the OAuth2 marker, and
 * Basic credentials otherwise. getAuthHeaders yields null until obtainValidAuthData has succeeded,
 * and refreshAuthData is the path for replacing a rejected header. Calendars are kept only if
 * their path ends in /events/, and the organizer is read back out of such a path.
 */
package com.amazon.syncadapter;

import android.accounts.Account;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.amazon.pim.metrics.SyncMetrics;
import com.amazon.pim.utils.AccountManagerDelegate;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.james.mime4j.util.CharsetUtil;

public class GoogleWebDavAccount extends WebDavAccount {

    /**
     * A stored password beginning with this marker (a backslash followed by oauth2:) selects
     * token-based Bearer auth instead of Basic credentials, both when building and when refreshing
     * the header.
     */
    private static final String OAUTH2_PASSWORD_PREFIX = "\\oauth2:";
    private static final String ACCOUNT_ACCESS_TOKEN = "account_access_token";

    /**
     * Complete Authorization header value, such as "Basic ..." or "Bearer ...". It is null until
     * obtainValidAuthData succeeds, and it is left null when a forced rebuild fails.
     */
    private String mBasicAuthData;

    public GoogleWebDavAccount(Context context, Account account) {
        super(context, account);
    }

    @Override
    public String getAccountTypeTag() {
        return "GoogleSync";
    }

    @Override
    public String getCardDavBaseUrl() {
        return "https://www.googleapis.com";
    }

    @Override
    public String getCalDavBaseUrl() {
        return "https://www.google.com";
    }

    @Override
    public Map<String, String> getAuthHeaders() {
        // Null, not an empty map, is returned while no header is loaded.
        Map<String, String> authHeader = null;
        if (mBasicAuthData != null) {
            authHeader = new HashMap<String, String>();
            authHeader.put("Authorization",mBasicAuthData);
        }
        return authHeader;
    }

    @Override
    public boolean obtainValidAuthData() {
        return obtainValidAuthData(false);
    }

    /**
     * With expired false, a saved header is reused; with expired true, the saved value is read but
     * then replaced by a freshly generated one. Returns false without saving when the context or
     * account is missing or generation fails; in the failure case mBasicAuthData stays null, so
     * getAuthHeaders then returns null.
     */
    private boolean obtainValidAuthData(boolean expired) {
        boolean bIsValid = false;

        if (mContext != null && mAccount != null) {
            // Reading the saved header on each call picks up a value stored by an earlier call for
            // the same account.
            mBasicAuthData = AccountManagerUtils.loadBasicAuthData(mContext, mAccount);

            if (expired || mBasicAuthData == null) {
                mBasicAuthData = generateBasicAuthData(mContext, mAccount);
                if (mBasicAuthData == null) {
                    return bIsValid;
                }
                // Saving lets a later obtainValidAuthData(false) reuse this header without reading
                // the password or asking for a token again.
                AccountManagerUtils.saveBasicAuthData(mContext, mAccount, mBasicAuthData);
            }
            bIsValid = true;
        }

        return bIsValid;
    }

    @Override
    public boolean refreshAuthData() {
        // Returns false at once when no password is stored; otherwise the result is that of
        // rebuilding the header through obtainValidAuthData(true).
        boolean bIsRefreshed = false;

        String oldPassword = AccountManagerUtils.getPassword(mContext, mAccount);
        if (oldPassword == null) {
            return bIsRefreshed;
        }

        // For token accounts, the current token is fetched and invalidated before the header is
        // rebuilt, so the invalidation happens before generateBasicAuthData asks for a token
        // again.
        if (oldPassword.startsWith(OAUTH2_PASSWORD_PREFIX)) {
            AccountManagerDelegate am = AccountManagerDelegate.get(mContext);
            try {
                String accessToken = am.blockingGetAuthToken(mAccount, "auth", true);

                // mBasicAuthData with this Token is already expired so invalidate it.
                am.invalidateAuthToken(mAccount.type, accessToken);

                // Need to regenerate the Authentication Data and save it.
                return obtainValidAuthData(true);
            } catch (OperationCanceledException e) {
                // If getting the token fails, the error is only logged, and control falls through
                // to the same forced rebuild used for password accounts, which asks for a token
                // once more.
                Log.e("Email", "OperationCanceledException getting OAuth2 token");
            } catch (AuthenticatorException e) {
                Log.e("Email", "AuthenticatorException getting OAuth2 token");
            } catch (IOException e) {
                Log.e("Email", "IOException getting OAuth2 token");
            }
        }

        // Password based credentials, or the OAuth2 token could not be invalidated.
        bIsRefreshed = obtainValidAuthData(true);

        return bIsRefreshed;
    }

    @Override
    public String getStaticCalDavPrincipalUrl() {
        return (mAccount != null && mAccount.name != null)
                ? String.format("/calendar/dav/%1$s/user/", URLEncoder.encode(mAccount.name))
                : null;
    }

    @Override
    public List<CalendarInfo> getSupportedCalendarList(List<CalendarInfo> calendarList) {
        // A new list is returned in input order, but setPrimary marks the caller's own
        // CalendarInfo objects. An empty input gives an empty list.
        List<CalendarInfo> supportedCalendarList = new ArrayList<CalendarInfo>();

        // Any calendar whose path ends with /events/ is supported; the one under the
        // account's own name is the user's primary calendar.
        String primaryCalendarHrefSuffix = String.format("/%1$s/events/", URLEncoder.encode(mAccount.name));
        for (CalendarInfo calendar : calendarList) {
            String href = calendar.getHref();
            if (href != null && href.endsWith("/events/")) {
                supportedCalendarList.add(calendar);
                if (href.endsWith(primaryCalendarHrefSuffix)) {
                    calendar.setPrimary(true);
                }
            }
        }

        return supportedCalendarList;
    }

    /**
     * Builds a fresh header from the stored password without touching any cache. Null results from
     * a missing context, account, name or password, or from a failed token fetch.
     */
    private static String generateBasicAuthData(Context context, Account account) {
        String basicAuthData = null;
        if (context != null && account != null) {

            final String username = account.name;
            if (username == null) {
                return basicAuthData;
            }

            final String password = AccountManagerUtils.getPassword(context, account);
            if (password == null) {
                return basicAuthData;
            }

            // If the token call throws, no header is generated and null is returned.
            if (password.startsWith(OAUTH2_PASSWORD_PREFIX)) {
                 AccountManagerDelegate am = AccountManagerDelegate.get(context);
                 try {
                     Log.i("Email", "Using OAuth2 (Bearer) credentials...");

                     // Account is the OAuth2 account, needed to get the Token.
                     String accessToken = am.blockingGetAuthToken(account, "auth", true);

                     // The token is placed after the Bearer prefix as is; no Base64 step applies
                     // to it.
                     return String.format("Bearer %1$s", accessToken);
                } catch (OperationCanceledException e) {
                    Log.e("Email", "OperationCanceledException getting OAuth2 token");
                } catch (AuthenticatorException e) {
                    Log.e("Email", "AuthenticatorException getting OAuth2 token");
                } catch (IOException e) {
                    Log.e("Email", "IOException getting OAuth2 token");
                }
                return basicAuthData;
            }

            //If the password is not OAuth2.  Use the regular Base64 encoded credentials for Basic authentication.
            String authData = String.format("%1$s:%2$s", username, password);
            // Taking UTF-8 bytes fixes how non-ASCII names and passwords are encoded. NO_WRAP
            // stops Base64 from inserting line breaks that would split the header value. Example:
            // user:pw encodes to dXNlcjpwdw==, giving Basic dXNlcjpwdw==.
            byte[] b64data = authData.getBytes(CharsetUtil.UTF_8);
            authData = Base64.encodeToString(b64data, Base64.NO_WRAP);

            Log.i("Email", "Using password (Basic) credentials...");

            basicAuthData = String.format("Basic %1$s", authData);
        }

        return basicAuthData;
    }

    @Override
    public String getOrganizerForCalendar(String href) {
        // Default behavior is to return the account name, but the calendar href carries
        // the (URL-encoded) organizer between /calendar/dav/ and /events/.
        String organizer = mAccount.name;
        if (href != null) {
            String encodedOrganizer = StringUtils.substringBetween(
                    href,
                    "/calendar/dav/", // left
                    "/events/"); // right
            if (encodedOrganizer != null) {
                try {
                    organizer = URLDecoder.decode(encodedOrganizer, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // highly unlikely but possible
                    Log.e("WebDavSync", "Google Calendar Email could not be decoded from Href");
                }
            }
        }
        return organizer;
    }

    @Override
    public String getUriSuffixToLocateServiceUrl() {
        // Since shouldLocateCardDavServiceUrl returns true here, this suffix is the one used to
        // find the CardDAV service URL.
        return "/.well-known/carddav";
    }

    @Override
    public boolean shouldSendInvites() {
        // Overrides the base default of true, so invitations are not sent for this account type.
        return false;
    }

    @Override
    public boolean shouldLocateCardDavServiceUrl() {
        return true;
    }

    @Override
    public SyncMetrics.ChildCounters getMetricChildCounter() {
        return SyncMetrics.ChildCounters.GMAIL;
    }
}
