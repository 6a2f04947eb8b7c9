/*
 * Builds the OkHttp client builder used per account: Graph SDK defaults with a pass-through auth
 * provider, the SDK's default connect and read timeouts, no redirect following, HTTP/1.1 only,
 * then logging and token interceptors.
 */
package com.velberia.mail.graph.graph.authprovider.custom;

import com.microsoft.graph.core.DefaultConnectionConfig;
import com.microsoft.graph.httpcore.HttpClients;
import com.microsoft.graph.httpcore.ICoreAuthenticationProvider;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;

public class OkhttpProvider {
   public static OkHttpClient.Builder getOkHttpClient(String accountId) {
        final DefaultConnectionConfig connectionConfig = new DefaultConnectionConfig();
        final OkHttpClient.Builder clientBuilder =
                HttpClients.createDefault(new ICoreAuthenticationProvider() {
                    @Override
                    public Request authenticateRequest(final Request request) {
                        return request;
                    }
                })
                        .newBuilder()
                        .connectTimeout(connectionConfig.getConnectTimeout(), TimeUnit.MILLISECONDS)
                        .readTimeout(connectionConfig.getReadTimeout(), TimeUnit.MILLISECONDS)
                        .followRedirects(false)
                        .protocols(Arrays.asList(Protocol.HTTP_1_1)) // force HTTP/1.1
                        .addInterceptor(new GraphLogInterceptor())
                        .addInterceptor(new TokenInterceptor(accountId));
        return clientBuilder;
    }

}
