package com.android.email.compose.event

class DtEndCallback : (Long) -> Unit {

    override fun invoke(date: Long) {
        handleDtEnd(date)
    }

    internal lateinit var viewModel: EventViewModel

    internal lateinit var callback: (date: Long) -> Unit


    /**
     * Reads the stored start and end, not dtEnd. The new end is dropped unless the stored end is
     * at least one minute after start.
     */
    fun handleDtEnd(dtEnd: Long) {
        if (!viewModel.isWithinOneMinute(viewModel.dtStartLiveData.value, viewModel.dtEndLiveData.value)) {
            callback(dtEnd)
        }
    }
}
