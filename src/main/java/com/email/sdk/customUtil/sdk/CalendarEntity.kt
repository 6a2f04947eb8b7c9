package com.email.sdk.customUtil.sdk

/**
 * A calendar event as one piece: the event's own values and its sub rows (attendees, alarms), each with the uri
 * of its table, the SDK's form of the platform's Entity.
 */
class CalendarEntity(val entityValues: ContentValues2) {
    class NamedContentValues(val uri: Uri2, val values: ContentValues2)

    val subValues = ArrayList<NamedContentValues>()

    fun addSubValue(uri: Uri2, values: ContentValues2) {
        subValues.add(NamedContentValues(uri, values))
    }
}
