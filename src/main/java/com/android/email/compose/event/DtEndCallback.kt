package com.android.email.compose.event

class DtEndCallback : (Long) -> Unit {

    override fun invoke(date: Long) {
        handleDtEnd(date)
    }

    internal lateinit var viewModel: EventViewModel

    internal lateinit var callback: (date: Long) -> Unit


    /**
     * Reads the stored start and compares it with dtEnd. The new end is dropped unless it is
     * at least one minute after start.
     */
    fun handleDtEnd(dtEnd: Long) {
        if (!viewModel.isWithinOneMinute(viewModel.dtStartLiveData.value, dtEnd)) {
            callback(dtEnd)
        }
    }
}
