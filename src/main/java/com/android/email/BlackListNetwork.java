/*
 * Posts form-encoded requests to a remote blacklist service through one shared HTTP client and
 * turns the replies into JSONObject results. getInstance builds a single instance from the
 * application context, and that instance creates the client once, with proxy settings read at that
 * moment. Each request method builds named form fields, looks up the service host from a system
 * setting on every call, and posts to a fixed path under that host. It returns the parsed body, or
 * null when the status is not 200 or the body is blank. submitBlackList first flattens its list of
 * maps into JSON-like text with the private helpers.
 */
package com.android.email;

import android.content.Context;
import android.net.Proxy;
import android.provider.Settings;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.joor.Reflect;
import org.json.JSONException;
import org.json.JSONObject;

public final class BlackListNetwork {
    /**
     * Writes only when Email.DEBUG is true, so parameter values and replies reach the log only
     * then.
     */
    private static void logDebug(String msg) {
        if (Email.DEBUG) {
            Log.d("BlackListNetwork", msg);
        }
    }

    private Context context;

    /**
     * Shared by all requests; its thread-safe connection manager lets several threads post at
     * once.
     */
    private HttpClient client;
    private static BlackListNetwork instance;

    private BlackListNetwork(Context context) {
        // Keeps the application context so the long-lived singleton does not hold on to an
        // Activity or another short-lived context.
        this.context = context.getApplicationContext();
        initClient();
    }

    private void configureProxy(HttpParams params) {
        // Calls a static Proxy method by reflection and, if it returns a host, routes every
        // request through it; this runs once from initClient, so later proxy changes do not reach
        // this client.
        HttpHost host = Reflect.on(Proxy.class).call("getPreferredHttpHost", context, null).get();
        if (host != null) {
            params.setParameter(ConnRoutePNames.DEFAULT_PROXY, host);
        }
    }

    /**
     * Sends the fields as a url-encoded form and returns the parsed reply; IOException comes from
     * the network, and JSONException comes when a 200 body is not valid JSON.
     */
    public JSONObject getBlackListNumber(String p0, String p1, String p2, String p3, String p4, String p5, String p6) throws ParseException, IOException, JSONException {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("p0", p0));
        params.add(new BasicNameValuePair("p1", p1));
        params.add(new BasicNameValuePair("p2", p2));
        params.add(new BasicNameValuePair("p3", p3));
        params.add(new BasicNameValuePair("p4", p6));
        params.add(new BasicNameValuePair("p5", p5));

