package com.android.common.contacts;

import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;
import android.util.Patterns;

/**
 * Checks the data of a recipient entry by its kind: e-mail addresses, phone numbers and Facebook friends.
 */
public final class ValidatorUtility {
    private ValidatorUtility() {
    }

    /** Whether the text holds at least one address and each of its addresses is a well-formed e-mail address. */
    public static boolean isValidAddresses(String addresses) {
        Rfc822Token[] tokens = Rfc822Tokenizer.tokenize(addresses == null ? "" : addresses);
        if (tokens.length == 0) {
            return false;
        }
        for (Rfc822Token token : tokens) {
            String address = token.getAddress();
            if (TextUtils.isEmpty(address) || !Patterns.EMAIL_ADDRESS.matcher(address).matches()) {
                return false;
            }
        }
        return true;
    }

    /** Whether the text is a phone number (digits, with an optional leading +, separators aside). */
    public static boolean isValidPhoneNumber(String number) {
        return !TextUtils.isEmpty(number) && PhoneNumberUtils.isGlobalPhoneNumber(PhoneNumberUtils.stripSeparators(number));
    }

    /** Whether the text names a Facebook friend: anything but blank. */
    public static boolean isValidFacebookFriend(String friend) {
        return friend != null && !friend.trim().isEmpty();
    }
}
