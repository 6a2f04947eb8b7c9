/*
 * Base activity that ties a SplitScreenHelper to the lifecycle and forwards multi-window allowance
 * changes to an overridable hook. The listener is attached in onCreate and removed in onDestroy,
 * while the helper's register/unregister pair spans only onStart to onStop.
 */
package com.android.email.activity

import android.os.Bundle
import com.android.email.oplusui.activity.BaseActivity
import com.android.email.ui.MultiWindowAllowanceListener
import com.android.email.ui.SplitScreenHelper

/**
 * Delegate activity to help manage split-screen statues.
 */
open class SelfSplitScreenActivity : BaseActivity(), MultiWindowAllowanceListener {

    /**
     * Built lazily on first access, which is the addListener call in onCreate.
     */
    protected val splitScreenHelper by lazy {
        SplitScreenHelper(this, true, true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        splitScreenHelper.addListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        splitScreenHelper.removeListener(this)
    }

    override fun onStart() {
        super.onStart()
        splitScreenHelper.register()
    }

    override fun onStop() {
        super.onStop()
        splitScreenHelper.unregister()
    }

    override fun onMultiWindowAllowanceChanged(isAllowed: Boolean) {
        updateAllowance(isAllowed)
    }

    /**
     * No-op by default; subclasses override it to react to the new allowance value.
     */
    open fun updateAllowance(isAllowed: Boolean) {}

    companion object
}
