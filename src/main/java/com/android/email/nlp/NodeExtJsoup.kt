package com.android.email.nlp

import org.jsoup.parser.Tag

/**
 * Returns `true` if this tag is a closing tag, i.e. a tag that starts with a '/' character.
 *
 * @return `true` if this tag is a closing tag, `false` otherwise.
 */
fun Tag.isClosingTag(): Boolean {
    val name = this.name
    // The emptiness check keeps name[0] from throwing on an empty name.
    return name.isNotEmpty() && '/' == name[0]
}

fun Tag.isNonVoidBlock(): Boolean {
    return !isEmpty && isBlock
}
