package com.android.email;

import android.text.Html;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;

import com.android.email.utils.LogUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmailAddress {
    private final String address;
    private final String name;

    /**
     * One Matcher is shared and reset on each call, which is why parse is synchronized. Example:
     * "Ann" <x> gives name Ann and address x.
     */
    private static final Matcher ADDRESS_MATCHER =
            Pattern.compile("\\\"?([^\"<]*?)\\\"?\\s*<(.*)>").matcher("");

    private EmailAddress(final String name, final String address) {
        this.name = name;
        this.address = address;
    }

    /**
     * Parses an RFC-822 e-mail address into its name and address parts.
     * The "name &lt;address&gt;" form is matched first; otherwise the first token
     * found by {@link Rfc822Tokenizer} is used, and if there is none the whole
     * string is taken as the address. HTML entities in both parts are decoded.
     */
    public static synchronized EmailAddress parse(String uid) {
        String name;
        String address;

        // A null input is logged and then parsed as the empty string.
        if (uid == null) {
            LogUtils.error("EmailAddress", "null rawAddress in EmailAddress#getEmailAddress");
            uid = "";
        }

        // whether this string has the form "name <address>"
        Matcher matcher = ADDRESS_MATCHER.reset(uid);

        if (matcher.matches()) {
            name = matcher.group(1);
            address = matcher.group(2);

            // decode the entities
            name = name == null ? "" : Html.fromHtml(name.trim()).toString();
            // Unlike the name, the address is not trimmed before its entities are decoded.
            address = address == null ? "" : Html.fromHtml(address).toString();
        } else {
            // Without the name-and-angle-bracket form only the first token is used, and any
            // further addresses in the string are dropped.
            Rfc822Token tokens[] = Rfc822Tokenizer.tokenize(uid);
            if (tokens.length > 0) {
                name = tokens[0].getName();
                name = name != null ? Html.fromHtml(name.trim()).toString() : "";
                address = tokens[0].getAddress();
                address = Html.fromHtml(address).toString();
            } else {
                // When no token is found, the whole decoded input becomes the address and the name
                // is empty.
                address = Html.fromHtml(uid).toString();
                name = "";
            }
        }

        return new EmailAddress(name, address);
    }

    public String getAddress2() {
        return address;
    }

    public String getName2() {
        return name;
    }
}
