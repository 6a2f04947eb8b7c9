/*
 * Reports JSON payloads to a collection server on a background thread. init must run first to keep
 * the application context, and sendData throws if it hasn't. sendData wraps the caller's object
 * with app version, channel, system version, device uuid, upload time and time zone. uploadData
 * then picks the endpoint by UploadType and posts the payload synchronously through a Retrofit
 * service. Failures are only logged; they are never retried or reported to the caller.
 */
package com.velberia.email.ImportantDataUploader;

import android.content.Context;

import com.velberia.email.ImportantDataUploader.retrofit.KingsoftHttpService;

import logging.Logger2;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.TimeZone;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import com.velberia.email.statistics.AppDeviceInfo;
import appinfo.DeviceIdUtil;

import retrofit2.Response;

import com.velberia.email.ImportantDataUploader.retrofit.RetrofitServiceManager;

/**
 * 重要数据上传器，可以将各种不同的json数据上传到服务器
 */
public abstract class ImportantDataUploader {

    static final String TAG = "IMPORTANT_DATA_UPLOADER";

    /**
     * Null until init succeeds; sendData reads it once and refuses to run without it.
     */
    private static Context appContext;

    /**
     * 初始化上传器
     */
    public static boolean init(Context context){
        Logger2.info(TAG, "Start init important data uploader!");
        if(context == null){
            Logger2.error(TAG, "Context is null, init fail!");
            return false;
        }
        // Keeps the application context rather than the caller's, so this static field doesn't
        // hold on to an Activity.
        appContext = context.getApplicationContext();
        Logger2.info(TAG, "Init important data uploader success!");
        return true;
    }

    /**
     * 上传数据
     */
    private static boolean uploadData(String value, UploadType uploadType){
        try {
            KingsoftHttpService httpService = RetrofitServiceManager.getInstance().create(KingsoftHttpService.class);
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), value);
            String url = "";
            // LOGIN and SYNC each post to their own endpoint path.
            if (uploadType == UploadType.LOGIN) {
                url = "https://collect.example/reporter";
            } else if (uploadType == UploadType.SYNC) {
                url = "https://collect.example/sync/error";
            }

            // execute() blocks until the response arrives, which is why uploadData runs only on
            // the thread that sendData starts.
            Response<ResponseBody> response = httpService.sendHttpPostRequest(url, requestBody).execute();
            // message() is the HTTP reason phrase, not the body, so success needs status 200 and
            // the reason text "ok" in any letter case. A non-200 status returns false without a
            // log line.
            if (response.code() == HttpURLConnection.HTTP_OK) {
                String message = response.message();
                if("ok".equalsIgnoreCase(message)){
                    Logger2.info(TAG, "Upload data success!");
                    return true;
                }else{
                    Logger2.error(TAG, "Upload data fail! error message: " + message);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            Logger2.errorWithException(TAG, e, "Upload data fail! exception message: ");
        }
        return false;
    }

    /**
     * 发送数据
     */
    public static void sendData(final JSONObject value, final UploadType uploadType){
        final Context context = appContext;

        if(context == null){
            Logger2.error(TAG, "Not init yet, throw runtime exception");
            throw new RuntimeException("Not init yet, please init first");
        }

        // Each call starts its own thread, so concurrent calls upload in parallel with no ordering
        // between them.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject();
                    AppDeviceInfo appInfo = AppDeviceInfo.getTheAppDeviceInfo(context);
                    // The caller's object is nested under "value" beside the device fields.
                    jsonObject.put("value", value);
                    jsonObject.put("version", appInfo.getAppVersionName());
                    jsonObject.put("channel", appInfo.getAppChannelName());
                    jsonObject.put("systemVersion", AppDeviceInfo.getSystemVersion());
                    jsonObject.put("uuid", DeviceIdUtil.getUuid(context, appInfo.getDeviceID()));
                    jsonObject.put("uploadTime", System.currentTimeMillis());
                    jsonObject.put("timezone", TimeZone.getDefault().getID());

                    boolean result = uploadData(jsonObject.toString(), uploadType);
                    if(result){
                        Logger2.info(TAG, "Send data to server success!");
                    }

                } catch (Exception e) {
                    // Catches JSON errors from building the payload and any runtime error from the
                    // device lookups or the upload, so nothing reaches the caller.
                    Logger2.error(TAG, "Send data to server fail! " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }, "ImportantDataUploaderThread").start();
    }


    public enum UploadType{
        LOGIN, SYNC
    }
}
