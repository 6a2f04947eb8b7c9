/*
 * Collects Graph requests as batch steps, posts them together to the $batch endpoint, and reads
 * each step's result back by the id it was added under. An instance serves one account identifier
 * and one batch: append fills the step map, send posts it, and getSerialObj or getAllSerialObj
 * then read from the stored batch response, returning null if send has not succeeded. Construction
 * failures are logged rather than thrown, so send later reports them as an IOException.
 */
package com.velberia.mail.graph.graph.api;

import android.text.TextUtils;

import com.velberia.mail.graph.graph.authprovider.AuthProviderManager;
import com.velberia.mail.graph.utils.Ms365LogUtils;
import com.microsoft.graph.content.MSBatchRequestContent;
import com.microsoft.graph.content.MSBatchRequestStep;
import com.microsoft.graph.content.MSBatchResponseContent;
import com.microsoft.graph.http.IHttpProvider;
import com.microsoft.graph.serializer.ISerializer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * @desc： graph api 批处理类
 */
public class BatchApi {

    /**
     * Null until send succeeds; both read methods return null while it is null.
     */
    private MSBatchResponseContent responseContent;

    private OkHttpClient okHttpClient;

    private ISerializer serializer;

    /**
     * Keyed by step id; send takes the map's values in the map's own iteration order, not the
     * order of the append calls.
     */
    Map<String, MSBatchRequestStep> requestInfoMap = new ConcurrentHashMap<>();

    public static final String graphEndpoint = "https://graph.microsoft.com/v1.0";

    public static final String ContentType = "Content-Type";

    /**
     * 批处理id
     */
    AtomicInteger  atomicInteger = new AtomicInteger(0);

    private BatchApi(String identifier) {
        // Any failure here leaves okHttpClient and serializer null, and send then throws
        // IOException instead of posting.
        try {
            IHttpProvider httpProvider = AuthProviderManager.getIntance()
                    .getProvider(identifier)
                    .getHttpProvider();
            serializer = httpProvider.getSerializer();
            okHttpClient  = AuthProviderManager.getIntance().getOkHttpClientByIdentifier(identifier);
        }catch (Exception e){
            Ms365LogUtils.e("BatchApi init error",e);
        }
    }

    public static BatchApi getIntance(String identifier){
        // Returns a new instance on every call, so steps and responses are never shared between
        // batches.
        return new BatchApi(identifier);
    }


    /**
     * 添加批处理请求
     * @param request
     * @param dependsOnList
     * @return
     */
    public BatchApi append(final Request request,final List<String> dependsOnList){
        // Automatic ids are "1", "2" and so on, drawn from the same counter that suffixes
        // duplicate ids.
        String id =  String.valueOf(atomicInteger.incrementAndGet());
        return append(id,request,dependsOnList);
    }

    /**
     *
     * @param id 自定义id（！=graph api 添加的请求头） 可用于getSerialObj()方法获取指定请求的响应
     * @param request
     * @param dependsOnList  依赖的请求头 例如移动邮件时移动操作依赖于获取邮件的请求
     * @return
     */
    public BatchApi append(String id, final Request request,final List<String> dependsOnList){
        // A taken id gets a counter suffix instead of replacing the earlier step: with the counter
        // at 1, a second "a" is stored as "a--2". The caller is not told the new id, so a renamed
        // step is reached only through getAllSerialObj.
        if (requestInfoMap.containsKey(id)){
            id+="--"+atomicInteger.incrementAndGet();
        }
        MSBatchRequestStep batchRequestStep = new MSBatchRequestStep(id,request,dependsOnList);
        requestInfoMap.put(id,batchRequestStep);
        return this;
    }


    /**
     * 调用该方法来执行请求
     * @return
     * @throws IOException
     */
    public BatchApi send() throws IOException {
        if (okHttpClient == null) {
            throw new IOException("BatchApi is not initialized for this identifier");
        }
        List<MSBatchRequestStep> list = new ArrayList<>(requestInfoMap.values());
        MSBatchRequestContent reqContent = new MSBatchRequestContent(list);
        String msBatchRequest = reqContent.getBatchRequestContent();
        Request batchRequest =
                new Request.Builder()
                        .url(graphEndpoint + "/$batch")
                        .post(
                                RequestBody.create(
                                        MediaType.parse("application/json"), msBatchRequest))
                        .build();

        // Runs synchronously on the calling thread; the whole batch is one HTTP POST, and each
        // step's own status is checked only when that step is read.
        Response response = okHttpClient.newCall(batchRequest).execute();
        responseContent = new MSBatchResponseContent(response);
        return this;
    }

    public <T> T getSerialObj(String messageId, Class<T> clazz) {
        if (responseContent == null) return null;

        // 如果要获取原始 Response，传入 Response.class
        if (clazz == Response.class){
            // A raw Response skips the status checks in getResponseString.
            return (T) responseContent.getResponseById(messageId);
        }

        String json = getResponseString(messageId);
        // For String.class the body comes back as is, or null when getResponseString rejected the
        // step.
        if (clazz == String.class){
            return (T)json;
        }

        if (TextUtils.isEmpty(json)) return null;
        return serializer.deserializeObject(json ,clazz);
    }

    public ISerializer getSerializer() {
        return serializer;
    }

    /**
     * Keyed by the ids as stored, suffixed ones included; steps whose read returns null are left
     * out, so an empty map can mean that every step failed.
     */
    public <T>  Map<String,T> getAllSerialObj(Class<T> tClass){
        if (responseContent == null)return null;
        Map<String,T> dataMap = new HashMap<>();
        for (String id :requestInfoMap.keySet()){
            T e = getSerialObj(id,tClass);
            if (e==null){
                continue;
            }
            dataMap.put(id,e);
        }
        return dataMap;
    }

    /**
     * Returns the body only for a success with content: a missing response, any code of 400 or
     * above, 202, 204 or 304 is logged and turned into null. The body is read before the checks,
     * so error bodies reach the log.
     */
    private String getResponseString(String messageId){
        try {
            Response response =  responseContent.getResponseById(messageId);
            if (response==null){
                throw new IOException("response is null, id:"+messageId);
            }
            String body = response.body().string();
            if (response.code()>=400){
                throw new IOException(messageId + " code is "+response.code()+", msg:"+body);
            }
            if (response.code() == HttpURLConnection.HTTP_NO_CONTENT || response.code() == HttpURLConnection.HTTP_NOT_MODIFIED){
                throw new IOException(messageId + " code is "+response.code()+", msg:"+body);
            }
            if (response.code() == 202) {
                throw new IOException(messageId + " code is "+response.code()+", response is empty");
            }
            return body;
        }catch (IOException exception){
            Ms365LogUtils.e("getResponseString id:"+messageId+",error:",exception);
            return null;
        }
    }

}
