/*
 * Converts one timezone entry between a database row and a value map for writes, following the
 * same pattern as Observance. restore reads by TimeZoneColumn positions that match columns, and
 * toContentValues writes by name without _id. observances is held only in memory: neither method
 * reads or writes it, and equals and hashCode ignore it along with id.
 */
package com.email.sdk.provider

import com.email.sdk.customUtil.sdk.ContentValues2
import com.email.sdk.customUtil.sdk.Uri2
import com.email.sdk.utils.CursorUtils
import com.squareup.sqldelight.db.SqlCursor

/**
 * Timezone information, stored in the timezone table, with its observances.
 */
class TimeZone : EmailContent() {
    var messageKey: Long = 0
    var eventKey: Long = 0
    var tzid: String? = null
    var tzurl: String? = null
    /**
     * Starts empty and is filled only by callers; restore leaves it as it was.
     */
    var observances: ArrayList<Observance> = ArrayList()


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || other !is TimeZone) return false
        val timeZone = other
        return messageKey == timeZone.messageKey &&
                eventKey == timeZone.eventKey &&
                tzid == timeZone.tzid &&
                tzurl == timeZone.tzurl
    }

    /**
     * Hashes the joined text of the fields that equals compares. For example, tzid null with keys
     * 5 and 7 and no url hashes the text null57null.
     */
    override fun hashCode(): Int {
        return (tzid + messageKey + eventKey + tzurl).hashCode()
    }

    /**
     * Reads by index, so the cursor must use the columns projection. A null _id gives -1 and null
     * keys give 0.
     */
    override fun restore(cursor: SqlCursor) {
        baseUri = TimeZoneCompanion.baseUri
        this.id = CursorUtils.getLongOrDefault(cursor, TimeZoneColumn.ID, -1L)
        messageKey = CursorUtils.getLongOrDefault(cursor, TimeZoneColumn.MESSAGE_KEY, 0L)
        eventKey = CursorUtils.getLongOrDefault(cursor, TimeZoneColumn.EVENT_KEY, 0L)
        tzid = cursor.getString(TimeZoneColumn.TZID)
        tzurl = cursor.getString(TimeZoneColumn.TZURL)
    }

    override fun toContentValues(): ContentValues2 {
        val values = ContentValues2()

        values.putLong("messageKey", messageKey)
        values.putLong("eventKey", eventKey)
        values.putString("tzid", tzid)
        values.putString("tzurl", tzurl)

        return values
    }

    interface TimeZoneColumn {
        companion object {
            const val ID: Int = 0
            const val MESSAGE_KEY: Int = 1
            const val EVENT_KEY: Int = 2
            const val TZID: Int = 3
            const val TZURL: Int = 4
        }
    }

    companion object TimeZoneCompanion {
        val columns: Array<String> = arrayOf("_id", "messageKey", "eventKey", "tzid", "tzurl")
        var baseUri: Uri2 = Uri2.parse("" + EmailContent.contentUri() + "/timezone")
    }
}
