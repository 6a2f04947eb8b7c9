/*
 * Stand-in for the unbundled mail HTML parser's document nodes (no registry serves the library): start tags with
 * their attributes, end tags and text, in document order, as HtmlTree builds them from jsoup's parse; each node
 * writes itself back as HTML. Only what the WPS chat's QuoteParser and the tree use.
 */
package com.google.android.mail.common.html.parser;

import org.jsoup.nodes.Entities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class HtmlDocument {

    private HtmlDocument() {
    }

    /** A tag that closes itself (br, img, hr, ...), with its attributes (or none). */
    public static Tag createSelfTerminatingTag(HTML.Element element, List<TagAttribute> attributes,
            String originalHtmlBeforeAttributes, String originalHtmlAfterAttributes) {
        return new Tag(element, attributes, true);
    }

    /** A node of the document, in document order. */
    public abstract static class Node {
        /** The node written back as HTML. */
        public abstract String toHTML();
    }

    /** A start tag (or a self-closing tag) with its attributes. */
    public static class Tag extends Node {
        private final HTML.Element element;
        private final List<TagAttribute> attributes;
        private final boolean selfTerminating;

        Tag(HTML.Element element, List<TagAttribute> attributes, boolean selfTerminating) {
            this.element = element;
            this.attributes = attributes == null ? Collections.<TagAttribute>emptyList() : attributes;
            this.selfTerminating = selfTerminating;
        }

        public HTML.Element getElement() {
            return element;
        }

        public String getName() {
            return element.getName();
        }

        public boolean isSelfTerminating() {
            return selfTerminating;
        }

        /** Every attribute of the tag with this name (tags may repeat one). */
        public List<TagAttribute> getAttributes(HTML.Attribute attribute) {
            List<TagAttribute> found = new ArrayList<>();
            for (TagAttribute a : attributes) {
                if (a.getAttribute().equals(attribute)) {
                    found.add(a);
                }
            }
            return found;
        }

        /** The first attribute of the tag with this name, or null. */
        public TagAttribute getAttribute(HTML.Attribute attribute) {
            for (TagAttribute a : attributes) {
                if (a.getAttribute().equals(attribute)) {
                    return a;
                }
            }
            return null;
        }

        @Override
        public String toHTML() {
            StringBuilder sb = new StringBuilder("<").append(getName());
            for (TagAttribute a : attributes) {
                sb.append(' ').append(a.toHTML());
            }
            return sb.append(selfTerminating ? " />" : ">").toString();
        }
    }

    /** An attribute of a tag with its (decoded) value. */
    public static class TagAttribute {
        private final HTML.Attribute attribute;
        private final String value;

        TagAttribute(HTML.Attribute attribute, String value) {
            this.attribute = attribute;
            this.value = value;
        }

        public HTML.Attribute getAttribute() {
            return attribute;
        }

        public String getValue() {
            return value;
        }

        String toHTML() {
            return value == null ? attribute.getName()
                    : attribute.getName() + "=\"" + Entities.escape(value) + "\"";
        }
    }

    /** The end tag of an element. */
    public static class EndTag extends Node {
        private final HTML.Element element;

        EndTag(HTML.Element element) {
            this.element = element;
        }

        public HTML.Element getElement() {
            return element;
        }

        public String getName() {
            return element.getName();
        }

        @Override
        public String toHTML() {
            return "</" + getName() + ">";
        }
    }

    /** A run of text: its decoded text, and the HTML it is written back as. */
    public static class Text extends Node {
        private final String text;
        private final String html;

        Text(String text, String html) {
            this.text = text;
            this.html = html;
        }

        public String getText() {
            return text;
        }

        @Override
        public String toHTML() {
            return html;
        }
    }
}
