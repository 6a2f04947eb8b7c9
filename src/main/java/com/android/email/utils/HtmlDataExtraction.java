/*
 * Turns HTML into plain text in which media become readable placeholders. extractText trims the
 * input with SignatureUtils.stripMaxBody, parses it with Jsoup and walks the body. Subtrees with
 * no img or video tag use Jsoup's own text(). Subtrees that contain media are rebuilt node by
 * node, so each image becomes a spaced localized label and each video a fixed literal.
 */
package com.android.email.utils;

import android.content.Context;
import android.text.TextUtils;

import com.android.email.R;
import com.android.email.signature.SignatureUtils;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;

public class HtmlDataExtraction {

    public static String extractText(String html, Context context) {
        return extractElementText(Jsoup.parse(SignatureUtils.stripMaxBody(html)).body(), context);
    }

    /**
     * Recursion only descends into children of an element that holds media somewhere below, and
     * other branches take the faster text() path. Child text is joined without added separators.
     */
    private static String extractElementText(Element element, Context context) {
        if (containsMedia(element)) {
            StringBuilder builder = new StringBuilder();
            for (Node node : element.childNodes()) {
                if (node.nodeName().equalsIgnoreCase("img")) {
                    builder.append(" ");
                    String replacement = context.getString(R.string.body_inline_pic_text);
                    builder.append(replacement);
                    builder.append(" ");
                } else if (node.nodeName().equalsIgnoreCase("video")) {
                    builder.append("视频");
                } else {
                    if (node instanceof Element) {
                        builder.append(extractElementText((Element) node, context));
                    } else if (node instanceof TextNode) {
                        // Empty text nodes are skipped.
                        String nodeText =((TextNode) node).text();
                        if (!TextUtils.isEmpty(nodeText)) {
                            builder.append(nodeText);
                        }
                    }
                }
            }
            return builder.toString();
        } else {
            return element.text();
        }
    }


    /**
     * Searches the element and all its descendants for either tag.
     */
    private static boolean containsMedia(Element element) {
        return element.getElementsByTag("img").size() > 0 || element.getElementsByTag("video").size() > 0;
    }

}
