/*
 * Keeps a Microsoft Graph change-notification subscription for each account's new Inbox messages,
 * covering creation, expiry extension and deletion. Subscription ids go into default
 * SharedPreferences under the key "noti" plus the email, and renewal and deletion read that key.
 * When creation or renewal keeps failing, a WorkManager job for DelaySubWorker is queued to try
 * again later. The job carries the email and a type, 1 for create and 2 for renew.
 */
package com.velberia.mail.graph.graph.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.preference.PreferenceManager;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.velberia.mail.graph.MsAuthProvider;
import com.velberia.mail.graph.graph.authprovider.AuthProviderManager;
import com.velberia.mail.graph.graph.bean.MsAccount;
import com.velberia.mail.graph.utils.DelaySubWorker;
import com.velberia.mail.graph.utils.ThreadPoolUtil;
import com.microsoft.graph.models.extensions.IGraphServiceClient;
import com.microsoft.graph.models.extensions.Subscription;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class SubScriptionApi {
    /**
     * Returned when no client or no stored subscription id is available, so callers can tell that
     * case from a failure, which returns null.
     */
    public static final String NON_CLIENT = "noclient";
    private final static String PUSH_URL = "https://notify.example/api/notify/office365/recv";
    private final static String LAST_SYNC_TIME = "sub_time";
    private final static String NOTIFICATION_ID = "sub_id";
    /**
     * Expiry offset in minutes: 4000 minutes is 66 hours 40 minutes, just under three days.
     */
    private final static int MINUTE_THREE_DAY = 4000;
    /**
     * Passing this as count makes subScript try once and never queue a delayed job.
     */
    public final static int ONCE_TIME = -2;
    private final static int RETRY_COUNT = 3;

    public static String subScript(Context context, String email) {
        return subScript(email, context, RETRY_COUNT);
    }

    /**
     * count is the number of attempts left. With RETRY_COUNT 3, a failing call runs with counts 3,
     * 2 and 1, then queues a type 1 job; with ONCE_TIME, the first failure just returns null.
     */
    public static String subScript(String email, Context context, int count) {
        try {
            MsAccount account = ApiUtils.getMsAccount(email);
            IGraphServiceClient provider = AuthProviderManager.getIntance().getProvider(account);
            if (provider == null) {
                return NON_CLIENT;
            }
            Subscription subscription = new Subscription();
            // Only newly created messages in the Inbox trigger a notification.
            subscription.changeType = "created";
            subscription.notificationUrl = PUSH_URL;
            subscription.resource = "me/mailFolders('Inbox')/messages";
            // subscription expiry, MINUTE_THREE_DAY minutes from now
            Calendar expiration = Calendar.getInstance();
            expiration.add(Calendar.MINUTE, MINUTE_THREE_DAY);
            subscription.expirationDateTime = expiration;
            subscription.clientState = "secretClientValue";

            subscription.latestSupportedTlsVersion = "v1_2";

            Subscription created = provider.subscriptions()
                    .buildRequest()
                    .post(subscription);

            // The id is stored under a shared key and under the per-email key; within this class,
            // renewal and deletion read only the per-email key.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(NOTIFICATION_ID, created.id).apply();
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("noti" + email, created.id).apply();

            return created.id;
        } catch (Exception e) {
            // Exceptions from the lookup, the POST or the preference writes all take this same
            // retry path.
            if (count > 1) {
                return subScript(email, context, count - 1);
            } else if (count != ONCE_TIME) {
                delayJob(context, 1, email, null);
            }
        }
        return null;
    }

    /**
     * Type 1 runs a fresh subscribe after 15 minutes; type 2 renews notiId after 24 hours, and
     * only once a network is connected. An empty email, or type 2 without an id, schedules
     * nothing.
     */
    public static void delayJob(Context context, int id, String email, String notiId) {
        if (TextUtils.isEmpty(email)){
            return;
        }
        if (TextUtils.isEmpty(notiId) && id == 2){
            return;
        }
        OneTimeWorkRequest request = null;
        Constraints constraints = new Constraints.Builder()
                .setRequiresCharging(false)
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        if (id == 1) {
            request = new OneTimeWorkRequest.Builder(DelaySubWorker.class)
                    .setInputData(new Data.Builder().putString("notification_email", email)
                            .putInt("type", 1)
                            .build())
                    .setInitialDelay(15, TimeUnit.MINUTES)
                    .build();
        } else if (id == 2) {
            request = new OneTimeWorkRequest.Builder(DelaySubWorker.class)
                    .setInputData(new Data.Builder().putString("notification_email", email)
                            .putInt("type",2)
                            .putString("id", notiId)
                            .build())
                    .setInitialDelay(24, TimeUnit.HOURS)
                    .setConstraints(constraints)
                    .build();
        }
        WorkManager.getInstance(context).enqueue(request);
    }

    public static String extensSubscrption(String email) {
        return extensSubscrption(email, RETRY_COUNT);
    }

    /**
     * count is decremented before the request, so with RETRY_COUNT 3 a failing renewal runs with 3
     * and then 2. On the second failure count is 1, so a type 2 job is queued: two attempts in
     * all.
     */
    public static String extensSubscrption(String email, int count) {
        int minute = MINUTE_THREE_DAY;
        // Reads the id that subScript saved; without it there is nothing to renew.
        String id = PreferenceManager.getDefaultSharedPreferences(MsAuthProvider.context).getString("noti" + email, null);
        if (TextUtils.isEmpty(id)){
            return NON_CLIENT;
        }
        try {
            count--;
            MsAccount account = ApiUtils.getMsAccount(email);
            IGraphServiceClient provider = AuthProviderManager.getIntance().getProvider(account);
            // Only expirationDateTime is set, so the PATCH changes nothing else on the
            // subscription.
            Subscription subscription = new Subscription();

            // renewal: push the expiry out again
            Calendar expiration = Calendar.getInstance();
            expiration.add(Calendar.MINUTE, minute);
            subscription.expirationDateTime = expiration;

            return provider.subscriptions(id)
                    .buildRequest()
                    .patch(subscription).id;
        } catch (Exception e) {
            if (count > 1) {
                return extensSubscrption(email, count);
            }
            delayJob(MsAuthProvider.context, 2, email, id);
        }
        return null;
    }

    /**
     * Runs on the common thread pool and returns at once. The stored id is removed only after the
     * DELETE succeeds; any exception is swallowed and leaves the id in place.
     */
    public static void deleteSubscrption(String email) {
        ThreadPoolUtil.getCommonThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try{
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MsAuthProvider.context);
                    String id = preferences.getString("noti" + email, null);
                    if (TextUtils.isEmpty(id)){
                        return;
                    }
                    MsAccount account = ApiUtils.getMsAccount(email);
                    IGraphServiceClient provider = AuthProviderManager.getIntance().getProvider(account);
                    provider.subscriptions(id).buildRequest().delete();
                    preferences.edit().remove("noti" + email).apply();
                }catch (Exception e){

                }
            }
        });
    }
}
