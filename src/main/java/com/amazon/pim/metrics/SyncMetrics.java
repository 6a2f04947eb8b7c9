/*
 * Defines the metric names used when reporting sync activity, as three enums that each hold a
 * fixed string returned by getString. The metrics manager uses a component's string as the event
 * source, an event's string as the counter name, and a child counter's string as a suffix after
 * "EventName:". These enums hold no state beyond their strings.
 */
package com.amazon.pim.metrics;

import com.amazon.pim.platform.api.MetricsManager;

public class SyncMetrics
{
    public enum Components implements MetricsManager.Component
    {
        /**
         * The reported string is used as the source name for every counter recorded under this
         * component.
         */
        EXCHANGE_SERVER_REQUESTS("ExchangeServerRequests"),
        POP_IMAP_SERVER_REQUESTS("PopImapServerRequests"),
        CALDAV_SERVER_REQUESTS("CaldavServerRequests"),
        CARDDAV_SERVER_REQUESTS("CarddavServerRequests"),
        CALDAV_REQUEST_FAILURES("CaldavRequestFailures"),
        CARDDAV_REQUEST_FAILURES("CarddavRequestFailures"),
        SMTP_FAILURES("SmtpFailures");

        /**
         * The string handed to the metrics manager is set once in the constructor and never
         * changed.
         */
        private String mValue;

        private Components(String value)
        {
            mValue = value;
        }

        public String getString()
        {
            return mValue;
        }
    }

    public enum Events implements MetricsManager.Event
    {
        AUTOSYNC("AutoSync"),
        MANUALSYNC("ManualSync"),
        FOLDERSYNC("FolderSync"),
        PING("Ping"),
        SEARCH("Search"),
        FETCH("Fetch"),
        SEND("Send"),
        PRINCIPAL_URL("PrincipalUrl"),
        ROOT_CALENDAR("RootCalendar"),
        SERVICE_URL("ServiceUrl"),
        ROOT_COLLECTION("RootCollection"),
        SUB_COLLECTION("SubCollection"),
        CONTACT_LIST("ContactList"),
        CALENDAR_LIST("CalendarList"),
        CALENDAR_EVENT_LIST("CalendarEventList"),
        GET_DATA("GetData"),
        DATA_DELETE("DataDelete"),
        DATA_ADD("DataAdd"),
        DATA_UPDATE("DataUpdate"),
        HTTP_FAILURE("HttpFailure"),
        /**
         * The reported string is set here and does not follow the constant's name, so search by
         * this string when matching reported metrics.
         */
        MESSAGE_OK_TIMEOUT("MessageAcceptReadTimeOut");

        private String mValue;

        private Events(String value)
        {
            mValue = value;
        }

        public String getString()
        {
            return mValue;
        }
    }

    /**
     * Recorded as sub-counters of an event: for example, AUTOSYNC with EMAIL increments both
     * "AutoSync" and "AutoSync:Email".
     */
    public enum ChildCounters implements MetricsManager.ChildCounter
    {
        EMAIL("Email"),
        CONTACT("Contact"),
        CALENDAR("Calendar"),
        ATTACHMENT("Attachment"),
        GMAIL("Gmail"),
        YAHOO("Yahoo");

        private String mValue;

        private ChildCounters(String value)
        {
            mValue = value;
        }

        public String getString()
        {
            return mValue;
        }
    }
}
