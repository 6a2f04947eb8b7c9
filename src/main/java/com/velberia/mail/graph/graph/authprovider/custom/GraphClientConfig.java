/*
 * Graph client configuration bound to one account and its OkHttp client, so requests carry that
 * account's token and pass through its interceptors. It returns a quiet GraphLogger, and it builds
 * the HTTP provider once, on the first request for it.
 */
package com.velberia.mail.graph.graph.authprovider.custom;

import com.velberia.mail.graph.graph.authprovider.BaseAuthenticationProvider;
import com.microsoft.graph.authentication.IAuthenticationProvider;
import com.microsoft.graph.core.DefaultClientConfig;
import com.microsoft.graph.http.IHttpProvider;
import com.microsoft.graph.logger.ILogger;

import okhttp3.OkHttpClient;

public class GraphClientConfig extends DefaultClientConfig {
    private final String accountId;
    private final OkHttpClient okClient;
    public GraphClientConfig (String accountId,OkHttpClient okClient) {
        this.accountId=accountId;
        this.okClient=okClient;
    }

    @Override
    public IAuthenticationProvider getAuthenticationProvider() {
        // A new provider is returned on each call, but it only holds the account id, and the token
        // is looked up per request.
        return new BaseAuthenticationProvider(accountId);
    }

    @Override
    public IHttpProvider getHttpProvider() {
        // Built lazily because it needs getLogger, and kept so the same OkHttp client wraps every
        // request.
        if (httpProvider == null) {
            httpProvider = getHttpProvider(okClient);
            this.getLogger().logDebug("Created CoreHttpProvider");
        }
        return httpProvider;
    }

    private GraphLogger logger;

    @Override
    public ILogger getLogger() {
        if (logger ==null){
            logger =new GraphLogger();
            logger.logDebug("Created DefaultLogger");
        }
        return logger;
    }
    private IHttpProvider httpProvider;
}
