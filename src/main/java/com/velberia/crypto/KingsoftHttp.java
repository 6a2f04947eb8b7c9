/*
 * Posts small parameter maps through a shared HTTP helper to server URLs taken from URLMap, and
 * reads the data field of the JSON reply. Each request uses a TreeMap, so its parameters are held
 * in sorted key order. CustomeInterceptor is an OkHttp interceptor that adds a fixed set of
 * headers to every request it sees.
 */
package com.velberia.crypto;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.velberia.email.retrofit.KingsoftHttpUtil;
import com.velberia.email.statistics.URLMap;
import com.velberia.emailcommon.utility.KSCloudFetchInfo;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class KingsoftHttp {

    public static final String POST = "POST";

    /**
     * Returns null when the helper gives no response or the reply is not a JSON object. Otherwise
     * Gson maps the text of the data field onto KSCloudFetchInfo.
     */
    public static KSCloudFetchInfo sendHttpPostRequestForKs3Key(String email, String description) {
        Map<String, String> postEntity = new TreeMap<>();
        postEntity.put("email", email);
        postEntity.put("description", description);
        String result = KingsoftHttpUtil.sendHttpPostRequestV2(URLMap.getKs3ServerKeyUrl(), postEntity);
        if (result == null) {
            return null;
        }
        KSCloudFetchInfo dataObject = null;
        try{
            JSONObject object = new JSONObject(result);
            String data = object.optString("data");
            Gson gson = new Gson();
            dataObject = gson.fromJson(data, KSCloudFetchInfo.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dataObject;
    }

    /**
     * The key argument is sent under http_method and email under fuid. data is parsed as a nested
     * JSON object and its token is returned. A null response, a missing data field (optString
     * gives an empty string, which fails to parse) or a missing token each give an empty string,
     * never null.
     */
    public static String sendHttpPostRequestForToken(String email, String key, String contentType, String dates, String contentMd5, String resource, String headers) {
        Map<String, String> postEntity = new TreeMap<>();
        postEntity.put("fuid", email);
        postEntity.put("http_method", key);
        postEntity.put("content_type", contentType);
        postEntity.put("date", dates);
        postEntity.put("content_md5", contentMd5);
        postEntity.put("resource", resource);
        postEntity.put("headers", headers);
        String result = KingsoftHttpUtil.sendHttpPostRequestV2(URLMap.getKs3ServerToken(), postEntity);
        String token = "";
        if (result != null) {
            try {
                JSONObject object = new JSONObject(result);
                String data = object.optString("data");
                JSONObject jsonObject = new JSONObject(data);
                token = jsonObject.optString("token");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return token;
    }

    /**
     * status is sent as its decimal text, so 2 becomes "2". The raw response is returned unparsed
     * and can be null.
     */
    public static String sendHttpPostRequestForUploadStatus(String email, String key, int status) {
        Map<String, String> params = new TreeMap<>();
        params.put("fuid", email);
        params.put("key", key);
        params.put("status", String.valueOf(status));
        String result = KingsoftHttpUtil.sendHttpPostRequestV2(URLMap.getFeedUploadStatusUrl(),params);
        return result;
    }

    /**
     * Rebuilds each request with the same method and body, then adds every map entry with a
     * non-empty value as a header. addHeader appends, so a header already on the request keeps its
     * old value as well. The map must not be null.
     */
    public static class CustomeInterceptor implements Interceptor {
        private Map<String,String> mHeaderMap ;
        public CustomeInterceptor(Map<String,String> m){
            this.mHeaderMap = m;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            Request.Builder requestBuilder = request.newBuilder();
            requestBuilder.method(request.method(),request.body());
            if (mHeaderMap.size() >0){
                Set<Map.Entry<String, String>> entries = mHeaderMap.entrySet();
                for (Map.Entry<String,String> entry : entries){
                    if (!TextUtils.isEmpty(entry.getValue())) {
                        requestBuilder.addHeader(entry.getKey(), entry.getValue());
                    }
                }
            }

            return chain.proceed(requestBuilder.build());
        }
    }
}
