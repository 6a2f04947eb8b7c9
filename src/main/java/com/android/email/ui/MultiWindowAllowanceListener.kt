package com.android.email.ui

/**
 * Notified with the new value whenever multi-window allowance changes.
 */
interface MultiWindowAllowanceListener {

    /**
     * MultiWindow's allowance has been changed
     */
    fun onMultiWindowAllowanceChanged(allowance: Boolean)

}
