/*
 * Gson-mapped pair of optional NLP results: a date and an exact time.
 */
package com.android.email.nlp

import com.google.gson.annotations.SerializedName

data class Entity(
        val date: NLPResult?,
        @SerializedName("exact_time")
        val exactTime: NLPResult?
)
