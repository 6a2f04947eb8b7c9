/*
 * Declares the Retrofit calls for the spam classifier service: model metadata, a test prediction,
 * a classification request and a file download by absolute URL. Each call returns the raw
 * ResponseBody.
 */
package com.velberia.email.email_spam_classify.download;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import com.velberia.email.email_spam_classify.model.JunkClassifyBean;
import com.velberia.email.email_spam_classify.model.TestTfBean;

public interface ApiInterface {

    //邮件分类模块信息
    @GET("/v1/models/junk_classify/metadata")
    Call<ResponseBody> getJunkClassifyMetadata();

    //测试数据
    @POST("/v1/models/half_plus_two:predict")
    Call<ResponseBody> getTfTestData(@Body TestTfBean body);

    //邮件分类，邮件识别
    @POST("/v1/models/junk_classify:predict")
    Call<ResponseBody> getJunkClassifyResult(@Body JunkClassifyBean body);

    @Streaming
    @GET
    Call<ResponseBody> downloadFile(@Url String fileUrl);
}
