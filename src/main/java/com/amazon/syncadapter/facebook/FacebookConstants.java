package com.amazon.syncadapter.facebook;

/**
 * A bunch of Facebook constants
 */
public class FacebookConstants {

    /**
     * Tag for logs
     */
    public static final String LOG_TAG = "FacebookSync";

    public static final boolean DEBUG = true;

    /**
     * The per batch limit
     */
    public final static int BATCH_OP_SIZE_THRESHOLD = 50;

    public static final int LIMIT_EVENTS = 1000;

    /**
     * Extended property name whose value lists the attendee ids other than the user's, separated
     * by commas.
     */
    public static final String EXTENDED_PROPERTY_ATTENDEES = "ExtendedPropertyAttendees";

    public static final String SNDS_URL = "https://sync-identity.example:443/api/";

    public static final String CHARSET_UTF8 = "UTF-8";

    // The maximum number of event ids whose details are fetched in one request
    public static final int MAX_EVENT_DETAIL_IDS = 50;
}
