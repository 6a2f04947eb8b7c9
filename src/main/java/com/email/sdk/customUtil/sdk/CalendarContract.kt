package com.email.sdk.customUtil.sdk

abstract class CalendarContract {
    /**
     * Named companion whose contentUri is the base address that SyncState appends to.
     */
    companion object CalendarContractCompanion {
        /**
         * The content:// style address of the calendar provider.
         *
         */
        val contentUri: Uri2 = Uri2.parse("content://com.android.calendar")
    }

    /**
     * Columns of the attendees table.
     *
     */
    protected interface AttendeesColumns {

    }

    /**
     * Columns of the reminders table.
     *
     */
    interface RemindersColumns {

    }

    /**
     * Columns of the extended properties table.
     *
     */
    interface ExtendedPropertiesColumns {

    }

    /**
     * Marker interface with no members; the objects below implement it only as a type.
     */
    protected interface EventsColumns {

    }



    /**
     * The companion lets callers write Events.contentUri, matching the objects below.
     */
    interface Events {
        companion object {
            val contentUri: Uri2 =
                Uri2.parse("content://com.android.calendar/events")
        }
    }






    /**
     * Columns from the Attendees table.
     *
     */
    object Attendees : BaseColumns, AttendeesColumns, EventsColumns {
        val contentUri: Uri2 =
            Uri2.parse("content://com.android.calendar/attendees")
    }

    /**
     * Columns from the Reminders table.
     *
     */
    object Reminders : BaseColumns, RemindersColumns, EventsColumns {
        val contentUri: Uri2 =
            Uri2.parse("content://com.android.calendar/reminders")
    }




    /**
     * Fields for accessing the ExtendedProperties table.
     *
     */
    object ExtendedProperties : BaseColumns, ExtendedPropertiesColumns, EventsColumns {
        val contentUri: Uri2 =
            Uri2.parse("content://com.android.calendar/extendedproperties")
    }

    /**
     * Fields for accessing the Calendars table.
     *
     */
    object Calendars {
        val contentUri: Uri2 =
            Uri2.parse("content://com.android.calendar/calendars")

        /**
         * Only levelMid is visible outside; the low and high levels stay private.
         */
        private val levelLow = 600

        val levelMid = 700

        private val levelHigh = 800
    }



    /**
     * Defines constants for the sync state table.
     *
     */
    object SyncState : SyncStateContract.Columns {
        /**
         * Derived from the base address plus "syncstate", while the other tables parse their full
         * address directly.
         */
        val contentUri: Uri2 =
            Uri2.withAppendedPath(CalendarContract.contentUri, "syncstate")
    }
}
