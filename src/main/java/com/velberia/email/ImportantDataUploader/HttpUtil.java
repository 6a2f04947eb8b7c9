package com.velberia.email.ImportantDataUploader;

import com.velberia.email.ImportantDataUploader.Utils.LogUtil;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Process-wide singleton holding one HTTP client. Only the https scheme on port 443 is registered,
 * so a URL with any other scheme fails at execute time.
 */
public class HttpUtil {
    private static final int DEFAULT_CONN_TIMEOUT = 2000;
    private static final int DEFAULT_SO_TIMEOUT = 10000;

    private static final String UPLOAD_URL = "https://collect.example/reporter";

    private static final String SERVER_MESSAGE = "msg";
    private static final String SUCCESS = "SUCCESS";

    private static HttpUtil mHttpUtil = null;
    DefaultHttpClient mHttpClient;

    private HttpUtil() {

        BasicHttpParams httpParams = new BasicHttpParams();
        // Connecting may take up to 2 s and each socket read up to 10 s before the call fails.
        HttpConnectionParams.setConnectionTimeout(httpParams, DEFAULT_CONN_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParams, DEFAULT_SO_TIMEOUT);

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(),
                443));
        // The thread-safe connection manager lets uploads running on separate threads share this
        // one client.
        mHttpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(httpParams,
                schemeRegistry), httpParams);
    }

    public static HttpUtil getInstance() {
        if (mHttpUtil == null) {
            synchronized (HttpUtil.class) {
                if (mHttpUtil == null) {
                    mHttpUtil = new HttpUtil();
                }
            }
        }
        return mHttpUtil;
    }

    /**
     * Blocking call. Returns true only when the response body is a JSON object whose "msg" equals
     * "SUCCESS". A non-JSON body, a missing key, an HTTP error or a network failure all return
     * false.
     */
    public boolean uploadDataToServer(String dataJson) {
        HttpPost httpPost = new HttpPost(UPLOAD_URL);
        boolean ret = false;
        String serverMsg = "";
        try {
            StringEntity entity = new StringEntity(dataJson, "UTF-8");
            entity.setContentType("application/json");
            httpPost.setEntity(entity);

            HttpResponse response = mHttpClient.execute(httpPost);
            serverMsg = EntityUtils.toString(response.getEntity());

            JSONObject jsonServerMsg = new JSONObject(serverMsg);
            if (SUCCESS.equals(jsonServerMsg.getString(SERVER_MESSAGE))) {
                LogUtil.i(ImportantDataUploader.TAG, "Upload data success!");
                ret = true;
            } else {
                LogUtil.e(ImportantDataUploader.TAG, "Upload data fail! error message: " + serverMsg);
            }
        } catch (Exception e) {
            LogUtil.e(ImportantDataUploader.TAG, "Upload data fail! exception message: " + e.getMessage());
            e.printStackTrace();
        } finally {
            // Aborting in every case releases the connection back to the manager, even when the
            // body was never read.
            httpPost.abort();
        }
        return ret;
    }

}
