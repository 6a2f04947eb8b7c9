package com.amazon.pim.sync.webdav;

/**
 * WebDAV constants used across file.
 */
public class WebDavConstants {

    /** Connection timeout for the call to the server. */
    public static final int CONNECTION_TIME_OUT  = 30 * 1000;

    /** Socket timeout for the call to the server. */
    public static final int SOCKET_TIME_OUT  = 30 * 1000;

    /** Socket buffer size of the call to the server. */
    public static final int SOCKET_BUFFER_SIZE  = 8 * 1024;

    /** Default User Agent that is sent to the server. */
    public static final String USER_AGENT = "KindleFire";
    
    /** Default accountId key. */
    public static final String ACCOUNT_ID = "account_id";

    /**
     * Like ACCOUNT_ID and SYNC_REV_KEY, these three strings are key names, not the credentials or
     * session values themselves.
     */
    public static final String BASIC_AUTH = "basic_auth";

    public static final String SESSION_COOKIES = "cookies";

    public static final String SESSION_TOKEN = "token";

    /** Default sync revision key. */
    public static final String SYNC_REV_KEY = "sync_rev";

    /** Default endpoint URL key for WebDAV calendar. */
    public static final String ROOT_CALENDAR_URL = "root_calendar_url";

    /** Default endpoint URL key for WebDAV contacts. */
    public static final String ROOT_COLLECTION_URL = "root_collection_url";

    /**
     * Standard HTTP response header naming the URL of a created or redirected resource.
     */
    public static final String LOCATION_HEADER = "Location";

    /**
     * Standard HTTP header carrying a resource's entity tag, its version string.
     */
    public static final String ETAG_HEADER = "ETag";

    /**
     * Key name for the account's display name.
     */
    public static final String ACCOUNT_DISPLAY_NAME = "account_display_name";

    /** Default principal for calendars endpoint URL key for WebDAV. */
    public static final String PRINCIPAL_URL_CALENDAR = "principal_url_calendar";

    /** Default principal for contacts endpoint URL key for WebDAV. */
    public static final String PRINCIPAL_URL_CONTACTS = "principal_url_contacts";

    // product id for caldav requests
    public static final String CALDAV_PROD_ID = "Amazon-Calendar-Provider";

    /**
     * Threshold counted in operations, not bytes.
     */
    public static final int BATCH_OP_SIZE_THRESHOLD = 50;

    /**
     * Shared log tag, so WebDAV sync output can be filtered as one stream.
     */
    public static final String LOG_TAG = "WebDavSync";

    /** carddav service discovery url suffix */
    public static final String CARDDAV_SERVICE_DISCOVERY_URL_SUFFIX = "/.well-known/carddav";

    /** whether the protocol XML responses are parsed in relaxed mode. */
    public static final boolean PARSING_RELAXED = true;

    /** use UTF-8 for xml parser */
    public static final String XML_PARSER_INPUT_ENCODING = "UTF-8";
}
