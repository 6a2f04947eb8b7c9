package com.velberia.mail.chat;

import android.content.Context;
import android.util.Patterns;

import com.android.email.R;
import com.google.android.mail.common.html.parser.HtmlDocument.Node;
import com.google.android.mail.common.html.parser.HtmlDocument.Text;

import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * The texts the mail parsing shows for a message's inline pictures (written from the search rows' calls, with
 * only the members they make).
 */
public class QuoteParserUtils {

    /** What a snippet holds where the message had a picture: the object character an HTML-to-text conversion leaves for an img. */
    public static String getPictureInSnippet(Context context) {
        return "\ufffc";
    }

    /** The text shown in a picture's place, as the conversation body and the chat show it. */
    public static String getPictureString(Context context) {
        return context.getString(R.string.body_inline_pic_text);
    }

    /** A time of day in a text, as a quoted mail's header line gives its date ("10:42", "10：42"). */
    private static final Pattern TIME_PATTERN = Pattern.compile("\\d{1,2}[:\uff1a]\\d{2}");

    /** Whether the text holds an email address. */
    public static boolean isContainsEmailParameter(String text) {
        return text != null && Patterns.EMAIL_ADDRESS.matcher(text).find();
    }

    /** Whether a link's href is an email address (a mailto link, or the bare address). */
    public static boolean isEmailTag(String href) {
        if (href == null) {
            return false;
        }
        String value = href.trim();
        if (value.toLowerCase(Locale.ROOT).startsWith("mailto:")) {
            return true;
        }
        return Patterns.EMAIL_ADDRESS.matcher(value).matches();
    }

    /** The text with its no-break and wide spaces made plain spaces. */
    public static String replaceSpaceToSpace(String text) {
        return text == null ? "" : text.replace('\u00a0', ' ').replace('\u3000', ' ');
    }

    /** Whether the text holds a time of day. */
    public static boolean isContainsTimeParameter(String text) {
        return text != null && TIME_PATTERN.matcher(text).find();
    }

    /** Whether the first text node after index holds a time of day. */
    public static boolean ContainsTimeParameterInNextTextNode(List<Node> nodes, int index) {
        for (int i = index + 1; i < nodes.size(); i++) {
            if (nodes.get(i) instanceof Text) {
                String text = replaceSpaceToSpace(((Text) nodes.get(i)).getText()).trim();
                if (!text.isEmpty()) {
                    return isContainsTimeParameter(text);
                }
            }
        }
        return false;
    }

    /** Whether the text (its spaces made plain, trimmed) begins with one of the array's texts. */
    public static boolean isArrayContainsText(String[] array, String text) {
        if (text == null) {
            return false;
        }
        String value = replaceSpaceToSpace(text).trim();
        for (String item : array) {
            if (value.startsWith(item)) {
                return true;
            }
        }
        return false;
    }

    /** The lines that stand between a reply and the mail it quotes. */
    public static String[] getQuoteArray(Context context) {
        return context.getResources().getStringArray(R.array.quote_divider_texts);
    }

    /** The sender labels of a quoted mail's header. */
    public static String[] getSenderArray(Context context) {
        return context.getResources().getStringArray(R.array.quote_sender_texts);
    }

    /** The colons that follow a sender label. */
    public static String[] getColonArray(Context context) {
        return context.getResources().getStringArray(R.array.quote_colon_texts);
    }

    /** The endings of a quoting line ("... wrote:"). */
    public static String[] getWrotedArray(Context context) {
        return context.getResources().getStringArray(R.array.quote_wrote_texts);
    }

    /** The text a message body's plain text shows in a picture's place. */
    public static String getStringPictureInBody(Context context) {
        return getPictureString(context);
    }

    /** The QQ mail subscription line, which a body's plain text leaves out. */
    public static String getStringQQSubscribe(Context context) {
        return context.getString(R.string.quote_qq_subscribe);
    }
}
