/*
 * Stores ReceiveInfo rows in ReceiveTimeDataBase and uploads them to the server in batches, one
 * uuid at a time, on the database's executor. Uploads are gated by the upload switch and a
 * randomized 12 to 24 hour interval kept in TimeAnalysePrefs. Before sending a uuid's rows, it
 * asks the server whether that user still exists; if not, it clears the uuid's upload flag and
 * deletes its rows instead. The remaining methods set the global switch and the per-uuid flags and
 * timestamps.
 */
package com.velberia.email.receivetime;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.velberia.email.receivetime.info.ReceiveInfo;
import com.velberia.email.receivetime.info.ReceiveInfoAdapter;
import com.velberia.email.receivetime.info.ReceiveInfoDao;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.velberia.email.retrofit.KingsoftHttpUtil;
import com.velberia.email.statistics.URLMap;

public class TimeAnalyzer {

    private static final String LAST_SYNC_TIME = "received_sync_time";

    /**
     * Inserts on the caller's thread, unlike uploadData.
     */
    public void record(ReceiveInfo receiveInfo, Context context) {
        ReceiveTimeDataBase database = ReceiveTimeDataBase.getInstance(context);
        ReceiveInfoDao receiveInfoDao = database.getReceiveInfoDao();
        receiveInfoDao.insert(receiveInfo);
    }

    public void uploadData(final Context context) {
        final ReceiveTimeDataBase dataBase = ReceiveTimeDataBase.getInstance(context);
        // All of the checks, network calls and deletes run on the database executor, so the caller
        // returns at once.
        dataBase.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (!canUpload(context)) {
                    return;
                }
                ReceiveInfoDao receiveInfoDao = dataBase.getReceiveInfoDao();
                // A null result ends the run; an empty list simply loops zero times.
                List<String> uuid = receiveInfoDao.queryUUid();
                if (uuid == null) {
                    return;
                }
                for (String s : uuid) {
                    uploadReceiveInfo(s, context, receiveInfoDao);
                }
            }
        });
    }

    private void uploadReceiveInfo(String uuid, Context context, ReceiveInfoDao dao) {

        // A server error makes checkNoUser return false, so the rows are kept and the upload goes
        // ahead.
        if (checkNoUser(uuid)) {
            logout(context, uuid);
            dao.delete(uuid);
            return;
        }
        List<ReceiveInfo> list = dao.queryAll(uuid);
        // Each pass uploads a batch, deletes only that batch once the upload succeeds, then
        // queries again. A failed upload stops the loop with the batch still stored for a later
        // run.
        while (list != null && list.size() > 0) {
            boolean success = uploadReceiveInfo(list);
            if (!success) {
                break;
            }
            dao.delete(list);
            TimeAnalysePrefs analysePrefs = TimeAnalysePrefs.getInstance(context);
            // Updated after every successful batch, so the next canUpload check measures a fresh
            // interval from this point.
            analysePrefs.setLastSyncTime(System.currentTimeMillis());
            list = dao.queryAll(uuid);
        }

    }

    private boolean uploadReceiveInfo(List<ReceiveInfo> list) {
        // Only fields marked Expose are written, and ReceiveInfo objects are converted through
        // ReceiveInfoAdapter.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(ReceiveInfo.class, new ReceiveInfoAdapter())
                .excludeFieldsWithoutExposeAnnotation()
                .create();
        Map<String, String> map = new TreeMap<>();
        // The whole batch goes as one JSON array in the form field "data".
        map.put("data", gson.toJson(list));
        String s = KingsoftHttpUtil.sendHttpPostRequestV2(URLMap.getUploadUrl(), map);
        // Success simply means the HTTP helper did not flag the response as an error.
        return !KingsoftHttpUtil.isErrorResult(s);
    }


    private boolean canUpload(Context context) {
        TimeAnalysePrefs prefs = TimeAnalysePrefs.getInstance(context);
        boolean uploadEnabled = prefs.upload();
        if (!uploadEnabled) {
            return false;
        }
        long now = System.currentTimeMillis();
        long uploadTime = prefs.lastSyncTime();
        // A sync time in the future would otherwise block uploads until the clock catches up.
        if (uploadTime > now) {
            // 记录时间在未来（系统时间被回拨），重置为当前时间
            prefs.setLastSyncTime(now);
            return false;
        }
        // 间隔12+(0-12)小时
        long randomHour = (long) (Math.random() * 1000 * 60 * 60 * 12);
        return uploadTime < (now - 1000 * 60 * 60 * 12 - randomHour);
    }

    /**
     * 校验该用户在服务器上是否已不存在
     *
     * @param uuid 用户id
     * @return true 不存在 / false 存在
     */
    private boolean checkNoUser(String uuid) {
        String userCheckUrl = URLMap.getUserCheckUrl();
        Map<String, String> map = new TreeMap<>();
        map.put("uuid", uuid);
        String s = KingsoftHttpUtil.sendHttpPostRequestV2(userCheckUrl, map);
        boolean errorResult = KingsoftHttpUtil.isErrorResult(s);
        if (errorResult) {
            return false;
        }
        try {
            JSONObject jsonObject = new JSONObject(s);
            if (jsonObject.has("data")) {
                // The data field holds JSON text that is parsed a second time. Only status -1
                // means the user is gone; a missing status reads as 0, which counts as existing.
                String optString = jsonObject.optString("data");
                JSONObject object = new JSONObject(optString);
                int status = object.optInt("status");
                if (status == -1) {
                    return true;
                }
            }
        } catch (JSONException e) {
            // 出错按存在处理
            return false;
        }
        return false;
    }

    public void closeUpload(Context context) {
        TimeAnalysePrefs analysePrefs = TimeAnalysePrefs.getInstance(context.getApplicationContext());
        analysePrefs.upload(false);
    }

    public void openUpload(Context context) {
        TimeAnalysePrefs analysePrefs = TimeAnalysePrefs.getInstance(context.getApplicationContext());
        analysePrefs.upload(true);
    }

    public static boolean needUpload(Context context) {
        TimeAnalysePrefs analysePrefs = TimeAnalysePrefs.getInstance(context.getApplicationContext());
        return analysePrefs.upload();
    }

    /**
     * Reads the per-uuid flag that login sets and logout clears.
     */
    public boolean canUpload(Context context, String uuid) {
        TimeAnalysePrefs analysePrefs = TimeAnalysePrefs.getInstance(context.getApplicationContext());
        return analysePrefs.canUpload(uuid);
    }

    /**
     * Clears only the flag; the uuid's timestamp is left unchanged.
     */
    public void logout(Context context, String uuid) {
        TimeAnalysePrefs analysePrefs = TimeAnalysePrefs.getInstance(context.getApplicationContext());
        analysePrefs.setUpload(uuid, false);
    }

    public void login(Context context, String uuid) {
        TimeAnalysePrefs analysePrefs = TimeAnalysePrefs.getInstance(context.getApplicationContext());
        analysePrefs.setUpload(uuid, true);
        // Marks the uuid as allowed to upload and stamps the current time.
        analysePrefs.setTimeStamp(uuid, System.currentTimeMillis());
    }

    public void recordTime(String userSign, Context context) {
        TimeAnalysePrefs analysePrefs = TimeAnalysePrefs.getInstance(context.getApplicationContext());
        // Updates only the timestamp and leaves the upload flag as it is.
        analysePrefs.setTimeStamp(userSign, System.currentTimeMillis());
    }
}
