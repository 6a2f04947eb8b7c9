package com.amazon.syncadapter.caldav;

import com.amazon.syncadapter.WebDavApi;

/**
 * The CalDAV client of the calendar sync adapter; so far only the event data its multiget answers
 * are read into (the requests come with the adapter).
 */
public class CalDavApi {

    /**
     * One event from a multiget response: the resource href and ETag kept by the base class, plus
     * the raw iCalendar text.
     */
    public static class EventData extends WebDavApi.GenericData {
        private final String mVCal;

        public EventData(String href, String etag, String vCal) {
            super(href, etag);
            mVCal = vCal;
        }

        public String getVCal() {
            return mVCal;
        }
    }
}
