package com.android.emailcommon.mail;

import android.net.Uri;
import android.text.TextUtils;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;
import android.util.Patterns;

import com.huawei.emailcommon.utility.ChipsInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * An email address with an optional personal name, as in "Name &lt;user@example.com&gt;".
 */
public class Address implements ChipsInterface {

    /** The addresses that OppoEmailProvider keeps (its table address). */
    public static final Uri CONTENT_URI = Uri.parse("content://com.oppo.email.provider/address");

    /** In the packed form of a list, \1 ends an address and \2 starts its personal name. */
    private static final char LIST_DELIMITER_EMAIL = '\1';
    private static final char LIST_DELIMITER_PERSONAL = '\2';

    private final String address;
    private final String personal;

    public Address(String address, String personal) {
        this.address = address == null ? null : address.trim();
        this.personal = TextUtils.isEmpty(personal) ? null : personal.trim();
    }

    public Address(String address) {
        this(address, null);
    }

    public String getAddress() {
        return address;
    }

    public String getPersonal() {
        return personal;
    }

    /** The addresses of a header value such as "A &lt;a@x.com&gt;, b@y.com"; none for an empty one. */
    public static Address[] parse(String addressList) {
        List<Address> addresses = new ArrayList<>();
        if (!TextUtils.isEmpty(addressList)) {
            for (Rfc822Token token : Rfc822Tokenizer.tokenize(addressList)) {
                if (!TextUtils.isEmpty(token.getAddress())) {
                    addresses.add(new Address(token.getAddress(), token.getName()));
                }
            }
        }
        return addresses.toArray(new Address[0]);
    }

    /** The first address of a header value, or null. */
    public static Address getFirstAddress(String addressList) {
        Address[] addresses = parse(addressList);
        return addresses.length == 0 ? null : addresses[0];
    }

    /** Whether the text is one address of the form of an email address. */
    public static boolean isValidAddress(String address) {
        return !TextUtils.isEmpty(address) && Patterns.EMAIL_ADDRESS.matcher(address).matches();
    }

    /** Whether each address of a header value has the form of an email address (true for none). */
    public static boolean isAllValid(String addressList) {
        if (!TextUtils.isEmpty(addressList)) {
            for (Rfc822Token token : Rfc822Tokenizer.tokenize(addressList)) {
                String address = token.getAddress();
                if (!TextUtils.isEmpty(address) && !Patterns.EMAIL_ADDRESS.matcher(address).matches()) {
                    return false;
                }
            }
        }
        return true;
    }

    /** The form for a message header: the name quoted where needed, then the address. */
    public String toHeader() {
        if (personal == null) {
            return address;
        }
        return new Rfc822Token(personal, address, null).toString();
    }

    /** The addresses in header form, separated by commas; null for none. */
    public static String toHeader(Address[] addresses) {
        if (addresses == null || addresses.length == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (Address address : addresses) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(address.toHeader());
        }
        return sb.toString();
    }

    /** A packed (or header-form) list in header form; null for none. */
    public static String packedToHeader(String packedList) {
        return toHeader(unpack(packedList));
    }

    /** The addresses packed for the provider: "address\2personal", joined by \1. */
    public static String pack(Address[] addresses) {
        if (addresses == null || addresses.length == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (Address address : addresses) {
            if (sb.length() > 0) {
                sb.append(LIST_DELIMITER_EMAIL);
            }
            sb.append(address.pack());
        }
        return sb.toString();
    }

    /** This address packed: "address\2personal", or the address alone. */
    public String pack() {
        return personal == null ? address : address + LIST_DELIMITER_PERSONAL + personal;
    }

    /** The first maxCount addresses of a packed or header list (all of them when maxCount is 0 or less). */
    public static Address[] unpack(String addressList, int maxCount) {
        Address[] addresses = unpack(addressList);
        return maxCount > 0 && addresses.length > maxCount
                ? java.util.Arrays.copyOf(addresses, maxCount) : addresses;
    }

    /** The addresses of a packed list; a list in header form is parsed as a header. */
    public static Address[] unpack(String addressList) {
        if (TextUtils.isEmpty(addressList)) {
            return new Address[0];
        }
        if (addressList.indexOf(LIST_DELIMITER_EMAIL) < 0
                && addressList.indexOf(LIST_DELIMITER_PERSONAL) < 0) {
            return parse(addressList);
        }
        List<Address> addresses = new ArrayList<>();
        for (String packed : addressList.split(String.valueOf(LIST_DELIMITER_EMAIL))) {
            int personalAt = packed.indexOf(LIST_DELIMITER_PERSONAL);
            addresses.add(personalAt < 0 ? new Address(packed)
                    : new Address(packed.substring(0, personalAt),
                            packed.substring(personalAt + 1)));
        }
        return addresses.toArray(new Address[0]);
    }

    /** The addresses of a list as the provider stores it (packed or in header form). */
    public static Address[] fromHeader(String addressList) {
        return unpack(addressList);
    }

    /** The first address of a packed or header list, or null. */
    public static Address unpackFirst(String addressList) {
        Address[] addresses = unpack(addressList);
        return addresses.length == 0 ? null : addresses[0];
    }

    /** The address part of the first address of a packed or header list, or null. */
    public static String getFirstMailAddress(String addressList) {
        Address first = unpackFirst(addressList);
        return first == null ? null : first.getAddress();
    }

    /**
     * The first recipient of a message's to, cc and bcc lists (packed or header form), else its
     * sender (the name and address given), or null when there is none.
     */
    public static Address getFirstMailAddress(String to, String cc, String bcc, String name,
            String address) {
        for (String list : new String[] {to, cc, bcc}) {
            Address first = unpackFirst(list);
            if (first != null) {
                return first;
            }
        }
        return address == null ? null : new Address(address, name);
    }

    /** The form to show in a list of recipients: "personal &lt;address&gt;", or the address. */
    public String toDisplayString() {
        return personal == null ? address : personal + " <" + address + ">";
    }

    /** The form to show of a name and an address, as {@link #toDisplayString()} gives it. */
    public static String getDisplayString(String personal, String address) {
        return new Address(address, personal).toDisplayString();
    }

    /** ChipsInterface: the name a recipient chips row shows, {@link #toFriendly()}. */
    @Override
    public String getDisplayPersonal() {
        return toFriendly();
    }

    /** The form to show: the personal name when there is one, else the address. */
    public String toFriendly() {
        return personal != null ? personal : address;
    }

    @Override
    public String toString() {
        return toHeader();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Address && TextUtils.equals(address, ((Address) o).address);
    }

    @Override
    public int hashCode() {
        return address == null ? 0 : address.hashCode();
    }

    /** The friendly forms of the addresses, joined by the separator (MessageUtils' header lines). */
    /** The friendly names of the addresses, separated by commas. */
    public static String toFriendly(Address[] addresses) {
        return toFriendly(addresses, ", ");
    }

    public static String toFriendly(Address[] addresses, String separator) {
        StringBuilder sb = new StringBuilder();
        for (Address address : addresses) {
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(address.toFriendly());
        }
        return sb.toString();
    }

    /** The address and name in the Amazon utilities' form. */
    public com.amazon.pim.utils.AddressWrapper toWrapper() {
        return new com.amazon.pim.utils.AddressWrapper(getAddress(), getPersonal());
    }
}
