package com.android.email.browse

/**
 * A list item whose selection the list toggles when it is tapped in selection mode.
 */
interface ToggleableItem {
    /**
     * Flips the checked state of the item.
     * @return true when the item is checked afterwards.
     */
    fun toggle(): Boolean
}
