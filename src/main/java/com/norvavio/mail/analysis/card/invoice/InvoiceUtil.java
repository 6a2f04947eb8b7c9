package com.norvavio.mail.analysis.card.invoice;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text helpers of the invoice templates.
 */
public class InvoiceUtil {
    private static final Pattern AMOUNT = Pattern.compile("\\d+(\\.\\d{1,2})?");

    /**
     * The value of a "label：value" cell: what follows the first colon (fullwidth or ASCII), trimmed;
     * the whole text, trimmed, when there is no colon.
     */
    public static String getTextInfo(String text) {
        if (text == null) {
            return null;
        }
        int full = text.indexOf('\uff1a');
        int ascii = text.indexOf(':');
        int index = full < 0 ? ascii : (ascii < 0 ? full : Math.min(full, ascii));
        return (index < 0 ? text : text.substring(index + 1)).trim();
    }

    /**
     * The first number of the text ("¥12.50" gives "12.50"); the text as it is when it holds none.
     */
    public static String getInvoiceAmount(String text) {
        if (text == null) {
            return null;
        }
        Matcher matcher = AMOUNT.matcher(text);
        return matcher.find() ? matcher.group() : text;
    }
}
