package com.google.android.mail.common.base;

/**
 * An Escaper that converts literal text into a format safe for inclusion in a
 * particular context (such as an XML document). Typically (but not always),
 * the inverse process of "unescaping" the text is performed automatically by
 * the relevant parser.
 */
public abstract class UnicodeEscaper extends Escaper {
}
