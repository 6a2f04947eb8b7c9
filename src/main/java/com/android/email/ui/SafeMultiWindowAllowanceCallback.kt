/*
 * Callback taking a nullable T reference and a nullable multi-window allowance record.
 */
package com.android.email.ui

import com.itgsa.opensdk.wm.ActivityMultiWindowAllowance

interface SafeMultiWindowAllowanceCallback<T> {
    fun onAllowanceChanged(activityRef: T?, record: ActivityMultiWindowAllowance?)
}
