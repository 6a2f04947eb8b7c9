/*
 * Callback told when something collapses or expands, with one method for each direction.
 */
package com.android.email.ui

interface ExpandChangedCallback {
    fun onCollapse()

    fun onExpand()
}
