/*
 * Pairs an Asr value with an Mt target list that may be null.
 */
package com.android.email.speech

data class Parameter(
    val asr: Asr,
    val mt: Mt?
)
