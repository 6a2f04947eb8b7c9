/*
 * Maps one alarm row to a mutable object and back. A row arrives as a SqlCursor whose columns
 * follow PROJECTION, and restore copies it into the fields by index. toContentValues turns the
 * fields into named values for writing, and toProviderRecord copies the same fields into the
 * emailcommon Alarm record. equals and hashCode cover the eleven data fields but not id or
 * baseUri.
 */
package com.email.sdk.provider

import com.email.sdk.customUtil.sdk.ContentValues2
import com.email.sdk.customUtil.sdk.Uri2
import com.android.emailcommon.provider.Alarm as AlarmRecord
import com.email.sdk.utils.CursorUtils
import com.squareup.sqldelight.db.SqlCursor

class Alarm : EmailContent {
    constructor() : super()

    /**
     * Builds the object straight from a cursor positioned on a row laid out as PROJECTION.
     */
    constructor(cursor: SqlCursor) : super() {
        restore(cursor)
    }

    override fun equals(o: Any?): Boolean {
        if (this === o) {
            return true
        }
        if (o == null || o !is Alarm) {
            return false
        }
        // Compares every data field; id and baseUri are left out, so two rows with different ids
        // but the same content count as equal.
        val alarm = o as Alarm?
        return if (actionType != alarm!!.actionType || triggerType != alarm.triggerType || repeat != alarm.repeat || eventKey != alarm.eventKey || action != alarm.action || trigger != alarm.trigger || description != alarm.description || summary != alarm.summary || attendee != alarm.attendee || duration != alarm.duration || attach != alarm.attach) {
            false
        } else true

    }

    override fun hashCode(): Int {
        // Hashes the concatenation of the same eleven fields that equals compares, so equal
        // objects give equal hashes; a null field contributes the text null to the string.
        return ("" + action + actionType + triggerType + trigger + description
                + summary + attendee + duration + repeat + attach + eventKey).hashCode()
    }

    override fun restore(cursor: SqlCursor) {
        // Sets baseUri so a restored object points at the alarm table URI.
        baseUri = Companion.PROJECT_BASE_URI
        id = CursorUtils.getLong(cursor, 0, -1)
        actionType = CursorUtils.getInt(cursor, COLUMN_INDEX_ACTIONTYPE)
        triggerType = CursorUtils.getInt(cursor, COLUMN_INDEX_TRIGGERTYPE)
        // Indices 3 to 5 are written as literals but equal COLUMN_INDEX_ACTION,
        // COLUMN_INDEX_TRIGGER and COLUMN_INDEX_DESCRIPTION, so they must move with PROJECTION
        // too.
        action = cursor.getString(3)
        trigger = cursor.getString(4)
        description = cursor.getString(5)
        summary = cursor.getString(COLUMN_INDEX_SUMMARY)
        attendee = cursor.getString(COLUMN_INDEX_ATTENDEE)
        duration = cursor.getString(COLUMN_INDEX_DURATION)
        repeat = CursorUtils.getInt(cursor, COLUMN_INDEX_REPEAT)
        attach = cursor.getString(COLUMN_INDEX_ATTACH)
        eventKey = CursorUtils.getLong(cursor, COLUMN_INDEX_EVENTKEY, 0)
    }

    override fun toContentValues(): ContentValues2 {
        // Keys are the PROJECTION column names except _id, so the id is not part of these values.
        val values = ContentValues2()
        values.put("actionType", actionType)
        values.put("triggerType", triggerType)
        values.put("action", action)
        values.put("trigger", trigger)
        values.put("description", description)
        values.put("summary", summary)
        values.put("attendee", attendee)
        values.put("duration", duration)
        values.put("repeat", repeat)
        values.put("attach", attach)
        values.put("eventKey", eventKey)
        return values
    }

    /**
     * Copies the eleven data fields into the emailcommon Alarm record; id and baseUri are not
     * carried over.
     */
    fun toProviderRecord(): AlarmRecord {
        val record = AlarmRecord()
        record.setActionType(actionType)
        record.setAction(action)
        record.setTriggerType(triggerType)
        record.setTrigger(trigger)
        record.setDescription(description)
        record.setSummary(summary)
        record.setAttendee(attendee)
        record.setDuration(duration)
        record.setRepeat(repeat)
        record.setAttach(attach)
        record.setEventKey(eventKey)
        return record
    }

    interface AlarmColumns

    var actionType: Int = 0

    var action: String? = null

    var triggerType: Int = 0

    var trigger: String? = null

    var description: String? = null

    var summary: String? = null

    var attendee: String? = null

    var duration: String? = null

    var repeat: Int = 0

    var attach: String? = null

    var eventKey: Long = 0

    companion object Companion {
        /**
         * Table URI formed by appending /alarm to EmailContent.CONTENT_URI; restore assigns it to
         * baseUri.
         */
        var PROJECT_BASE_URI = Uri2.parse(EmailContent.CONTENT_URI + "/alarm")

        /**
         * Column order read by restore: each COLUMN_INDEX constant below is the position of its
         * name here, e.g. COLUMN_INDEX_REPEAT = 9 picks repeat.
         */
        var PROJECTION = arrayOf("_id", "actionType", "triggerType", "action", "trigger", "description", "summary", "attendee", "duration", "repeat", "attach", "eventKey")

        const val COLUMN_INDEX_ACTIONTYPE = 1
        const val COLUMN_INDEX_TRIGGERTYPE = 2
        const val COLUMN_INDEX_ACTION = 3
        const val COLUMN_INDEX_TRIGGER = 4
        const val COLUMN_INDEX_DESCRIPTION = 5
        const val COLUMN_INDEX_SUMMARY = 6
        const val COLUMN_INDEX_ATTENDEE = 7
        const val COLUMN_INDEX_DURATION = 8
        const val COLUMN_INDEX_REPEAT = 9
        const val COLUMN_INDEX_ATTACH = 10
        const val COLUMN_INDEX_EVENTKEY = 11
    }
}
