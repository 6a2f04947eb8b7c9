/*
 * Builds the default UiEvent and the label, date, time and reminder text for event fields, where
 * index 0 means start, 1 end and 2 reminder. A reminder value in minutes is found by its position
 * in the compose_reminders_values array. That same position picks the text in compose_reminders,
 * so both arrays must keep the same order.
 */
package com.android.email.compose.event

import androidx.annotation.VisibleForTesting
import com.android.email.event.UiEvent
import com.android.email.oplusui.utils.DateUtil
import com.android.email.utils.LogUtils
import com.android.email.utils.ResourcesUtils
import com.oplus.sauaar.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.UUID

object EventUtils {
    /**
     * Loaded from resources on first use and then cached for the life of the object.
     */
    private val remindersValues: IntArray by lazy {
        ResourcesUtils.getIntArray(com.android.email.R.array.compose_reminders_values)
    }

    fun getReminderValues(): IntArray {
        return remindersValues
    }

    private val idSelectorMap: Map<Int, Int> by lazy {
        mapOf(
            com.android.email.R.id.calendar_picker to 3,
            com.android.email.R.id.time_picker to 4
        )
    }
    @JvmStatic
    fun createDefaultEvent(): UiEvent {
        val calendar: Calendar = Calendar.getInstance()
        val event = UiEvent()
        event.uid = UUID.randomUUID().toString()
        event.dtstamp = calendar.timeInMillis
        roundUpToHour(calendar)
        event.dtstart = calendar.timeInMillis
        calendar.add(Calendar.HOUR_OF_DAY, 1)
        event.dtend = calendar.timeInMillis
        event.messageKey = 0L
        event.eventLocation = ""
        event.description = ""
        event.title = ""
        event.allDay = 0
        event.eventStatus = 0x10
        // getReminderText yields empty text for this default unless 15 is among the reminder
        // values.
        event.reminder = 15
        return event
    }


    @JvmStatic
    fun formatDate(date: Long): String {
        val day = ResourcesUtils.getString(R.string.coui_time_picker_day)
        val year = ResourcesUtils.getString(R.string.coui_year)
        // The localized year and day suffixes are read and the pattern is built on each call, then
        // formatted in the default locale.
        return SimpleDateFormat("yyyy" + year + "MMMd" + day, getLocale()).format(date)
    }

    @JvmStatic
    @VisibleForTesting
    fun getLocale() = Locale.getDefault()

    @JvmStatic
    fun getReminderText(reminder: Int): String {
        val reminders = ResourcesUtils.getStringArray(com.android.email.R.array.compose_reminders)
        val index = indexOfReminder(reminder)
        // A value not in the array gives index -1, which is logged and shown as empty text instead
        // of indexing out of range.
        val text = if (index < 0) {
            LogUtils.debug("EventUtils", "getReminder reminder: $reminder index: $index")
            ""
        } else {
            reminders[index]
        }
        return text
    }

    @JvmStatic
    fun getReminderIndex(reminder: Int?): Int {
        // Null selects the first entry, and an unknown value returns -1.
        return when (reminder) {
            null -> {
                0
            }
            else -> {
                indexOfReminder(reminder)
            }
        }
    }

    @JvmStatic
    fun getEventValueText(index: Int, viewModel: EventViewModel): String {
        // A null start or end formats epoch 0, and a null reminder falls back to 15, matching
        // createDefaultEvent.
        return when (index) {
            0 -> {
                formatDate(viewModel.dtStartLiveData.value ?: 0L)
            }

            1 -> {
                formatDate(viewModel.dtEndLiveData.value ?: 0L)
            }

            2 -> {
                getReminderText(viewModel.reminderLiveData.value ?: 15)
            }

            else -> {
                ""
            }
        }
    }

    @JvmStatic
    fun getEventTimeText(index: Int, viewModel: EventViewModel): String {
        return when (index) {
            0 -> {
                DateUtil.formatDateOrTime(viewModel.dtStartLiveData.value ?: 0L)
            }

            1 -> {
                DateUtil.formatDateOrTime(viewModel.dtEndLiveData.value ?: 0L)
            }

            else -> {
                ""
            }
        }
    }

    @JvmStatic
    fun getFieldLabel(index: Int): String {
        return when (index) {
            0 -> {
                ResourcesUtils.getString(com.android.email.R.string.dtstart)
            }

            1 -> {
                ResourcesUtils.getString(com.android.email.R.string.dtend)
            }

            2 -> {
                ResourcesUtils.getString(com.android.email.R.string.reminder)
            }

            else -> {
                ""
            }
        }
    }

    @VisibleForTesting
    fun indexOfReminder(reminder: Int) = getReminderValues().indexOf(reminder)

    @VisibleForTesting
    fun roundUpToHour(calendar: Calendar?) {
        calendar?.run {
            // Only a nonzero minute bumps the hour, so 10:00:59 stays 10:00:00 once the seconds
            // are cleared. Adding to HOUR_OF_DAY rolls 23:30 into 00:00 of the next day.
            if (get(Calendar.MINUTE) > 0) {
                add(Calendar.HOUR_OF_DAY, 1)
            }
            set(Calendar.MINUTE, 0)
            clearSecondsAndMillis(this)
        }
    }

    @VisibleForTesting
    fun clearSecondsAndMillis(calendar: Calendar?) {
        calendar?.run {
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
    }
}
