/*
 * Stand-in for the unbundled mail HTML parser's tree (no registry serves the library): the HTML is parsed by jsoup
 * (a body fragment, as a mail body is) and its nodes laid out in document order as HtmlDocument tags, end tags and
 * texts; slices of them are written back as HTML, and the tree is turned into plain text by a converter that the
 * caller may replace (the WPS chat's QuoteParser does). Only the members QuoteParser calls.
 */
package com.google.android.mail.common.html.parser;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.DataNode;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Entities;
import org.jsoup.nodes.TextNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HtmlTree {

    private final List<HtmlDocument.Node> nodes = new ArrayList<>();
    /** Per node, how many elements enclose it. */
    private final List<Integer> depths = new ArrayList<>();
    private PlainTextConverterFactory converterFactory = DefaultPlainTextConverter::new;

    /** The tree of this HTML. */
    public HtmlTree(String html) {
        Element body = Jsoup.parseBodyFragment(html == null ? "" : html).body();
        for (org.jsoup.nodes.Node child : body.childNodes()) {
            add(child, 0);
        }
    }

    private void add(org.jsoup.nodes.Node node, int depth) {
        if (node instanceof TextNode) {
            TextNode text = (TextNode) node;
            append(new HtmlDocument.Text(text.getWholeText(), Entities.escape(text.getWholeText())), depth);
        } else if (node instanceof DataNode) {
            String data = ((DataNode) node).getWholeData();
            append(new HtmlDocument.Text(data, data), depth);
        } else if (node instanceof Element) {
            Element element = (Element) node;
            HTML.Element htmlElement = HTML4.lookupElement(element.tagName());
            List<HtmlDocument.TagAttribute> attributes = new ArrayList<>();
            for (Attribute a : element.attributes()) {
                attributes.add(new HtmlDocument.TagAttribute(new HTML.Attribute(a.getKey(), 0),
                        a.hasDeclaredValue() ? a.getValue() : null));
            }
            boolean selfTerminating = element.tag().isSelfClosing();
            append(new HtmlDocument.Tag(htmlElement, attributes, selfTerminating), depth);
            if (!selfTerminating) {
                for (org.jsoup.nodes.Node child : element.childNodes()) {
                    add(child, depth + 1);
                }
                append(new HtmlDocument.EndTag(htmlElement), depth);
            }
        }
        // Comments and declarations carry no content and are left out.
    }

    private void append(HtmlDocument.Node node, int depth) {
        nodes.add(node);
        depths.add(depth);
    }

    /** The tree's nodes in document order (read only). */
    public List<HtmlDocument.Node> getNodesList() {
        return Collections.unmodifiableList(nodes);
    }

    public int getNumNodes() {
        return nodes.size();
    }

    /** The whole tree written back as HTML. */
    public String getHtml() {
        return getHtml(0, nodes.size());
    }

    /** The nodes from fromNode up to (not including) toNode written back as HTML. */
    public String getHtml(int fromNode, int toNode) {
        StringBuilder sb = new StringBuilder();
        for (int i = Math.max(0, fromNode); i < Math.min(toNode, nodes.size()); i++) {
            sb.append(nodes.get(i).toHTML());
        }
        return sb.toString();
    }

    public void setPlainTextConverterFactory(PlainTextConverterFactory factory) {
        converterFactory = factory;
    }

    /** The tree as plain text, through a new converter of the factory. */
    public String getPlainText() {
        PlainTextConverter converter = converterFactory.createInstance();
        for (int i = 0; i < nodes.size(); i++) {
            converter.addNode(nodes.get(i), depths.get(i), i);
        }
        return converter.getPlainText();
    }

    /** Makes a converter for each plain-text conversion. */
    public interface PlainTextConverterFactory {
        PlainTextConverter createInstance();
    }

    /** Takes the tree's nodes one by one and gives their plain text. */
    public interface PlainTextConverter {
        /** Adds the node at this depth and position; true when the converter took it. */
        boolean addNode(HtmlDocument.Node node, int depth, int position);

        String getPlainText();
    }

    /**
     * The plain text of the nodes: text with its white space run together (kept as it is inside pre), a line break
     * for br, a new line around block elements, nothing of script and style.
     */
    public static class DefaultPlainTextConverter implements PlainTextConverter {
        protected final PlainTextPrinter printer = new PlainTextPrinter();
        private int preDepth;
        private int hiddenDepth;

        @Override
        public boolean addNode(HtmlDocument.Node node, int depth, int position) {
            if (node instanceof HtmlDocument.Text) {
                if (hiddenDepth > 0) {
                    return true;
                }
                String text = ((HtmlDocument.Text) node).getText();
                if (preDepth > 0) {
                    printer.appendPreText(text);
                } else {
                    printer.appendNormalText(text);
                }
            } else if (node instanceof HtmlDocument.Tag) {
                HtmlDocument.Tag tag = (HtmlDocument.Tag) node;
                String name = tag.getName();
                if ("br".equals(name)) {
                    printer.appendForcedLineBreak();
                } else if (tag.getElement().isBlock()) {
                    printer.appendLineBreak();
                }
                if (!tag.isSelfTerminating()) {
                    if ("pre".equals(name)) {
                        preDepth++;
                    } else if ("script".equals(name) || "style".equals(name) || "title".equals(name)) {
                        hiddenDepth++;
                    }
                }
            } else if (node instanceof HtmlDocument.EndTag) {
                HtmlDocument.EndTag end = (HtmlDocument.EndTag) node;
                String name = end.getName();
                if ("pre".equals(name) && preDepth > 0) {
                    preDepth--;
                } else if (("script".equals(name) || "style".equals(name) || "title".equals(name))
                        && hiddenDepth > 0) {
                    hiddenDepth--;
                }
                if (end.getElement().isBlock()) {
                    printer.appendLineBreak();
                }
            }
            return true;
        }

        @Override
        public String getPlainText() {
            return printer.getText();
        }
    }

    /** Builds the plain text: runs of white space made one space, line breaks not doubled by blocks. */
    public static class PlainTextPrinter {
        private final StringBuilder text = new StringBuilder();
        private boolean pendingSpace;

        /** Text whose white space runs become one space (none at a line's start). */
        public void appendNormalText(String s) {
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (Character.isWhitespace(c)) {
                    pendingSpace = true;
                } else {
                    if (pendingSpace && text.length() > 0 && text.charAt(text.length() - 1) != '\n') {
                        text.append(' ');
                    }
                    pendingSpace = false;
                    text.append(c);
                }
            }
        }

        /** Preformatted text, as it is. */
        public void appendPreText(String s) {
            pendingSpace = false;
            text.append(s);
        }

        /** A line break that is always written (br). */
        public void appendForcedLineBreak() {
            pendingSpace = false;
            text.append('\n');
        }

        /** A line break unless the text is empty or already at a line's start (blocks). */
        public void appendLineBreak() {
            pendingSpace = false;
            if (text.length() > 0 && text.charAt(text.length() - 1) != '\n') {
                text.append('\n');
            }
        }

        public String getText() {
            return text.toString();
        }
    }
}
