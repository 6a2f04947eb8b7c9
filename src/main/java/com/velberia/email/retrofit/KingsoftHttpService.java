/*
 * Retrofit interface for raw HTTP calls. Every method takes the full target through @Url, and each
 * returns the unparsed ResponseBody.
 */
package com.velberia.email.retrofit;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface KingsoftHttpService {
    @GET
    Call<ResponseBody> getHttpGetData(@Url String url);

    /**
     * Sends params form-url-encoded, one field per map entry.
     */
    @FormUrlEncoded
    @POST
    Call<ResponseBody> getHttpPostData(@Url String url,
                                       @FieldMap Map<String, String> params);


    /**
     * Sends the given RequestBody as-is, with its own media type.
     */
    @POST
    Call<ResponseBody> getHttpPostData(@Url String url,
                                       @Body RequestBody params);

    @POST
    Call<ResponseBody> getHttpPostMultipartData(@Url String url,
                                                @Body MultipartBody body);

    /**
     * Appends each map entry to the URL as a query parameter.
     */
    @GET
    Call<ResponseBody> getHttpGetDataWithParam(@Url String url,
                                               @QueryMap Map<String, String> map);
}
