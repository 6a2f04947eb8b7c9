// Stand-in for the Amazon PIM contacts library's address validator (served by no registry): a text is a valid
// address when it holds exactly one RFC 822 address whose address part is a plain e-mail address.
package com.amazon.pim.contacts;

import android.text.TextUtils;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;
import android.util.Patterns;

public class Rfc822Validator {

    public static boolean isValidAddress(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        Rfc822Token[] tokens = Rfc822Tokenizer.tokenize(text);
        return tokens.length == 1 && tokens[0].getAddress() != null
                && Patterns.EMAIL_ADDRESS.matcher(tokens[0].getAddress()).matches();
    }
}
