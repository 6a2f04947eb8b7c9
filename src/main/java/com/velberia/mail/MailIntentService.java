/*
 * Handles mail broadcasts on a background job queue and branches on the intent action. A locale
 * change refreshes notifications. A resend request rebuilds the notifications for one account and
 * folder. The storage low and ok actions switch a shared low-storage flag, and any other action is
 * ignored. The account and folder arrive as wrapped parcelable extras and are turned into platform
 * URIs.
 */
package com.velberia.mail;

import android.content.Intent;

import androidx.core.app.SafeJobIntentService;

import com.email.sdk.customUtil.sdk.Uri2;
import com.android.email.utils.FolderUri;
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
        if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
            NotificationUtils.onLocaleChanged(this);
        } else if ("com.android.mail.action.RESEND_NOTIFICATIONS".equals(action)) {
            // Each unwrapped SDK uri goes through toUri, which maps null to null and parses
            // anything else from its string form.
            android.net.Uri account = toUri(SerializeHelperKt.unwrapUri((ParcelableUriWrapper) intent.getParcelableExtra("accountUri")));
            android.net.Uri folder = toUri(SerializeHelperKt.unwrapUri((ParcelableUriWrapper) intent.getParcelableExtra("folderUri")));
            // A null folder is passed on as null instead of being wrapped in a FolderUri.
            NotificationUtils.resendNotifications(this, false, account, folder == null ? null : new FolderUri(folder));
        } else if (Intent.ACTION_DEVICE_STORAGE_LOW.equals(action)) {
            StorageLowState.setLowStorage(true);
        } else if (Intent.ACTION_DEVICE_STORAGE_OK.equals(action)) {
            StorageLowState.setLowStorage(false);
        }
    }

    /** The SDK's uri as the platform's (the program's notifications are keyed on it). */
    private static android.net.Uri toUri(Uri2 uri) {
        // Converts through the string form, so the platform uri parses exactly the text the SDK
        // uri prints.
        return uri == null ? null : android.net.Uri.parse(uri.toString());
    }
}
