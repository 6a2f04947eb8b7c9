/*
 * OkHttp interceptor that logs each request's status, method and URL through Ms365LogUtils once a
 * response is back. For status 400 and above it also appends the response body, when the body is
 * text in identity or gzip encoding. It reads the body through buffer copies, so the response it
 * returns can still be consumed. Network failures are logged and rethrown unchanged.
 */
package com.velberia.mail.graph.graph.authprovider.custom;

import android.text.TextUtils;

import com.velberia.mail.graph.utils.Ms365LogUtils;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpHeaders;

import okio.Buffer;
import okio.BufferedSource;
import okio.GzipSource;

public class GraphLogInterceptor implements Interceptor {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private  Ms365LogUtils.GraphLogListener logListener;
    /**
     * The listener is captured at construction; if Ms365LogUtils sets it later, this instance
     * still sees the old value and skips logging.
     */
    public GraphLogInterceptor(){
        this.logListener= Ms365LogUtils.logListener;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request=chain.request();
        Response response=getResponse(chain,request);
        // Without a listener nothing is built or logged.
        if (null==logListener){
            return response;
        }
        int code = response.code();
        boolean isErrorCode= isErrorCode(code);
        StringBuilder stringBuilder=new StringBuilder();
        stringBuilder.append(parseRequestInfo(request,code));
        if (isErrorCode){
            String responseInfo=pareErrorResponseInfo(response);
            if (!TextUtils.isEmpty(responseInfo)){
                stringBuilder.append("\n\t\t\t").append(responseInfo);
            }
        }

        Ms365LogUtils.dNetLog(stringBuilder.toString());

        return response;
    }

    private Response getResponse(Chain chain, Request request) throws IOException {
        Response response;
        String url=request.url().toString();
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            Ms365LogUtils.e("error when getResponse\n-->"+url+"\n",  e);
            throw e;
        }
        return response;
    }

    /**
     * Returns null when the body is absent, uses an unsupported encoding, looks binary or reports
     * zero length.
     */
    private String pareErrorResponseInfo(Response response) throws IOException {
        if (!HttpHeaders.hasBody(response)) {
            return null;
        }
        Headers headers = response.headers();
        if (bodyHasUnknownEncoding(headers)) {
            return null;
        }
        ResponseBody responseBody = response.body();
        BufferedSource source = responseBody.source();
        // Forces the whole body into the source's buffer so it can be copied without draining what
        // the caller reads.
        source.request(Long.MAX_VALUE); // Buffer the entire body.
        Buffer buffer = source.buffer();
        Long gzippedLength = null;
        if ("gzip".equalsIgnoreCase(headers.get("Content-Encoding"))) {
            gzippedLength = buffer.size();
            // Decompresses a clone so the original gzipped bytes stay in the source for the
            // caller.
            try (GzipSource gzippedResponseBody = new GzipSource(buffer.clone())) {
                buffer = new Buffer();
                buffer.writeAll(gzippedResponseBody);
            }
        }
        if (!isPlaintext(buffer)) {
            return null;
        }
        long contentLength = responseBody.contentLength();
        Charset charset = UTF8;
        MediaType contentType = responseBody.contentType();
        if (contentType != null) {
            charset = contentType.charset(UTF8);
        }
        // Length -1 (unknown) still reads; only an explicit 0 skips.
        if (contentLength != 0) {
            return buffer.clone().readString(charset);
        }
        return null;
    }


    private String parseRequestInfo(Request request,int code) {
        return  code+" "+request.method()+" "+request.url().toString();
    }

    private static boolean bodyHasUnknownEncoding(Headers headers) {
        String contentEncoding = headers.get("Content-Encoding");
        return contentEncoding != null &&
                !contentEncoding.equalsIgnoreCase("identity") &&
                !contentEncoding.equalsIgnoreCase("gzip");
    }
    /**
     * Checks at most the first 16 code points of a 64-byte prefix; any control character other
     * than whitespace, or a code point cut off at the prefix end, counts as binary.
     */
    static boolean isPlaintext(Buffer buffer) {
        try {
            Buffer prefix = new Buffer();
            // A 10-byte body copies 10 bytes; a 500-byte body copies 64.
            long byteCount = buffer.size() < 64 ? buffer.size() : 64;
            buffer.copyTo(prefix, 0, byteCount);
            for (int i = 0; i < 16; i++) {
                if (prefix.exhausted()) {
                    break;
                }
                int codePoint = prefix.readUtf8CodePoint();
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (EOFException e) {
            return false;
        }
    }
    private boolean isErrorCode(int code){
        return code>=400;
    }

}
