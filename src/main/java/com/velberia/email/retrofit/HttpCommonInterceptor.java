package com.velberia.email.retrofit;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the header parameters every request of the WPS HTTP APIs carries (RetrofitServiceManager's
 * app key and time stamp) to each request that goes through its client.
 */
public class HttpCommonInterceptor implements Interceptor {

    private final Map<String, String> mHeaderParams;

    private HttpCommonInterceptor(Map<String, String> headerParams) {
        mHeaderParams = headerParams;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        for (Map.Entry<String, String> param : mHeaderParams.entrySet()) {
            if (param.getValue() != null) {
                builder.header(param.getKey(), param.getValue());
            }
        }
        return chain.proceed(builder.build());
    }

    public static class Builder {
        private final Map<String, String> mHeaderParams = new LinkedHashMap<>();

        public Builder addHeaderParams(String key, String value) {
            mHeaderParams.put(key, value);
            return this;
        }

        public HttpCommonInterceptor build() {
            return new HttpCommonInterceptor(mHeaderParams);
        }
    }
}
