/*
 * Passes a non-null start to callback, then pushes the stored end one hour past the stored start
 * when the end is under a minute after it or before it; e.g. start 10:00 with end 10:00:30 moves
 * the end to 11:00.
 */
package com.android.email.compose.event

class DtStartCallback : (Long?) -> Unit {
    override fun invoke(date: Long?) {
        handleDtStart(date)
    }

    internal lateinit var callback: (Long) -> Unit

    internal lateinit var viewModel: EventViewModel

    fun handleDtStart(date: Long?) {
        date ?: return
        callback(date)
        // Keep the end at least one hour after the start
        if (viewModel.isWithinOneMinute(viewModel.dtStartLiveData.value, viewModel.dtEndLiveData.value)) {
            viewModel.dtEndLiveData.value = viewModel.dtStartLiveData.value?.plus(3600000)
        }
    }
}
