/*
 * Maps a condition type to one of four parser instances, each built once at initialization and
 * shared by every later call.
 */
package com.norvavio.multiwindow.filterrule.matcher.factory

import com.norvavio.multiwindow.filterrule.matcher.parser.CCTargetParser
import com.norvavio.multiwindow.filterrule.matcher.parser.ITargetParser
import com.norvavio.multiwindow.filterrule.matcher.parser.ReceiverTargetParser
import com.norvavio.multiwindow.filterrule.matcher.parser.SenderTargetParser
import com.norvavio.multiwindow.filterrule.matcher.parser.SubjectTargetParser

object TargetParserFactory {
    /**
     * These are keys into the parser map only, not the condition type numbers passed to getParser.
     */
    private const val TYPE_SUBJECT = 0
    private const val TYPE_SENDER = 1
    private const val TYPE_RECEIVER = 2
    private const val TYPE_CC = 3

    private var parsers: MutableMap<Int, ITargetParser> = HashMap()

    init {
        parsers[TYPE_SUBJECT] = SubjectTargetParser()
        parsers[TYPE_SENDER] = SenderTargetParser()
        parsers[TYPE_RECEIVER] = ReceiverTargetParser()
        parsers[TYPE_CC] = CCTargetParser()
    }

    fun getParser(type: Int): ITargetParser? {
        // Each parser serves an even include type and the next odd exclude type. For example, 6
        // and 7 both read the subject, 0 and 1 the receivers. Any other type returns null.
        return when (type) {
            6, 7 -> {
                parsers[TYPE_SUBJECT]
            }
            2, 3 -> {
                parsers[TYPE_SENDER]
            }
            0, 1 -> {
                parsers[TYPE_RECEIVER]
            }
            4, 5 -> {
                parsers[TYPE_CC]
            }
            else -> null
        }
    }
}
