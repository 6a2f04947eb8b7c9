package com.android.exchange;

/**
 * Exchange ActiveSync constants shared by the EAS code.
 */
public class Eas {

    /** The form of a message's Date header (RFC 822). */
    public static final java.text.SimpleDateFormat DATE_FORMAT =
            new java.text.SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", java.util.Locale.US);

    /** Whether the EAS code logs its traffic in detail. */
    public static boolean DEBUG = false;

    /** Whether an address goes to the server whole, "[user@host]", rather than as "[user][host]". */
    public static boolean useFullAddress = true;

    /**
     * The protocol version that the server announces ("2.5", "12.0", "12.1", "14.0", "14.1",
     * "16.0", ...) as a number, to compare versions with.
     */
    public static Double getProtocolVersionDouble(String version) {
        return Double.parseDouble(version);
    }

    /**
     * Whether the S/MIME messages of the account (or sync class) named come truncated, so that
     * their inline attachments are matched again after a fetch: this program asks the server for
     * no truncated S/MIME message, so never.
     */
    public static boolean isSmimeTrunction(String name) {
        return false;
    }

    /** Whether the protocol version is EAS 16.0 or later. */
    public static boolean isProtocolEas16OrLater(String version) {
        return version != null && getProtocolVersionDouble(version) >= 16.0;
    }
}
