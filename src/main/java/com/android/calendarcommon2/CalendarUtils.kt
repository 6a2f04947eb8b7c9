/*
 * Creates a calendar row for an email account through the calendar provider, writing as a sync
 * adapter. createCalendar fills ContentValues from the account and the optional mailbox. It
 * inserts them at a URI built by buildSyncAdapterUri, then reads the new row id back from the
 * returned URI and records it on the mailbox.
 */
package com.android.calendarcommon2

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.provider.CalendarContract
import com.android.email.utils.ResourcesUtils
import com.android.emailcommon.provider.Account
import com.android.emailcommon.provider.Mailbox
import java.util.TimeZone

object CalendarUtils {
    @JvmStatic
    fun buildSyncAdapterUri(uri: Uri, accountName: String?, accountType: String?): Uri {
        val contentUri = uri.buildUpon().appendQueryParameter("caller_is_syncadapter", "true")
            .appendQueryParameter("account_name", accountName)
            .appendQueryParameter("account_type", accountType)
            .build()
        return contentUri
    }

    @JvmStatic
    fun createCalendar(
        context: Context?,
        contentResolver: ContentResolver,
        account: Account,
        mailbox: Mailbox?,
        emailProviderId: String?
    ): Long {
        val cv = ContentValues()
        // With no mailbox, or a mailbox whose display name is null, the account's display name is
        // used instead.
        val displayName: String? = mailbox?.mDisplayName ?: account.displayName
        cv.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, displayName)
        cv.put(CalendarContract.Calendars.ACCOUNT_NAME, account.emailAddress)
        cv.put(CalendarContract.Calendars.ACCOUNT_TYPE, emailProviderId)
        cv.put(CalendarContract.Calendars.SYNC_EVENTS, 1)
        if (mailbox != null) {
            // The mailbox server id becomes the calendar's sync id only when a mailbox is given.
            cv.put(CalendarContract.Calendars._SYNC_ID, mailbox.mServerId)
        }
        // Make calendar visible
        cv.put(CalendarContract.Calendars.VISIBLE, 1)
        cv.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0)
        cv.put(CalendarContract.Calendars.CAN_MODIFY_TIME_ZONE, 0)
        cv.put(CalendarContract.Calendars.MAX_REMINDERS, 1)
        cv.put(CalendarContract.Calendars.ALLOWED_REMINDERS, "0,1")
        cv.put(CalendarContract.Calendars.ALLOWED_ATTENDEE_TYPES, "0,1,2")
        cv.put(CalendarContract.Calendars.ALLOWED_AVAILABILITY, "0,1,2")
        cv.put(CalendarContract.Calendars.CALENDAR_COLOR, ResourcesUtils.getAccountColor(account.id))
        cv.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().id)
        cv.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, 700)
        cv.put(CalendarContract.Calendars.OWNER_ACCOUNT, account.emailAddress)
        var isPrimary = false
        // IS_PRIMARY is 1 when the mailbox display name equals the account email address, and 0
        // otherwise.
        if (mailbox?.mDisplayName == account.emailAddress) {
            isPrimary = true
        }
        if (isPrimary) cv.put(CalendarContract.Calendars.IS_PRIMARY, 1) else cv.put(CalendarContract.Calendars.IS_PRIMARY, 0)
        // If the insert returns null, the method returns -1 and leaves the mailbox unchanged.
        val uri: Uri =
            contentResolver.insert(buildSyncAdapterUri(CalendarContract.Calendars.CONTENT_URI, account.emailAddress, emailProviderId), cv)
                ?: return -1

        // Remember the new calendar's id on the mailbox
        val calendarId = uri.pathSegments[1]
        // The mailbox keeps the id as the raw path-segment string, not as a number.
        if (mailbox != null) {
            mailbox.mCalendarId = calendarId
        }
        // The id is path segment 1 of the returned URI; for a URI ending in calendars/42 that is
        // 42. toLong throws NumberFormatException if the segment is not numeric.
        return calendarId.toLong()
    }
}
