// Stand-in for the base request of the Meizu GSLB SDK (com.meizu.gslb, served by no registry), which resolves a
// request's host through Meizu's load-balancing servers; here a request keeps its address, parameters and headers
// as given, and no server is asked.
package com.meizu.gslb;

import java.util.Map;

public class GslbSimpleRequest {
    private final String url;
    private final Map<String, String> params;
    private final Map<String, String> headers;

    public GslbSimpleRequest(String url, Map<String, String> params, Map<String, String> headers) {
        this.url = url;
        this.params = params;
        this.headers = headers;
    }
}
