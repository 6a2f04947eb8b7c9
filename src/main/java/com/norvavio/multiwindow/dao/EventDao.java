/*
 * Contract for loading a single calendar event or alarm row by URI, selection and one selection
 * argument.
 */
package com.norvavio.multiwindow.dao;

import android.net.Uri;

import com.android.emailcommon.provider.Alarm;
import com.android.emailcommon.provider.EmailContent;

public interface EventDao {
    EmailContent.Event loadEvent(Uri uri, String selection, String parameter);

    Alarm loadAlarm(Uri uri, String selection, String parameter);
}
