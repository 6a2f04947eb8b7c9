package com.android.email.activity.bubblelayout;

import android.text.TextUtils;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;

import com.android.emailcommon.mail.Address;

/*
 * This is an information class which wraps up a name or an email address. This is used by a button which is used to pass in information needed to draw it
 */
public class ViewerBubbleData {
    // Class Variables
    protected int mIndex;
    protected String mAddress;
    protected String mName;
    protected boolean mIsValidAddress;

    /**
     * Validity is checked against the address exactly as passed, before any tokenizing below.
     */
    public ViewerBubbleData(String friendly, String address, int index) {
        mIndex = index;
        mAddress = address;
        mName = friendly;
        if (!Address.isAllValid(mAddress)) {
            mIsValidAddress = false;
        } else {
            mIsValidAddress = true;
        }
        // With no friendly name, the first RFC 822 token supplies both name and bare address;
        // further tokens are dropped, and if none is found both fields stay as given.
        if (TextUtils.isEmpty(this.mName)) {
            Rfc822Token[] tokens = Rfc822Tokenizer.tokenize(mAddress);
            if (tokens.length > 0) {
                this.mAddress = tokens[0].getAddress();
                this.mName = tokens[0].getName();
            }
        }
    }

    public String getName() {
        return mName;
    }

    public String getAddress() {
        return mAddress;
    }
}
