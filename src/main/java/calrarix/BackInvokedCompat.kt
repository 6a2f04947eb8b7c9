/*
 * Wraps the API 33 back-dispatch types behind untyped parameters, so callers can hold plain Any?
 * values. createOnBackInvokedCallback turns a Runnable into a platform callback, and that callback
 * is then registered on, or unregistered from, a dispatcher. Arguments of the wrong type are
 * skipped silently.
 */
package calrarix

import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher

import androidx.annotation.DoNotInline
import androidx.annotation.RequiresApi
@RequiresApi(33)
internal object BackInvokedCompat {

    @JvmStatic
    @DoNotInline
    fun createOnBackInvokedCallback(runnable: Runnable): OnBackInvokedCallback {
        // Each call builds a new callback that runs the given Runnable whenever back is invoked.
        return OnBackInvokedCallback { runRunnable(runnable) }
    }

    @JvmStatic
    @DoNotInline
    fun registerCallback(`object`: Any?, priority: Int, callback: Any?) {
        val dispatcher = `object` as? OnBackInvokedDispatcher
        // Only callbacks of the platform type are passed on to the dispatcher
        val invokedCallback: OnBackInvokedCallback? = callback as? OnBackInvokedCallback
        // If either argument is the wrong type, nothing is registered and no error is raised.
        if (invokedCallback != null && dispatcher != null) {
            dispatcher.registerOnBackInvokedCallback(priority, invokedCallback)
        }
    }

    @JvmStatic
    @DoNotInline
    fun unregisterCallback(`object`: Any?, callback: Any?) {
        val dispatcher = `object` as? OnBackInvokedDispatcher
        val invokedCallback = callback as? OnBackInvokedCallback
        if (invokedCallback != null && dispatcher != null) {
            // Removal matches the same callback instance that was registered, so callers must keep
            // the object created earlier.
            dispatcher.unregisterOnBackInvokedCallback(invokedCallback)
        }
    }

    private fun runRunnable(runnable: Runnable) {
        runnable.run()
    }
}
