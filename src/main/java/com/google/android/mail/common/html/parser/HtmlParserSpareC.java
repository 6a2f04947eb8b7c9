/*
 * Empty final class with no fields, methods or declared constructors.
 */
package com.google.android.mail.common.html.parser;

public final class HtmlParserSpareC {
}
