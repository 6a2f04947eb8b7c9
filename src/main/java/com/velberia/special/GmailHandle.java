/*
 * Static helpers for Gmail accounts: matching an auth-error log line, creating an account's
 * receive and send host-auth records, and turning an OAuth result intent into an OauthInfo that is
 * handed to a callback.
 */
package com.velberia.special;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.email.sdk.provider.Account2;

public abstract class GmailHandle {

    public static boolean isAuthError(String rawLog){
        boolean isAuthError = false;
        if (TextUtils.isEmpty(rawLog)) return isAuthError;
        // Exact, case-sensitive match on the whole log text; null or empty text gives false.
        if(rawLog.equals("Auth error getting auth token")){
            isAuthError = true;
        }
        return isAuthError;
    }

    public static void initHostAuth(Context context, Account2 account){
        account.getOrCreateHostAuthRecv();
        account.getOrCreateHostAuthSend();
    }

    public static void  onOauthTokenLoaded(Intent intent, String email, OauthCallback callback){
        String accessToken = intent.getStringExtra("accessToken");
        String refreshToken = intent.getStringExtra("refreshToken");
        String emailAddress = intent.getStringExtra("emailAddress");
        // Missing int extras fall back to 0 for both the expiry and the mode.
        int expiresIn = intent.getIntExtra("expiresIn", 0);
        int mode = intent.getIntExtra("updateExistAccount", 0);
        OauthInfo oauthInfo = new OauthInfo();
        oauthInfo.setAccessToken(accessToken);
        oauthInfo.setRefreshToken(refreshToken);
        oauthInfo.setEmailAddress(emailAddress);
        oauthInfo.setExpiresIn(expiresIn);
        oauthInfo.setMode(mode);
        // An intent without emailAddress takes the email passed in, so the caller's address fills
        // the gap.
        if(oauthInfo.getEmailAddress() == null) {
            oauthInfo.setEmailAddress(email);
        }
        // Runs synchronously on the caller's thread, so callback must not be null.
        callback.onOauthLoginSuccess(oauthInfo);
    }

    public static interface OauthCallback {
        public void onOauthLoginSuccess(OauthInfo oauthInfo);
    }

    /**
     * The server refused the account's OAuth grant (the user took the app's access back, or it
     * expired): OAuth 2.0's "invalid_grant" error in the message; null or empty is false.
     */
    public static boolean isAuthorizationDeleted(String message) {
        return !TextUtils.isEmpty(message) && message.contains("invalid_grant");
    }
}
