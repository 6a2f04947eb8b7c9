/*
 * Stand-in for the unbundled mail HTML parser's HTML vocabulary (no registry serves the library): an element and an
 * attribute by name, as the WPS chat's QuoteParser compares them. The parsing itself is jsoup's (see HtmlTree).
 */
package com.google.android.mail.common.html.parser;

import java.util.Locale;

public final class HTML {

    private HTML() {
    }

    /** An HTML element, known by its lower-case name. */
    public static final class Element {
        private final String name;
        private final boolean block;

        public Element(String name, boolean block) {
            this.name = name.toLowerCase(Locale.ROOT);
            this.block = block;
        }

        public String getName() {
            return name;
        }

        /** Whether the element starts a new line of text (a block, as plain-text conversion treats it). */
        public boolean isBlock() {
            return block;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Element && ((Element) o).name.equals(name);
        }

        @Override
        public int hashCode() {
            return name.hashCode();
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /** An HTML attribute, known by its lower-case name; the type is the caller's (0: plain text). */
    public static final class Attribute {
        private final String name;
        private final int type;

        public Attribute(String name, int type) {
            this.name = name.toLowerCase(Locale.ROOT);
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public int getType() {
            return type;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Attribute && ((Attribute) o).name.equals(name);
        }

        @Override
        public int hashCode() {
            return name.hashCode();
        }
    }
}
