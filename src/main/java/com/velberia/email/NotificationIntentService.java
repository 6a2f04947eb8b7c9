/*
 * IntentService that handles one action on its worker thread: it clears new-mail notifications for
 * the account and folder passed as parcelable extras. Null intents and any other action are
 * ignored.
 */
package com.velberia.email;

import android.app.IntentService;
import android.content.Intent;

import com.email.sdk.api.Account2;
import com.email.sdk.api.Folder2;
import com.android.email.utils.NotificationUtils;

import com.velberia.log.utils.LogTag;
import logging.Logger2;

public class NotificationIntentService extends IntentService {
    private static final String TAG = LogTag.getTag();

    public NotificationIntentService() {
        super("NotificationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        if ("com.android.mail.action.CLEAR_NEW_MAIL_NOTIFICATIONS".equals(intent.getAction())) {
            // A missing extra is passed on as null. Any exception from the casts or the clearing
            // is logged at debug level and dropped.
            try {
                NotificationUtils.clearNotifications(this, (Account2) intent.getParcelableExtra("account"), (Folder2) intent.getParcelableExtra("folder"), true);
            } catch (Exception e) {
                Logger2.d(TAG, "getParcelableExtra Account or Folder failed!");
            }
        }
    }
}
