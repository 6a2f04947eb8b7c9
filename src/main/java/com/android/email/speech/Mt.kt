/*
 * Holds the list of ToParameter targets used by Parameter.
 */
package com.android.email.speech

data class Mt(
    val target: List<ToParameter>
)
