/*
 * Apache HTTP client with an execute overload for GenericDavMethod. The call goes straight to the
 * inherited execute, so a GenericDavMethod is one of the request types that the inherited execute
 * accepts, and this client adds nothing to it.
 */
package com.amazon.syncadapter;

import com.amazon.syncadapter.methods.GenericDavMethod;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

/**
 * HTTP client that executes WebDAV methods.
 */
public class WebDavClient extends DefaultHttpClient {
    public WebDavClient() {
        super();
    }

    public WebDavClient(HttpParams httpParameters) {
        super(httpParameters);
    }

    public HttpResponse execute(GenericDavMethod method) throws ClientProtocolException, IOException {
        return super.execute(method);
    }
}
