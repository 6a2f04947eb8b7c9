package com.velberia.mail;

import android.content.Intent;

import androidx.core.app.SafeJobIntentService;

import com.email.sdk.customUtil.sdk.Uri;
import com.email.sdk.utils.FolderUri;
import com.android.email.utils.NotificationUtils;
import com.velberia.mail.utils.StorageLowState;
import com.norvavio.mail.serialize.ParcelableUriWrapper;
import com.norvavio.mail.serialize.SerializeHelperKt;

import com.velberia.log.utils.LogTag;

/**
 * Background processing of mail related broadcasts.
 */
public class MailIntentService extends SafeJobIntentService {

    private static final String TAG = LogTag.getLogTag();

    @Override
    protected void onHandleWork(Intent intent) {
        final String action = intent.getAction();
        // The constant is compared first, so a null action matches nothing and the work is
        // dropped.
        if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
            NotificationUtils.onLocaleChanged(this);
        } else if ("com.android.mail.action.RESEND_NOTIFICATIONS".equals(action)) {
            // Both extras must hold a ParcelableUriWrapper, or the cast throws before
            // notifications are resent.
            Uri account = SerializeHelperKt.unwrapUri((ParcelableUriWrapper) intent.getParcelableExtra("accountUri"));
            Uri folder = SerializeHelperKt.unwrapUri((ParcelableUriWrapper) intent.getParcelableExtra("folderUri"));
            NotificationUtils.resendNotifications(this, false, account, new FolderUri(folder), true);
        } else if (Intent.ACTION_DEVICE_STORAGE_LOW.equals(action)) {
            // Set here, cleared only by the storage OK broadcast below.
            StorageLowState.setLowStorage(true);
        } else if (Intent.ACTION_DEVICE_STORAGE_OK.equals(action)) {
            StorageLowState.setLowStorage(false);
        }
    }
}
