/*
 * Retrofit GET calls to a mail web-settings service, each sending uid and sid as query parameters.
 * They create an authorization code, turn on POP3, IMAP and SMTP through fixed flags in the path,
 * and fetch the global info and auth-code settings pages.
 */
package com.velberia.email.activity.setup.ntes;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface NtesCodeAPI {

    //创建授权码
    @GET("settings/n/authcode/create.do")
    Call<ResponseBody> createAuthCode(@Query("uid") String uid, @Query("sid") String sid);


    //开启POP3、IMAP、SMTP服务
    @GET("settings/n/pop3/set.do?pop3config=on&imapconfig=on&smtpconfig=on")
    Call<ResponseBody> setImapConfig(@Query("uid") String uid, @Query("sid") String sid);


    @GET("settings/info/global.do")
    Call<ResponseBody> getSmsCode(@Query("uid") String uid, @Query("sid") String sid);


    @GET("settings/pop3authcode/index.do")
    Call<ResponseBody> getConfigList(@Query("uid") String uid, @Query("sid") String sid);
}
