/*
 * Holds one editable event as separate LiveData fields, seeded from a default event. saveEvent
 * packs the fields into eventLiveData, while setEvent and restoreState push an event back into the
 * fields. revertEvent reapplies the last saved event. The uid and messageKey live only in
 * eventLiveData.
 */
package com.android.email.compose.event

import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.android.email.event.UiEvent

class EventViewModel : ViewModel() {

    private val initialEvent = EventUtils.createDefaultEvent()
    val eventLiveData = MutableLiveData(initialEvent)
    private val dtStampLiveData = MutableLiveData(initialEvent.dtstamp)
    val dtStartLiveData = MutableLiveData(initialEvent.dtstart)
    val dtEndLiveData = MutableLiveData(initialEvent.dtend)
    private val allDayLiveData = MutableLiveData(initialEvent.allDay)
    val locationLiveData = MutableLiveData(initialEvent.eventLocation)
    private val descriptionLiveData = MutableLiveData(initialEvent.description)
    val subjectLiveData = MutableLiveData(initialEvent.title)
    private val statusLiveData = MutableLiveData(initialEvent.eventStatus)
    val reminderLiveData = MutableLiveData(initialEvent.reminder)
    val idLiveData = MutableLiveData(-1)
    val selectedPickerLiveData = MutableLiveData(-1)

    /**
     * Null fields fall back to the current time, allDay 0, status 0x10 and reminder 15; uid and
     * messageKey are copied from eventLiveData.
     */
    private fun buildEvent(): UiEvent {
        val uiEvent = UiEvent()
        uiEvent.uid = getEventUuid()
        uiEvent.messageKey = getEventId()
        uiEvent.dtstamp = dtStampLiveData.value ?: System.currentTimeMillis()
        uiEvent.dtstart = dtStartLiveData.value ?: System.currentTimeMillis()
        uiEvent.dtend = dtEndLiveData.value ?: System.currentTimeMillis()
        uiEvent.allDay = allDayLiveData.value ?: 0
        uiEvent.eventLocation = locationLiveData.value
        uiEvent.eventStatus = statusLiveData.value ?: 0x10
        uiEvent.description = descriptionLiveData.value
        uiEvent.title = subjectLiveData.value
        uiEvent.reminder = reminderLiveData.value ?: 15
        return uiEvent
    }

    private fun getEventId() = eventLiveData.value?.messageKey ?: 0L

    private fun getEventUuid() = eventLiveData.value?.uid

    /**
     * Writes only the field LiveData; eventLiveData, idLiveData and selectedPickerLiveData are
     * left as they are.
     */
    private fun applyEvent(event: UiEvent) {
        dtStampLiveData.value = event.dtstamp
        dtEndLiveData.value = event.dtend
        dtStartLiveData.value = event.dtstart
        allDayLiveData.value = event.allDay
        locationLiveData.value = event.eventLocation
        descriptionLiveData.value = event.description
        subjectLiveData.value = event.title
        statusLiveData.value = event.eventStatus
        reminderLiveData.value = event.reminder
    }

    fun saveEvent() {
        eventLiveData.value = buildEvent()
    }

    fun setEvent(uiEvent: UiEvent?) {
        ((uiEvent ?: EventUtils.createDefaultEvent()).also {
            eventLiveData.value = it
        }).apply(this::applyEvent)
    }

     /**
      * True when time2 - time1 is below 60000 ms, including any negative gap; e.g. start 10:00
      * with end 10:00:30 gives 30000, so the result is true.
      */
     fun isWithinOneMinute(time1: Long?, time2: Long?) =
        diffMillis(time2, time1) < 1000 * 60

    fun diffMillis(m1: Long?, m2: Long?) = when {
        // A null operand counts as 0, and both null give 0.
        m1 != null -> m1 - (m2 ?: 0)
        m2 != null -> 0 - m2
        else -> 0
    }

    fun restoreState(savedInstanceState: Bundle?) {
        (savedInstanceState?.let { bundle ->
            bundle.getParcelable<UiEvent>(KEY_EVENT)
        } ?: return).apply {
            applyEvent(this)
        }
    }

    fun saveState(outState: Bundle) {
        outState.putParcelable(KEY_EVENT, buildEvent())
    }

    fun revertEvent() {
        // Nothing is reapplied while eventLiveData equals initialEvent; otherwise the last saved
        // event overwrites any unsaved field edits.
        if (eventLiveData.value == initialEvent) return
        eventLiveData.value?.let {
            applyEvent(it)
        }
    }

    // Choosing the already selected picker for the same item clears the selection
    fun toggleSelection(index: Int, code: Int) {
        // E.g. with picker 3 selected and idLiveData 5, toggleSelection(5, 3) gives -1 and
        // toggleSelection(5, 4) gives 4. idLiveData itself is never changed here.
        val selectedIndex = if (
            selectedPickerLiveData.value == null
            || selectedPickerLiveData.value != code
            || idLiveData.value == null
            || (index != idLiveData.value)
        ) {
            code
        } else {
            -1
        }
        selectedPickerLiveData.value = selectedIndex
    }

    companion object {
        private const val KEY_EVENT = "key_event"
    }
}
