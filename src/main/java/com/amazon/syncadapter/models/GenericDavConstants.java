/*
 * Holds the XML namespace prefixes, namespace URIs and element names used to build DAV request
 * bodies and to map parsed responses onto model fields. The Namespace.MAP dictionary is filled
 * once in a static block when Namespace is first loaded. It binds each short prefix to its URI, so
 * that keys such as D:href resolve to the DAV namespace during parsing.
 */
package com.amazon.syncadapter.models;

import com.google.api.client.xml.XmlNamespaceDictionary;

public class GenericDavConstants {
    public final static int AVERAGE_ADDRESS_BOOK_SIZE = 50;

    /**
     * Xml Namespaces
     */
    public static final class Namespace {
        public static final String DAV = "D";
        public static final String DAV_URI = "DAV:";

        public static final String CARDDAV = "C";
        /**
         * Second prefix bound to the same CardDAV URI in MAP, so elements under either C or card
         * resolve to one namespace.
         */
        public static final String ALT_CARDDAV = "card";

        public static final String CARDDAV_URI = "urn:ietf:params:xml:ns:carddav";

        public static final String CALDAV = "E";
        public static final String CALDAV_URI = "urn:ietf:params:xml:ns:caldav";

        public static final String CALENDAR_SERVER = "CS";
        public static final String CALENDAR_SERVER_URI = "http://calendarserver.org/ns/";

        public static final String ICAL = "A";
        public static final String ICAL_URI = "http://apple.com/ns/ical/";

        /**
         * A single shared dictionary whose entries are added by the static block below, which runs
         * once when Namespace is initialised.
         */
        public static final XmlNamespaceDictionary MAP = new XmlNamespaceDictionary();

        static {
            // Each set call binds one prefix to one URI; the six calls cover DAV, CardDAV under
            // two prefixes, CalDAV, the calendar server namespace and the iCal namespace.
            MAP.set(DAV, DAV_URI);
            MAP.set(CARDDAV, CARDDAV_URI);
            MAP.set(ALT_CARDDAV, CARDDAV_URI);
            MAP.set(CALDAV, CALDAV_URI);
            MAP.set(CALENDAR_SERVER, CALENDAR_SERVER_URI);
            MAP.set(ICAL, ICAL_URI);
        }
    }

    /**
     * Local element names only; callers pair them with a namespace URI or a Namespace prefix, as
     * in D:getetag.
     */
    public final static class Tags {
        public final static String PROP = "prop";
        public final static String PROPFIND = "propfind";
        public final static String PRIVILEGE = "privilege";
        public final static String WRITE = "write";

        public final static String CARDDAV_ROOT = "addressbook-home-set";
        public final static String ADDRESS_BOOK_MULTIGET = "addressbook-multiget";
        public final static String RESOURCE_TYPE = "resourcetype";
        /**
         * Read by Prop under the CS prefix, giving CS:getctag.
         */
        public final static String GET_CTAG = "getctag";
        /** This is a header, not a property */
        public final static String IF_NONE_MATCH = "IF_NONE_MATCH";
        public final static String CURRENT_USER_PRINCIPAL = "current-user-principal";
        public final static String PRIV_SET = "current-user-privilege-set";
        public static final String HREF = "href";
        public static final String GET_ETAG = "getetag";
        public static final String DISPLAY_NAME = "displayname";

        public final static String CALDAV_ROOT = "calendar-home-set";
        public final static String CALENDAR_MULTIGET = "calendar-multiget";
        public final static String CALENDAR_COLOR = "calendar-color";
        public final static String CALENDAR_ORDER = "calendar-order";
        public final static String CALENDAR_FREE_BUSY = "calendar-free-busy-set";
        public final static String CALENDAR_USER_ADDR = "calendar-user-address-set";
        public final static String CALENDAR_SCHEDULE_INBOX = "schedule-inbox-URL";
        public final static String CALENDAR_SCHEDULE_OUTBOX = "schedule-outbox-URL";
        public static final String NOTIFICATIONS = "notifications-URL";
        public static final String DROPBOX_HOME = "dropbox-home-URL";
        public static final String CALENDAR_DESC = "calendar-description";

        public static final String ADDRESS_DATA = "address-data";
        public static final String CALENDAR_DATA = "calendar-data";
    }
}
