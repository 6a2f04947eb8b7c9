/*
 * Sends ad HTTP traffic and builds the signatures and query strings for it. makeSign sorts
 * parameters with sortMapByKey, joins them, appends a hashed key, a secret and the time value, and
 * hashes the whole with AdEncrypt.sha1Hex. doPost sends a JSON body and returns the response text.
 * doGet4AdUpload, which AdData's tracking methods call, fires a GET and reports only the status.
 * makeHttpGetUrl, format and encode turn a parameter map into a URL-encoded query.
 */
package com.velberia.email;

import android.util.Log;

import com.android.emailcommon.utility.Utility;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Comparator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.net.ssl.HttpsURLConnection;

public class AdHttpUtils {

    private final static String TAG = "AdHttpUtils";

    /**
     * Builds name_value| for each entry in ascending key order, then appends the key's SHA-1 hex,
     * the secret and the time value, and hashes all of it. For example, {time=100, a=1} gives
     * "a_1|time_100|" + sha1Hex(key) + secret + "100".
     */
    public static String makeSign(Map<String, String> params, String secret, String key) {
        StringBuffer temp = new StringBuffer();
        Map<String, String> sortMap = sortMapByKey(params);
        Set<Map.Entry<String, String>> entrys = sortMap.entrySet();
        String time = null;
        for (Map.Entry<String, String> entry : entrys) {
            String name = entry.getKey();
            String value = entry.getValue();
            if (name.equals("time")) {
                // The time value is captured during the loop because it is appended a second time
                // after the secret.
                time = value.toString();
            }
            temp.append(name)
                    .append("_")
                    .append(value)
                    .append("|");
        }
        temp.append(AdEncrypt.sha1Hex(key))
                .append(secret)
                .append(time);
        return AdEncrypt.sha1Hex(temp.toString());
    }

    /**
     * Returns the UTF-8 body on HTTP 200, the text "code : message" for any other status, and null
     * if any exception occurs, such as a failed connect or a timeout.
     */
    public static String doPost(String url, String param) {
        HttpURLConnection con = null;
        OutputStream out = null;
        InputStream in = null;
        String result = null;
        try {
            URL reqUrl = new URL(url);
            String protocol = reqUrl.getProtocol().toLowerCase(Locale.US);
            if (protocol.equals("https")) {
                // Uses the platform's default certificate validation
                con = (HttpsURLConnection) reqUrl.openConnection();
            } else if (protocol.equals("http")) {
                con = (HttpURLConnection) reqUrl.openConnection();
            }

            // Both the read and connect timeouts are 5000 ms, so a slow server ends in the catch
            // block.
            con.setReadTimeout(5 * 1000);
            con.setConnectTimeout(5 * 1000);
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setUseCaches(false);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestProperty("X-ET", "E1");
            con.connect();
            out = con.getOutputStream();
            // The body is sent as UTF-8 bytes to match the JSON content type declared above.
            out.write(param.getBytes("UTF-8"));
            out.flush();

            // getResponseCode blocks until the server answers or the read timeout expires.
            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                in = con.getInputStream();
                result = Utility.readInputStream(in, "UTF-8");
            } else {
                result = con.getResponseCode() + " : " + con.getResponseMessage();
                Log.e("AdHttpUtils doPost", con.getResponseCode() + " : " + con.getResponseMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("AdHttpUtils doPost", "error");
        } finally {
            // Cleanup runs on every path, including the exception path, so no connection or stream
            // stays open.
            if (con != null) {
                con.disconnect();
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Returns "ok" on HTTP 200, "code : message" otherwise, or the exception's toString. The
     * response body is never read. AdData passes null params, so its URLs are requested exactly as
     * given.
     */
    public static String doGet4AdUpload(String url, Map<String, String> params) {
        String message = "ok";
        // Only a non-empty map adds a query string; null or empty keeps the URL unchanged.
        if (params != null && params.size() > 0) {
            url = makeHttpGetUrl(url, params);
        }
        HttpURLConnection con = null;
        try {
            URL reqUrl = new URL(url);
            String protocol = reqUrl.getProtocol().toLowerCase(Locale.US);
            if (protocol.equals("https")) {
                // Uses the platform's default certificate validation
                con = (HttpsURLConnection) reqUrl.openConnection();
            } else if (protocol.equals("http")) {
                con = (HttpURLConnection) reqUrl.openConnection();
            }
            con.setReadTimeout(5 * 1000);
            con.setConnectTimeout(5 * 1000);
            con.setRequestMethod("GET");
            con.connect();
            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                return message;
            } else {
                message = con.getResponseCode() + " : " + con.getResponseMessage();
                Log.e("AdHttpUtils doGet", con.getResponseCode() + " : " + con.getResponseMessage());
                return message;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("AdHttpUtils", "doGet4AdUpload error");
            return String.valueOf(e);
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }

    /**
     * Puts a question mark and the encoded query after the URL, so "base" with {a=1} gives
     * "base?a=1".
     */
    public static String makeHttpGetUrl(String url, Map<String, String> params) {
        return url + "?" + format(params, "UTF-8");
    }

    /**
     * Joins entries with & in the map's iteration order. For example, {q="a b", n=null} gives
     * "q=a+b&n=".
     */
    private static String format(Map<String, String> parameters, String encoding) {
        final StringBuilder result = new StringBuilder();
        for (final Map.Entry<String, String> parameter : parameters.entrySet()) {
            final String encodedName = encode(parameter.getKey(), encoding);
            final String value = parameter.getValue();
            // A null value becomes an empty string, so the name is still sent, as in "n=".
            final String encodedValue = value != null ? encode(value, encoding) : "";
            if (result.length() > 0) {
                result.append("&");
            }
            result.append(encodedName);
            result.append("=");
            result.append(encodedValue);
        }
        return result.toString();
    }

    private static String encode(String content, String encoding) {
        try {
            // A null encoding falls back to ISO-8859-1. An unknown charset name is rethrown as an
            // unchecked IllegalArgumentException.
            return URLEncoder.encode(content, encoding != null ? encoding : "ISO-8859-1");
        } catch (UnsupportedEncodingException problem) {
            throw new IllegalArgumentException(problem);
        }
    }

    /**
     * Returns null for null or empty input. Otherwise it returns a new TreeMap copy in ascending
     * key order, so the caller's map keeps its own order.
     */
    public static Map<String, String> sortMapByKey(Map<String, String> map) {
        if (map == null || map.isEmpty()) {
            return null;
        }
        Map<String, String> sortMap = new TreeMap<String, String>(new MapKeyComparator());
        sortMap.putAll(map);
        return sortMap;
    }

    /**
     * Uses plain String.compareTo, which sorts case-sensitively by UTF-16 code unit, so "B" comes
     * before "a".
     */
    static class MapKeyComparator implements Comparator<String> {
        @Override
        public int compare(String str1, String str2) {
            return str1.compareTo(str2);
        }
    }
}
