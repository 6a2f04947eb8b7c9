package com.android.email.signature

import android.content.Context

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData

import com.android.email.R

import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.Locale

/**
 * Signature Utils
 */
object SignatureUtils {

    /**
     * to html
     *
     * @param context Context
     * @param signature SimpleSignature
     * @return String
     */
    @JvmStatic
    fun buildCardHtml(context: Context, signature: SimpleSignature?): String? {
        // A null signature or null style also gives null. Style 0 means no card.
        return if (signature?.style == 0) {
            null
        } else {
            signature?.style?.run {
                renderCard(context, signature)
            }
        }
    }

    /**
     * 抽象化成方法
     *
     * @param cardTemplate String
     * @param signature SimpleSignature
     * @return String
     */
    private fun fillPlaceholders(cardTemplate: String, signature: SimpleSignature): String {
        // Case-insensitive, and null fields become "". The avatar token ends with %$, unlike the
        // others, so templates must match it exactly.
        return cardTemplate
                .replace("$%name$%", signature.name.orEmpty(), true)
                .replace("$%title$%", signature.office.orEmpty(), true)
                .replace("$%company$%", signature.company.orEmpty(), true)
                .replace("$%email$%", signature.email.orEmpty(), true)
                .replace("$%phone$%", signature.phone.orEmpty(), true)
                .replace("$%address$%", signature.address.orEmpty(), true)
                .replace("$%slogan$%", signature.signature.orEmpty(), true)
                .replace("$%avatar%$", signature.avatar.orEmpty(), true)
    }

    /**
     * Cuts the html off where the max-body div starts
     *
     * @param originHtml String
     * @return String
     */
    @JvmStatic
    fun stripMaxBody(originHtml: String): String {
        // Cuts at the first match, case-insensitive. Example: "<p>a</p><div class=\"max-body\">"
        // gives "<p>a</p>".
        val index = originHtml.indexOf("<div class=\"max-body", startIndex = 0, ignoreCase = true)
        return if (index == -1) originHtml else {
            originHtml.substring(0, index)
        }
    }

    /**
     * Get SecurityHtml
     *
     * @param context Context
     * @param enabled Boolean
     * @return String
     */
    @JvmStatic
    fun getSafetyStatement(context: Context, enabled: Boolean): String {
        // Disabled gives "", so callers can always append the result.
        return if (enabled) {
            readAssetText(
                context,
                "signature/statement.html",
            )
                    .replace("$%statement$%", context.getString(R.string.signature_safety_content)
                            , true)
        } else {
            ""
        }
    }

    /**
     * Get SecurityHtml
     *
     * @param context Context
     * @param signature SimpleSignature
     * @return String
     */
    private fun getSafetyHtml(context: Context, signature: SimpleSignature?): String? {
        // A null signature gives "", and a null informationSecurity gives null. renderCard turns
        // both into "".
        return if (signature != null) {
            signature.informationSecurity?.let {
                getSafetyStatement(context, it)
            }
        } else {
            ""
        }
    }

    /**
     * render card html
     *
     * @param context Context
     * @param signature SimpleSignature
     * @return String
     */
    private fun renderCard(context: Context, signature: SimpleSignature): String {
        // Locale.US keeps the digits ASCII on any device. Example: style 2, background 3 gives
        // "signature/card2-bg3.html". A missing asset makes open throw IOException.
        val templatePath = String.format(Locale.US, "signature/card%1\$d-bg%2\$d.html",
                signature.style, signature.background)
        return fillPlaceholders(readAssetText(context, templatePath), signature) +
                getSafetyHtml(context, signature).orEmpty()
    }

    /**
     * Converts given value into [MediatorLiveData].
     */
    fun <T> toMediatorLiveData(input: T?): MediatorLiveData<T> {
        return MediatorLiveData<T>().apply {
            value = input
        }
    }

    /**
     * Converts given value into [MutableLiveData].
     */
    fun <T> toMutableLiveData(input: T?): MutableLiveData<T> {
        return MutableLiveData<T>(input)
    }

    /**
     * Gets text from file placed in the assets directory
     */
    fun readAssetText(context: Context, path: String): String {
        // readLine drops line terminators, so the lines are joined with no breaks between them.
        val reader = BufferedReader(InputStreamReader(context.resources.assets.open(path)))

        val sb = StringBuffer()
        var line: String?

        do {
            line = reader.readLine()
            line?.run {
                sb.append(this)
            }
        } while (line != null)

        reader.close()

        return sb.toString()
    }
}
