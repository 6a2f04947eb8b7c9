package com.email.sdk.mail.setup

import com.email.sdk.json.JSONException

/**
 * A JSON object of the domain configuration service's answer, read through the platform's org.json; text that is no
 * JSON object throws the SDK's [JSONException].
 */
class JsonObject private constructor(private val json: org.json.JSONObject) {

    constructor(text: String) : this(parse(text))

    fun optString(name: String): String = json.optString(name)

    fun optInt(name: String): Int = json.optInt(name)

    fun has(name: String): Boolean = json.has(name)

    /** The array under [name]; an absent one throws the SDK's [JSONException]. */
    fun getJsonArray(name: String): JsonArray =
        try {
            JsonArray(json.getJSONArray(name))
        } catch (e: org.json.JSONException) {
            throw JSONException(e)
        }

    companion object {
        private fun parse(text: String): org.json.JSONObject =
            try {
                org.json.JSONObject(text)
            } catch (e: org.json.JSONException) {
                throw JSONException(e)
            }

        internal fun of(json: org.json.JSONObject) = JsonObject(json)
    }
}

/**
 * A JSON array of the domain configuration service's answer.
 */
class JsonArray(private val json: org.json.JSONArray) {
    fun length(): Int = json.length()

    fun getJsonObject(index: Int): JsonObject =
        try {
            JsonObject.of(json.getJSONObject(index))
        } catch (e: org.json.JSONException) {
            throw JSONException(e)
        }
}
