package lifecycle

import android.view.WindowManager
import androidx.fragment.app.Fragment

/**
 * Ties a page with text fields (the contact picker's search) to its activity's window: while it is
 * attached, the window resizes for the keyboard; detach gives the window the mode it had before.
 */
class ActivityLifecycleHelper private constructor(private val fragment: Fragment) {
    private var previousMode: Int? = null

    fun attach() {
        val window = fragment.activity?.window ?: return
        previousMode = window.attributes.softInputMode
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    }

    fun detach() {
        val mode = previousMode ?: return
        fragment.activity?.window?.setSoftInputMode(mode)
        previousMode = null
    }

    companion object {
        private val helpers = java.util.WeakHashMap<Fragment, ActivityLifecycleHelper>()

        /** The page's helper (one per page, so detach undoes what attach did). */
        @JvmStatic
        fun from(fragment: Fragment): ActivityLifecycleHelper =
            helpers.getOrPut(fragment) { ActivityLifecycleHelper(fragment) }
    }
}
