/*
 * Holds a timestamp with an optional recurrence rule and converts it to and from JSON with Gson.
 */
package com.android.email.nlp

import com.google.gson.Gson

data class NLPDateTime(val time: Long = 0L, val rrule: String? = null) {
    /**
     * Two values are equal only when they share a runtime class and both time and rrule match;
     * hashCode mixes the same two fields so equal values hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as NLPDateTime

        if (time != other.time) return false
        if (rrule != other.rrule) return false

        return true
    }

    override fun hashCode(): Int {
        var result = time.hashCode()
        result = 31 * result + (rrule?.hashCode() ?: 0)
        return result
    }
}

// Serializes to JSON, then escapes the double quotes as &quot;
fun NLPDateTime.toJson(): String {
    val json = Gson().toJson(this)
    return json.replace("\"", "&quot;")
}

/**
 * Parses the JSON with Gson as given.
 */
fun String.fromJson(): NLPDateTime {
    return Gson().fromJson(this, NLPDateTime::class.java)
}
