/*
 * Formats a Locale as language-country, for example en-US, or en- when the country is empty; null
 * gives "".
 */
package com.oplus.questionnaire.utils

import java.util.Locale

fun getLocaleParams(locale: Locale?): String {
    if (null != locale) {
        val language = locale.language
        val country = locale.country
        return "${language}-${country}"
    }

    return ""
}
