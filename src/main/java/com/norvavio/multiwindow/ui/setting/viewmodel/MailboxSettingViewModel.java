/*
 * Writes per-mailbox sync settings straight to the email provider with ContentResolver.update on
 * the mailbox's row URI, on the calling thread. It also mirrors each new value in the passed
 * Mailbox object.
 */
package com.norvavio.multiwindow.ui.setting.viewmodel;

import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.android.emailcommon.provider.Mailbox;
import com.velberia.mail.querylib.viewmodel.BaseViewModel;

public class MailboxSettingViewModel extends BaseViewModel {

    public MailboxSettingViewModel(@NonNull Application application) {
        super(application);
    }

    public void syncSetting(boolean enableMailboxSync, Mailbox selectedMailbox) {
        // The switch maps to interval 1 when on and 0 when off. The in-memory field changes before
        // the write, so it is set even if no row is updated.
        selectedMailbox.mSyncInterval = enableMailboxSync ? 1 : 0;
        ContentValues cv = new ContentValues();
        cv.put("syncInterval", selectedMailbox.mSyncInterval);
        Uri uri = ContentUris.withAppendedId(Mailbox.CONTENT_URI, selectedMailbox.mId);
        context.getContentResolver().update(uri, cv, null, null);
    }

    /**
     * dayType is stored unchecked as the lookback value, both on the object and in the provider
     * row.
     */
    public void syncDaySetting(int dayType, Mailbox mailbox) {
        mailbox.mSyncLookback = dayType;
        ContentValues cv = new ContentValues();
        cv.put("syncLookback", dayType);
        Uri uri = ContentUris.withAppendedId(Mailbox.CONTENT_URI, mailbox.mId);
        context.getContentResolver().update(uri, cv, null, null);
    }
}
