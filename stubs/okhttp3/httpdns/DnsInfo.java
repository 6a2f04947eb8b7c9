// Stand-in for the HTTP-DNS extension's lookup kinds (the vendor's okhttp build, served by no registry).
package okhttp3.httpdns;

public final class DnsInfo {
    /** Addresses that the HTTP-DNS server gave. */
    public static final int TYPE_HTTP = 1;

    private DnsInfo() {
    }
}
