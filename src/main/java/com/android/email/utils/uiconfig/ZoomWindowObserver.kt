package com.android.email.utils.uiconfig

import com.android.email.utils.ResourcesUtils
import com.android.email.utils.logDebug
import com.heytap.addon.zoomwindow.IOplusZoomWindowObserver
import com.heytap.addon.zoomwindow.OplusZoomWindowInfo

/**
 * A Binder callback receiver for zoom window state changes.
 *
 * It invokes the callback when this app's zoom window is hidden after having been shown.
 *
 * @param notifyCallback The callback to invoke when the zoom window has been hidden.
 */
class ZoomWindowObserver(private val notifyCallback: () -> Unit) : IOplusZoomWindowObserver.Stub() {
    companion object {
    }

    private var isShown = false

    override fun c(value: Boolean) {
        // Not used
    }

    /**
     * Called when the zoom window dies. We just reset the state.
     */
    override fun onZoomWindowDied(packageName: String?) {
        logDebug("ZoomWindowObserver", "onZoomWindowDied, $packageName")
        // A died window clears the state without notifying.
        isShown = false
    }

    /**
     * This is the ONLY place we send a notification.
     * It triggers only if the window was previously shown.
     */
    override fun onZoomWindowHide(info: OplusZoomWindowInfo?) {
        logDebug("ZoomWindowObserver", "onZoomWindowHide, ${info?.zoomPkg}")
        // Only a hide of this app's window resets isShown. So after this app's window is shown, the
        // next hide of it notifies once, and a second hide does nothing.
        if (ResourcesUtils.getApplicationContext().packageName != info?.zoomPkg) {
            return
        }
        if (isShown) {
            notifyCallback()
        }
        // Reset state.
        isShown = false
    }

    /**
     * Records that this app's window has been shown.
     */
    override fun onZoomWindowShow(info: OplusZoomWindowInfo?) {
        logDebug("ZoomWindowObserver", "onZoomWindowShow, ${info?.zoomPkg}")
        // A null info gives a null value here, which never matches the package name, so isShown
        // stays unchanged.
        if (ResourcesUtils.getApplicationContext().packageName == info?.zoomPkg) {
            isShown = true
        }
    }
}
