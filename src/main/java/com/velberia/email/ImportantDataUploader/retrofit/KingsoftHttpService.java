/*
 * Retrofit service that POSTs a JSON body to a full URL passed on each call; @Url replaces the
 * base URL.
 */
package com.velberia.email.ImportantDataUploader.retrofit;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface KingsoftHttpService {

    @Headers("Content-type:application/json")
    @POST
    Call<ResponseBody> sendHttpPostRequest(@Url String url, @Body RequestBody requestBody);

}
