package com.norvavio.multiwindow.compose.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.android.email.R;
import com.velberia.email.widget.text.SpannedHtmlParser;
import com.velberia.email.widget.text.maileditor.image.ImageUtils;
import com.android.email.providers.Account;
import com.velberia.mail.utils.Build;
import com.velberia.mail.utils.SystemPropsUtils;
import com.norvavio.multiwindow.action.platform.PlatFormUtilKt;

/**
 * Helpers for building the user signature and for finding it at the end of a message body.
 */
public class SignatureUtils {
    /**
     * Creates the printable signature string by inserting the user signature string into the {@code
     * R.string.signature} resource at the location of the "%s" token.
     *
     * @return The printable version of the user signature.
     */
    public static String convertToPrintableSignature(String userSignature, Context context) {
        return convertToPrintableSignature(userSignature, context, false);
    }

    /**
     * Creates the printable signature string by inserting the user signature string into the
     * {@code R.string.signature} resource at the location of the "%s" token.
     *
     * @param fromHtml if true, line breaks of the template are replaced by {@code <br>}
     * @return The printable version of the user signature.
     */
    public static String convertToPrintableSignature(String userSignature, Context context, boolean fromHtml) {
        String signatureTemplate = context.getString(R.string.signature);
        // A null user signature is formatted as an empty string, so the template text still
        // appears. With fromHtml, only the template's newlines become <br>; newlines inside the
        // inserted signature are left as they are.
        return String.format(
                fromHtml && !TextUtils.isEmpty(signatureTemplate) ?
                        signatureTemplate.replace("\n", "<br>") : signatureTemplate,
                userSignature == null ? "" : userSignature);
    }

    /**
     * Return the default signature for the current device type.
     */
    public static String getDefaultSignature(Context context) {
        String signature = "";
        // The brand check is case-insensitive and runs before the global-build flag, so it takes
        // precedence on every build.
        if (Build.BRAND != null && "blackshark".equals(Build.BRAND.toLowerCase())) {
            signature = context.getString(R.string.signature_black_shark);
        } else if (Build.IS_GLOBAL_BUILD) {
            signature = context.getString(R.string.default_signature_2, SystemPropsUtils.getModelNumber());
        } else {
            if(miui.os.Build.IS_TABLET) {
                signature = context.getString(R.string.default_signature_pad);
            } else if (PlatFormUtilKt.isJ18()) {
                signature = context.getString(R.string.default_signature_phone);
            } else {
                signature = context.getString(R.string.default_signature);
            }
        }
        return signature;
    }

    /**
     * A null account signature falls back to the device default. An empty, non-null one is kept,
     * so an empty signature stays empty.
     */
    public static String getAccountSignature(Context context, Account account) {
        String signatureString = "";
        // The signature is kept in the account's row of the account table.
        com.android.emailcommon.provider.Account row =
                com.android.emailcommon.provider.Account.restoreAccountWithId(context, account.accountKey());
        String accountSignature = row == null ? null : row.getSignature();
        if (accountSignature != null) {
            signatureString = accountSignature;
        } else {
            signatureString = getDefaultSignature(context);
        }
        return signatureString;
    }

    /**
     * Returns the index in html's parsed plain text where the signature starts, or -1 if that text
     * does not end with it. Both strings are parsed from HTML first, so markup is ignored. For
     * example, text "Hi" followed by a 5-character signature has length 7 and gives 2.
     */
    public static int getSignatureStartPosition(
        String signature,
        String html,
        boolean fromHtml,
        Context context
    ) {
        if (signature == null || html == null) {
            return -1;
        }

        String signatureSpanned = getSpannedText(signature, context).toString();
        String htmlSpanned = getSpannedText(html, context).toString();
        // Either length being shorter rules out a match, and the check also keeps the substring
        // start below from going negative.
        if (html.length() < signature.length() || htmlSpanned.length() < signatureSpanned.length()) {
            return -1;
        }
        if (fromHtml) {
            // The template wraps the parsed signature, not the raw HTML, so both sides are
            // compared as plain text with real newlines.
            String printableSignature = convertToPrintableSignature(signatureSpanned, context);
            if (htmlSpanned.length() < printableSignature.length()) {
                return -1;
            }

            String htmlSignature = htmlSpanned.substring(
                    htmlSpanned.length() - printableSignature.length());
            return htmlSignature.equals(printableSignature)
                    ? htmlSpanned.length() - printableSignature.length() : -1;
        }
        String htmlSignature = htmlSpanned.substring(
                htmlSpanned.length() - signatureSpanned.length());
        return htmlSignature.equals(signatureSpanned)
                ? htmlSpanned.length() - signatureSpanned.length() : -1;
    }

    public static int getSignatureStartPosition(
        String signature,
        String html,
        Context context
    ) {
        // By default, match the signature in its templated, printable form.
        return getSignatureStartPosition(signature, html, true, context);
    }

    public static Spanned getSpannedText(String signature, Context context) {
        // Images in the signature are resolved through ImageUtils while the HTML is parsed.
        return SpannedHtmlParser.fromHtml(signature, new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                return ImageUtils.getDrawable(context, source);
            }
        }, null);
    }
}
