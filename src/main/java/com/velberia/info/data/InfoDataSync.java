/*
 * A process-wide singleton that runs queued InfoEvents one at a time on a single background
 * thread. put2TimelyEventQueue adds an event and starts a worker if none is running. The worker
 * drains the queue in FIFO order and dispatches each event by type to a fresh InfoSyncHandler. The
 * network call and the event's callback both run on that worker. When the queue is empty, the
 * worker clears its thread reference under the instance lock and checks the queue again.
 */
package com.velberia.info.data;

import android.content.Context;

import com.velberia.info.utils.InfoUtils;
import com.velberia.log.utils.LogUtils;

import java.util.concurrent.ConcurrentLinkedQueue;

public class InfoDataSync {
    private static InfoDataSync mInstance = null;

    // 定时在同步等数据
    private ConcurrentLinkedQueue<InfoEvent> mTimelyEventQueue = new ConcurrentLinkedQueue<InfoEvent>();// 定时任务队列

    private Context mContext;
    /**
     * Non-null while a worker is draining; it is only read or written while holding the instance
     * lock.
     */
    private Thread mTimelyThread;

    private InfoDataSync(Context ctx) {
        mContext = ctx;
    }

    public static synchronized InfoDataSync getInstance(Context ctx) {

        if (mInstance == null) {
            // Keeping the application context stops the long-lived singleton from holding on to
            // the caller's Activity.
            mInstance = new InfoDataSync(ctx.getApplicationContext());
        }

        return mInstance;
    }

    private InfoEvent pollFromTimelyEventQueue() {
        return mTimelyEventQueue.poll();
    }

    public void put2TimelyEventQueue(InfoEvent event) {
        // Null events are dropped without starting a worker.
        if (event != null) {
            mTimelyEventQueue.add(event);
            tryStartSyncTimelyEventThread();
        }
    }

    private void tryStartSyncTimelyEventThread() {
        synchronized (this) {
            // Testing and setting the field under the lock means at most one worker exists at a
            // time.
            if (mTimelyThread == null && !mTimelyEventQueue.isEmpty()) {
                mTimelyThread = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        LogUtils.i(InfoUtils.TAG, "SyncTimelyEventThread start");
                        InfoEvent event;
                        // poll returns null once the queue is empty, which ends the loop.
                        while ((event = pollFromTimelyEventQueue()) != null) {
                            LogUtils.i(InfoUtils.TAG, event.toString());
                            // 同步并执行定时任务
                            performOneSyncEvent(event);
                        }
                        LogUtils.i(InfoUtils.TAG, "SyncTimelyEventThread finished");
                        synchronized (InfoDataSync.this) {
                            mTimelyThread = null;
                        }
                        // Recheck after clearing: an event added between the last empty poll and
                        // the reset saw a non-null thread and started nothing, so this call starts
                        // a new worker for it.
                        tryStartSyncTimelyEventThread();
                    }
                });
                mTimelyThread.setName("InfoTimelySync");
                mTimelyThread.setPriority(Thread.MAX_PRIORITY);
                mTimelyThread.start();
            }
        }
    }

    private boolean performOneSyncEvent(InfoEvent event) {
        if (event == null) {
            return false;
        }

        return doSyncEvent(event);
    }

    private boolean doSyncEvent(InfoEvent event) {
        boolean result = true;
        // A new handler is built for every event, so no handler state carries between events.
        InfoSyncHandler handler = new InfoSyncHandler(mContext);
        switch (event.type) {
            case InfoEvent.TYPE_INFO_LOAD_TOP:
                result = handler.getInfoTopList(event);
                break;
            case InfoEvent.TYPE_INFO_LOAD_ENTRANCE:
                result = handler.getInfoEntrance(event);
                break;
            case InfoEvent.TYPE_LOAD_DRAWER_AD:
                result = handler.getDrawerAd(event);
                break;
            case InfoEvent.TYPE_INFO_LOAD_FIRST:
            // The three article types share one handler, which reads event.type to choose the
            // paging parameter.
            case InfoEvent.TYPE_INFO_LOAD_LATEST:
            case InfoEvent.TYPE_INFO_LOAD_OLDER:
                result = handler.getInfoArticles(event);
                break;
            case InfoEvent.TYPE_INFO_LOAD_BANNER:
                result = handler.getInfoBanners(event);
                break;
            case InfoEvent.TYPE_INFO_SUBSCRIBE:
                result = handler.subscribeChannels(event);
                break;
            // Unknown types do nothing and count as success; their callback is never invoked.
            default:
                break;
        }
        return result;
    }

}
