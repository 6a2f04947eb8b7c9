/*
 * Ensures each request carries the account's bearer token and retries once after a 401 with a
 * refreshed token. The refresh first reuses a token stored in the last two minutes, else asks MSAL
 * silently and stores the result in AuthProviderManager. When MSAL requires interactive login, it
 * broadcasts a re-login intent to the app's own package and fails the call with an IOException.
 */
package com.velberia.mail.graph.graph.authprovider.custom;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.velberia.mail.graph.MsAuthProvider;
import com.velberia.mail.graph.auth.MSAuthenticationHelper;
import com.velberia.mail.graph.error.UserLoginOutException;
import com.velberia.mail.graph.graph.authprovider.AuthProviderManager;
import com.velberia.mail.graph.graph.authprovider.BaseAuthenticationProvider;
import com.velberia.mail.graph.utils.Ms365LogUtils;
import com.microsoft.identity.client.exception.MsalException;
import com.microsoft.identity.client.exception.MsalUiRequiredException;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class TokenInterceptor implements Interceptor {
  public static final  String SPECIAL_KEY = "SPECIAL_KEY";
  public static final  String GRAPH_NEED_TO_RE_LOGIN_ACTION = "GRAPH_NEED_TO_RE_LOGIN_ACTION";
  public static final  String MSAL_USER_ID_KEY = "MSAL_USER_ID_KEY";

    public TokenInterceptor(String accountId){
        this.accountId=accountId;
    }

    private final String accountId;
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request=chain.request();
        String originToken = request.header(BaseAuthenticationProvider.Authorization_Header);
        // A header already set by BaseAuthenticationProvider is left as is; one is added only when
        // missing.
        if (TextUtils.isEmpty(originToken)){
            if (isAllowAddAuthToken(request)){
                Request.Builder builder = request.newBuilder();
                String token = AuthProviderManager.getIntance().getToken(accountId);
                String authToken = BaseAuthenticationProvider.Authorization_Snixf + token;
                request=builder.header(BaseAuthenticationProvider.Authorization_Header, authToken).build();
            }
        }else if (originToken.contains("LOGIN_OUT_TOKEN")){
            throw new UserLoginOutException();
        }
        Response response = chain.proceed(request);
        // Only a single retry is made; a second 401 is returned to the caller.
        if (isTokenExired(response) && isAllowAddAuthToken(request)){

                try {
                    // The first response is closed so its connection is released before the retry.
                    response.close();
                    String token=BaseAuthenticationProvider.Authorization_Snixf+getNewToken(accountId);
                    Request newRequest = request.newBuilder().header(BaseAuthenticationProvider.Authorization_Header,token).build();
                    return chain.proceed(newRequest);
                } catch (MsalUiRequiredException e) {
                    Ms365LogUtils.d("MsalUiRequiredException, require reLogin!");
                    Context context=MsAuthProvider.context;
                    if (context!=null) {
                        Intent msalReLoginIntent = new Intent(GRAPH_NEED_TO_RE_LOGIN_ACTION);
                        msalReLoginIntent.setPackage(context.getPackageName());
                        msalReLoginIntent.putExtra(MSAL_USER_ID_KEY, accountId);
                        context.sendBroadcast(msalReLoginIntent);
                    }
                    throw new IOException(e);
                } catch (Exception e) {
                    Ms365LogUtils.d("refresh token error!");
                    throw new IOException(e);
                }
            }


        return response;
    }

    /**
     * Returns false only when the SPECIAL_KEY query parameter equals "DISALLOW_ADD_AUTHTOKEN".
     */
    private boolean isAllowAddAuthToken(Request request) {
        String key = request.url().queryParameter(SPECIAL_KEY);
       return TextUtils.isEmpty(key)||!key.equals("DISALLOW_ADD_AUTHTOKEN");
    }

    private boolean isTokenExired(Response response){
        return response.code()==HttpURLConnection.HTTP_UNAUTHORIZED;
    }

    /**
     * Static synchronized serializes refreshes for all accounts; a thread that waited then finds
     * the token another thread just stored and skips the server call.
     */
    private static synchronized String getNewToken(String accountId) throws MsalException, InterruptedException {
            Ms365LogUtils.d("get new token");
            String newToken= AuthProviderManager.getIntance().getExpiredToken(accountId);
            if (!TextUtils.isEmpty(newToken)){
                return newToken;
            }
            Ms365LogUtils.d("get new token from server");
            String accessToken = MSAuthenticationHelper.getInstance().acquireTokenSilently(accountId).getAccessToken();
            AuthProviderManager.getIntance().refreshToken(accountId,accessToken);
            return accessToken;
    }


  }
