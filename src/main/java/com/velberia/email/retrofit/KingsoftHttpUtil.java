/*
 * Builds signed HTTP requests through Retrofit and returns each reply as a string, turning
 * failures into strings that begin with "-ERR" instead of throwing. The V2 senders add a
 * millisecond time and the value of AppInfo.getAppKey() to the parameters, plus a hashed access
 * key when a key is given. They then sign the parameters with SHA-256 over the sorted pairs,
 * AppInfo.getAppS() and the time. The access key hashing recipe (algorithm, round count, offset)
 * lives in AlgoPreference. It is fetched from the server when missing, and fetched again once if a
 * reply starts with "-ERR:100004", before the request is resent. Callers tell replies from failure
 * markers with isErrorResult and its siblings.
 */
package com.velberia.email.retrofit;

import android.content.Context;
import android.text.TextUtils;

import com.google.common.base.Joiner;
import com.velberia.crypto.RSAUtility;
import com.velberia.email.jni.DESUtil;
import com.velberia.email.statistics.AlgoPreference;
import com.velberia.email.statistics.URLMap;
import com.velberia.log.utils.LogUtils;
import com.norvavio.mail.appinfo.AppInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class KingsoftHttpUtil {
    private static final String TAG = "KingsoftHttpUtil";
    public static final boolean HTTP_DEBUG = false;

    /**
     * 异常提示信息
     */
    public static final String NET_ERROR = "-ERR:net_error";
    public static final String NO_DATA_ERROR = "-ERR:no_data";
    /**
     * Every failure string built here starts with this prefix, so isErrorResult can test for it
     * alone; NET_ERROR and NO_DATA_ERROR already include it.
     */
    public static final String ERROR_HEAD = "-ERR";

    /**
     * Returned by sendHttpPostRequestV2 when the call fails with a socket timeout.
     */
    public static final String TIMEOUT_ERROR = "-ERR:time_out";

    /**
     * 发送HTTP POST请求时的参数
     */
    private static final String PARAMETER_DATA = "data";//要发送的数据
    private static final String PARAMETER_SIGN = "sign";//数据签名

    /**
     * 签名时填入的参数信息
     */
    private static final String PARAM_APPKEY = "authorization";//读取用户配置信息地签名参数
    private static final String PARAM_COUNT = "count";//循环计算次数
    private static final String PARAM_OFFSET = "offset";//偏移量
    private static final String PARAM_ACCESS_KEY = "accessKey";// 秘钥key
    private static final String PARAM_ALGORITHM = "algorithm";//秘钥算法
    private static final String PARAM_TIMESTAMP = "time";//当前时间戳
    private static final String PARAM_SIGN = "sign";//签名

    /**
     * Only this exact status counts as success; any other code, other 2xx codes included, takes
     * the failure paths.
     */
    private static final int OK_RESPONSE = 200;

    //秘钥获取失败重试次数
    private static final int RETRY_COUNT = 1;

    /**
     * Prefix of the reply that makes the V2 senders refetch the access key settings and resend.
     * sendHttpGetRequest yields it when a non-200 reply carries code 100004, e.g.
     * "-ERR:100004:<msg>".
     */
    public static final String ACCESS_KEY_ERROR = "-ERR:100004";


    /**
     * Signs params and sends them as a GET, retrying once with fresh access key settings on an
     * access key error. The caller's map is changed in place: accessKey, authorization, time and
     * sign are added or replaced. Any exception, including one thrown while signing, yields
     * NET_ERROR + ":http request failed".
     */
    public static String sendHttpGetRequestV2(String url, Map<String, String> params,
                                              String key, Context context) {
        try {
            int retry = RETRY_COUNT;// 在秘钥验证失败后重新获取秘钥的次数
            do{
                // A new time on each pass, so the resent request carries a fresh access key and
                // sign.
                String timestamp = String.valueOf(System.currentTimeMillis());
                if (key != null) {
                    //添加秘钥参数
                    params.put(PARAM_ACCESS_KEY, makeAccessKey(key, timestamp, context));
                }
                String appKey = AppInfo.getAppKey();
                String appS = AppInfo.getAppS();
                params.put(PARAM_APPKEY, appKey);
                params.put(PARAM_TIMESTAMP, timestamp);
                // The old sign is removed first, so a value from an earlier pass or from the
                // caller never enters the new signature.
                params.remove(PARAM_SIGN);
                params.put(PARAM_SIGN, makeSign(params, appS));
                String result = sendHttpGetRequest(url, params, false);
                // With RETRY_COUNT of 1 there are at most two requests; the second reply is
                // returned even if it is again an access key error.
                if (key != null && isAccessKeyErrorResult(result) && retry > 0){
                    fetchAccessKeyAlgorithm(context);
                    retry--;
                } else {
                    return result;
                }
            }while (true);
        } catch (Exception e) {
            return NET_ERROR + ":http request failed";
        }
    }

    /**
     * Sends a GET with params as they are and reads the body, or the error body when the status is
     * not successful. On 200 it returns the text, or RSAUtility.decode of it when isDecode is set.
     * Otherwise the body must be JSON with string fields code and msg, giving "-ERR:<code>:<msg>".
     * If it is not, the JSONException branch reports no_data with server internal error.
     */
    public static String sendHttpGetRequest(String url, Map<String, String> params, boolean isDecode) {
        try {
            KingsoftHttpService kingsoftHttpService = RetrofitServiceManager.getInstance().create(KingsoftHttpService.class);
            Call<ResponseBody> responseBodyCall = kingsoftHttpService.getHttpGetDataWithParam(url, params);
            Response<ResponseBody> response = responseBodyCall.execute();
            int code = response.code();
            ResponseBody entry = response.isSuccessful() ? response.body() : response.errorBody();
            if (entry == null) {
                return ERROR_HEAD + ":" + "no_data" + ":" + "entity is null";
            }

            String result = entry.string();

            if (code == OK_RESPONSE) {
                if (!isDecode) {
                    return result;
                }
                return RSAUtility.decode(result);
            } else {
                LogUtils.e("KingsoftHttpUtilsV2", "http status code: ",code);
                JSONObject jsonObject = new JSONObject(result);
                String errorCode = jsonObject.getString("code");
                String msg = jsonObject.getString("msg");
                return ERROR_HEAD + ":" + errorCode + ":" + msg;
            }
        } catch (JSONException e) {
            String cause = ERROR_HEAD + ":" + "no_data" + ":" + "server internal error";
            return cause;
        } catch (Exception e) {
            String cause = ERROR_HEAD + ":" + "net_error" + ":" + "http request failed";
            return cause;
        }
    }

    /**
     * Unsigned form POST: returns the body text on 200, NO_DATA_ERROR on any other status and
     * NET_ERROR on any exception.
     */
    public static String sentHttpPostRequest(String url, Map<String, String> parm) {
        try {
            KingsoftHttpService kingsoftHttpService = RetrofitServiceManager.getInstance().create(KingsoftHttpService.class);
            Call<ResponseBody> responseBodyCall = kingsoftHttpService.getHttpPostData(url, parm);
            Response<ResponseBody> response = responseBodyCall.execute();
            int code = response.code();

            if (code == OK_RESPONSE) {
                ResponseBody entry = response.body();
                String result = entry.string();
                return result;
            } else
                return NO_DATA_ERROR;

        } catch (Exception e) {
            return NET_ERROR;
        }
    }

    /**
     * Signed POST with no access key; with key null the retry branch is never taken, so exactly
     * one request is made.
     */
    public static String sendHttpPostRequestV2(String url, Map<String, String> parm) {
        return sendHttpPostRequestV2(url, parm, null, null);
    }

    /**
     * Same signing steps as sendHttpGetRequestV2, but the map is sent as a form POST and is
     * changed in place. Replies go through parseResponse, so an access key error is seen only when
     * a 200 body itself starts with "-ERR:100004".
     */
    public static String sendHttpPostRequestV2(String url, Map<String, String> parm, String key, Context context) {
        int retry = RETRY_COUNT;
        String result;
        do {
            String timestamp = String.valueOf(System.currentTimeMillis());
            if (key != null) {
                parm.put(PARAM_ACCESS_KEY, makeAccessKey(key, timestamp, context));
            }
            String appKey = AppInfo.getAppKey();
            String appS = AppInfo.getAppS();
            parm.put(PARAM_APPKEY, appKey);
            parm.put(PARAM_TIMESTAMP, timestamp);
            parm.remove(PARAM_SIGN);
            parm.put(PARAM_SIGN, makeSign(parm, appS));
            KingsoftHttpService kingsoftHttpService = RetrofitServiceManager.getInstance().create(KingsoftHttpService.class);
            Call<ResponseBody> responseBodyCall = kingsoftHttpService.getHttpPostData(url, parm);
            try {
                result = parseResponse(responseBodyCall.execute());

                if (key != null && isAccessKeyErrorResult(result) && retry > 0){
                    fetchAccessKeyAlgorithm(context);
                    retry--;
                } else {
                    return result;
                }
            } catch (IOException e) {
                e.printStackTrace();
                // An IOException from execute ends the loop at once with no retry: a socket
                // timeout becomes TIMEOUT_ERROR and anything else NO_DATA_ERROR.
                if (e instanceof SocketTimeoutException) {
                    result = TIMEOUT_ERROR;
                } else {
                    result = NO_DATA_ERROR;
                }

                return result;
            }
        } while (true);
    }

    /**
     * Returns the body text for 200, NO_DATA_ERROR for any other status, and NET_ERROR when
     * reading the body throws.
     */
    private static String parseResponse(Response response) {
        try {
            int code = response.code();

            if (code == OK_RESPONSE) {
                ResponseBody entry = (ResponseBody) response.body();
                return entry.string();
            }
            return NO_DATA_ERROR;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return NET_ERROR;
    }

    /**
     * Sends a multipart form in which File values become octet-stream parts named by their file
     * name and other values become text parts. Only the text values are signed. They are
     * concatenated in the map's iteration order and passed through RSAUtility.encode into the data
     * part, and the sign part is DESUtil.encodeMd5 of that result. Returns null for a null or
     * empty map and on IOException, and NO_DATA_ERROR for a non-200 status.
     */
    public static String upload(String url, HashMap<String, Object> hashMap) {

        StringBuilder stringBuilder = new StringBuilder();
        try {
            if (null == hashMap || hashMap.size() <= 0) {
                return null;
            }

            Iterator<String> iterator = hashMap.keySet().iterator();
            MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder();
            while (iterator.hasNext()) {
                String key = iterator.next().toString();
                Object value = hashMap.get(key);
                if (value instanceof File) {
                    File file = (File) value;
                    RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), file);
                    multipartBodyBuilder.addFormDataPart(key, file.getName(), body);
                } else {
                    String stringValue = "";
                    // A null value is still sent, as an empty string, and adds nothing to the
                    // signed text.
                    if (null == value) {
                        LogUtils.i(TAG, "The value of " + key + " is null. Be careful!");
                    } else {
                        stringValue = value.toString();
                    }
                    multipartBodyBuilder.addFormDataPart(key, stringValue);
                    stringBuilder.append(stringValue);//此处对文件并不拼接签名计算
                }
            }

            //对所有字符参数的拼接值进行签名计算
            String encode = RSAUtility.encode(stringBuilder.toString());
            String sign = DESUtil.encodeMd5(encode);
            stringBuilder.delete(0, stringBuilder.length() - 1);

            //添加签名后的参数值
            multipartBodyBuilder.addFormDataPart(PARAMETER_DATA, encode);
            multipartBodyBuilder.addFormDataPart(PARAMETER_SIGN, sign);
            // Sets the body's type to multipart/form-data in place of the builder's default.
            multipartBodyBuilder.setType(MultipartBody.FORM);

            KingsoftHttpService kingsoftHttpService = RetrofitServiceManager.getInstance().create(KingsoftHttpService.class);
            Call<ResponseBody> responseBodyCall = kingsoftHttpService.getHttpPostMultipartData(url, multipartBodyBuilder.build());
            Response<ResponseBody> response = responseBodyCall.execute();
            int code = response.code();

            if (code == OK_RESPONSE) {
                ResponseBody entry = response.body();
                String result = entry.string();
                return result;
            } else
                return NO_DATA_ERROR;

        } catch (IOException e) {

            e.printStackTrace();
        }

        return null;
    }

    /**
     * Hashes key followed by time through count rounds of the stored algorithm, each round
     * digesting the previous hex string with offset appended. For example, count 2 gives
     * hex(D(hex(D(key + time + offset)) + offset)). If any stored setting is empty or count is not
     * positive, the settings are fetched first and read again. Errors are logged, not thrown.
     */
    private static String makeAccessKey(String key, String time, Context context){
        AlgoPreference preferences = AlgoPreference.getPreferences(context);
        String algorithm = preferences.getAccessKeyAlgorithm();
        int count = preferences.getAccessKeyProcessCount();
        String offset = preferences.getAccessKeyOffset();
        if (TextUtils.isEmpty(algorithm) || count <= 0 || TextUtils.isEmpty(offset)){
            fetchAccessKeyAlgorithm(context);
            algorithm = preferences.getAccessKeyAlgorithm();
            count = preferences.getAccessKeyProcessCount();
            offset = preferences.getAccessKeyOffset();
        }

        String result = key + time;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
            for (int i = 0; i < count; i++) {
                byte[] bytes = messageDigest.digest((result + offset).getBytes("UTF-8"));
                result = toHex(bytes);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "make access key error.", e);
        }
        return result;
    }

    /**
     * Asks the server for the access key recipe and stores algorithm, count and offset in
     * AlgoPreference only when all three are usable. On an error reply or bad JSON the stored
     * values stay as they were. The request is sent with no key, so it never calls makeAccessKey
     * or this method again.
     */
    private static void fetchAccessKeyAlgorithm(Context context){
        Map<String, String> params = new TreeMap<>();
        String fetchAccessKeyUrl = URLMap.getFetchAccessKeyUrl();
        String result = sendHttpPostRequestV2(fetchAccessKeyUrl, params);
        if(isErrorResult(result)){
            return;
        }
        try{
            JSONObject jsonObject = new JSONObject(result);
            String algorithm = jsonObject.getString(PARAM_ALGORITHM);
            int count = jsonObject.getInt(PARAM_COUNT);
            String offset = jsonObject.getString(PARAM_OFFSET);
            if (!TextUtils.isEmpty(algorithm) && count > 0 && !TextUtils.isEmpty(offset)){
                AlgoPreference preferences = AlgoPreference.getPreferences(context);
                preferences.setAccessKeyAlgorithm(algorithm);
                preferences.setAccessKeyProcessCount(count);
                preferences.setAccessKeyOffset(offset);
            }
        }catch (JSONException e){
            LogUtils.e(TAG, "parse access key error.", e);
        }
    }

    /**
     * Multipart upload with no access key, so only one request is made.
     */
    public static String sendMultipartRequestV2(String url, Map<String, Object> map) {
        return sendMultipartRequestV2(url, map, null, null);
    }

    /**
     * Sends String values as signed text parts, and File or File[] values as file parts whose
     * SHA-1 digests enter the signature; values of other types are dropped. Returns the body of a
     * 200 reply, and a failed to build entity error string when building or sending throws. On an
     * access key error it refetches the recipe and resends once.
     */
    public static String sendMultipartRequestV2(String url, Map<String, Object> map, String key, Context context) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        TreeMap<String, String> fileDigests = new TreeMap<String, String>();
        String appKey = AppInfo.getAppKey();
        String appS = AppInfo.getAppS();
        int retry = RETRY_COUNT;
        String result = null;
        do {
            String time = String.valueOf(System.currentTimeMillis());
            params.put(PARAM_TIMESTAMP, time);
            if (key != null){
                params.put(PARAM_ACCESS_KEY, makeAccessKey(key, time, context));
            }
            // Only on the first pass are the map's values copied and files digested; a retry
            // reuses params and fileDigests and updates only time, accessKey and sign.
            if (retry == RETRY_COUNT){
                params.put(PARAM_APPKEY, appKey);
                for (String mapKey : map.keySet()) {
                    Object mapValue = map.get(mapKey);
                    if (mapValue instanceof String) {
                        String strValue = (String) mapValue;
                        params.put(mapKey, strValue);
                    } else if (mapValue instanceof File) {
                        // 文件参数计算签名,文件累加方式计算签名
                        File fileValue = (File) mapValue;
                        // A file that cannot be hashed gives null, which stops the upload before
                        // anything is sent.
                        String digest = digest("Sha-1", fileValue);
                        if (digest == null) {
                            return ERROR_HEAD + NO_DATA_ERROR + ":" + "failed to digest file";
                        }
                        fileDigests.put(mapKey, digest);
                    } else if (mapValue instanceof File[]) {
                        File[] fileValues = (File[]) mapValue;
                        // A File[] gets one digest over all its files read in array order, not one
                        // digest per file.
                        String digest = digest("Sha-1", fileValues);
                        if (digest == null) {
                            return ERROR_HEAD + NO_DATA_ERROR + ":" + "failed to digest files";
                        }
                        fileDigests.put(mapKey, digest);
                    }
                }
            }
            // The sign from the previous pass is removed so that it is not signed again.
            params.remove(PARAM_SIGN);
            String sign = makeSign(params, fileDigests, appS, time);

            params.put(PARAM_SIGN, sign);

            MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder();

            try {
                // params is a TreeMap, so the text parts, sign included, go out in key order.
                for (String param : params.keySet()) {
                    multipartBodyBuilder.addFormDataPart(param, params.get(param));
                }

                // Files are attached after the text parts; each file of a File[] becomes its own
                // part under the same name.
                for (String mapKey : fileDigests.keySet()) {
                    Object mapValue = map.get(mapKey);
                    if (mapValue instanceof File) {
                        File fileValue = (File) mapValue;
                        RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), fileValue);
                        multipartBodyBuilder.addFormDataPart(mapKey, fileValue.getName(), body);
                    } else if (mapValue instanceof File[]) {
                        File[] fileValues = (File[]) mapValue;
                        for (File fileValue : fileValues) {
                            RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), fileValue);
                            multipartBodyBuilder.addFormDataPart(mapKey, fileValue.getName(), body);
                        }
                    }
                }

                KingsoftHttpService kingsoftHttpService = RetrofitServiceManager.getInstance().create(KingsoftHttpService.class);
                Call<ResponseBody> responseBodyCall = kingsoftHttpService.getHttpPostMultipartData(url, multipartBodyBuilder.build());
                Response<ResponseBody> response = responseBodyCall.execute();
                int code = response.code();
                if (code == OK_RESPONSE) {
                    ResponseBody entry = response.body();
                    result = entry.string();
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "build entity error", e);
                return ERROR_HEAD + NO_DATA_ERROR + ":" + "failed to build entity";
            }

            if(key != null && isAccessKeyErrorResult(result) && retry > 0){
                fetchAccessKeyAlgorithm(context);
                retry--;
            }else {
                return result;
            }
        } while (true);
    }

    /**
     * Joins the sorted params as key_value pairs separated by |, adds | and the file digests in
     * the same form, then appends key and time and returns the SHA-256 hex. For example, params
     * {authorization=A, time=5}, fileDigests {f=D} and key S sign "authorization_A|time_5|f_D" +
     * "S" + "5".
     */
    private static String makeSign(TreeMap<String, String> params, TreeMap<String, String> fileDigests, String key, String time) {
        StringBuilder sb = new StringBuilder();
        if (!(params == null || params.isEmpty())) {
            // for keys
            sb.append(Joiner.on("|").withKeyValueSeparator("_").join(params));
        }

        // for file digests
        if (!(fileDigests == null || fileDigests.isEmpty())) {
            sb.append("|");
            sb.append(Joiner.on("|").withKeyValueSeparator("_").join(fileDigests));
        }

        sb.append(key).append(time);
        String signStr = sb.toString();
        String signicatedStr = sha256(signStr);

        return signicatedStr;
    }

    /**
     * make sign with url params
     */
    private static String makeSign(Map<String, String> paramMaps, String key) {
        // Builds the same text as the multipart makeSign from a map of any kind: pairs sorted by
        // key and joined by |, then the key argument, then the value found under time. For
        // example, {time=5, authorization=A} with key S gives sha256("authorization_A|time_5S5").
        // If there is no time entry, the text null is appended.
        StringBuffer sb = new StringBuffer();
        Map<String, String> sortMapByKey = sortMapByKey(paramMaps);
        Set<String> keySet = sortMapByKey.keySet();
        String time = null;
        for (String keyName : keySet) {
            String value = sortMapByKey.get(keyName);
            if (keyName.equals(PARAM_TIMESTAMP))
                time = value;
            sb.append(keyName).append("_").append(value).append("|");
        }
        // Drops the | left after the last pair.
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        sb.append(key).append(time);
        String signStr = sb.toString();
        String signicatedStr = sha256(signStr);

        return signicatedStr;
    }

    /**
     * Both digest overloads hash through digestInternal and return lowercase hex, or null when
     * hashing failed. "Sha-1" resolves because the JCA looks up algorithm names without regard to
     * case.
     */
    private static String digest(String algo, File input) {
        byte[] digest = digestInternal(algo, new File[] { input });
        return digest == null ? null : toHexString(digest);
    }

    private static String digest(String algo, File[] input) {
        byte[] digest = digestInternal(algo, input);
        return digest == null ? null : toHexString(digest);
    }

    /**
     * Feeds every file, in order, into one MessageDigest through a 128 KiB buffer and returns the
     * combined digest. A missing algorithm, a missing file or a read error is logged and gives
     * null, not a partial digest.
     */
    private static byte[] digestInternal(String algo, File[] fileArray) {
        byte[] digest = null;
        FileInputStream in = null;
        try {
            MessageDigest md = MessageDigest.getInstance(algo);

            byte[] buffer = new byte[1024 * 128];
            int read;
            for (File file : fileArray) {
                try {
                    in = new FileInputStream(file);
                    while ((read = in.read(buffer)) > 0) {
                        md.update(buffer, 0, read);
                    }
                } finally {
                    // Each stream is closed before the next file is opened, even when reading
                    // throws.
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
            digest = md.digest();
        } catch (NoSuchAlgorithmException e) {
            LogUtils.e(TAG, "digest internal error", e);
        } catch (FileNotFoundException e) {
            LogUtils.e(TAG, "digest internal error", e);
        } catch (IOException e) {
            LogUtils.e(TAG, "digest internal error", e);
        }

        return digest;

    }

    /**
     * Returns the lowercase hex SHA-256 of strIn's bytes in the platform default charset, or "" if
     * SHA-256 is unavailable.
     */
    public static String sha256(String strIn) {
        String hex = "";
        byte[] bytes = strIn.getBytes();

        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(bytes);
            byte[] digestByte = digest.digest();
            hex = toHex(digestByte);
        } catch (NoSuchAlgorithmException e) {
            LogUtils.e("KingsoftHttpUtils", "failed to generate sha256 digest", e);
        }
        return hex;
    }

    private static String sha1Hex(String data) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            byte[] digestBytes = md.digest(data.getBytes("UTF-8"));

            return toHex(digestBytes);
        } catch (NoSuchAlgorithmException e) {
            LogUtils.e("KingsoftHttpUtils", "failed to generate sha1 digest", e);
        } catch (UnsupportedEncodingException e) {
            LogUtils.e("KingsoftHttpUtils", "failed to generate sha1 digest", e);
        }

        return "";
    }

    /**
     * Writes two lowercase hex digits per byte; Formatter treats a negative Byte as unsigned for
     * %x, so -1 gives "ff".
     */
    private static String toHex(byte[] digestBytes) {
        StringBuffer hex = new StringBuffer();
        for (byte b : digestBytes) {
            hex.append(String.format("%02x", Byte.valueOf(b)));
        }
        return hex.toString();
    }

    /**
     * Gives the same output as toHex without String.format: masking with 0xFF makes the byte
     * unsigned, then the high and low nibbles pick the digits, e.g. 0x3c gives "3c".
     */
    private static String toHexString(byte[] bytes) {
        char[] hexArray = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd',
                'e', 'f' };
        char[] hexChars = new char[bytes.length * 2];
        int v;
        for (int j = 0; j < bytes.length; j++) {
            v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * 可排序map
     */
    static class MapKeyComparator implements Comparator<String> {
        @Override
        public int compare(String str1, String str2) {
            return str1.compareTo(str2);
        }
    }

    /**
     * 排序map
     */
    public static Map<String, String> sortMapByKey(Map<String, String> map) {
        // Returns null, not an empty map, for null or empty input.
        if (map == null || map.isEmpty()) {
            return null;
        }
        Map<String, String> sortMap = new TreeMap<String, String>(new MapKeyComparator());
        sortMap.putAll(map);
        return sortMap;
    }

    /**
     * @return null 或以 -ERR 开头表示请求失败
     */
    public static boolean isErrorResult(String data) {
        if (data == null) {
            return true;
        }
        return data.startsWith(ERROR_HEAD);
    }

    public static boolean isNetErrorResult(String data) {
        // Unlike isErrorResult, a null reply does not count as a network error here.
        if (data == null) {
            return false;
        }
        return data.startsWith(NET_ERROR);
    }

    public static boolean isAccessKeyErrorResult(String data){
        if (data == null){
            return false;
        }
        return data.startsWith(ACCESS_KEY_ERROR);
    }
}
