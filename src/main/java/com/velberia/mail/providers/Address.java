package com.velberia.mail.providers;

import android.text.TextUtils;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * An address of a message as the WPS build's screens handle it: a display name and an email
 * address, read from a header value such as "Name &lt;user@example.com&gt;". Written from its
 * callers (the list row, the card viewers, the chat cache, the compose helpers), which read a
 * sender with getEmailAddress, a recipient list with parse, and write their own address with pack.
 */
public class Address {
    private String mName;
    private final String mAddress;

    public Address(String name, String address) {
        setName(name);
        mAddress = address == null ? "" : address.trim();
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = TextUtils.isEmpty(name) ? null : decodeAddressName(name.trim());
    }

    public String getAddress() {
        return mAddress;
    }

    /** The name when there is one, else the part of the address before the '@'. */
    public String getSimplifiedName() {
        if (!TextUtils.isEmpty(mName)) {
            return mName;
        }
        final int at = mAddress.indexOf('@');
        return at > 0 ? mAddress.substring(0, at) : mAddress;
    }

    /**
     * The first address of a header value; a value that holds none gives an address of the
     * value as it is, without a name.
     */
    public static Address getEmailAddress(String rawAddress) {
        if (TextUtils.isEmpty(rawAddress)) {
            return new Address(null, "");
        }
        final Address[] addresses = parse(rawAddress);
        return addresses.length > 0 ? addresses[0] : new Address(null, rawAddress);
    }

    /** The addresses of a header value, those without an address left out. */
    public static Address[] parse(String addressList) {
        final List<Address> addresses = new ArrayList<>();
        if (!TextUtils.isEmpty(addressList)) {
            for (Rfc822Token token : Rfc822Tokenizer.tokenize(addressList)) {
                if (!TextUtils.isEmpty(token.getAddress())) {
                    addresses.add(new Address(token.getName(), token.getAddress()));
                }
            }
        }
        return addresses.toArray(new Address[0]);
    }

    /** A name as a header quotes it: the enclosing quotes and the backslash escapes removed. */
    public static String decodeAddressName(String name) {
        if (name == null) {
            return null;
        }
        String decoded = name;
        if (decoded.length() >= 2 && decoded.startsWith("\"") && decoded.endsWith("\"")) {
            decoded = decoded.substring(1, decoded.length() - 1);
        }
        return decoded.replaceAll("\\\\(.)", "$1");
    }

    /** The header form: the quoted name and the address in angle brackets, or the address. */
    public String pack() {
        if (TextUtils.isEmpty(mName)) {
            return mAddress;
        }
        return new Rfc822Token(mName, mAddress, null).toString();
    }

    @Override
    public String toString() {
        return pack();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Address && mAddress.equalsIgnoreCase(((Address) o).mAddress);
    }

    @Override
    public int hashCode() {
        return mAddress.toLowerCase(Locale.ROOT).hashCode();
    }
}
