package com.huawei.emailcommon.utility.text;

import com.ibm.icu.text.CharsetDetector;
import com.ibm.icu.text.CharsetMatch;

abstract class CharsetRecognizer {
    // Given a CharsetDetector object with input text stored in it,
    // check to see if the input text matches the encoding scheme
    // for this recognizer.
    // If so, return a CharsetMatch object representing the match.
    // If there is no match, return null.
    abstract CharsetMatch match(CharsetDetector det);

    abstract String getName();

    /**
     * Defaults to null, meaning no language is tied to a match; subclasses may override.
     */
    public String getLanguage() {
        return null;
    }
}
