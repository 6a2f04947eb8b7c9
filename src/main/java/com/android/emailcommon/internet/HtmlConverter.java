package com.android.emailcommon.internet;

import android.text.TextUtils;

/**
 * The HTML of a message sent with a signature template, written from the voice command's sending: the template's
 * picture (by its uri), the text and the signature, each escaped, one under the other.
 */
public class HtmlConverter {

    /**
     * A template's HTML: its picture when a uri is given, the text (a template of text only) and the signature,
     * the signature above the text when [signatureFirst].
     */
    public static String makeTemplateWithSignatureAndType(String imageUri, String text, String signature,
            boolean signatureFirst, boolean textTemplate) {
        StringBuilder html = new StringBuilder("<div class=\"signature_template\">");
        if (!TextUtils.isEmpty(imageUri)) {
            html.append("<img src=\"").append(TextUtils.htmlEncode(imageUri)).append("\"/><br>");
        }
        String body = textTemplate ? toHtml(text) : "";
        String sign = toHtml(signature);
        html.append(signatureFirst ? sign : body);
        if (body.length() > 0 && sign.length() > 0) {
            html.append("<br>");
        }
        html.append(signatureFirst ? body : sign);
        return html.append("</div>").toString();
    }

    private static String toHtml(String text) {
        return TextUtils.isEmpty(text) ? "" : TextUtils.htmlEncode(text).replace("\n", "<br>");
    }
}
