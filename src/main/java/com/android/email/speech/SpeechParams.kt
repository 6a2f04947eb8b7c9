/*
 * Serializes a command and optional parameters to JSON with Gson.
 */
package com.android.email.speech

import com.google.gson.Gson

data class SpeechParams constructor(
    val command: String,
    val params: Parameter? = null
) {
    fun toJson(): String = Gson().toJson(this)
}