 	      UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params);
 	      logDebug("getBlackListNumberNew提交的参数");
 	      logDebug("p0: " + p0);
 	      logDebug("p1: " + p1);
 	      logDebug("p2: " + p2);
 	      logDebug("p3: " + p3);
 	      logDebug("p4: " + p6);
 	      logDebug("p5: " + p5);
 	      // The name of the host setting is read by reflection from a static field of
 	      // Settings.System, then its value is fetched with a built-in default host; doing this
 	      // per call lets a changed setting take effect on the next request.
 	      String key = Reflect.on(Settings.System.class).get("MEIZU_TOOLS_HOST");
 	      String toolsHost = Reflect.on(Settings.System.class).call("getString", context.getContentResolver(), key, "http://service-host.example").get();
 	      HttpPost post = new HttpPost(toolsHost + "/service/bl_phoneAct/getBlackListNumberNew.jsonp");
 	      post.setEntity(entity);
 	      // Blocks until the reply arrives, so callers run this off the main thread.
 	      HttpResponse response = client.execute(post);
        int statusCode = response.getStatusLine().getStatusCode();
        if (statusCode == HttpStatus.SC_OK) {
     	      // Reading the body consumes it, which returns the connection to the pool.
     	      String entityString = EntityUtils.toString(response.getEntity());
     	      logDebug("getBlackListNumberNew返回成功: " + entityString);
     	      if (!isBlank(entityString)) {
     		        return new JSONObject(entityString);
     	      }
        } else {
        	logDebug("getBlackListNumberNew返回出错:" + statusCode);
        	// Consuming the unread body on error frees the pooled connection for the next request.
        	if (response.getEntity() != null) response.getEntity().consumeContent();
        }
        // Reached on a non-200 status or a blank body.
        return null;
    }

    /**
     * Follows the same request flow as getBlackListNumber against the version path, returning null
     * on a non-200 status or a blank body.
     */
    public JSONObject getBlackListVersion(String p0, String p1, String p2, String p3, String p4) throws ParseException, IOException, JSONException {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("p0", p0));
        params.add(new BasicNameValuePair("p1", p1));
        params.add(new BasicNameValuePair("p2", p2));
        params.add(new BasicNameValuePair("p3", p4));
        params.add(new BasicNameValuePair("p4", p3));
        logDebug("getBlackListVersionNew提交的参数");
        logDebug("p0: " + p0);
        logDebug("p1: " + p1);
        logDebug("p2: " + p2);
        logDebug("p3: " + p4);
        logDebug("p4: " + p3);

        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params);
        String key  = Reflect.on(Settings.System.class).get("MEIZU_TOOLS_HOST");
        String toolsHost = Reflect.on(Settings.System.class).call("getString", context.getContentResolver(), key, "http://service-host.example").get();
        HttpPost httpPost = new HttpPost(toolsHost + "/service/bl_phoneAct/getBlackListVersionNew.jsonp");
        httpPost.setEntity(entity);

        HttpResponse response = client.execute(httpPost);
        int statusCode = response.getStatusLine().getStatusCode();
        if (statusCode == HttpStatus.SC_OK) {
            String result = EntityUtils.toString(response.getEntity());
            logDebug("getBlackListVersionNew返回成功: " + result);
            if (!isBlank(result)) {
                return new JSONObject(result);
            }
        } else {
        	    logDebug("getBlackListVersionNew返回出错:" + statusCode);
        	    if (response.getEntity() != null) response.getEntity().consumeContent();
        }
        return null;
    }

    /**
     * Synchronized so concurrent first calls create only one instance; the context from the first
     * call is the one kept.
     */
    public static synchronized BlackListNetwork getInstance(Context context) {
        if (instance == null) {
            instance = new BlackListNetwork(context);
        }
        return instance;
    }

    private void initClient() {
        HttpParams httpParams = new BasicHttpParams();
        // HTTP/1.1 with Expect: 100-continue, so the client sends headers first and waits for the
        // server before sending the form body.
        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(httpParams, HTTP.ISO_8859_1);
        HttpProtocolParams.setUseExpectContinue(httpParams, true);

        configureProxy(httpParams);

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        // Plain and TLS schemes on their default ports, using the library's default socket
        // factories.
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        SSLSocketFactory sslFactory = SSLSocketFactory.getSocketFactory();
        schemeRegistry.register(new Scheme("https", sslFactory, 443));

        ClientConnectionManager ccm = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
        client = new DefaultHttpClient(ccm, httpParams);
    }

    private boolean isBlank(String str) {
        // Whitespace-only text counts as blank, e.g. "  " trims to length 0.
        return (str == null || str.trim().length() == 0);
    }

    private String escapeJson(Object o) {
        // Backslash is escaped first so the backslashes added before quotes are not doubled again;
        // e.g. a'b becomes a\'b.
        return o.toString().replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"");
    }

    /**
     * Joins each non-blank map inside brackets, e.g. two maps give [{...},{...}]; an empty list,
     * or one whose maps all come out blank, gives an empty string rather than [].
     */
    private String mapListToJson(List<HashMap<String, Object>> objects) {
        if (objects.isEmpty()) return "";
        StringBuilder builder = new StringBuilder();
        boolean first = true;
        for (HashMap<String, Object> obj : objects) {
            String objectString = null;
            objectString = mapToJson(obj);
            if (!isBlank(objectString)) {
                if (first) {
                    first = false;
                } else {
                    builder.append(",");
                }
                builder.append(objectString);
            }
        }
        if (builder.length() > 0) {
            builder.insert(0, "[");
            builder.append("]");
        }
        return builder.toString();
    }

    private String mapToJson(HashMap<String, Object> map) {
        // An empty map returns null, while a map whose entries are all skipped returns an empty
        // string; callers treat both as blank.
        if (map.isEmpty()) return null;
        StringBuilder builder = new StringBuilder();
        boolean first = true;
        // Entries follow HashMap iteration order, so key order in the output is not fixed;
        // non-string keys, blank keys and null or blank values are skipped.
        for (Object key : map.keySet()) {
            Object value = map.get(key);
            if (key instanceof String) {
                // An ArrayList value is written as an unquoted list; if that list yields nothing,
                // the whole entry is dropped.
                if (value instanceof ArrayList) {
                    String valueString = stringListToJson((ArrayList) value);
                    if (!isBlank((String)key) && !isBlank(valueString)) {
                        if (first) {
                            first = false;
                        } else {
                            builder.append(",");
                        }
                        builder.append("'").append(escapeJson(key)).append("'");
                        builder.append(":");
                        builder.append(valueString);
                    }
                } else if (value != null) {
                    if (!isBlank((String) key) && !isBlank(value.toString())) {
                        if (first) {
                            first = false;
                        } else {
                            builder.append(",");
                        }
                        builder.append("'").append(escapeJson(key)).append("'");
                        builder.append(":");
                        // Other values go through toString inside single quotes, e.g. key n with
                        // Integer 5 gives 'n':'5'.
                        builder.append("'").append(escapeJson(value)).append("'");
                    }
                }
            }
        }
        if (builder.length() > 0) {
            builder.insert(0, "{");
            builder.append("}");
        }
        return builder.toString();
    }

    private String stringListToJson(ArrayList<String> stringList) {
        // Non-string and blank elements are skipped, e.g. ["u", "", "v"] gives ['u','v']; an empty
        // list returns null, and a list of only skipped elements returns an empty string.
        if (stringList.isEmpty()) return null;
        StringBuilder builder = new StringBuilder();
        boolean first = true;
        for (Object object : stringList) {
            if (object instanceof String) {
                if (!isBlank((String)object)) {
                    if (first) {
                        first = false;
                    } else {
                        builder.append(",");
                    }
                    builder.append("'").append(escapeJson(object)).append("'");
                }
            }
        }
        if (builder.length() > 0) {
            builder.insert(0, "[");
            builder.append("]");
        }
        return builder.toString();
    }

    /**
     * Flattens the maps with mapListToJson, sends the result as form field p3, then posts to the
     * submit path like the other requests.
     */
    public JSONObject submitBlackList(String p0, String p1, String p2, ArrayList<HashMap<String, Object>> p3, String p5, String p4)
            throws ClientProtocolException, IOException, JSONException {
        // An empty result is still sent, as an empty field value.
        String p3String = mapListToJson(p3);

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("p0", p0));
        params.add(new BasicNameValuePair("p1", p1));
        params.add(new BasicNameValuePair("p2", p2));
        params.add(new BasicNameValuePair("p3", p3String));
        params.add(new BasicNameValuePair("p4", p4));
        params.add(new BasicNameValuePair("p5", p5));

        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params);

        logDebug("submitBlackListNew提交的参数");
        logDebug("p0: " + p0);
        logDebug("p1: " + p1);
        logDebug("p2: " + p2);
        logDebug("p3: " + p3String);
        logDebug("p4: " + p4);
        logDebug("p5: " + p5);

        String key  = Reflect.on(Settings.System.class).get("MEIZU_TOOLS_HOST");
        String toolsHost = Reflect.on(Settings.System.class).call("getString", context.getContentResolver(), key, "http://service-host.example").get();
        HttpPost httpPost = new HttpPost(toolsHost + "/service/bl_phoneAct/submitBlackListNew.jsonp");
        httpPost.setEntity(entity);

        HttpResponse response = client.execute(httpPost);
        int statusCode = response.getStatusLine().getStatusCode();
        if (statusCode == HttpStatus.SC_OK) {
            String result = EntityUtils.toString(response.getEntity());
            logDebug("submitBlackListNew返回成功: " + result);
            if (!isBlank(result)) {
                return new JSONObject(result);
            }
        } else {
        	logDebug("submitBlackListNew返回出错:" + statusCode);
        	if (response.getEntity() != null) response.getEntity().consumeContent();
        }
        return null;
    }

}
