/*
 * OkHttp interceptor that passes every request unchanged to the rest of the chain and returns its
 * response.
 */
package com.velberia.mail;

import android.content.Context;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class AppChuckInterceptor implements Interceptor {
    public AppChuckInterceptor(Context context) {
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
