/*
 * Scans a search response for the result whose calendar data carries a value equal to the id given
 * at construction, and exposes that result's value through getCalParseResult. parse descends
 * through parseResponse, parseStore and parseResult. parseResult records the value of tag 984 in
 * mMeetingUid, and addCalData copies it into mLongId when the calendar value matches. The value
 * must come before the calendar data in a result for a match to use it. getCalParseResult returns
 * null when nothing matched.
 */
package com.android.exchange.adapter;

import com.android.baseutils.LogUtils;

import java.io.IOException;
import java.io.InputStream;

public class SearchCalParser extends Parser {
    /**
     * Stays null until a match is found; a later match replaces it.
     */
    private String mLongId;
    private String mMeetingId;
    /**
     * Not reset between results, so a result without its own value reuses the one from the
     * previous result.
     */
    private String mMeetingUid;

    public String getCalParseResult() {
        return mLongId;
    }

    public SearchCalParser(InputStream in, String id) throws IOException {
        super(in);
        mMeetingId = id;
    }

    @Override
    public boolean parse() throws IOException {
        if (nextTag(0) != 965) {
            throw new IOException();
        }
        while (nextTag(0) != 1) {
            if (tag == 972) {
                String status = getValue();
                LogUtils.d("SearchCalParser", "Search status: " + status);
            } else if (tag == 973) {
                parseResponse();
            } else {
                skipTag();
            }
        }
        // Always returns true when no exception is thrown; the search status is only logged.
        return true;
    }

    private boolean parseResponse() throws IOException {
        boolean res = false;
        while (nextTag(973) != 3) {
            if (tag == 967) {
                parseStore();
            } else {
                skipTag();
            }
        }
        return res;
    }

    private void parseStore() throws IOException {
        while (nextTag(967) != 3) {
            if (tag == 972) {
                getValue();
            } else if (tag == 974) {
                parseResult();
            } else {
                skipTag();
            }
        }
    }

    private void parseResult() throws IOException {
        while (nextTag(974) != 3) {
            if (tag == 16) {
                getValue();
            } else if (tag == 18) {
                getValue();
            } else if (tag == 984) {
                mMeetingUid = getValue();
            } else if (tag == 975) {
                // The tag is pushed and then passed to addCalData, which uses it as the ending tag
                // in nextTag.
                pushTag(tag);
                addCalData(tag);
            } else {
                skipTag();
            }
        }
    }

    private void addCalData(int endingTag) throws IOException {
        while (nextTag(endingTag) != 3) {
            if (tag == 296) {
                String uidGetByMeeting = getValue();

                // If the Uid we got from callData is consistent with the uid
                // of the meeting, we keep the id we got for this result.
                if (mMeetingId.equals(uidGetByMeeting)) {
                    mLongId = mMeetingUid;
                }
                // Stops after the first such value, whether it matched or not.
                return;
            } else {
                skipTag();
            }
        }
    }
}
