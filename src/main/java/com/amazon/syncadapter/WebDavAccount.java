/*
 * Base class for per-account-type WebDAV settings, holding the context and account that subclasses
 * read. Subclasses supply the base URLs, auth headers and their refresh, calendar filtering, the
 * service-locating suffix and a metrics counter. The defaults give no fixed principal path, the
 * account name as organizer, no appointment-organizer support and invites enabled.
 */
package com.amazon.syncadapter;

import android.accounts.Account;
import android.content.Context;

import com.amazon.pim.metrics.SyncMetrics;

import java.util.List;
import java.util.Map;

abstract public class WebDavAccount {

    protected final Context mContext;
    protected final Account mAccount;
    
    public WebDavAccount(Context context, Account account) {
        this.mContext = context;
        this.mAccount = account;
    }
    
    abstract public String getAccountTypeTag();

    abstract public String getCardDavBaseUrl();

    abstract public String getCalDavBaseUrl();

    abstract public Map<String, String> getAuthHeaders();

    abstract public boolean obtainValidAuthData();

    abstract public boolean refreshAuthData();

    public String getStaticCalDavPrincipalUrl(){
        return null;
    }

    abstract public List<CalendarInfo> getSupportedCalendarList(List<CalendarInfo> calendarList);

    /**
     * Ignores href and returns the account name, so mAccount must be non-null.
     */
    public String getOrganizerForCalendar(String href) {
        return mAccount.name;
    }

    public boolean isAppointmentOrganizerSupported() {
        return false;
    }

    abstract public String getUriSuffixToLocateServiceUrl();

    public boolean shouldSendInvites() {
        return true;
    }

    /**
     * Whether the CardDAV service URL has to be located using
     * {@link #getUriSuffixToLocateServiceUrl()}.
     */
    abstract public boolean shouldLocateCardDavServiceUrl();

    abstract public SyncMetrics.ChildCounters getMetricChildCounter();
}
