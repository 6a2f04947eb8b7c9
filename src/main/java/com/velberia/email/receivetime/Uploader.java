/*
 * Records per-message receive times in a local Room database and uploads them in batches to a feed
 * server, after the account is registered there. Registration asks the server for a Base64 AES
 * key, encrypts the address with AES-GCM, posts it with the uuid, and on success marks an upload
 * pending. Default shared preferences hold the state all methods share: "need_upload" (pending
 * flag), "upload_open" (cloud switch) and "received_sync_time" (time of the last successful
 * batch). uploadPending runs on one background thread and uploads only when the last success is 12
 * to 24 hours old, deleting rows only after the server accepts them. clearNeedUpload and
 * markNeedUpload read appContext with no fallback, so init must run first.
 */
package com.velberia.email.receivetime;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.velberia.email.receivetime.info.PeriodicSyncInfoDao;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

import com.velberia.email.receivetime.info.PeriodicSyncInfo;
import com.velberia.email.retrofit.KingsoftHttpUtil;
import com.velberia.email.statistics.URLMap;

/**
 * 邮件接收时间上报服务器
 * 邮件服务器联网类
 */
public abstract class Uploader {
    /**
     * Built when the class first loads, so the host from URLMap is read once; paths are appended
     * with no separator, so the host is expected to end with "/".
     */
    public static final String aesKeyUrl = getBaseUrl() + "api/app/v4/aeskey/gcm128";
    public static final String registerUrl = getBaseUrl() + "api/feed/v4/user/reg";
    public static final String unregisterUrl = getBaseUrl() + "api/feed/v4/user/unreg";
    public static final String timeUploadUrl = getBaseUrl() + "api/feed/v4/time/upload";
    /**
     * Set by init; needUpload and setUploadOpen fall back to the application context from
     * EmailApplication when it is still null.
     */
    public static Context appContext;
    /**
     * One thread runs every upload pass in turn, so two passes never read and delete the same rows
     * at once.
     */
    private static final ExecutorService uploadExecutor = Executors.newSingleThreadExecutor();


    public static void clearNeedUpload() {
        PreferenceManager.getDefaultSharedPreferences(appContext)
                .edit()
                .putBoolean("need_upload", false)
                .apply();
    }

