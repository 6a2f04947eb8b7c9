/*
 * Takes multi-window allowance changes and passes each non-null one, on the main dispatcher, to
 * the optional callback. The callback also gets the weakly held target, which is null once that
 * target has been collected. After cancel, later changes and any not yet run are not delivered.
 */
package com.android.email.ui

import com.itgsa.opensdk.wm.ActivityMultiWindowAllowance
import com.itgsa.opensdk.wm.ActivityMultiWindowAllowanceObserver
import java.lang.ref.WeakReference
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Forwards multi-window allowance changes to [callback] on the main scope.
 */
class SafeMultiWindowAllowanceObserver<T>(
    private val reference: WeakReference<T>,
    private val callback: SafeMultiWindowAllowanceCallback<T>?
) : ActivityMultiWindowAllowanceObserver() {
    private val mainScope by lazy { MainScope() }

    fun cancel() {
        mainScope.cancel()
    }

    override fun onMultiWindowAllowanceChanged(allowance: ActivityMultiWindowAllowance?) {
        // A null allowance is dropped without calling the callback.
        allowance?.also {
            mainScope.launch {
                callback?.onAllowanceChanged(
                    reference.get(), it
                )
            }
        }
    }
}
