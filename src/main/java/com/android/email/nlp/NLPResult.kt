/*
 * Holds one parsed entity: offset, length, type, value, and a time string read from the JSON field
 * timex.
 */
package com.android.email.nlp

import com.google.gson.annotations.SerializedName

data class NLPResult(
    val length: Int,
    val offset: Int,
    @SerializedName("timex")
    val time: String,
    val type: String,
    val value: String
)
