/*
 * WorkManager job that retries creating or extending a mail subscription for a notification email
 * read from its input data. When the subscription call returns an empty result, the worker
 * schedules another delayed job with the same type, email and id through SubScriptionApi.delayJob.
 * It reports success in every case, so retries come only from that rescheduling and never from
 * WorkManager itself.
 */
package com.velberia.mail.graph.utils;

import android.content.Context;
import android.text.TextUtils;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.velberia.mail.graph.graph.api.SubScriptionApi;

public class DelaySubWorker extends Worker {
    private Context mContext;
    public static final int TYPE_SUB = 0x01;
    public static final int TYPE_EXTENS = 0x02;
    public static final String NOTIFY_EMAIL = "notification_email";
    public static final String TYPE = "type";
    public static final String NOTI_ID = "id";

    public DelaySubWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        mContext = context;
    }

    @Override
    public Result doWork() {
        // The literal "type" is the same key as TYPE; missing input falls back to a subscription
        // request.
        int type = getInputData().getInt("type", TYPE_SUB);
        String notiMail = getInputData().getString(NOTIFY_EMAIL);
        String notiId = getInputData().getString(NOTI_ID);
        String result = null;
        // Without an email there is nothing to subscribe, so the job ends without calling the API.
        if (TextUtils.isEmpty(notiMail)) {
            return Result.success();
        }
        if (type == TYPE_SUB) {
            result = SubScriptionApi.subScript(notiMail, mContext, -2);
            // An empty result reschedules the same subscription attempt; any non-empty result ends
            // the chain.
            if (TextUtils.isEmpty(result) && !"noclient".equals(result)) {
                SubScriptionApi.delayJob(mContext, TYPE_SUB, notiMail, null);
            }
        } else if (type == TYPE_EXTENS) {
            result = SubScriptionApi.extensSubscrption(notiMail, -2);
            if (TextUtils.isEmpty(result) && !"noclient".equals(result)) {
                SubScriptionApi.delayJob(mContext, TYPE_EXTENS, notiMail, notiId);
            }
        }

        // Unknown type values also end here as success, with no API call.
        return Result.success();
    }
}
