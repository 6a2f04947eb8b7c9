/*
 * Parses a tagged server response into a map from recipient to an availability string. parse
 * checks the root tag, stops on a top-level status other than "1", and hands each response element
 * to parseResponse. parseResponse records the recipient in mTo, and the status and free/busy
 * branches store their value under that mTo, so the recipient tag must come before them. Callers
 * read the result with getRecipientStatusMap after parse returns true.
 */
package com.android.exchange.adapter;

import com.android.baseutils.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class RecipientStatusQueryParser extends Parser {
    /**
     * A later value for the same recipient replaces the earlier one; the key is null if no
     * recipient tag came before a value.
     */
    private HashMap<String, String> mRecipientAvailabilityMap = new HashMap<String, String>();
    /**
     * Holds the most recent recipient seen; it is not reset between responses.
     */
    private String mTo;

    public RecipientStatusQueryParser(InputStream in) throws IOException {
        super(in);
    }

    @Override
    public boolean parse() throws IOException {
        // Any other first tag is treated as an unreadable response and throws.
        if (nextTag(0) != 645) {
            throw new IOException();
        }
        while (nextTag(0) != 1) {
            if (tag == 647) {
                String commandStatus = getValue();
                // Parsing stops at the first status that is not "1", and any entries already
                // collected stay in the map.
                if (!("1").equals(commandStatus)) {
                    LogUtils.e("RecipientStatusQueryParser",
                            "ResolveRecipients command has failed status = " + commandStatus);
                    return false;
                }
            } else if (tag == 646) {
                parseResponse();
            } else {
                skipTag();
            }
        }
        return true;
    }

    private void parseResponse() throws IOException {
        while (nextTag(646) != 3) {
            if (tag == 656) {
                mTo = getValue();
            } else if (tag == 647) {
                String status = getValue();
                if (!("1").equalsIgnoreCase(status)) {
                    // the recipient, as identified by the to element, has been
                    // found to be invalid.
                    mRecipientAvailabilityMap.put(mTo, "1111");
                }
            } else if (tag == 649) {
                parseStore();
            } else {
                skipTag();
            }
        }
    }

    private void parseStore() throws IOException {
        // The values of these three tags are read and discarded only to move the parser past them.
        while (nextTag(649) != 3) {
            if (tag == 648) {
                getValue();
            } else if (tag == 650) {
                getValue();
            } else if (tag == 651) {
                getValue();
            } else if (tag == 662) {
                getRecipientAvailStatus();
            } else {
                skipTag();
            }

        }
    }

    private void getRecipientAvailStatus() throws IOException {
        while (nextTag(662) != 3) {
            if (tag == 647) {
                // skip
                continue;
            } else if (tag == 665) {
                String freeBusyStatus = getValue();
                // Every free/busy value found under a store is passed on, so the last one for a
                // recipient wins.
                resolveFreeBusyStatus(freeBusyStatus);
            } else {
                skipTag();
            }
        }
    }

    // Currently we are only supporting to add "1111" for invalid recipients
    // and FbStatus as returned from server
    private void resolveFreeBusyStatus(String getFreeBusyStatusStr) {
            // Overwrites any earlier value for the same recipient, including the "1111" marker set
            // in parseResponse.
            mRecipientAvailabilityMap.put(mTo, getFreeBusyStatusStr);

    }

    /**
     * Returns the live map, not a copy, so changes made by the caller affect this parser's state.
     */
    public HashMap<String, String> getRecipientStatusMap() {
        return mRecipientAvailabilityMap;
    }
}
