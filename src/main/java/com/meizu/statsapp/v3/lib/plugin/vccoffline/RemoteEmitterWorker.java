/*
 * Stores tracker events per package in an event store and uploads them to the stats server, either
 * one at a time on a realtime endpoint or in batches on a batch endpoint. The public entry points
 * hand their work to the executor, so storage, network checks and posting run off the caller's
 * thread. A batch upload starts when the stored count reaches the package's cache limit, on a
 * timer, or on a network or power change if the package's config asks for it. A per-package
 * AtomicBoolean lets only one batch flush run for a package at a time. Before each post the daily
 * mobile traffic counter may be reset, a umid and pkgKey must exist, and the encoded size must fit
 * the traffic limit. Stored events are deleted only when the server answers with code 200 or 415.
 */
package com.meizu.statsapp.v3.lib.plugin.vccoffline;

import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import com.meizu.statsapp.v3.lib.plugin.IVccOfflineStatsCallback;
import com.meizu.statsapp.v3.lib.plugin.constants.UxipConstants;
import com.meizu.statsapp.v3.lib.plugin.emitter.EmittableEvent;
import com.meizu.statsapp.v3.lib.plugin.emitter.EmitterConfig;
import com.meizu.statsapp.v3.lib.plugin.emitter.EmitterMessageBuilder;
import com.meizu.statsapp.v3.lib.plugin.emitter.EmitterWorker;
import com.meizu.statsapp.v3.lib.plugin.net.HttpSecureRequester;
import com.meizu.statsapp.v3.lib.plugin.net.NetResponse;
import com.meizu.statsapp.v3.lib.plugin.payload.TrackerPayload;
import com.meizu.statsapp.v3.lib.plugin.receiver.EnvironmentReceiver;
import com.meizu.statsapp.v3.lib.plugin.sdk.UmidFetcher;
import com.meizu.statsapp.v3.lib.plugin.utils.NetInfoUtils;
import com.meizu.statsapp.v3.lib.plugin.utils.NetRequestUtil;
import com.meizu.statsapp.v3.lib.plugin.utils.Utils;
import com.meizu.statsapp.v3.lib.plugin.vccoffline.storage.EventStore;
import com.meizu.statsapp.v3.utils.log.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * EmitterWorker
 * 负责批量发送数据和客户端配置管理
 * 两个功能都耗时，采用线程池完成。
 */
public class RemoteEmitterWorker extends EmitterWorker implements EnvironmentReceiver.IEnvListener {

    /**
     * Logger
     */
    private static final String logTag = RemoteEmitterWorker.class.getSimpleName();

    /**
     * Database of events
     */
    private EventStore eventStore;

    /**
     * Used to prevent eventStoreTable from being flushed multiple times
     */
    private Map<String, AtomicBoolean> flushFlags;
    /**
     * Callbacks notified when events have been inserted
     */
    private Map<String, IVccOfflineStatsCallback> callbacks;

    /**
     * Whether sending is disabled
     */
    private boolean disabled = false;
    /**
     * the executor for dealing events
     */
    private ScheduledExecutorService executor;


