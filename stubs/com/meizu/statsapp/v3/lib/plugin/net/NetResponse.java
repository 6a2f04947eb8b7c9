// Stand-in for a server answer of the Meizu statistics SDK (served by no registry), for its offline emitter
// RemoteEmitterWorker: an answer's body.
package com.meizu.statsapp.v3.lib.plugin.net;

public class NetResponse {
    private final String body;

    public NetResponse(String body) {
        this.body = body;
    }

    public String getBody() {
        return body;
    }

    @Override
    public String toString() {
        return "NetResponse{body=" + body + "}";
    }
}
