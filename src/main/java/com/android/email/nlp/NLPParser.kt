/*
 * Turns a JSON string into a list of results by applying each entity's lunar-date step and then
 * its filter chain.
 */
package com.android.email.nlp

import com.google.gson.Gson

object NLPParser {
    fun parse(result: String): List<NLPResult>? {
        return try {
            val content = Gson().fromJson(result, NLPContent::class.java)
            // Entities whose filter chain yields null are dropped.
            content.entities.mapNotNull {
                val e = it.applyLunarDate()
                e.applyFilterChain()
            }
        } catch (throwable: Throwable) {
            null
        }
    }
}
