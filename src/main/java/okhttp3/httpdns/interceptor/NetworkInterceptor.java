/*
 * Times each call through the OkHttp chain, logs the request and its outcome, and reports that
 * outcome to an optional DnsHelper. On success the helper gets the response and a null message. On
 * an IOException it gets a null response and the exception message, and the same exception is then
 * rethrown. With a null helper, only logging happens.
 */
package okhttp3.httpdns.interceptor;

import java.io.IOException;

import okhttp3.DnsHelper;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.httpdns.utils.LogUtil;

public class NetworkInterceptor implements Interceptor {

    /**
     * May be null; every report is guarded, so a null helper only disables reporting.
     */
    private final DnsHelper dnsHelper;

    public NetworkInterceptor(DnsHelper dnsHelper) {
        this.dnsHelper = dnsHelper;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        // Wall-clock milliseconds, used only for the elapsed times in the log lines.
        long startMillis = System.currentTimeMillis();

        LogUtil.logDebug("network", "send request: [%s] %s%n%s", request.url(), chain.connection(), request.headers());

        Response response;
        try {
            // Only IOException is caught here; runtime exceptions pass up without any report to
            // the helper.
            response = chain.proceed(request);
        } catch (IOException ex) {

            long endMillis = System.currentTimeMillis();

            LogUtil.logDebug("network", "receive ioe: [%s] %dms, msg:%s", request.url(), (endMillis - startMillis), ex.getMessage());

            if (dnsHelper != null) {
                dnsHelper.onResponse(request.url(), null, ex.getMessage());
            }

            // Rethrowing keeps the failure visible to the caller after it has been reported.
            throw ex;
        }

        long endMillis = System.currentTimeMillis();

        LogUtil.logDebug("network", "receive response: [%s] %dms%n%s", response, (endMillis - startMillis), response.headers());

        if (dnsHelper != null) {
            dnsHelper.onResponse(request.url(), response, null);
        }

        return response;
    }
}
