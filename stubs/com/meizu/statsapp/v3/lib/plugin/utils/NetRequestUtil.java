// Stand-in for the request signer of the Meizu statistics SDK (served by no registry), for its offline emitter
// RemoteEmitterWorker: the sign is the MD5 of the method, the address and the query and body parameters in key order;
// no key is built in.
package com.meizu.statsapp.v3.lib.plugin.utils;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

public class NetRequestUtil {
    public static String getSign(String method, String url, Map<String, String> queryMap, Map<String, String> bodyMap) {
        StringBuilder text = new StringBuilder(method).append(url);
        TreeMap<String, String> params = new TreeMap<>();
        if (queryMap != null) {
            params.putAll(queryMap);
        }
        if (bodyMap != null) {
            params.putAll(bodyMap);
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            text.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return Utils.getMd5(text.toString().getBytes(StandardCharsets.UTF_8));
    }
}