    /**
     * Stores the event on the executor, and flushes a batch only when shouldFlush finds the cache
     * limit reached and a network up; otherwise the event waits in the store for a later timer or
     * environment flush.
     */
    public void insertEvent(final String packageName, final long eventId, final TrackerPayload trackerPayload) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                enqueueLater(packageName, eventId, trackerPayload);
            }
        });
    }

    /**
     * Stores the event, then posts it alone to the realtime endpoint without any cache-limit
     * check; if that post fails, the event stays in the store.
     */
    public void insertEventNow(final String packageName, final long eventId, final TrackerPayload trackerPayload) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                enqueueNow(packageName, eventId, trackerPayload);
            }
        });
    }

    /**
     * Stores all the events in one store call, then, like insertEvent, flushes a batch only if the
     * cache limit and the network allow; nothing is posted on the realtime endpoint here.
     */
    public void insertEvents(final String packageName, final List<Long> eventIds, final List<TrackerPayload> trackerPayloads) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                enqueueBulkNow(packageName, eventIds, trackerPayloads);
            }
        });
    }


    /**
     * Flushes the package's stored events whatever their count; sendBatch's own checks still
     * apply.
     */
    public void flushOnTimer(final String packageName) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                flushByTimer(packageName);
            }
        });
    }

    /**
     * Called by the environment receiver; the change name is acted on later, on the executor.
     */
    @Override
    public void onEnvironmentChanged(final String changeName) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                handleEnvChange(changeName);
            }
        });
    }

    /**
     * The config is persisted on the executor. getPkgKey, shouldFlush and checkSendAllowed all
     * read it back from the store, so a package posts nothing until a config with a pkgKey has
     * been saved.
     */
    public void updateConfig(final String packageName, final EmitterConfig emitterConfig) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                applyConfig(packageName, emitterConfig);
            }
        });
    }

    /**
     * packageName is ignored. The umid comes from the shared fetcher through fetchUmid, while the
     * send paths read it with getUmid and skip sending when it is empty.
     */
    public String getUmid(String packageName) {
        return UmidFetcher.getInstance(context).fetchUmid();
    }

    /**
     * Keeps one callback per package, and registering again replaces the previous one; this runs
     * on the caller's thread, not the executor.
     */
    public void registerCallback(String packageName, IVccOfflineStatsCallback callback) {
        callbacks.put(packageName, callback);
    }

    private synchronized void applyConfig(String packageName, EmitterConfig emitterConfig) {
        Logger.debug(logTag, "updateConfigInterval: " + packageName + " config: " + emitterConfig);
        eventStore.saveConfig(packageName, emitterConfig);
    }

    /**
     * Returns null when no config is saved; both send paths treat a null or empty key as a reason
     * not to post.
     */
    private String getPkgKey(String packageName) {
        EmitterConfig config = eventStore.getConfig(packageName);
        if (config != null) {
            return config.getPkgKey();
        }
        return null;
    }

    /**
     * Only the network-connect and power change names lead to flushing; any other name is only
     * logged. Each stored package is checked against its own config flag and flushed under its own
     * flush flag.
     */
    private void handleEnvChange(String changeName) {
        Logger.debug(logTag, "environmentChanged. changeName: " + changeName);
        List<String> list = eventStore.getPackageNames();
        if ("CHANGE_NAME_NETWORKCONNECT".equals(changeName)) {
            for (String packageName : list) {
                EmitterConfig config = eventStore.getConfig(packageName);
                if (config != null && config.isFlushOnNetworkConnect()) {
                    flushOnEnvChange(packageName);
                }
            }
        } else if ("CHANGE_NAME_POWER".equals(changeName)) {
            for (String packageName : list) {
                EmitterConfig config = eventStore.getConfig(packageName);
                if (config != null && config.isFlushOnPowerChange()) {
                    flushOnEnvChange(packageName);
                }
            }
        }
    }

    private void enqueueLater(String packageName, long eventId, TrackerPayload trackerPayload) {
        // An event without a package or payload is dropped silently, with no callback.
        if (packageName == null || trackerPayload == null) {
            return;
        }
        Logger.debug(logTag, "Queuing event for sending later, " + packageName + " eventId:" + eventId + " payload:" + trackerPayload);
        // The package's table is ensured before the insert, so the first event of a new package
        // has somewhere to go.
        eventStore.ensureTable(packageName);
        //insert event
        if (eventStore.insertEvent(packageName, eventId, trackerPayload) != -1 && callbacks.containsKey(packageName)) {
            try {
                callbacks.get(packageName).onRealInsertEvent(packageName, eventId);
            } catch (RemoteException e) {
            }
        }

        // If another flush for this package holds the flag, this call skips flushing; the event
        // just inserted stays stored for the next flush.
        AtomicBoolean flag = getFlushFlag(packageName);
        if (flag.compareAndSet(false, true)) {
            try {
                if (shouldFlush(packageName)) {
                    sendBatch(packageName, eventStore.getEmittableEvents(packageName));
                }
            } finally {
                // Clearing the flag in finally means an exception inside sendBatch cannot leave
                // the package locked out of every later flush.
                flag.compareAndSet(true, false);
            }
        }
    }

    private void enqueueNow(String packageName, long eventId, TrackerPayload trackerPayload) {
        if (packageName == null || trackerPayload == null) {
            return;
        }
        Logger.debug(logTag, "Queuing event for sending immediately, " + packageName + " eventId:" + eventId + " payload:" + trackerPayload);
        eventStore.ensureTable(packageName);
        //insert event
        if (eventStore.insertEvent(packageName, eventId, trackerPayload) != -1 && callbacks.containsKey(packageName)) {
            try {
                callbacks.get(packageName).onRealInsertEvent(packageName, eventId);
            } catch (RemoteException e) {
            }
        }

        // Posting happens even when the insert failed; on success sendRealtime removes the event
        // by its id.
        sendRealtime(packageName, eventId, trackerPayload);
    }

    private void enqueueBulkNow(String packageName, List<Long> eventIds, List<TrackerPayload> trackerPayload) {
        if (packageName == null || trackerPayload == null) {
            return;
        }
        Logger.debug(logTag, "Queuing bulk events for sending immediately, " + packageName + " eventIds:" + eventIds + " payloads:" + trackerPayload);
        eventStore.ensureTable(packageName);
        //insert events
        if (eventStore.insertEvents(packageName, eventIds, trackerPayload) && callbacks.containsKey(packageName)) {
            try {
                callbacks.get(packageName).onRealBulkInsertEvents(packageName, eventIds);
            } catch (RemoteException e) {
            }
        }

        AtomicBoolean flag = getFlushFlag(packageName);
        if (flag.compareAndSet(false, true)) {
            try {
                if (shouldFlush(packageName)) {
                    sendBatch(packageName, eventStore.getEmittableEvents(packageName));
                }
            } finally {
                flag.compareAndSet(true, false);
            }
        }
    }

    /**
     * Guards run in this order: disabled, empty list or package name, daily traffic reset, umid,
     * pkgKey, then the size and traffic check. Any early return leaves the events in the store.
     */
    private void sendBatch(String packageName, ArrayList<EmittableEvent> emittableEventArrayList) {

        // Check that we aren't shut down
        if (disabled) {
            return;
        }
        //数据无效不发送
        if (emittableEventArrayList == null || emittableEventArrayList.size() == 0 || TextUtils.isEmpty(packageName)) {
            return;
        }

        // The reset runs before checkSendAllowed reads the counter, so the first send after a day
        // is measured against a fresh zero.
        resetTrafficIfNeeded(packageName);

        boolean isEventPostSuccessfully;
        String umid = UmidFetcher.getInstance(context).getUmid();

        if (TextUtils.isEmpty(umid)) {
            Logger.debug(logTag, "Not flushing data to Server because no umid");
            return;
        }

        String pkgKey = getPkgKey(packageName);
        if (TextUtils.isEmpty(pkgKey)) {
            Logger.debug(logTag, "Not flushing data to Server because no pkgKey");
            return;
        }
        ArrayList<Long> eventIds = new ArrayList<Long>();
        ArrayList<TrackerPayload> trackerPayloads = new ArrayList<TrackerPayload>();
        // Each payload gets cseq set to its store event id and the current umid. The ids are
        // collected so that exactly these events are deleted on success.
        for (int i = 0; i < emittableEventArrayList.size(); i++) {
            EmittableEvent eve = emittableEventArrayList.get(i);
            long cseq = eve.getEventId();
            eve.getPayload().add("cseq", cseq);
            eve.getPayload().add("umid", umid);
            eventIds.add(Long.valueOf(eve.getEventId()));
            trackerPayloads.add(eve.getPayload());
        }
        Logger.debug(logTag, "sendBatch eventIds: " + Arrays.toString(eventIds.toArray()));
        // The payloads are joined into one message and the bytes encoded by Utils.encode. The
        // encoded length is what counts against traffic, and the same bytes are hashed for the md5
        // parameter.
        byte[] content = Utils.encode(EmitterMessageBuilder.buildBatchMessage(trackerPayloads).getBytes());

        // On mobile networks this call also adds the size to the stored traffic counter before the
        // post, so a post that then fails still counts toward the limit.
        if (!checkSendAllowed(packageName, content)) {
            return;
        }

        String buildUri = buildSignedUri(UxipConstants.BASE_URL + pkgKey + "/batch", content);
        Logger.debug(logTag, "sendDataBatch buildUri " + buildUri);

        NetResponse nr = HttpSecureRequester.getInstance(context).post(buildUri, null, content);

        // Did the POST succeed?
        isEventPostSuccessfully = nr != null && nr.getBody() != null;
        // A response body is only the first condition; the "code" field of the JSON body decides
        // the outcome.
        if (isEventPostSuccessfully) {
            int httpStatusCode;
            try {
                JSONObject result = new JSONObject(nr.getBody());
                httpStatusCode = result.getInt("code");

                // 415 counts as success, so data the server rejects is deleted rather than sent
                // again on every flush; any other code keeps the events.
                switch (httpStatusCode) {
                    // 200 - POST succeeded
                    case 200:
                        Logger.debug(logTag, "Successfully posted to " + UxipConstants.BASE_URL + pkgKey + "/batch");
                        Logger.debug(logTag, "Response is: " + nr);
                        isEventPostSuccessfully = true;
                        break;
                    // 415 - data error
                    case 415:
                        Logger.debug(logTag, "415 data error " + nr);
                        isEventPostSuccessfully = true;
                        break;
                    // The POST failed
                    default:
                        isEventPostSuccessfully = false;
                }
            } catch (JSONException e) {
                // A body that is not JSON or has no integer "code" lands here and is treated as a
                // failure.
                Logger.error(logTag, "Exception: " + e.toString() + " - Cause: " + e.getCause());
                isEventPostSuccessfully = false;
            }
        }

        // On failure nothing is removed, so the same events, with the same ids, go out in the next
        // flush.
        if (isEventPostSuccessfully) {
            // The POST succeeded, delete from the database
            Logger.debug(logTag, "deleting sent events from DB.");
            for (long eventId : eventIds) {
                eventStore.removeEvent(packageName, eventId);
            }
        } else {
            Logger.debug(logTag, "Response is null or failed, unexpected failure posting to " + UxipConstants.BASE_URL + pkgKey + "/batch");
        }
    }

    /**
     * Mirrors sendBatch for a single event on the realtime endpoint, with the same guards and the
     * same reading of the response codes.
     */
    private void sendRealtime(String packageName, long eventId, TrackerPayload payload) {

        // Check that we aren't shut down
        if (disabled) {
            return;
        }

        resetTrafficIfNeeded(packageName);

        boolean isEventPostSuccessfully;
        String umid = UmidFetcher.getInstance(context).getUmid();

        if (TextUtils.isEmpty(umid)) {
            Logger.debug(logTag, "Not flushing data to Server because no umid");
            return;
        }
        String pkgKey = getPkgKey(packageName);
        if (TextUtils.isEmpty(pkgKey)) {
            Logger.debug(logTag, "Not flushing data to Server because no pkgKey");
            return;
        }
        // The caller's payload object itself is changed here, gaining cseq (the event id) and
        // umid.
        payload.add("cseq", eventId);
        payload.add("umid", umid);
        byte[] content = Utils.encode(EmitterMessageBuilder.buildMessage(payload).getBytes());

        if (!checkSendAllowed(packageName, content)) {
            return;
        }

        Logger.debug(logTag, "sendDataRealtime packageName:" + packageName + ", eventId:" + eventId);

        String buildUri = buildSignedUri(UxipConstants.BASE_URL + pkgKey + "/realtime", content);
        Logger.debug(logTag, "sendDataRealtime buildUri " + buildUri);
        NetResponse nr = HttpSecureRequester.getInstance(context).post(buildUri, null, content);

        // Did the POST succeed?
        isEventPostSuccessfully = nr != null && nr.getBody() != null;
        if (isEventPostSuccessfully) {
            int httpStatusCode;
            try {
                JSONObject result = new JSONObject(nr.getBody());
                httpStatusCode = result.getInt("code");

                switch (httpStatusCode) {
                    // 200 - POST succeeded
                    case 200:
                        Logger.debug(logTag, "Successfully posted to " + UxipConstants.BASE_URL + pkgKey + "/realtime");
                        Logger.debug(logTag, "Response is: " + nr);
                        isEventPostSuccessfully = true;
                        break;
                    // 415 - data error
                    case 415:
                        Logger.debug(logTag, "415 data error " + nr);
                        isEventPostSuccessfully = true;
                        break;
                    // The POST failed
                    default:
                        isEventPostSuccessfully = false;
                }
            } catch (JSONException e) {
                Logger.error(logTag, "Exception: " + e.toString() + " - Cause: " + e.getCause());
                isEventPostSuccessfully = false;
            }
        }

        // Removes only this event id; other stored events are left for batch flushes.
        if (isEventPostSuccessfully) {
            // The POST succeeded, delete from the database
            eventStore.removeEvent(packageName, eventId);
        } else {
            Logger.debug(logTag, "Response is null or failed, unexpected failure posting to " + UxipConstants.BASE_URL + pkgKey + "/realtime");
        }

    }

    /**
     * Adds md5 of the body, ts in seconds and a nonce as query parameters, then signs them. For
     * 12345678 ms, ts is 12345; with a random int of -100 the nonce is "12245". The addition is on
     * a long, so it cannot overflow, and the random part may be negative. The sign is computed
     * from the plain url and these three values, then appended last.
     */
    private String buildSignedUri(String url, byte[] extra) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        Map<String, String> queryMap = new HashMap<String, String>();
        String md5 = Utils.getMd5(extra);
        builder.appendQueryParameter("md5", md5);
        queryMap.put("md5", md5);
        long ts = System.currentTimeMillis() / 1000;
        String tss = String.valueOf(ts);
        builder.appendQueryParameter("ts", tss);
        String nonce = String.valueOf(ts + new Random().nextInt());
        builder.appendQueryParameter("nonce", nonce);
        queryMap.put("ts", tss);
        queryMap.put("nonce", nonce);
        String signStr = NetRequestUtil.getSign("POST", url, queryMap, null);
        builder.appendQueryParameter("sign", signStr);
        return builder.toString();
    }

    /**
     * Unlike enqueueLater, there is no shouldFlush check here, so any stored events are sent once
     * sendBatch's checks pass.
     */
    private void flushOnEnvChange(String packageName) {
        Logger.debug(logTag, "flushQueueInternalWhenEnvChanged, packageName: " + packageName);
        if (packageName != null) {
            eventStore.ensureTable(packageName);
            AtomicBoolean flag = getFlushFlag(packageName);
            if (flag.compareAndSet(false, true)) {
                try {
                    sendBatch(packageName, eventStore.getEmittableEvents(packageName));
                } finally {
                    flag.compareAndSet(true, false);
                }
            }
        }
    }

    /**
     * Same flow as flushOnEnvChange: it skips the cache-limit check and does nothing if another
     * flush holds the package's flag.
     */
    private void flushByTimer(String packageName) {
        Logger.debug(logTag, "flushQueueInternalByTimer, packageName: " + packageName);
        if (packageName != null) {
            eventStore.ensureTable(packageName);
            AtomicBoolean flag = getFlushFlag(packageName);
            if (flag.compareAndSet(false, true)) {
                try {
                    sendBatch(packageName, eventStore.getEmittableEvents(packageName));
                } finally {
                    flag.compareAndSet(true, false);
                }
            }
        }
    }

    /**
     * Uses a limit of 50 events when the package has no saved config.
     */
    private boolean shouldFlush(String packageName) {
        //先获取限制参数，如果没有使用默认的
        int flushCacheLimit = 50;
        long eventSize = eventStore.getEventCount(packageName);
        EmitterConfig config = eventStore.getConfig(packageName);
        if (config != null) {
            flushCacheLimit = config.getFlushCacheLimit();
        }
        boolean networkAvailable = NetInfoUtils.isNetworkAvailable(context);
        //符合以下情况才可以上传，一个是当前存储的event个数已经达到了最低标准，二是有可用网络
        String logString = "cacheCheck packageName:" + packageName + " ------------------"
                + " eventSize:" + eventSize + ", flushCacheLimit:" + flushCacheLimit
                + ", networkAvailable:" + networkAvailable;
        Logger.debug(logTag, logString);
        // With a limit of 50, 49 stored events give false, while 50 events plus an available
        // network give true.
        return eventSize >= flushCacheLimit && networkAvailable;
    }

    /**
     * The distance is made absolute, so a stored reset time later than now, as after a clock
     * change, also triggers a reset once the gap reaches a day. For example, now at 90,000,000 ms
     * and a last reset at 3,000,000 ms give 87,000,000, which is at least 86,400,000, so the
     * counter goes to 0 and the reset time becomes now.
     */
    private void resetTrafficIfNeeded(String packageName) {
        long now = System.currentTimeMillis();
        long lastResetTime = eventStore.getLastResetTime(packageName);
        long intervalTime = now - lastResetTime;

        intervalTime = Math.abs(intervalTime);
        String logString = "beforeFlush ------------------ now:" + now
                + ", lastResetTime:" + lastResetTime
                + ", intervalTime:" + intervalTime
                + ", resetTrafficInterval:86400000";
        Logger.debug(logTag, logString);

        // reset the mobile traffic counter once a day
        if (intervalTime >= 86400000L) {
            Logger.debug(logTag, "do reset traffic");
            eventStore.setTraffic(packageName, 0);
            eventStore.setLastResetTime(packageName, now);
        }
    }

    /**
     * Refuses empty content or a missing network. On WiFi any size is allowed and nothing is
     * counted. On mobile, a negative limit means unlimited and uncounted; otherwise the send must
     * fit within the limit and is added to the counter. With the default 2,097,152 and a counter
     * of 2,000,000, a 100,000-byte send gives 2,100,000 and is refused, while a 90,000-byte send
     * gives 2,090,000 and is allowed and stored.
     */
    private boolean checkSendAllowed(String packageName, byte[] content) {
        int flushSize = content.length;
        boolean active = true;
        boolean networkAvailable = NetInfoUtils.isNetworkAvailable(context);

        EmitterConfig config = eventStore.getConfig(packageName);
        Logger.debug(logTag, "sendCheck ------------------ flushSize:" + flushSize + ", active:" + active
                + ", networkAvailable:" + networkAvailable);

        if (flushSize == 0 || !networkAvailable) {
            Logger.debug(logTag, "Not flushing data to Server because no flush data or no flushActive or no network");
            return false;
        }

        boolean isWifi = NetInfoUtils.isWifi(context);
        int currentTraffic = eventStore.getTraffic(packageName);
        // Default limit in bytes, used when the package has no saved config; content.length is
        // compared against it.
        long mobileTrafficLimit = 2097152L;
        if (config != null) {
            mobileTrafficLimit = config.getMobileTrafficLimit();
        }
        Logger.debug(logTag, "sendCheck ------------------ isWifi:" + isWifi
                + ", currentTraffic:" + currentTraffic + ", mobileTrafficLimit:" + mobileTrafficLimit);

        if (!isWifi) {
            if (mobileTrafficLimit < 0) {
                return true;
            } else if ((currentTraffic + flushSize) > mobileTrafficLimit) {
                Logger.debug(logTag, "Not flushing data to server because exceed mobileTrafficLimit");
                return false;
            }
            // The counter is updated before the post is made, not after a confirmed upload.
            eventStore.setTraffic(packageName, currentTraffic + flushSize);
            Logger.debug(logTag, "flushing data to server currentTraffic:" + currentTraffic + ", flushSize:" + flushSize);
        } else {
            Logger.debug(logTag, "flushing data to server in WiFi mode");
        }
        return true;
    }

    /**
     * Synchronized so that two threads asking at once cannot create two separate flags for the
     * same package; the returned flag is then claimed with compareAndSet outside this lock.
     */
    private synchronized AtomicBoolean getFlushFlag(String packageName) {
        AtomicBoolean flag = flushFlags.get(packageName);
        if (flag == null) {
            flag = new AtomicBoolean(false);
            flushFlags.put(packageName, flag);
        }
        return flag;
    }

    /**
     * Passes the token straight to the event store and returns whatever it reports.
     */
    boolean saveKey(String packageName, String token) {
        return eventStore.saveKey(packageName, token);
    }

    protected RemoteEmitterWorker() {
        super(null);
    }
}
