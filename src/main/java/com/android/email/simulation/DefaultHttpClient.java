/*
 * Wraps a real Apache HTTP client so that requests passed to the single-argument execute can be
 * answered by SimulationEngine instead of the network. Static flags on SimulationEngine choose the
 * path. With simulation off, each such request goes to the wrapped client. With it on, a matching
 * simulation command produces a built response; otherwise the request reaches the network unless
 * simulation-only mode is set. The wrapped client is static, so all instances share it.
 */
package com.android.email.simulation;

import com.android.email.Log;

import java.io.IOException;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

public class DefaultHttpClient  implements HttpClient{
    /**
     * Shared by every instance; each constructor call replaces it, so all wrappers then delegate
     * to the most recently created client.
     */
    private static org.apache.http.impl.client.DefaultHttpClient mHttpClient;
    private static final String TAG = "DefaultHttpClient";

    public DefaultHttpClient(){
        mHttpClient = new org.apache.http.impl.client.DefaultHttpClient();
    }

    /**
     * Returns null when simulation and simulation-only mode are both on and SimulationEngine has
     * no command for the request, because neither branch then assigns a response.
     */
    public HttpResponse execute(HttpUriRequest httpReq) throws ClientProtocolException,
    IOException {
        Log.v(TAG,"Inside Our DefaultHttpClient ");

        HttpResponse response = null;

        if (!SimulationEngine.sSimulationEnabled) {
            // simulation engine is not enabled, return the result from the server
            response = mHttpClient.execute(httpReq);
        } else {
            // simulation engine is enabled, check and simulate the request
            String requestUrl = httpReq.getURI().toString();
            Log.v(TAG,"Request from the application " + requestUrl);
            // A non-null command is handed back to SimulationEngine to build the response in place
            // of a network call; null means this request is not simulated.
            String command = SimulationEngine.isSimulationAvailable(httpReq);
            if (command != null) {
                response = SimulationEngine.buildSncHttpResponse(httpReq, command);
            } else if (!SimulationEngine.sSimulationOnlyMode) {
                // Without simulation-only mode, requests that have no simulation still fall
                // through to the real server, so simulated and live traffic can mix.
                response = mHttpClient.execute(httpReq);
            }
        }
        return response;
    }

    /**
     * Returns the wrapped client's connection manager, which handles connections opened by real
     * requests made through this wrapper.
     */
    public final ClientConnectionManager getConnectionManager() {
        return mHttpClient.getConnectionManager();
    }
    @Override
    public HttpParams getParams() {
        return null;
    }
    @Override
    public HttpResponse execute(HttpUriRequest request, HttpContext context)
    throws IOException, ClientProtocolException {
        return null;
    }
    @Override
    public HttpResponse execute(HttpHost target, HttpRequest request)
    throws IOException, ClientProtocolException {
        return null;
    }
    @Override
    public <T> T execute(HttpUriRequest request,
        ResponseHandler<? extends T> responseHandler) throws IOException,
    ClientProtocolException {
        return null;
    }
    @Override
    public HttpResponse execute(HttpHost target, HttpRequest request,
            HttpContext context) throws IOException, ClientProtocolException {
        return null;
    }
    @Override
    public <T> T execute(HttpUriRequest request,
            ResponseHandler<? extends T> responseHandler, HttpContext context)
    throws IOException, ClientProtocolException {
        return null;
    }
    @Override
    public <T> T execute(HttpHost target, HttpRequest request,
            ResponseHandler<? extends T> responseHandler) throws IOException,
    ClientProtocolException {
        return null;
    }
    @Override
    public <T> T execute(HttpHost target, HttpRequest request,
            ResponseHandler<? extends T> responseHandler, HttpContext context)
    throws IOException, ClientProtocolException {
        return null;
    }
}
