/*
 * Turns a simulation command string into a fake HTTP outcome. A command containing "timeout"
 * blocks for the given milliseconds and then throws SocketTimeoutException. Any other non-empty
 * command becomes an HTTP/1.1 response whose status and reason phrase come from its
 * colon-separated numbers. The supplied builder can fill in a body.
 */
package com.android.email.simulation;

import android.text.TextUtils;

import com.android.email.Log;

import java.net.SocketTimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

public class SimulationResponseBuilder {

    /**
     * Create SNC specific errors
     * @throws SocketTimeoutException when a timeout is simulated
     */
    public static HttpResponse buildSncHttpResponse(HttpUriRequest httpReq, String errorCode,
        SimulationEngine.HttpResponseBodyBuilder resBuilder) throws SocketTimeoutException {
        // Stays null, and is returned as null, when errorCode is null or empty.
        BasicHttpResponse httpRes = null;
        if (TextUtils.isEmpty(errorCode)) {
            Log.v("SncSimulationResponseBuilder", "Invalid input : " + errorCode);
        } else if (errorCode.contains("timeout")) {
            // For "timeout:3000" the part after the colon gives 3000 ms of sleep. If that part is
            // not a number, the sleep is skipped, timeout stays 0, and the exception is still
            // thrown.
            String[] ecode = errorCode.split(":");
            int timeout = 0;
            try {
                timeout = Integer.parseInt(ecode[1]);
                Thread.sleep(timeout);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            throw (new SocketTimeoutException("Socket Timeout simulated for "
            + timeout + " ms"));
        } else {
            // Defaults apply when parsing fails. For example, "401:7" gives status 401 with reason
            // phrase "7", "500" gives 500 with "0", and "abc" gives 404 with "0".
            int statusLineError = 404;
            int innerError = 0;
            String[] ecode = errorCode.split(":");
            try {
                statusLineError = Integer.parseInt(ecode[0]);
                if (ecode.length > 1) {
                    Log.v("SncSimulationResponseBuilder", "Inner error code available");
                    innerError = Integer.parseInt(ecode[1]);
                } else {
                    Log.v("SncSimulationResponseBuilder", "Inner error code not available");
                }
            } catch (NumberFormatException nfe) {
                Log.v("SncSimulationResponseBuilder", "NFE : Invalid input");
                nfe.printStackTrace();
            }
            httpRes = new BasicHttpResponse(new BasicStatusLine(HttpVersion.HTTP_1_1,
                statusLineError, "" + innerError));
            // The body builder is optional; without it the response carries no entity.
            if (resBuilder != null) {
                resBuilder.setResponseBody(httpReq, httpRes);
            }
        }
        return httpRes;
    }
}
