/*
 * A single-method functional interface that is invoked when an event is committed.
 */
package com.android.email.compose.event

fun interface OnEventCommitCallback {
    /**
     * 事件提交时的回调
     */
    fun onCommit()
}
