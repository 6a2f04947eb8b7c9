/*
 * Account type tag, the fixed CardDAV and CalDAV base URLs, and the name of the header that
 * carries session cookies.
 */
package com.amazon.syncadapter;

public class YahooConstants {
    public static final String ACCOUNT_TYPE_TAG = "YahooSync";
    public static final String AUTH_HEADER_KEY = "Cookie";
    public static final String CARDDAV_URL = "https://carddav.address.yahoo.com";
    public static final String CALDAV_URL = "https://caldav.calendar.yahoo.com";
}