    /**
     * Returns null when the key request does not report SUCCESS, its JSON cannot be parsed, or
     * encryption fails; callers treat null as a network error.
     */
    public static String requestEncryptedUuid(String uuid, String email) {

        Map<String, String> params = new Hashtable<>();
        params.put("uuid", uuid);
        String json = KingsoftHttpUtil.sentHttpPostRequest(aesKeyUrl, params);
        try {
            JSONObject jsonObject = new JSONObject(json);
            String msg = jsonObject.getString("msg");
            // Case-insensitive, so "success" also counts.
            if ("SUCCESS".equalsIgnoreCase(msg)) {
                String keyStr = jsonObject.getString("data");
                return encryptAes(keyStr, email);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns Base64 ciphertext, or null on any exception, such as a key that does not decode to
     * 16, 24 or 32 bytes. GCM appends its 128-bit tag, so a 20-byte address gives 36 bytes and 48
     * Base64 characters. Content bytes use the platform default charset.
     */
    public static String encryptAes(String pwdStr, String content) {
        String result = null;
        try {
            SecretKeySpec spec = new SecretKeySpec(Base64.getDecoder().decode(pwdStr), "AES");
            byte[] initIV = new byte[16];
            Cipher aesCipherForEncryption = Cipher.getInstance("AES/GCM/NoPadding");
            GCMParameterSpec gcmParameterSpec = new GCMParameterSpec(128, initIV);
            aesCipherForEncryption.init(Cipher.ENCRYPT_MODE, spec, gcmParameterSpec);
            byte[] src = aesCipherForEncryption.doFinal(content.getBytes());
            result = Base64.getEncoder().encodeToString(src);
        } catch (Exception ignore) {

        }
        return result;
    }

    public static String getBaseUrl() {

        return URLMap.getOnlineUrlHost();

    }

    /**
     * Keeps the low 16 bits of the string hash, so the key is always 0 to 65535 even when hashCode
     * is negative: a hash of -1 gives "65535".
     */
    public static String buildKey(String em, String uid) {
        int hash = (em + uid).hashCode();
        int key = hash & 0xffff;
        return Long.toString(key);
    }


    /**
     * Stores the application context, opens the database singleton, then queues an upload pass in
     * case rows were left pending.
     */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
        ReceiveTimeDataBase.getInstance(appContext);
        //检测待上传
        uploadPending(appContext.getApplicationContext());
    }

    /**
     * Success means the body is exactly the SUCCESS reply or exactly the "uuid not found" reply,
     * so an unregistered uuid also counts as removed; any other text, including the same JSON with
     * other spacing or field order, shows the error toast.
     */
    public static boolean unregister(Context context, String uuid) {
        Map<String, String> params = new Hashtable<>();
        params.put("uuid", uuid);
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setVisibility(View.VISIBLE);
        String json = KingsoftHttpUtil.sentHttpPostRequest(unregisterUrl, params);
        progressBar.setVisibility(View.GONE);
        if (!"{\"code\":0,\"msg\":\"SUCCESS\",\"httpStatus\":0}".equals(json) &&
                !"{\"code\":800001,\"msg\":\"uuid not found\",\"httpStatus\":400}".equals(json)
        ) {
            showNetError(context);
            return false;
        } else {
            return true;
        }

    }

    /** An account's id on this device, as its receive-time records carry it: a name-based UUID of both. */
    public static String getUuid(String deviceId, String email) {
        return java.util.UUID.nameUUIDFromBytes((deviceId + "|" + email)
                .getBytes(java.nio.charset.StandardCharsets.UTF_8)).toString();
    }

    /** Whether receive times are collected for upload: the cloud config's switch, off until it opens it. */
    public static boolean needUpload() {
        Context context = appContext != null ? appContext : com.android.email.EmailApplication.getContext();
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("upload_open", false);
    }

    /** Keeps a message's receive time until the next upload, which is marked pending. */
    public static void record(ReceiveTime receiveTime, Context context) {
        // Only stores the row and sets the pending flag; the server sees it on the next
        // uploadPending pass.
        ReceiveTimeDataBase.getInstance(context).getReceiveTimeDao().insert(receiveTime);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("need_upload", true).apply();
    }

    /** The cloud config's switch of the receive-time upload ("mi_re_fre"): uploads allowed. */
    public static void openUpload() {
        setUploadOpen(true);
    }

    /** The cloud config's switch of the receive-time upload: no uploads. */
    public static void closeUpload() {
        setUploadOpen(false);
    }

    private static void setUploadOpen(boolean open) {
        Context context = appContext != null ? appContext : com.android.email.EmailApplication.getContext();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("upload_open", open).apply();
    }

    /**
     * Same flag that record sets, but through appContext, so it needs init to have run.
     */
    public static void markNeedUpload() {
        PreferenceManager.getDefaultSharedPreferences(appContext)
                .edit()
                .putBoolean("need_upload", true)
                .apply();
    }


    /**
     * Keeps one PeriodicSyncInfo row per day and account. The day key is the yyyy/MM/dd form of
     * now in the default time zone, and createInfo gets the full yyyy-MM-dd HH:mm:ss time. An
     * existing row is updated; otherwise a new one is inserted.
     */
    public static void recordSync(String uid, Context context) {
        //记录同步
        DateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        DateFormat df2 = new SimpleDateFormat("yyyy/MM/dd");
        Date date = new Date();
        String d = df2.format(date);
        String t = df1.format(date);
        PeriodicSyncInfoDao syncInfoDao = ReceiveTimeDataBase.getInstance(context).getPeriodicSyncInfoDao();

        PeriodicSyncInfo periodicSyncInfo = syncInfoDao.find(d, uid);
        if (periodicSyncInfo == null) {
            periodicSyncInfo = new PeriodicSyncInfo();
            periodicSyncInfo.day = d;
            periodicSyncInfo.account = uid;
            periodicSyncInfo.createInfo(t);
            syncInfoDao.insert(periodicSyncInfo);
        } else {
            periodicSyncInfo.createInfo(t);
            syncInfoDao.update(periodicSyncInfo);
        }
    }

    /**
     * Posts to the main looper so callers on background threads can show the toast.
     */
    public static void showNetError(Context context) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void uploadPending(Context context) {
        uploadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                // Nothing recorded since the flag was last cleared: skip the pass.
                if (!preferences.getBoolean("need_upload", false)) {
                    return;
                }
                long current = System.currentTimeMillis();
                // 0 means no batch has succeeded yet, so the first pass always passes the age
                // test.
                long t = preferences.getLong("received_sync_time", 0);
                //当前时间过去校准
                if (t > current) {
                    preferences.edit()
                            .putLong("received_sync_time", current)
                            .apply();
                } else if ((t < current - ((long) (Math.random() * (1000 * 60 * 60 * 12)) + 1000 * 60 * 60 * 12))) {
                    ReceiveTimeDao dao = ReceiveTimeDataBase.getInstance(context).getReceiveTimeDao();
                    List receiveTimes = dao.queryAll();
                    // Repeats query, upload and delete until the table is empty or an upload
                    // fails; a failed batch stays stored for a later pass. Each success stores the
                    // pass's start time, not the time of that batch.
                    while (receiveTimes != null && receiveTimes.size() > 0 && uploadReceiveTimes(receiveTimes)) {
                        //上传成功才删除
                        dao.deleteUploaded(receiveTimes);
                        preferences.edit()
                                .putLong("received_sync_time", current)
                                .apply();
                        receiveTimes = dao.queryAll();
                    }
                }
            }
        });
    }

    /**
     * plainUuid is the plaintext that is encrypted and sent as "email"; the JSON object {"email",
     * "uuid"} is posted as the form field "data". Failure at the key step or the post shows the
     * error toast and returns false.
     */
    public static boolean register(Context context, String plainUuid, String uuid) {
        JsonObject data = new JsonObject();
        String ecUuid = requestEncryptedUuid(uuid, plainUuid);
        if (ecUuid != null) {
            data.addProperty("email", ecUuid);
            data.addProperty("uuid", uuid);
            String json = data.toString();
            if (postRegister(json)) {
                //注册成功需要上传数据
                markNeedUpload();
                return true;
            } else {
                showNetError(context);
                return false;
            }
        } else {
            showNetError(context);
            return false;
        }
    }

    private static boolean postRegister(String data) {
        Map<String, String> send = new Hashtable<>();
        send.put("data", data);
        String resp = KingsoftHttpUtil.sentHttpPostRequest(registerUrl, send);
        // Only this exact response body counts as success.
        return "{\"code\":0,\"msg\":\"SUCCESS\",\"httpStatus\":0}".equals(resp);

    }

    /**
     * The raw list goes to Gson, which picks each element's adapter by its runtime class, so
     * ReceiveTime rows are written by ReceiveTimeAdapter. The JSON array is posted as the form
     * field "data", and only the exact SUCCESS body returns true.
     */
    public static boolean uploadReceiveTimes(List receiveTimes) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(ReceiveTime.class, new ReceiveTimeAdapter())
                .excludeFieldsWithoutExposeAnnotation().create();
        Map send = new TreeMap<>();
        send.put("data", gson.toJson(receiveTimes));
        String resp = KingsoftHttpUtil.sentHttpPostRequest(timeUploadUrl, send);
        return "{\"code\":0,\"msg\":\"SUCCESS\",\"httpStatus\":0}".equals(resp);
    }


    /**
     * Write-only adapter for upload: read gives back null.
     */
    static class ReceiveTimeAdapter extends TypeAdapter<ReceiveTime> {
        @Override
        public void write(JsonWriter jsonWriter, ReceiveTime o) throws IOException {
            writeReceiveTime(jsonWriter, o);
        }

        @Override
        public ReceiveTime read(JsonReader jsonReader) {
            //我们不需要反序列化
            return null;
        }


        /**
         * Writes one flat object with the short keys the upload endpoint reads, in this fixed
         * order.
         */
        public void writeReceiveTime(JsonWriter jsonWriter, ReceiveTime receiveTime) throws IOException {
            jsonWriter.beginObject();
            jsonWriter
                    .name("uuid").value(receiveTime.getUuid())
                    .name("sd").value(receiveTime.getSd())
                    .name("sc").value(receiveTime.getSc())
                    .name("ss").value(receiveTime.getSs())
                    .name("rc").value(receiveTime.getRc())
                    .name("rs").value(receiveTime.getRs())
                    .name("av").value(receiveTime.getAv())
                    .name("rp").value(receiveTime.getRp())
                    .name("fre").value(receiveTime.getFre())
                    .name("ov").value(receiveTime.getOv())
                    .name("networkType").value(receiveTime.getNetWorkType());
            jsonWriter.endObject();

        }
    }
}
