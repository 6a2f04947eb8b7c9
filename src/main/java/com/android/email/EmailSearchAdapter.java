package com.android.email;

import android.content.Context;

/**
 * A server search of the mail engine: the text the user looks for and where in a message it is
 * looked for (1 the subject, 4 the sender, 0 both), as the IMAP stores turn it into SEARCH keys.
 */
public class EmailSearchAdapter {
    private String mSearchText;
    private int mSearchType;

    public EmailSearchAdapter(Context context) {
    }

    /** The text to look for. */
    public void setFreeText(String text) {
        mSearchText = text;
    }

    public String getSearchText() {
        return mSearchText;
    }

    /** Where the text is looked for: 1 the subject, 4 the sender, else both. */
    public int getSearchType() {
        return mSearchType;
    }
}
