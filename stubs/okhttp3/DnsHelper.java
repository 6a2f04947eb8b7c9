// Stand-in for the okhttp fork's DnsHelper (the vendor's okhttp build, served by no registry): the HTTP-DNS hook that
// the network interceptor tells how each request to a host ended.
package okhttp3;

public interface DnsHelper {
    /** A failed request has a null response and the failure's message; a finished one has no message. */
    void onResponse(HttpUrl url, Response response, String errorMessage);
}
