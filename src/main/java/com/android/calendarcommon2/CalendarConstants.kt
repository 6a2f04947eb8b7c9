/*
 * Holds a shared one-column projection that selects only the _id column.
 */
package com.android.calendarcommon2

object CalendarConstants {
    @JvmField
    val ID_PROJECTION = arrayOf("_id")
}
