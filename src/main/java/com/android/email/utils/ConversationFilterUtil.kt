/*
 * Holds one shared conversation filter state for the process: an enabled flag, an active flag, a
 * mode number and a filter type where -1 means cleared. The companion's static methods, exposed to
 * Java through JvmStatic, all read or write the single lazily created instance. Only filter type
 * changes made through applyFilterType reach registered listeners. The other setters and
 * resetFilterType update fields silently, so listeners must be added before the type changes they
 * need to hear about.
 */
package com.android.email.utils

import kotlin.jvm.JvmStatic

class ConversationFilterUtil {

    var filterEnabled = false

    /**
     * -1 is the cleared value that isFilterCleared tests for and resetFilterType restores.
     */
    var filterType = -1

    var filterActive: Boolean = false

    var filterMode = 0

    /**
     * Stays null until the first listener is added, so removal and notification before that do
     * nothing.
     */
    private var listeners: MutableList<OnFilterChangedListener>? = null

    companion object {
        private val instanceLazy: Lazy<ConversationFilterUtil> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            ConversationFilterUtil()
        }

        val instance: ConversationFilterUtil
            get() = instanceLazy.value

        @JvmStatic
        fun isFilterCleared(): Boolean {
            return instance.filterType == -1
        }

        @JvmStatic
        fun isFilterEnabled(): Boolean {
            return instance.filterEnabled
        }

        @JvmStatic
        fun isModeSet(): Boolean {
            val mode: Boolean
            // True only when mode is 1 and filter type is 1 together; mode 1 with type 2 gives
            // false.
            if (instance.filterMode == 1 && isFilterOne()) {
                mode = true
            } else {
                mode = false
            }
            return mode
        }

        @JvmStatic
        fun isFilterActive(): Boolean {
            return instance.filterActive
        }

        @JvmStatic
        fun isFilterOne(): Boolean {
            return instance.filterType == 1
        }

        @JvmStatic
        fun setActiveAndDisable(active: Boolean) {
            instance.filterActive = active
            instance.filterEnabled = false
        }

        @JvmStatic
        fun addListener(listener: OnFilterChangedListener) {
            instance.addOnFilterChangedListener(listener)
        }

        @JvmStatic
        fun resetFilterType() {
            instance.filterType = -1
        }

        @JvmStatic
        fun removeListener(listener: OnFilterChangedListener) {
            instance.removeOnFilterChangedListener(listener)
        }

        @JvmStatic
        fun setEnabled(enabled: Boolean) {
            instance.filterEnabled = enabled
        }

        @JvmStatic
        fun applyFilterType(filterType: Int) {
            instance.updateFilterType(filterType)
        }

        @JvmStatic
        fun setMode(mode: Int) {
            instance.filterMode = mode
        }
    }

    interface OnFilterChangedListener {
        fun onFilterChanged(filter: Int)
    }

    fun addOnFilterChangedListener(listener: OnFilterChangedListener) {
        var listeners = this.listeners
        if (listeners == null) {
            listeners = mutableListOf()
            this.listeners = listeners
        }
        listeners?.add(listener)
    }

    fun updateFilterType(filterType: Int) {
        LogUtils.debug("ConversationFilterUtil", "setFilter %d", filterType)
        // Listeners hear only real changes: applying 3 twice notifies once. Duplicates are not
        // rejected when adding, so a listener registered twice is called twice.
        if (this.filterType != filterType) {
            this.filterType = filterType
            listeners?.forEach { it.onFilterChanged(filterType) }
        }
    }

    fun removeOnFilterChangedListener(listener: OnFilterChangedListener) {
        listeners?.let {
            it.remove(listener)
        }
    }
}
