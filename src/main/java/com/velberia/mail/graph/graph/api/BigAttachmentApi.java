/*
 * Uploads large file attachments to an upload session URL with OkHttp PUT requests, either in 3
 * MiB pieces read from a File or as one stream, plus a deprecated route through the SDK's
 * ChunkedUploadProvider. After each PUT the chunk loop asks getNextStartPosition where the server
 * wants the next piece to begin, and stops on the two negative sentinels for done and failed.
 * uploadAttachment builds each PUT from the header helpers in AttachmentApi, and getErrorInfo
 * turns a rejected response into the exception message.
 */
package com.velberia.mail.graph.graph.api;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.velberia.mail.graph.graph.api.send.FileAttachmentExtra;
import com.velberia.mail.graph.graph.authprovider.AuthProviderManager;
import com.velberia.mail.graph.graph.authprovider.custom.OkhttpProvider;
import com.velberia.mail.graph.graph.bean.ErrorResponse;
import com.velberia.mail.graph.graph.bean.MsAccount;
import com.velberia.mail.graph.graph.bean.UploadChunkResponse;
import com.velberia.mail.graph.graph.odata.builder.OdataBuilder;
import com.velberia.mail.graph.http.ChunkAttachmentRequestBody;
import com.velberia.mail.graph.http.StreamAttachmentRequestBody;
import com.velberia.mail.graph.utils.Ms365LogUtils;
import com.microsoft.graph.concurrency.ChunkedUploadProvider;
import com.microsoft.graph.concurrency.IProgressCallback;
import com.microsoft.graph.core.ClientException;
import com.microsoft.graph.http.CoreHttpProvider;
import com.microsoft.graph.models.extensions.FileAttachment;
import com.microsoft.graph.models.extensions.IGraphServiceClient;
import com.microsoft.graph.models.extensions.UploadSession;
import com.microsoft.graph.options.Option;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class BigAttachmentApi {

    /**
     * 3 * 1024 * 1024 = 3145728 bytes per PUT in the chunked route.
     */
    public static final int BIG_UPLOAD_PEER_CHUNK_SIZE = 3 * 1024 * 1024;

    /**
     * Both sentinels are negative, so they cannot clash with a real byte offset, which is zero or
     * more.
     */
    public static final int CODE_UPLOAD_OK = -2;

    public static final int CODE_UPLOAD_ERROR = -3;

    public static final String DISALLOW_ADD_AUTHTOKEN = "DISALLOW_ADD_AUTHTOKEN";

    /**
     * 使用 ChunkedUploadProvider 分段上传FileAttachment
     *
     * @param context
     * @param account
     * @param inputStream
     * @param extra
     * @param uploadSession
     * @throws IOException
     * */
    @Deprecated
    public static void handlerFileUploadWithProvider(Context context,MsAccount account,
                                                     InputStream inputStream, FileAttachmentExtra extra,
                                                     UploadSession uploadSession) throws IOException {

        IGraphServiceClient graphServiceClient = AuthProviderManager.getIntance().getProvider(account);

        long fileSize = extra.size;
        List<Option> options = OdataBuilder.newIntance()
                .with(AttachmentApi.getAttachmentHeaderOdata())
                .build();

        ChunkedUploadProvider<FileAttachment> chunkedUploadProvider = new ChunkedUploadProvider<>(
                uploadSession,
                graphServiceClient,
                inputStream,
                fileSize,
                FileAttachment.class
        );

        // The callbacks only write to the log, and the select options limit the returned
        // FileAttachment to header fields.
        chunkedUploadProvider.upload(options, new IProgressCallback<FileAttachment>() {
            @Override
            public void progress(long current, long max) {
                Ms365LogUtils.d("progress:"+current+"-"+max);
            }

            @Override
            public void success(FileAttachment fileAttachment) {
                Ms365LogUtils.d("success:");
            }

            @Override
            public void failure(ClientException ex) {
                Ms365LogUtils.e("handlerFileUploadWithProvider:",ex);
            }
        });

    }


    /**
     * 使用chunk 的方式分段上传
     * @throws IOException
     */
    public static void handlerFileUploadWithChunk(Context context,MsAccount account,
                                                  FileAttachmentExtra extra, File file,String uploadUrl) throws IOException {
        // totalSize comes from extra.size, not from the file, and it drives every range and the
        // length of the last piece.
        long totalSize = extra.size;

        OkHttpClient okHttpClient = getOkHttpClient(account);

        // 每段的起始位置由服务端返回的 nextExpectedRanges 决定
        long nextStart = 0;
        while (nextStart != CODE_UPLOAD_OK && nextStart != CODE_UPLOAD_ERROR) {
            long chunkStart = nextStart;
            // Each piece is 3 MiB or whatever remains: for totalSize 7000000 the pieces start at
            // 0, 3145728 and 6291456, and the last one is 708544 bytes long and ends at 6999999.
            long length = Math.min(BigAttachmentApi.BIG_UPLOAD_PEER_CHUNK_SIZE, totalSize - chunkStart);
            long upperBound = chunkStart + length - 1;
            Response response = null;
            int retryCount = 0;

            // Only exceptions are retried, for up to three attempts; a response that
            // getNextStartPosition rejects leaves the loop at once with CODE_UPLOAD_ERROR.
            while (retryCount < 3){
                try {
                    Ms365LogUtils.d("handlerFileUploadWithChunk upload retry:"+retryCount);
                    // The body is rebuilt on each attempt, so a retry reads the same range of the
                    // file again.
                    RequestBody requestBody = new ChunkAttachmentRequestBody(file, chunkStart, length);
                    response = uploadAttachment(requestBody,uploadUrl, totalSize, okHttpClient, chunkStart, length, upperBound);

                    nextStart = getNextStartPosition(response);
                    if (nextStart != CODE_UPLOAD_ERROR){
                        Ms365LogUtils.d("handlerFileUploadWithChunk upload chunk success");
                        // Accepted responses are closed here; a rejected one stays open so that
                        // getErrorInfo can read its body.
                        response.close();
                    }
                }catch (Exception e){
                    Ms365LogUtils.e("handlerFileUploadWithChunk upload chunk error:",e);
                    retryCount++;
                    // Marks the attempt failed, so that running out of retries ends in the
                    // IOException below.
                    nextStart = CODE_UPLOAD_ERROR;
                    continue;
                }
                break;
            }

            if (nextStart == CODE_UPLOAD_ERROR){
                // getErrorInfo closes the response before the IOException is thrown.
                String errorInfo = getErrorInfo(response);
                throw  new IOException(errorInfo);
            }
        }

    }

    private static OkHttpClient getOkHttpClient(MsAccount account) {
        // Builds a new OkHttpClient from the account's builder on every upload call.
        return OkhttpProvider.getOkHttpClient(account.getRealAccount().getId())
                .build();
    }

    /**
     * Prefers the Graph error message from a JSON error body; a null response, an unreadable body
     * or a body without that message gives "error when upload". A non-null response is closed in
     * every case.
     */
    private static String getErrorInfo(Response response) {
        if (response !=null){
            try {
                InputStream inputStream = response.body().byteStream();
                if (inputStream !=null){
                    String body = CoreHttpProvider.streamToString(inputStream);
                    if (!TextUtils.isEmpty(body)){
                        ErrorResponse errorResponse =
                                new Gson().fromJson(body,ErrorResponse.class);
                        if (errorResponse != null && errorResponse.error != null
                                && !TextUtils.isEmpty(errorResponse.error.message)){
                            return errorResponse.error.message;
                        }
                    }
                }
            }catch (Exception e){
                //ignore
            }finally {
                response.close();
            }
        }
        return "error when upload";
    }

    private static Response uploadAttachment(RequestBody requestBody,
                                             String uploadUrl, long totalSize, OkHttpClient okHttpClient,
                                             long nextStart, long readedSize, long upperBound) throws IOException {

        // HttpUrl.parse returns null for a malformed uploadUrl, which then fails here with a
        // NullPointerException.
        HttpUrl httpUrl = HttpUrl.parse(uploadUrl).newBuilder()
                .addQueryParameter("SPECIAL_KEY",BigAttachmentApi.DISALLOW_ADD_AUTHTOKEN)
                .build();

        // Content-Length is the piece length and Content-Range uses the inclusive upperBound, for
        // example bytes 3145728-6291455/7000000 for the second 3 MiB piece.
        Request request = new Request.Builder()
                .url(httpUrl)
                .header(AttachmentApi.ContentLength,String.valueOf(readedSize))
                .header(AttachmentApi.ContentRange,
                        AttachmentApi.buildContentRange(nextStart,upperBound,totalSize))
                .header(AttachmentApi.ContentType,AttachmentApi.STREAM_CONTENT_TYPE)
                .put(requestBody)
                .build();
        Call call = okHttpClient.newCall(request);
        // Executes synchronously; the caller owns the returned Response and closes it.
        return call.execute();
    }

    /**
     * -2 为上传完毕
     * -3 为上传失败
     * @param response
     * @return
     */

    private static long getNextStartPosition(Response response) {
        // Starts as the failure sentinel, so any code other than 200 and 201, any parse error, and
        // a 200 without expected ranges all come back as CODE_UPLOAD_ERROR.
        long nextPosition =CODE_UPLOAD_ERROR;
        try {
            if (response.code() == HttpURLConnection.HTTP_OK){
                String bodyStr = response.body().string();
                if (!TextUtils.isEmpty(bodyStr)){

                    UploadChunkResponse chunkResponse = new Gson().fromJson(bodyStr,UploadChunkResponse.class);
                    if (chunkResponse !=null &&
                            chunkResponse.nextExpectedRanges != null
                            && chunkResponse.nextExpectedRanges.size() > 0){
                        // Only the first range counts: "3145728-" and "3145728-6999999" both give
                        // 3145728, and a value without a dash is parsed whole.
                        String range = chunkResponse.nextExpectedRanges.get(0);
                        int dash = range.indexOf('-');
                        nextPosition= Long.parseLong(dash >= 0 ? range.substring(0, dash) : range);
                    }
                }

            }else if (response.code() == HttpURLConnection.HTTP_CREATED){
                // 201 Created signals that the last piece was accepted and the attachment now
                // exists.
                nextPosition = CODE_UPLOAD_OK;
            }
        }catch (Exception e){
            //ignore
        }
        Ms365LogUtils.d("getNextStartPosition:"+nextPosition);
        return nextPosition;
    }

    /**
     * 上传时直接使用输入流的方式上传
     * @param context
     * @param account
     * @param extra
     * @param uploadUrl
     * @throws IOException
     */
    public static void handlerFileUploadWithStream(Context context,MsAccount account,
                                                   FileAttachmentExtra extra,String uploadUrl)
            throws IOException {

        long totalSize = extra.size;

        OkHttpClient okHttpClient = getOkHttpClient(account);
        // One body covers the whole file; it is sent as range 0 to totalSize - 1 on every attempt
        // and is reused across retries.
        RequestBody requestBody = new StreamAttachmentRequestBody(context,extra,totalSize);
        int retryCount = 0;
        long nextStart = 0;
        Response response = null;
        // Here a rejected response triggers a retry, for up to three attempts, while an exception
        // from uploadAttachment is not caught and leaves the method at once.
        while (retryCount < 3){
            Ms365LogUtils.d("handlerFileUploadWithStream upload retry:"+retryCount);
            // Closes the previous rejected response before the next attempt.
            if (response != null){
                response.close();
            }
            response = uploadAttachment(requestBody,uploadUrl, totalSize,
                    okHttpClient, 0, totalSize, totalSize-1);

            nextStart = getNextStartPosition(response);
            if (nextStart ==-3){
                retryCount++;
                continue;
            }else {
                // Any value other than -3 ends the loop as a success.
                Ms365LogUtils.d("handlerFileUploadWithStream upload  success");
                response.close();
                break;
            }
        }

        // The last rejected response is still open and supplies the error message.
        if (nextStart ==-3){
            String errorInfo = getErrorInfo(response);
            throw  new IOException(errorInfo);
        }

    }
}
