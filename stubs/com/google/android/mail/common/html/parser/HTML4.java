/*
 * Stand-in for the unbundled mail HTML parser's HTML4 element table (no registry serves the library): the elements
 * the WPS chat's QuoteParser names, and the lookup by name that the jsoup-built tree (HtmlTree) gives its tags.
 */
package com.google.android.mail.common.html.parser;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public final class HTML4 {

    private HTML4() {
    }

    /** Elements after which plain text goes on on a new line. */
    private static final Set<String> BLOCK_ELEMENTS = new HashSet<>(Arrays.asList(
            "address", "blockquote", "body", "center", "dd", "div", "dl", "dt", "fieldset", "form", "h1", "h2",
            "h3", "h4", "h5", "h6", "hr", "html", "li", "ol", "p", "pre", "table", "tbody", "td", "tfoot", "th",
            "thead", "tr", "ul"));

    public static final HTML.Element BR_ELEMENT = lookupElement("br");
    public static final HTML.Element P_ELEMENT = lookupElement("p");
    public static final HTML.Element BLOCKQUOTE_ELEMENT = lookupElement("blockquote");
    public static final HTML.Element PRE_ELEMENT = lookupElement("pre");

    /** The element of this name (lower-cased), a block element where HTML4 makes it one. */
    public static HTML.Element lookupElement(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        return new HTML.Element(lower, BLOCK_ELEMENTS.contains(lower));
    }
}
