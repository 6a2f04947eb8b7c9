package stringformat

import java.util.Locale

/**
 * The WPS email SDK's printf-style formatting (`%s`, `%d`, `%%`), used to build SQL statements, selections and
 * provider uris. Formats with the root locale, so numbers in SQL never take a locale's digits or separators.
 */
object StringFormatter {
    fun format(format: String, vararg args: Any?): String = String.format(Locale.ROOT, format, *args)
}
