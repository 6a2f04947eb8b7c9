/*
 * Maps one attendee row to an object and back. restore reads a cursor laid out as PROJECTION into
 * the fields by index, and toContentValues returns the fields under their column names for
 * writing. equals and hashCode both use the eight data fields, leaving out id and baseUri. The
 * COLUMN_INDEX constants are positions in PROJECTION, so the two must change together.
 */
package com.email.sdk.provider

import com.email.sdk.customUtil.sdk.ContentValues2
import com.email.sdk.customUtil.sdk.Uri2
import com.email.sdk.utils.CursorUtils
import com.squareup.sqldelight.db.SqlCursor

/**
 * 请求文件的　attendee
 * 确保 PROJECTION　和下面　COLUMN_INDEX　对应
 */
class Attendee : EmailContent() {
    /**
     * 所属邮件id
     */
    var messageKey: Long = 0
    /**
     * 所属邮件日程的key
     */
    var eventKey: Long = 0
    /**
     * 所属日程id
     */
    var eventUid: String? = null
    var name: String? = null
    var email: String? = null
    /**
     * 联系人关系(由服务器定义,暂时未知)
     */
    var relationship: Int = 0
    /**
     * 联系人类型(由服务器定义，暂时未知)
     */
    var type: Int = 0
    /**
     * 联系人状态(由服务器定义，暂时未知)
     */
    var status: Int = 0

    override fun equals(o: Any?): Boolean {
        if (this === o) {
            return true
        }
        if (o == null || o !is Attendee) {
            return false
        }

        // Two attendees are equal when all eight data fields match, whatever their ids.
        val attendee = o as Attendee?
        return if (messageKey != attendee!!.messageKey || eventKey != attendee.eventKey || relationship != attendee.relationship || type != attendee.type || status != attendee.status || eventUid != attendee.eventUid || name != attendee.name || email != attendee.email) {
            false
        } else true

    }

    override fun hashCode(): Int {
        // Concatenates the compared fields into one string and hashes it, so equal attendees hash
        // alike; e.g. eventUid null and messageKey 5 start the string with null5.
        return ("" + eventUid + messageKey + eventKey
                + name + email + relationship + type + status).hashCode()
    }

    override fun restore(cursor: SqlCursor) {
        baseUri = PROJECT_BASE_URI
        // Column 0 is _id; every column after it is read through the COLUMN_INDEX constants.
        id = CursorUtils.getLong(cursor, 0, -1)
        messageKey = CursorUtils.getLong(cursor, COLUMN_INDEX_MESSAGEKEY, 0)
        eventKey = CursorUtils.getLong(cursor, COLUMN_INDEX_EVENTKEY, 0)
        eventUid = cursor.getString(COLUMN_INDEX_EVENTUID)
        name = cursor.getString(COLUMN_INDEX_NAME)
        email = cursor.getString(COLUMN_INDEX_EMAIL)
        relationship = CursorUtils.getInt(cursor, COLUMN_INDEX_RELATIONSHIP)
        type = CursorUtils.getInt(cursor, COLUMN_INDEX_TYPE)
        status = CursorUtils.getInt(cursor, COLUMN_INDEX_STATUS)
    }

    override fun toContentValues(): ContentValues2 {
        // Only the eight data fields are put; _id is not included.
        val values = ContentValues2()
        values.put("messageKey", messageKey)
        values.put("eventKey", eventKey)
        values.put("eventUid", eventUid)
        values.put("name", name)
        values.put("email", email)
        values.put("relationship", relationship)
        values.put("type", type)
        values.put("status", status)
        return values
    }

    interface AttendeeColumn

    companion object Companion {
        var PROJECT_BASE_URI = Uri2.parse(EmailContent.CONTENT_URI + "/attendee")
        /**
         * Each name's index here equals its COLUMN_INDEX constant, e.g. email at 5 is
         * COLUMN_INDEX_EMAIL.
         */
        val PROJECTION =
                arrayOf(
                        "_id",
                        "messageKey",
                        "eventKey",
                        "eventUid",
                        "name",
                        "email",
                        "relationship", "type",
                        "status")

        const val COLUMN_INDEX_MESSAGEKEY = 1
        const val COLUMN_INDEX_EVENTKEY = 2
        const val COLUMN_INDEX_EVENTUID = 3
        const val COLUMN_INDEX_NAME = 4
        const val COLUMN_INDEX_EMAIL = 5
        const val COLUMN_INDEX_RELATIONSHIP = 6
        const val COLUMN_INDEX_TYPE = 7
        const val COLUMN_INDEX_STATUS = 8
    }
}
