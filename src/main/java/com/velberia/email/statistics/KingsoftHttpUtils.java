/*
 * Sends HTTP requests through one shared Apache HttpClient and reports failures as strings that
 * start with "-ERR" instead of throwing. Signed calls add an app key, a millisecond timestamp and
 * a SHA-1 sign over the name-sorted parameters, the secret and the timestamp. They can also add an
 * access key, hashed with an algorithm, a round count and an offset read from AlgoPreference. When
 * a reply carries the access-key error, fetchAccessKeyAlgorithm refreshes those stored settings
 * through an unsigned-key POST, and the request is built and sent once more.
 */
package com.velberia.email.statistics;

import android.content.Context;
import android.text.TextUtils;

import com.google.common.base.Joiner;
import com.velberia.email.jni.DESUtil;
import com.velberia.log.utils.LogUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class KingsoftHttpUtils {
    private static final String APP_KEY = "YOUR_APP_KEY";
    private static final String APP_SECRET = "YOUR_APP_SECRET";
    /**
     * Both timeouts are in milliseconds: 10 seconds to connect and 30 seconds to wait for data on
     * the socket.
     */
    private final static int DEFAULT_CONN_TIMEOUT = 10000;//服务器连接超时
    private final static int DEFAULT_SO_TIMEOUT = 30000;//服务器响应超时

    public static final String TAG = "KingsoftHttpUtils";
    public static final boolean HTTP_DEBUG = false;
    /**
     * Every error string below starts with ERROR_HEAD, so isErrorResult matches all of them,
     * including "-ERR:..." strings built inside sentHttpGetRequest.
     */
    public static final String ERROR_HEAD = "-ERR";
    public static final String NET_ERROR = "-ERR:net_error";
    public static final String NO_DATA_ERROR = "-ERR:no_data";
    public static final String ACCESS_KEY_ERROR = "-ERR:100004";

    private static final int OK_RESPONSE = 200;
    private static final String PARAMETER_DATA = "data";
    private static final String PARAMETER_SIGN = "sign";

    private static final String PARAM_APPKEY = "authorization";
    private static final String PARAM_SIGN = "sign";
    private static final String PARAM_TIMESTAMP = "time";
    private static final String PARAM_ACCESS_KEY = "accessKey";
    private static final String PARAM_ALGORITHM = "algorithm";
    private static final String PARAM_COUNT = "count";
    private static final String PARAM_OFFSET = "offset";

    /**
     * Allows at most two sends in the retry loops. retryCount starts at 1, and an access-key error
     * on the first send passes "0 < 1", so the settings are refetched. The while test then sees 1
     * and drops it to 0. On the second send "0 < 0" fails, so the loop breaks.
     */
    private static final int RETRY_COUNT = 1;

    private HttpClient mHttpClient;

    /**
     * ThreadSafeClientConnManager lets the single client serve calls from several threads, with
     * plain sockets on port 80 and SSL on port 443.
     */
    private KingsoftHttpUtils() {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, DEFAULT_CONN_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, DEFAULT_SO_TIMEOUT);
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        ClientConnectionManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);
        mHttpClient = new DefaultHttpClient(manager, params);
    }

    private static volatile KingsoftHttpUtils mInstance;
    /**
     * Double-checked lazy creation: the volatile field makes a fully built instance visible to
     * threads that skip the lock.
     */
    public static KingsoftHttpUtils getInstance() {
        if(mInstance == null) {
            synchronized (KingsoftAgent.class) {
                if(mInstance == null) {
                    mInstance = new KingsoftHttpUtils();
                }
            }
        }
        return mInstance;
    }

    public void shutdown() {
    }
    
    /**
     * A null result counts as an error, but isNetErrorResult and isAccessKeyErrorResult return
     * false for null.
     */
    public static boolean isErrorResult(String resultStr) {
        return resultStr == null ? true : resultStr.startsWith(ERROR_HEAD);
    }
    
    public static boolean isNetErrorResult(String resultStr) {
        return resultStr == null ? false : resultStr.startsWith(NET_ERROR);
    }
    
    public static boolean isAccessKeyErrorResult(String resultStr) {
        boolean rst = resultStr == null ? false : resultStr.startsWith(ACCESS_KEY_ERROR);
        return rst;
    }
    
    /**
     * Joins the body's lines with no separators, because readLine strips line endings. A non-200
     * status gives NO_DATA_ERROR, and any exception, including a timeout, gives NET_ERROR. The
     * finally block closes the reader and aborts the request whatever the outcome.
     */
    public String sentHttpPostRequest(String actionUrl, HttpEntity httpEntity) {
        String resultValue = NO_DATA_ERROR;
        HttpPost httpRequest = new HttpPost(actionUrl);
        BufferedReader br = null;
        try {
            httpRequest.setEntity(httpEntity);
            HttpResponse httpResponse = mHttpClient.execute(httpRequest
                    );
            if (httpResponse.getStatusLine().getStatusCode() != OK_RESPONSE) {
                resultValue = NO_DATA_ERROR;
                return resultValue;
            }
            StringBuilder response = new StringBuilder();
            br = new BufferedReader(new InputStreamReader(httpResponse
                    .getEntity().getContent()));
            String inputLine = br.readLine();
            while (inputLine != null) {
                response.append(inputLine);
                inputLine = br.readLine();
            }
            return response.toString();
        } catch (Exception e) {
            resultValue = NET_ERROR;
            return resultValue;
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
                httpRequest.abort();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Form-encodes the pairs as UTF-8 without signing them. If the encoding fails, it returns
     * NO_DATA_ERROR.
     */
    public String sentHttpPostRequest(String actionUrl, List<NameValuePair> params){
        HttpEntity httpEntity;
        try {
            httpEntity = new UrlEncodedFormEntity(params, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return NO_DATA_ERROR;
        }

        return sentHttpPostRequest(actionUrl, httpEntity);
    }

    /**
     * Every non-File value becomes a text part and is also appended to one string in the map's
     * iteration order. A null value becomes an empty string. File values become file parts and
     * stay out of that string. Returns null if the map is null or empty, or if an IOException
     * occurs.
     */
    public String upload(String url, HashMap<String, Object> map, Charset charset) {
        String result = null;
        StringBuilder sbPar = new StringBuilder();
        MultipartEntity entity = new MultipartEntity();
        if (map != null && map.size() > 0) {
            Iterator iterator = map.keySet().iterator();
            try {
                while (iterator.hasNext()) {
                    String key = iterator.next().toString();
                    Object valueObj = map.get(key);
                    if (valueObj instanceof File) {
                        FileBody body = new FileBody((File) valueObj);
                        entity.addPart(key, body);
                        continue;
                    }

                    String str = "";
                    if (valueObj == null) {
                        LogUtils.i(TAG, "The value of " + key + " is null. Be careful!");
                    } else {
                        str = valueObj.toString();
                    }

                    StringBody sBody = new StringBody(str, charset);
                    entity.addPart(key, sBody);
                    sbPar.append(str);
                }

                // The joined text is passed through DESUtil.encode and sent as "data".
                // DESUtil.encodeMd5 of that encoded text is sent as "sign".
                String dataStr = DESUtil.encode(sbPar.toString());
                String signStr = DESUtil.encodeMd5(dataStr);
                sbPar.delete(0, sbPar.length() - 1);

                entity.addPart(PARAMETER_DATA, new StringBody(dataStr, charset));
                entity.addPart(PARAMETER_SIGN, new StringBody(signStr, charset));
                result = sentHttpPostRequest(url, entity);

            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        return result;
    }

    /**
     * With no access key, makeAccessKey and the retry are never reached, so a null context is not
     * used.
     */
    public String sentHttpPostRequestV2(String url, List<NameValuePair> params) {
        return sentHttpPostRequestV2(url, params, null, null);
    }
    
    /**
     * Each attempt copies the caller's list, because makeSign sorts its list in place and the
     * added pairs must not pile up across attempts. Each attempt also takes a fresh timestamp.
     */
    public String sentHttpPostRequestV2(String url, List<NameValuePair> params, String accessKey, Context context) {
        String result = NO_DATA_ERROR;
        
        int retryCount = RETRY_COUNT;
        do {
            List<NameValuePair> paramList = new ArrayList<NameValuePair>();
            paramList.addAll(params);
            
            String time = String.valueOf(System.currentTimeMillis());
            if (accessKey != null) {
                paramList.add(new BasicNameValuePair(PARAM_ACCESS_KEY, makeAccessKey(accessKey, time, context)));
            }
            paramList.add(new BasicNameValuePair(PARAM_APPKEY, APP_KEY));
            paramList.add(new BasicNameValuePair(PARAM_TIMESTAMP, time));
            // makeSign runs before the sign pair is added, so the sign covers the access key, app
            // key and time but not itself.
            paramList.add(new BasicNameValuePair(PARAM_SIGN, makeSign(paramList, APP_SECRET)));
            
            HttpEntity httpEntity;
            try {
                httpEntity = new UrlEncodedFormEntity(paramList, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                LogUtils.e(TAG, "failed to build entity", e);
                return NO_DATA_ERROR;
            }
            
            result = sentHttpPostRequest(url, httpEntity);
            // Retries only when an access key was sent, the reply starts with "-ERR:100004", and a
            // retry is left.
            if (accessKey != null && isAccessKeyErrorResult(result) && 0 < retryCount) {
                fetchAccessKeyAlgorithm(context);
            } else {
                break;
            }
        } while (0 < retryCount--);
        
        return result;
    }
    
    /**
     * If any stored setting is missing, it fetches them and reads them again. The hash starts from
     * accessKey+timeStamp, and each round hashes text+offset and turns the bytes into lowercase
     * hex. For example, with count 2 the result is hex(H(hex(H(key+time+offset))+offset)). Any
     * exception, such as an algorithm name MessageDigest does not know, falls back to the plain
     * accessKey+timeStamp.
     */
    private String makeAccessKey(String accessKey, String timeStamp, Context context) {
        AlgoPreference prefs = AlgoPreference.getPreferences(context);
        String algorithm = prefs.getAccessKeyAlgorithm();
        int count = prefs.getAccessKeyProcessCount();
        String offset = prefs.getAccessKeyOffset();
        
        boolean needsUpdate = TextUtils.isEmpty(algorithm) || count <= 0 || TextUtils.isEmpty(offset);
        if (needsUpdate) {
            fetchAccessKeyAlgorithm(context);
            
            algorithm = prefs.getAccessKeyAlgorithm();
            count = prefs.getAccessKeyProcessCount();
            offset = prefs.getAccessKeyOffset();
        }

        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            String text = accessKey + timeStamp;
            for (int i = 0; i < count; i++) {
                // digest() resets the MessageDigest after each call, so one instance can serve
                // every round.
                byte[] rst = digest.digest((text + offset).getBytes("UTF-8"));
                text = toHex(rst);
            }
            
            return text;
        } catch (Exception e) {
            LogUtils.e(TAG, "make access key error.", e);
        }
        
        return accessKey + timeStamp;
    }
    
    /**
     * Posts with no access key, so this call cannot loop back into makeAccessKey. The reply must
     * be JSON with "algorithm", "count" and "offset". The settings are stored only when all three
     * are valid. Otherwise, or on an error result or a parse failure, the stored settings stay as
     * they were.
     */
    private void fetchAccessKeyAlgorithm(Context context) {
        String result = sentHttpPostRequestV2(URLMap.getFetchAccessKeyUrl(), new ArrayList<NameValuePair>());
        if (isErrorResult(result)) {
            return;
        }
        
        try {
            JSONObject json = new JSONObject(result);
            String algorithm = json.getString(PARAM_ALGORITHM);
            int count = json.getInt(PARAM_COUNT);
            String offset = json.getString(PARAM_OFFSET);
            
            if (TextUtils.isEmpty(algorithm) || count <= 0 || TextUtils.isEmpty(offset)) {
                return;
            }
            
            AlgoPreference prefs = AlgoPreference.getPreferences(context);
            prefs.setAccessKeyAlgorithm(algorithm);
            prefs.setAccessKeyProcessCount(count);
            prefs.setAccessKeyOffset(offset);
        } catch (JSONException e) {
            LogUtils.e(TAG, "parse access key error.", e);
        }
    }
    
    /**
     * Sorts the caller's list by name; the sort is stable, so equal names keep their order. It
     * joins "name_value" pairs with "|", appends the secret and the time value, and returns the
     * SHA-1 hex. For example, pairs b=2, a=1, time=5 with secret S hash "a_1|b_2|time_5S5". If no
     * "time" pair exists, the text "null" is appended.
     */
    private static String makeSign(List<NameValuePair> pairs, String secret) {
        StringBuffer sb = new StringBuffer();
        String timestamp = null;
        Collections.sort(pairs, new Comparator<NameValuePair>() {
            @Override
            public int compare(NameValuePair lhs, NameValuePair rhs) {
                return lhs.getName().compareTo(rhs.getName());
            }
        });
        for (NameValuePair pair : pairs) {
            String key = pair.getName();
            String value = pair.getValue();
            if (key.equals(PARAM_TIMESTAMP)) {
                timestamp = value.toString();
            }
            sb.append(key).append("_").append(value).append("|");
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        
        sb.append(secret).append(timestamp);

        return sha1Hex(sb.toString());
    }
    
    /**
     * Returns an empty string if SHA-1 or UTF-8 is unavailable.
     */
    private static String sha1Hex(String message) {
        try {
            MessageDigest sha1Digest = MessageDigest.getInstance("SHA-1");
            byte[] sha1Bytes = sha1Digest.digest(message.getBytes("UTF-8"));
            return toHex(sha1Bytes);
        } catch (NoSuchAlgorithmException e) {
            LogUtils.e(TAG, "failed to generate sha1 digest", e);
        } catch (UnsupportedEncodingException e) {
            LogUtils.e(TAG, "failed to generate sha1 digest", e);
        }
        return "";
    }
    
    /**
     * "& 0xff" turns a signed byte into 0 to 255, so "%02x" always writes two lowercase digits;
     * for example, byte -1 becomes "ff".
     */
    private static String toHex(byte[] data) {
        StringBuffer sb = new StringBuffer();
        for (byte item : data) {
            sb.append(String.format("%02x", item & 0xff));
        }
        
        return sb.toString();
    }
    
    /**
     * Signs like the POST path but sends no access key and never retries. The signed pairs go into
     * the query string, and the body is returned without decoding.
     */
    public String sendHttpGetRequest(String url, List<NameValuePair> params ) {
        List<NameValuePair> paramList = new ArrayList<NameValuePair>();
        paramList.addAll(params);
        
        String time = String.valueOf(System.currentTimeMillis());
        paramList.add(new BasicNameValuePair(PARAM_APPKEY, APP_KEY));
        paramList.add(new BasicNameValuePair(PARAM_TIMESTAMP, time));
        paramList.add(new BasicNameValuePair(PARAM_SIGN, makeSign(paramList, APP_SECRET)));
        
        return sentHttpGetRequest(makeHttpGetUrl(url, paramList), false);
    }

    public String sendHttpGetRequest(String url, List<NameValuePair> params, String accessKey, Context context) {
        String result = NO_DATA_ERROR;
        
        int retryCount = RETRY_COUNT;
        do {
            List<NameValuePair> paramList = new ArrayList<NameValuePair>();
            paramList.addAll(params);
            
            String time = String.valueOf(System.currentTimeMillis());
            if (accessKey != null) {
                paramList.add(new BasicNameValuePair(PARAM_ACCESS_KEY, makeAccessKey(accessKey, time, context)));
            }
            paramList.add(new BasicNameValuePair(PARAM_APPKEY, APP_KEY));
            paramList.add(new BasicNameValuePair(PARAM_TIMESTAMP, time));
            paramList.add(new BasicNameValuePair(PARAM_SIGN, makeSign(paramList, APP_SECRET)));
            
            result = sentHttpGetRequest(makeHttpGetUrl(url, paramList), false);
            if (accessKey != null && isAccessKeyErrorResult(result) && 0 < retryCount) {
                fetchAccessKeyAlgorithm(context);
            } else {
                break;
            }
        } while (0 < retryCount--);
        
        return result;
    }
    
    /**
     * A null entity gives "-ERR:no_data:entity is null". A non-200 body is read as JSON {code,
     * msg} and returned as "-ERR:code:msg". For example, code 100004 yields a string that
     * isAccessKeyErrorResult matches.
     */
    public String sentHttpGetRequest(String actionUrl, boolean decrypt) {
        String resultValue = NO_DATA_ERROR;
        HttpGet httpRequest = new HttpGet(actionUrl);
        BufferedReader br = null;
        try {
            HttpResponse httpResponse = mHttpClient.execute(httpRequest);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            HttpEntity httpEntity = httpResponse.getEntity();
            if (httpEntity == null) {
                return "-ERR:" + "no_data" + ":" + "entity is null";
            }
            if (statusCode != OK_RESPONSE) {
                LogUtils.e(TAG + "V2","http status code: ", statusCode);
                String resultStr = EntityUtils.toString(httpEntity, "UTF-8");
                JSONObject json = new JSONObject(resultStr);
                String errorCode = json.getString("code");
                String errorMsg = json.getString("msg");
                return "-ERR:" + errorCode + ":" + errorMsg;
            }
            StringBuilder response = new StringBuilder();
            br = new BufferedReader(new InputStreamReader(httpEntity.getContent()));
            String inputLine = br.readLine();
            while (inputLine != null) {
                response.append(inputLine);
                inputLine = br.readLine();
            }
            String entity = response.toString();
            if (decrypt) {
                return DESUtil.decode(entity, null);
            }
            return response.toString();
        } catch (JSONException e) {
            resultValue = "-ERR:" + "no_data" + ":" + "server internal error";
            return resultValue;
        } catch (Exception e) {
            resultValue = "-ERR:" + "net_error" + ":" + "http request failed";
            return resultValue;
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
                // Closing the reader and aborting the request runs on every path.
                httpRequest.abort();
            } catch (Exception e) {
                LogUtils.w(TAG + "V2", "close connection failed.", e);
            }
        }
    }

    /**
     * URL-encodes the pairs as UTF-8 and appends them after "?". For example, pairs a=1 and b=2
     * give url?a=1&b=2.
     */
    public String makeHttpGetUrl(String url, List<NameValuePair> params) {
        return url + "?" + URLEncodedUtils.format(params, "UTF-8");
    }
    
    public String sendHttpPostRequestV2(String url, Map<String, Object> params) {
        return sendHttpPostRequestV2(url, params, null, null);
    }
    
    /**
     * paramAs holds the String values plus time, accessKey, authorization and sign. paramBs holds
     * the SHA-1 hex of each File or File[] under its key. Values of any other type are dropped.
     * Both are TreeMaps, so the keys come out sorted for signing. The maps live across attempts:
     * time and accessKey are overwritten on a retry.
     */
    public String sendHttpPostRequestV2(String url, Map<String, Object> params, String accessKey, Context context) {
        String result = NO_DATA_ERROR;
        
        int retryCount = RETRY_COUNT;
        TreeMap<String, String> paramAs = new TreeMap<String, String>();
        TreeMap<String, String> paramBs = new TreeMap<String, String>();
        do {
            String time = String.valueOf(System.currentTimeMillis());
            paramAs.put(PARAM_TIMESTAMP, time);
            
            if (accessKey != null) {
                paramAs.put(PARAM_ACCESS_KEY, makeAccessKey(accessKey, time, context));
            }
            
            // the plain and file parameters are collected only on the first attempt
            if (retryCount == RETRY_COUNT) {
                paramAs.put(PARAM_APPKEY, APP_KEY);
                for (String key : params.keySet()) {
                    Object value = params.get(key);
                    if (value instanceof String) {
                        paramAs.put(key, (String) value);
                    } else if (value instanceof File) {
                        // A file that cannot be read or hashed ends the call with an error string,
                        // and nothing is sent.
                        String sha1Str = digest("Sha-1", (File) value);
                        if (sha1Str == null) {
                            return ERROR_HEAD + NO_DATA_ERROR + ":failed to digest file";
                        }
                        paramBs.put(key, sha1Str);
                    } else if (value instanceof File[]) {
                        String sha1Str = digest("Sha-1", (File[]) value);
                        if (sha1Str == null) {
                            return ERROR_HEAD + NO_DATA_ERROR + ":failed to digest files";
                        }
                        paramBs.put(key, sha1Str);
                    }
                }
            }
            
            // Removing the previous sign keeps it out of the text being signed on a retry.
            paramAs.remove(PARAM_SIGN);
            String sign = makeSign(paramAs, paramBs, APP_SECRET, time);
            paramAs.put(PARAM_SIGN, sign);

            MultipartEntity entity = new MultipartEntity();
            try {
                for (String key : paramAs.keySet()) {
                    entity.addPart(key, new StringBody(paramAs.get(key), Charset.forName("UTF-8")));
                }
                // File parts are taken from the caller's map, using the keys that were hashed. A
                // File[] adds one part per file under the same key.
                for (String key : paramBs.keySet()) {
                    Object o = params.get(key);
                    if (o instanceof File) {
                        entity.addPart(key, new FileBody((File) o));
                    } else if (o instanceof File[]) {
                        for (File f : (File[]) o) {
                            entity.addPart(key, new FileBody(f));
                        }
                    }
                }
            } catch (UnsupportedEncodingException e) {
                LogUtils.e(TAG, "build entity error", e);
                return ERROR_HEAD + NO_DATA_ERROR + ":failed to build entity";
            }
            
            result = sentHttpPostRequest(url, entity);
            // Same retry rule as the form POST: refetch the key settings and send once more, at
            // most one time.
            if (accessKey != null && accessKey != null && isAccessKeyErrorResult(result) && 0 < retryCount) {
                fetchAccessKeyAlgorithm(context);
            } else {
                break;
            }
        } while (0 < retryCount--);
        
        return result;
    }
    
    /**
     * Joins the sorted paramAs as "k_v|k_v", then "|" and the file hashes, then the secret and the
     * timestamp. For example, {a=1, time=5} with {f=ab} and secret S hashes "a_1|time_5|f_abS5".
     * File entries always come after the string entries and are not sorted in with them.
     */
    private static String makeSign(TreeMap<String, String> paramAs, TreeMap<String, String> paramBs, String secret,
            String timestamp) {
        StringBuilder sb = new StringBuilder();
        if (paramAs != null && !paramAs.isEmpty()) {
            sb.append(Joiner.on("|").withKeyValueSeparator("_").join(paramAs));
        }
        if (paramBs != null && !paramBs.isEmpty()) {
            sb.append("|");
            sb.append(Joiner.on("|").withKeyValueSeparator("_").join(paramBs));
        }

        sb .append(secret).append(timestamp);

        return sha1Hex(sb.toString());
    }

    private static String digest(String algorithm, File file) {
        byte[] data = digestInternal(algorithm, new File[] {file});
        
        return data == null ? null : toHexString(data);
    }
    
    private static String digest(String algorithm, File[] files) {
        byte[] data = digestInternal(algorithm, files);
        
        return data == null ? null : toHexString(data);
    }
    
    /**
     * One digest runs across all the files in array order, so a File[] hash covers their contents
     * joined end to end, and reordering the files changes it. An empty array yields the hash of no
     * input. Any missing algorithm, missing file or read error returns null.
     */
    private static byte[] digestInternal(String algorithm, File[] files) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance(algorithm);
            byte[] buffer = new byte[128 * 1024];
            
            for (File file : files) {
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(file);
                    int len = 0;
                    // read returns -1 at end of file, which stops the loop.
                    while ((len = fis.read(buffer)) > 0) {
                        digest.update(buffer, 0, len);
                    }
                } finally {
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            return digest.digest();
        } catch (NoSuchAlgorithmException e) {
            LogUtils.e(TAG, "digest internal error", e);
        } catch (FileNotFoundException e) {
            LogUtils.e(TAG, "digest internal error", e);
        } catch (IOException e) {
            LogUtils.e(TAG, "digest internal error", e);
        }

        return null;
    }
    
    /**
     * Gives the same lowercase hex as toHex by nibble lookup. The "& 0x0f" after ">>> 4" is needed
     * because the byte is sign-extended to int first. For example, 0xAB (-85) shifts to a large
     * value whose low four bits are 0xA, giving 'a'.
     */
    private static String toHexString(byte[] bytes) {
        final char[] hexDigit = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
        final char[] result = new char[2 * bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            result[2 * i] = hexDigit[(bytes[i] >>> 4) & 0x0f];
            result[2 * i + 1] = hexDigit[bytes[i] & 0x0f];
        }

        return new String(result);
    }
}
