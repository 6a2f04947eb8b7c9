/*
 * Logs each request with its connection and headers before handing it down the OkHttp chain, then
 * logs the response with its headers and the elapsed time.
 */
package okhttp3.httpdns.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.httpdns.utils.LogUtil;

public class LoggingInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        long startNanos = System.nanoTime();
        LogUtil.logDebug("LoggingInterceptor", "send request: [%s] %s%n%s", request, chain.connection(), request.headers());

        Response response = chain.proceed(request);

        long endNanos = System.nanoTime();
        // Nanoseconds divided by 1e6 give milliseconds, e.g. 2,500,000 ns prints as 2.5ms; if
        // proceed throws, no response line is logged.
        LogUtil.logDebug("LoggingInterceptor", "receive response: [%s] %.1fms%n%s", response, (endNanos - startNanos) / 1e6d, response.headers());

        return response;
    }
}
