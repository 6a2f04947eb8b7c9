/*
 * Collects a URI, request headers, timeouts, method, an optional body and a proxy, then builds an
 * HttpURLConnection from them in generateHttpUrlConnection. A plain "http" URI is opened directly.
 * Any other scheme is rewritten to https and, when a manager is supplied, gets the socket factory
 * registered under the original scheme. Headers and positive timeouts are then applied, and any
 * body is written before the connection is returned.
 */
package com.velberia.emailcommon.utility;

import android.text.TextUtils;

import com.velberia.log.utils.LogUtils;
import com.email.sdk.utility.EmailClientConnectionManager;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class HttpUriParam {
    /**
     * Each entry becomes a request property on the generated connection.
     */
    private Map<String, String> mParams;
    private String mUri;
    /**
     * -1 means the connection keeps its default; only values above zero are applied.
     */
    private int mConnectTimeout = -1;
    private int mReadTimeout = -1;
    private String mRequestMethod;
    /**
     * Null means no request body and no output on the connection.
     */
    private byte[] mOut;
    private Proxy mProxy;

    public HttpUriParam(String mUri) {
        this.mUri = mUri;
        mParams = new HashMap<String, String>();
    }

    /**
     * Entries are merged, and an existing key is overwritten.
     */
    public void setParams(Map<String, String> params) {
        mParams.putAll(params);
    }

    public void setParam(String key, String value) {
        mParams.put(key, value);
    }

    public Map<String, String> getParams() {
        return mParams;
    }

    public String getUri() {
        return mUri;
    }

    public String remove(String key) {
        return mParams.remove(key);
    }

    public void clean() {
        // Clears only the URI and headers; timeouts, method, body and proxy stay as they were.
        mUri = null;
        mParams.clear();
    }

    public void setConnectTimeout(int timeout) {
        this.mConnectTimeout = timeout;
    }

    public void setReadTimeout(int timeout) {
        this.mReadTimeout = timeout;
    }

    public void setRequestMethod(String method) {
        this.mRequestMethod = method;
    }

    public void setEntity(byte[] out) {
        this.mOut = out;
    }

    public void setUri(String uri) {
        this.mUri = uri;
    }

    /**
     * Builds a form-style body without URL encoding, skipping null or empty values. Example: {a=1,
     * b=""} gives "a=1". Pair order follows map iteration. An empty map yields an empty array
     * rather than null, so output is still enabled.
     */
    public void setEntity(Map<String, String> map) {
        Iterator<String> it = map.keySet().iterator();
        StringBuilder builder = new StringBuilder();
        while (it.hasNext()) {
            String key = it.next();
            String value = map.get(key);
            if (!TextUtils.isEmpty(value)) {
                builder.append(key).append("=").append(value).append("&");
            }
        }
        if (builder.length() > 1) {
            // Drops the trailing '&'.
            builder.setLength(builder.length() - 1);
        }
        // Uses the platform default charset.
        this.mOut = builder.toString().getBytes();
    }

    public void setProxy(Proxy proxy) {
        this.mProxy = proxy;
    }

    public HttpURLConnection generateHttpUrlConnection(EmailClientConnectionManager manager)
            throws IOException {
        if (!TextUtils.isEmpty(mUri)) {
            // A URI with no ':' makes substring throw StringIndexOutOfBoundsException.
            String scheme = mUri.substring(0, mUri.indexOf(':'));
            HttpURLConnection httpURLConnection;
            if ("http".equals(scheme)) {
                URL url = new URL(mUri);
                if (mProxy != null) {
                    httpURLConnection = (HttpURLConnection) url.openConnection(mProxy);
                } else {
                    httpURLConnection = (HttpURLConnection) url.openConnection();
                }
            } else {
                // scheme://host:port/
                String mUri2 = mUri.replace(scheme, "https");
                URL url = new URL(mUri2);
                if (mProxy != null) {
                    httpURLConnection = (HttpsURLConnection) url.openConnection(mProxy);
                } else {
                    httpURLConnection = (HttpsURLConnection) url.openConnection();
                }
                if (manager != null) {
                    SSLSocketFactory factory = null;
                    // The lookup uses the original scheme, not the rewritten "https".
                    factory = (SSLSocketFactory) manager.getRegistry().get(scheme);
                    ((HttpsURLConnection) httpURLConnection).setSSLSocketFactory(factory);
                    if ("httpts".equals(scheme)) {
                        ((HttpsURLConnection) httpURLConnection)
                                .setHostnameVerifier(SSLUtils.ALLOW_ALL_HOSTNAME_VERIFIER);
                    }
                }
            }

            // 设置属性
            for (String p : mParams.keySet()) {
                // Request properties must be set before the connection is opened; writing the body
                // below opens it.
                httpURLConnection.setRequestProperty(p, mParams.get(p));
            }
            if (mConnectTimeout > 0) {
                httpURLConnection.setConnectTimeout(mConnectTimeout);
            }
            if (mReadTimeout > 0) {
                httpURLConnection.setReadTimeout(mReadTimeout);
            }
            if (!TextUtils.isEmpty(mRequestMethod)) {
                httpURLConnection.setRequestMethod(mRequestMethod);
            }
            if (mOut != null) {
                // Must be set before getOutputStream, which also opens the connection and sends
                // the headers.
                httpURLConnection.setDoOutput(true);
                DataOutputStream out = null;
                try {
                    out = new DataOutputStream(httpURLConnection.getOutputStream());
                    out.write(mOut);
                    out.flush();
                } catch (IOException e) {
                    // On a write failure, the connection is dropped and the same exception is
                    // rethrown; finally still closes the stream.
                    httpURLConnection.disconnect();
                    throw e;
                } finally {
                    if (out != null) {
                        out.close();
                    }
                }
            }
            return httpURLConnection;
        } else {
            LogUtils.e("Uri is not initialized");
            // Callers must handle null when the URI is null or empty.
            return null;
        }
    }

}
