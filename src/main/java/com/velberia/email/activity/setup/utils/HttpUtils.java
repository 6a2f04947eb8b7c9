/*
 * Sends form-encoded POST requests through one Apache HttpClient and reports the outcome through a
 * callback. The client is built once in the constructor, with a caller-chosen connection timeout
 * and a fixed 10-second socket timeout, and every request reuses it. Non-blank content is passed
 * through DESUtil.encode and sent as field "data", with DESUtil.encodeMd5 of that result sent as
 * "sign". On status 200 the body is read, optionally run through DESUtil.decode, and passed to
 * exeIfsuccess when non-empty; every other outcome goes to exeIferr.
 */
package com.velberia.email.activity.setup.utils;

import android.text.TextUtils;
import android.util.Log;

import com.velberia.email.jni.DESUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpUtils {

    private static final String TAG = "HttpUtils";
    public static final boolean HTTP_DEBOG = false;

    private HttpClient mHttpClient;

    // 请求超时->2s
    private static int DEFAULT_CONN_TIMEOUT = 2 * 1000;

    // 服务器处理时间超时->10s
    private static int DEFAULT_SO_TIMEOUT = 10 * 1000;

    // 成功响应码
    private static int OK_RESPONSE = 200;

    public HttpClient getHttpClient() {
        return mHttpClient;
    }

    public interface HttpCallBack {
        public void exeIfsuccess(Object str);
        public void exeIferr();
    }

    /**
     * Builds the client right away; the CertificateException declared by getHttpClient is only
     * printed, so the object is returned either way.
     */
    public HttpUtils(int connTimeOut) {
        try {
            getHttpClient(connTimeOut);
        } catch (CertificateException e) {
            e.printStackTrace();
        }
    }

    public HttpUtils() {
        this(DEFAULT_CONN_TIMEOUT);
    }

    /**
     * The caller sets only the connection timeout; the read timeout is always DEFAULT_SO_TIMEOUT.
     * The new client replaces mHttpClient.
     */
    private void getHttpClient(int connTimeOut) throws CertificateException {
        HttpParams ps = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(ps, connTimeOut);
        HttpConnectionParams.setSoTimeout(ps, DEFAULT_SO_TIMEOUT);
        mHttpClient = new DefaultHttpClient(ps);
    }

    /**
     * Sends an empty form body with no callback, so the response is only logged.
     */
    public void getRequest(HttpPost mHttpRequest) {
        getRequest(mHttpRequest, null, null, true);
    }

    public void getRequest(HttpPost mHttpRequest, String content) {
        getRequest(mHttpRequest, content, null, true);
    }

    /**
     * hasEncode controls only how the response is decoded; the request content is encoded whenever
     * it is non-blank.
     */
    public void getRequest(HttpPost mHttpRequest, String content,
            HttpCallBack callback,boolean hasEncode) {
        BufferedReader reader = null;
        try {
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            // Null or whitespace-only content adds no fields, so the POST still goes out with an
            // empty form body.
            if (content != null && !content.trim().equals("")) {
                String data = DESUtil.encode(content);
                String sign = DESUtil.encodeMd5(data);
                nvps.add(new BasicNameValuePair("data", data));
                nvps.add(new BasicNameValuePair("sign", sign));
            }
            // 用于请求的HttpPost对象的具体方法setEntity。这个方法使用一个HttpEntity来作为参数
            HttpEntity entity = null;
            // This UTF-8 entity replaces any entity already set on the passed request.
            entity = new UrlEncodedFormEntity(nvps, "UTF-8");
            mHttpRequest.setEntity(entity);
            HttpResponse mHttpResponse = mHttpClient.execute(mHttpRequest);
            // 得到响应码
            int responseStatus = mHttpResponse.getStatusLine().getStatusCode();
            Log.i(TAG, "response status code------->" + responseStatus);
            // Only an exact 200 counts as success; for example 204 or 301 goes straight to
            // exeIferr.
            if (responseStatus == OK_RESPONSE) {
                StringBuilder sb = new StringBuilder();
                reader = new BufferedReader(new InputStreamReader(
                        mHttpResponse.getEntity().getContent()));

                String line = null;
                // readLine drops line terminators, so a two-line body "a" and "b" becomes "ab".
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                String json = sb.toString();
                if (hasEncode) {
                    // Decodes the joined raw body with a null second argument; with hasEncode
                    // false the raw text is used as is.
                    json = DESUtil.decode(sb.toString(),null);
                }
                Log.i(TAG, "json--------------->\n" + json);
                // Without a callback the method returns after logging, and the finally block still
                // closes the reader.
                if (callback == null) {
                    return;
                }
                // TextUtils.isEmpty treats both null and "" as empty, so a decode that yields null
                // is reported as an error.
                if (!TextUtils.isEmpty(json)) {
                    callback.exeIfsuccess(json);
                } else {
                    callback.exeIferr();
                }
            } else if (callback != null) {
                callback.exeIferr();
            }
        } catch (Exception e) {
            // Timeouts, encode or decode failures, and exceptions thrown inside exeIfsuccess all
            // land here, so a throwing success handler is followed by exeIferr.
            if (callback != null) {
                callback.exeIferr();
            }
            e.printStackTrace();
        } finally {
            // reader is set only on the 200 path, so other paths have nothing to close.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
