/*
 * Converts one observance of a timezone between a database row and the value map used for writes.
 * restore reads each field by position, using ObservanceColumn indices that follow the order of
 * columns, while toContentValues writes fields by column name and leaves out _id. equals and
 * hashCode cover every field except id, so two objects with the same content but different ids
 * compare equal. The companion holds the content URI shared by all instances.
 */
package com.email.sdk.provider

import com.email.sdk.customUtil.sdk.ContentValues2
import com.email.sdk.customUtil.sdk.Uri2
import com.email.sdk.utils.CursorUtils
import com.squareup.sqldelight.db.SqlCursor

/**
 * An observance row belonging to a timezone, stored in the observance table.
 */
class Observance : EmailContent() {
    /**
     * Foreign keys where 0 marks an unset key; restore also yields 0 when the column is null.
     */
    var messageKey: Long = 0
    var eventKey: Long = 0
    var timezoneKey: Long = 0
    var name: String? = null
    var dtstart: String? = null
    var tzOffsetFrom: String? = null
    var tzOffsetTo: String? = null
    var tzName: String? = null
    var rdate: String? = null
    var rule: String? = null
    var comment: String? = null


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || other !is Observance) return false
        val observance = other
        return ((messageKey == observance.messageKey) &&
                (eventKey == observance.eventKey) &&
                (timezoneKey == observance.timezoneKey) &&
                (name == observance.name) &&
                (dtstart == observance.dtstart) &&
                (tzOffsetFrom == observance.tzOffsetFrom) &&
                (tzOffsetTo == observance.tzOffsetTo) &&
                (tzName == observance.tzName) &&
                (rdate == observance.rdate) &&
                (rule == observance.rule) &&
                (comment == observance.comment))
    }

    /**
     * Joins all fields into one string and hashes it, so objects that are equal under equals give
     * equal hashes. A null string field appears as the text null, and because there are no
     * separators, keys 12 and 3 give the same text as 1 and 23.
     */
    override fun hashCode(): Int {
        return (name +
                messageKey + eventKey + timezoneKey +
                dtstart + tzOffsetFrom + tzOffsetTo +
                tzName + rdate + rule + comment).hashCode()
    }

    /**
     * Expects a cursor whose projection is columns, because each field is read by its index in
     * that order. A null _id becomes -1 and null keys become 0, while null text columns stay null.
     */
    override fun restore(cursor: SqlCursor) {
        baseUri = ObservanceCompanion.baseUri
        this.id = CursorUtils.getLongOrDefault(cursor, ObservanceColumn.ID, -1L)
        messageKey = CursorUtils.getLongOrDefault(cursor, ObservanceColumn.MESSAGE_KEY, 0L)
        eventKey = CursorUtils.getLongOrDefault(cursor, ObservanceColumn.EVENT_KEY, 0L)
        timezoneKey = CursorUtils.getLongOrDefault(cursor, ObservanceColumn.TIMEZONE_KEY, 0L)
        name = cursor.getString(ObservanceColumn.NAME)
        dtstart = cursor.getString(ObservanceColumn.DTSTART)
        tzOffsetFrom = cursor.getString(ObservanceColumn.TZ_OFFSET_FROM)
        tzOffsetTo = cursor.getString(ObservanceColumn.TZ_OFFSET_TO)
        tzName = cursor.getString(ObservanceColumn.TZ_NAME)
        rdate = cursor.getString(ObservanceColumn.RDATE)
        rule = cursor.getString(ObservanceColumn.RULE)
        comment = cursor.getString(ObservanceColumn.COMMENT)
    }

    /**
     * _id is never put in the map. Null strings are put as nulls, and keys equal to 0 are written
     * as 0.
     */
    override fun toContentValues(): ContentValues2 {
        val values = ContentValues2()
        values.putLong("messageKey", messageKey)
        values.putLong("eventKey", eventKey)
        values.putLong("timezoneKey", timezoneKey)
        values.putString("name", name)
        values.putString("dtstart", dtstart)
        values.putString("tz_offset_from", tzOffsetFrom)
        values.putString("tz_offset_to", tzOffsetTo)
        values.putString("tz_name", tzName)
        values.putString("rdate", rdate)
        values.putString("rule", rule)
        values.putString("comment", comment)

        return values
    }

    /**
     * Positions within columns. Changing the array order or these numbers without changing the
     * other makes restore read the wrong fields.
     */
    interface ObservanceColumn {
        companion object {
            const val ID: Int = 0
            const val MESSAGE_KEY: Int = 1
            const val EVENT_KEY: Int = 2
            const val TIMEZONE_KEY: Int = 3
            const val NAME: Int = 4
            const val DTSTART: Int = 5
            const val TZ_OFFSET_FROM: Int = 6
            const val TZ_OFFSET_TO: Int = 7
            const val TZ_NAME: Int = 8
            const val RDATE: Int = 9
            const val RULE: Int = 10
            const val COMMENT: Int = 11
        }
    }

    companion object ObservanceCompanion {
        val columns: Array<String> = arrayOf(
                "_id",
                "messageKey",
                "eventKey",
                "timezoneKey",
                "name",
                "dtstart",
                "tz_offset_from",
                "tz_offset_to",
                "tz_name",
                "rdate",
                "rule",
                "comment"
        )

        /**
         * Built from the shared content URI plus /observance; restore copies it into each restored
         * object.
         */
        var baseUri: Uri2 = Uri2.parse("" + EmailContent.contentUri() + "/observance")
    }
}
