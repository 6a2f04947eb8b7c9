/*
 * Immutable flags for whether a list item shows the sender image, date mark and line mark.
 */
package com.android.email.browse

data class BindConfig(
    val showSenderImage: Boolean,
    val showDateMark: Boolean,
    val showLineMark: Boolean
)
