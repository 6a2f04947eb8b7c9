// Stand-in for the HTTP-DNS extension's request result (the vendor's okhttp build, served by no registry).
package okhttp3.httpdns;

class Result {
    final boolean success;
    /** The response body of a successful request. */
    final String data;
    /** Why a request failed. */
    final String message;

    Result(boolean success, String data, String message) {
        this.success = success;
        this.data = data;
        this.message = message;
    }
}
