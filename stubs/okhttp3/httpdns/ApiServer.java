// Stand-in for the HTTP-DNS extension's server addresses (the vendor's okhttp build, served by no registry): the
// vendor's HTTP-DNS servers can't be had, so the address is the system property "httpdns.api.url" (unset: none, and no
// request is made; lookups then fall back to the system's DNS).
package okhttp3.httpdns;

final class ApiServer {
    static final String apiUrl = System.getProperty("httpdns.api.url", "");
    static final String backupApiUrl = apiUrl;

    private ApiServer() {
    }

    static boolean isRelease() {
        return true;
    }

    static String getApiUrl() {
        return apiUrl;
    }
}
