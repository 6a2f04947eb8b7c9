package com.android.email.utils;

import android.text.TextUtils;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;

/**
 * Checks typed recipients: a text is valid when it holds at least one address and every address
 * in it is a whole e-mail address.
 */
public class Rfc822Validator {
    /** The address or domain the validator was made for (the account's); isValid needs none. */
    private final String domain;

    public Rfc822Validator(String domain) {
        this.domain = domain;
    }

    public boolean isValid(CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        Rfc822Token[] tokens = Rfc822Tokenizer.tokenize(text);
        if (tokens.length == 0) {
            return false;
        }
        for (Rfc822Token token : tokens) {
            if (!RegexUtils.isEmail(token.getAddress())) {
                return false;
            }
        }
        return true;
    }
}
