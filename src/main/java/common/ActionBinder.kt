package common

import android.view.View
import android.view.accessibility.AccessibilityNodeInfo

/**
 * Tells accessibility services what a list row is: clickable, and checkable with its checked state
 * while the list is in selection mode.
 */
object ActionBinder {

    fun bind(view: View, clickable: Boolean, checkable: () -> Boolean, checked: () -> Boolean) {
        view.accessibilityDelegate = object : View.AccessibilityDelegate() {
            override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfo) {
                super.onInitializeAccessibilityNodeInfo(host, info)
                info.isClickable = clickable
                info.isCheckable = checkable()
                if (info.isCheckable) {
                    info.isChecked = checked()
                }
            }
        }
    }
}
