/*
 * Client for a remote bank-bill service: it fetches a list of bank sender addresses, asks whether
 * a mail is a bill, uploads a mail file and fetches the server's parse result. Each public method
 * builds a JSON payload and passes it to getRequestCall, which encrypts and signs it and returns a
 * Retrofit POST call. The caller then runs that call synchronously. Only an HTTP 200 body is read.
 * A missing body makes each method throw. The body is then decrypted with
 * AESUtility.decodeBankBill and checked with isErrorResult before errCode and data are parsed. The
 * calls block the calling thread while the request is in flight.
 */
package com.velberia.bankbill;

import android.text.TextUtils;
import android.util.Base64;

import com.velberia.crypto.AESUtility;
import com.velberia.crypto.KingsoftHttp;
import com.velberia.crypto.RSAUtility;
import com.velberia.email.retrofit.KingsoftHttpService;
import com.velberia.email.retrofit.KingsoftHttpUtil;
import com.velberia.email.retrofit.RetrofitServiceManager;
import com.velberia.email.statistics.URLMap;
import com.velberia.log.utils.LogUtility;
import com.velberia.log.utils.LogUtils;
import com.norvavio.mail.appinfo.AppInfo;
import com.norvavio.multiwindow.net.base.OkHttpProvider;

import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class BankBillsHttps {

    /**
     * Returns the server's sender addresses in lower case. Returns null for an empty body, an
     * empty array, an errCode other than 200, or a JSON parse error. Blank entries are skipped, so
     * the set can be empty rather than null. Entries that differ only in case, such as "A@x" and
     * "a@x", collapse into one.
     */
    public static Set<String> getBankSenderList() throws Exception {
        JSONObject content = new JSONObject();
        // The timestamp is the only payload field and is sent as a decimal string, not a number.
        content.put("timeStamp", Long.toString(System.currentTimeMillis()));
        String ret = null;
        String url = URLMap.getBillBankSenderList();
        Response<ResponseBody> response = getRequestCall(content.toString(), false, url).execute();
        if (response.code() == HttpURLConnection.HTTP_OK) {
            ret = response.body().string();
        }
        // An empty body and a missing body are told apart: empty means no list, while null
        // (non-200 status) means the request failed.
        if (ret != null && ret.length() == 0) {
            return null;
        } else if (ret == null) {
            throw new Exception();
        } else {
            try {
                // Decryption must come before the error check and the JSON parse, because the body
                // arrives encrypted.
                ret = AESUtility.decodeBankBill(ret);
                if (KingsoftHttpUtil.isErrorResult(ret)) {
                    throw new Exception();
                }
                JSONObject resultObject = new JSONObject(ret);
                int errCode = resultObject.getInt("errCode");
                if (errCode == 200) {
                    JSONObject data = resultObject.getJSONObject("data");
                    JSONArray senderList = data.getJSONArray("mailSenderList");
                    if (senderList.length() <= 0) {
                        return null;
                    }
                    Set<String> bankSenderSet = new HashSet<>();
                    for (int i = 0; i < senderList.length(); i ++) {
                        String sender = senderList.getString(i);
                        if (!TextUtils.isEmpty(sender)) {
                            bankSenderSet.add(sender.toLowerCase());
                        }
                    }
                    return bankSenderSet;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 判断邮件是否为账单
     */
    public static IsBillResult isBill(String mailSender, String mailSubject, String emailAddress, String mailUID,
                                        long mailSendTime) throws Exception {
        JSONObject content = new JSONObject();
        content.put("mailSender", mailSender);
        content.put("mailSubject", mailSubject);
        content.put("emailAddress", emailAddress);
        content.put("mailUID", mailUID);
        // The send time is formatted in the device's default time zone with a 24-hour clock. The
        // same pattern is used by every upload and query call, so the server can match the same
        // mail across them.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        content.put("mailSendTime", sdf.format(new Date(mailSendTime)));
        String ret = null;
        String url = URLMap.getBillIsBill();
        Response<ResponseBody> response = getRequestCall(content.toString(), false, url).execute();
        if (response.code() == HttpURLConnection.HTTP_OK) {
            ret = response.body().string();
        }
        LogUtils.v(LogUtils.TAG, "BankBillsHttps.isBill()--> ret=" + ret + ", mailSender=" + mailSender
                + ", mailsubject=" + mailSubject + ", emailAddress=" + emailAddress
                + ", mailUID=" + mailUID + ", mailSendTime=" + sdf.format(new Date(mailSendTime)));
        // Both flags start false. That result is returned for an empty body, an errCode other than
        // 200, or a JSON parse error.
        IsBillResult isBillResult = new IsBillResult();
        if (ret != null && ret.length() == 0) {
            return isBillResult;
        } else if (ret == null) {
            throw new Exception();
        } else {
            try {
                ret = AESUtility.decodeBankBill(ret);
                if (KingsoftHttpUtil.isErrorResult(ret)) {
                    throw new Exception();
                }
                JSONObject resultObject = new JSONObject(ret);
                int errCode = resultObject.getInt("errCode");
                if (errCode == 200) {
                    JSONObject data = resultObject.getJSONObject("data");
                    // Missing keys in data fall back to false rather than throwing. The private
                    // fields can be written here because IsBillResult is nested in this class.
                    isBillResult.isBill = data.optBoolean("isBill", false);
                    isBillResult.hasAttachment = data.optBoolean("hasBillAttachment", false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return isBillResult;
    }

    /**
     * Builds the body signature as the SHA-256 of data, key and time joined by "|" plus a fixed
     * suffix. The server has to rebuild the same string in the same order, so changing any part or
     * separator breaks verification.
     */
    private static String makeBankBillSign(String data, String key, String time) {
        String toHashString = data + "|" + key + "|" + time + "@E2";
        String ret = KingsoftHttpUtil.sha256(toHashString);
        return ret;
    }

    /**
     * 上传邮件
     */
    public static boolean uploadMail(File srcFile, String mailUID, String emailAddress,
                                     long mailSendTime) throws Exception {
        JSONObject content = new JSONObject();
        byte[] data = null;
        // The whole file is read into memory and then sent inline as Base64 inside the JSON
        // payload.
        if (srcFile != null) {
            FileInputStream fis = new FileInputStream(srcFile);
            int length = fis.available();
            data = new byte[length];
            fis.read(data);
            fis.close();
        }
        // NO_WRAP keeps the Base64 text on a single line, with no embedded newlines in the JSON
        // string.
        content.put("uploadFile", Base64.encodeToString(data, Base64.NO_WRAP));
        content.put("mailUID", mailUID);
        content.put("emailAddress", emailAddress);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        content.put("mailSendTime", sdf.format(new Date(mailSendTime)));
        String ret = null;
        String url = URLMap.getBillUploadMail();
        Response<ResponseBody> response = getRequestCall(content.toString(), false, url).execute();
        if (response.code() == HttpURLConnection.HTTP_OK) {
            ret = response.body().string();
        }
        // Unlike the other calls, there is no separate empty-body branch here. It returns true
        // only when the decrypted reply has errCode 200, and false for any other code or a JSON
        // error.
        if (ret == null) {
            throw new Exception();
        } else {
            try {
                ret = AESUtility.decodeBankBill(ret);
                if (KingsoftHttpUtil.isErrorResult(ret)) {
                    throw new Exception();
                }
                JSONObject resultObject = new JSONObject(ret);
                int errCode = resultObject.getInt("errCode");
                if (errCode == 200) {
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 组装加密并签名的请求
     */
    private static Call getRequestCall(String content, boolean isCr, String url) throws JSONException {
        // The plain JSON payload is AES-encrypted with the bank-bill key before anything is
        // signed.
        String data = AESUtility.encodeBankBill(content);
        JSONObject kwsArgs = new JSONObject();
        // The raw AES key bytes are RSA-encrypted and sent alongside the data, which lets the
        // server recover the key used for this payload.
        String key = RSAUtility.encodeBankBillAESKey(AESUtility.getBankBillKey().getEncoded());
        // This one timestamp is reused for the body field, the body signature, the query parameter
        // and the outer signature, so all four agree.
        String time = System.currentTimeMillis() + "";
        kwsArgs.put("key", key);
        kwsArgs.put("data", data);
        kwsArgs.put("time", time);
        kwsArgs.put("sign", makeBankBillSign(data, key, time));
        String authorization = AppInfo.getAppKey();
        String authorizationS = AppInfo.getAppS();
        // The outer signature covers the app key, the time, a SHA-256 of the whole signed body and
        // the app secret. The body string sent below comes from the same unchanged kwsArgs, so its
        // hash matches what the server receives.
        String dataForHash = "authorization_" + authorization + "|time_" + time + "|" + KingsoftHttpUtil.sha256(kwsArgs.toString()) + authorizationS + time;
        String sign = KingsoftHttpUtil.sha256(dataForHash);
        StringBuilder urlParamBuilder = new StringBuilder(url)
                .append("?").append("authorization=").append(authorization)
                .append("&").append("time=").append(time)
                .append("&").append("sign=").append(sign);
        // The interceptor attaches the X-ET, X-CR and JSON content-type headers to every request
        // built from this client. Every caller in this class passes isCr false, so X-CR is sent as
        // "0".
        OkHttpClient.Builder builder = OkHttpProvider.getOkhttpBuilder();
        Map<String, String> headers = new HashMap<>();
        headers.put("X-ET", "E2");
        if (isCr) {
            headers.put("X-CR", "1");
        } else {
            headers.put("X-CR", "0");
        }
        headers.put("Content-Type", "application/json;charset=UTF-8");
        KingsoftHttp.CustomeInterceptor headerInterceptor = new KingsoftHttp.CustomeInterceptor(headers);
        builder.addInterceptor(headerInterceptor);
        MediaType mediaType = MediaType.parse("application/json");
        RequestBody requestBody = RequestBody.create(mediaType, kwsArgs.toString());
        // Returns the call without running it. Each caller executes it synchronously and reads the
        // status code itself.
        return RetrofitServiceManager.getInstanceForSpecialClient(builder).create(KingsoftHttpService.class).
                getHttpPostData(urlParamBuilder.toString(), requestBody);
    }

    /**
     * 获取服务端解析结果
     */
    public static String getBillParseResult(String mailUID, String emailAddress,
                                            long mailSendTime) throws Exception {
        JSONObject content = new JSONObject();
        content.put("emailAddress", emailAddress);
        content.put("mailUID", mailUID);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        content.put("mailSendTime", sdf.format(new Date(mailSendTime)));
        String ret = null;
        String url = URLMap.getBillGetBillParseResutl();
        Response<ResponseBody> response = getRequestCall(content.toString(), false, url).execute();
        if (response.code() == HttpURLConnection.HTTP_OK) {
            ret = response.body().string();
        }
        LogUtils.v(LogUtils.TAG, "BankBillsHttps.getBillParseResult()--> ret" + ret
                + ", emailAddress=" + LogUtility.getLogStateEmailAddress(emailAddress)
                + ", mailUID=" + mailUID + ", mailSendTime=" + sdf.format(new Date(mailSendTime)));
        // An empty body is returned unchanged as "". Otherwise the decrypted JSON is returned raw,
        // and errCode is not checked, so the caller must parse it.
        if (ret != null && ret.length() == 0) {
            return ret;
        } else if (ret == null) {
            throw new Exception();
        } else {
            ret = AESUtility.decodeBankBill(ret);
            if (KingsoftHttpUtil.isErrorResult(ret)) {
                throw new Exception();
            }
        }
        return ret;
    }

    /**
     * 是否是账单结果类
     */
    public static class IsBillResult {
        /**
         * Both flags are set only by isBill() in the enclosing class. Outside code can read them
         * but not change them.
         */
        private boolean isBill = false;
        private boolean hasAttachment = false;

        public boolean isBill() {
            return isBill;
        }

        public boolean hasAttachment() {
            return hasAttachment;
        }
    }
}
