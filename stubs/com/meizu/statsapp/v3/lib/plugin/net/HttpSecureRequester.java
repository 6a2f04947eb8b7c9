// Stand-in for the upload client of the Meizu statistics SDK (served by no registry), for its offline emitter
// RemoteEmitterWorker: the requester keeps each post (address and content) in memory and answers none, so the worker
// keeps its events.
package com.meizu.statsapp.v3.lib.plugin.net;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HttpSecureRequester {
    private static HttpSecureRequester instance;
    private final List<Object[]> posts = new ArrayList<>();

    public static synchronized HttpSecureRequester getInstance(Context context) {
        if (instance == null) {
            instance = new HttpSecureRequester();
        }
        return instance;
    }

    public synchronized NetResponse post(String url, Map<String, String> headers, byte[] content) {
        posts.add(new Object[]{url, content});
        return null;
    }
}
