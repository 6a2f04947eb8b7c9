/*
 * Base for IMAP atom and string elements whose text is supplied by subclasses through getText and
 * openStream. Numeric and date readings are parsed from that text on first successful check and
 * cached in instance fields, so the text is assumed not to change afterwards. A shared empty
 * instance stands in wherever an element is missing.
 */
package com.email.sdk.mail.store.imap

import com.email.sdk.customUtil.io.InputStream
import com.email.sdk.mime4j.ByteArrayInputStream2
import com.soywiz.klock.DateException
import com.soywiz.klock.DateFormat
import com.soywiz.klock.DateTime
import com.soywiz.klock.parseUtc
import io.ktor.http.parsing.ParseException

abstract class ImapString : ImapElement() {
    /**
     * Set only after a successful integer parse; failed parses are not remembered, so each later
     * check parses the text again.
     */
    private var numberChecked: Boolean = false
    private var number: Int = 0
    /**
     * Holds the parsed date once parsing succeeds; null means not yet parsed or not a date.
     */
    private var date: DateTime? = null

    companion object {
        private val EMPTY_BYTES = ByteArray(0)
        /**
         * Shared instance whose text is empty and whose stream has zero bytes; release does
         * nothing since it holds no resources.
         */
        private val EMPTY: ImapString = object : ImapString() {
            override fun release() {}

            override fun openStream(): InputStream = ByteArrayInputStream2(EMPTY_BYTES)

            override suspend fun getText(): String = ""

            override fun toString(): String = ""
        }
        private val DATE_FORMAT = DateFormat("d-MMM-yyyy HH:mm:ss z")

        val empty: ImapString
            get() = EMPTY
    }

    override fun isList(): Boolean {
        return false
    }

    override fun isAtom(): Boolean {
        return true
    }

    abstract fun openStream(): InputStream

    suspend abstract fun getText(): String

    suspend fun equalsIgnoreCase(str: String?): Boolean {
        if (str == null) {
            return false
        }
        return getText().equals(str, true)
    }

    suspend fun getDateOrNull(): DateTime? {
        // isDate both parses and caches, so the cached field is valid by the time it is read here.
        return if (!isDate()) null else date
    }

    suspend fun getNumberOrZero(): Int {
        // Non-numeric text returns 0, which callers cannot tell apart from a literal "0".
        if (!isNumber()) {
            return 0
        }
        return number
    }

    suspend fun isDate(): Boolean {
        if (date != null) {
            return true
        }
        if (isEmpty()) {
            return false
        }

        return try {
            // Surrounding whitespace is trimmed first; only ParseException and DateException are
            // caught, and other errors propagate.
            date = DATE_FORMAT.parseUtc(getText().trim())
            true
        } catch (e: ParseException) {
            false
        } catch (e: DateException) {
            false
        }
    }

    suspend fun isEmpty(): Boolean {
        return getText().isEmpty()
    }

    suspend fun isNumber(): Boolean {
        if (numberChecked) {
            return true
        }
        return try {
            // For example, "42" gives 42, while "", "4 2" or a value outside the Int range throw
            // NumberFormatException and return false.
            number = getText().toInt()
            numberChecked = true
            true
        } catch (e: NumberFormatException) {
            false
        }

    }

    suspend fun startsWithIgnoreCase(str: String?): Boolean {
        if (str == null) {
            return false
        }

        val text = getText()
        // This length check keeps substring in range: text "OK" tested against "OKAY" returns
        // false here.
        if (text.length < str.length) {
            return false
        }
        return text.substring(0, str.length).equals(str, true)
    }
}
