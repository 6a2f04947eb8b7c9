/*
 * Adds a bearer header to each Graph request, taking the current token of one account from
 * AuthProviderManager.
 */
package com.velberia.mail.graph.graph.authprovider;

import com.microsoft.graph.authentication.IAuthenticationProvider;
import com.microsoft.graph.http.IHttpRequest;

public class BaseAuthenticationProvider implements IAuthenticationProvider {
    private String accountId;
    public static final String Authorization_Header="Authorization";
    public static final String Authorization_Snixf="Bearer ";
    public BaseAuthenticationProvider(String accountId){
        this.accountId=accountId;
    }
    @Override
    public void authenticateRequest(IHttpRequest request) {
        // getToken can return "miss", which is then sent as the bearer value.
        request.addHeader(Authorization_Header, Authorization_Snixf+AuthProviderManager.getIntance().getToken(accountId));
    }
}
