package com.huawei.aitranslation;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.android.baseutils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * The translation screens' privacy texts: the bundled statement file (an asset), and the links
 * inside the declarations, drawn as {@link NoUnderlineSpan}s that hand a tap to the screen's
 * callback.
 */
public class PrivacyUtils {
    private static final String TAG = "PrivacyUtils";

    private PrivacyUtils() {
    }

    /**
     * The asset path of the file, or "" when the app ships no such asset. With localized set, the
     * copy under the folder of the device's language ("zh/NAME") is taken when there is one.
     */
    public static String getAssetPath(Context context, String fileName, boolean localized) {
        if (context == null || TextUtils.isEmpty(fileName)) {
            return "";
        }
        if (localized) {
            String localizedPath = Locale.getDefault().getLanguage() + "/" + fileName;
            if (assetExists(context, localizedPath)) {
                return localizedPath;
            }
        }
        return assetExists(context, fileName) ? fileName : "";
    }

    private static boolean assetExists(Context context, String path) {
        try (InputStream in = context.getAssets().open(path)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The asset's text (UTF-8), or "" when it can't be read. */
    public static String getStringFromHtmlFile(Context context, String path) {
        try (InputStream in = context.getAssets().open(path);
                ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LogUtils.w(TAG, "getStringFromHtmlFile: can't read " + path);
            return "";
        }
    }

    /**
     * Each link of the html opens its address in the browser. With noUnderline set, the links are
     * drawn as {@link NoUnderlineSpan}s (the hyperlink colour, no underline) instead of URLSpans.
     */
    public static CharSequence resetClickableHtml(final Context context, Spanned html,
            boolean noUnderline) {
        SpannableStringBuilder builder = new SpannableStringBuilder(html);
        if (!noUnderline) {
            return builder;
        }
        for (final URLSpan urlSpan : builder.getSpans(0, builder.length(), URLSpan.class)) {
            int start = builder.getSpanStart(urlSpan);
            int end = builder.getSpanEnd(urlSpan);
            int flags = builder.getSpanFlags(urlSpan);
            builder.removeSpan(urlSpan);
            builder.setSpan(new NoUnderlineSpan(context, new NoUnderlineSpan.IHyperlinkToActivity() {
                @Override
                public void startAction() {
                    openUrl(context, urlSpan.getURL());
                }
            }), start, end, flags);
        }
        return builder;
    }

    private static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.w(TAG, "openUrl: no activity for " + url);
        }
    }

    /**
     * The privacy statement's name inside the content (the name of the translation notice's
     * statement, else the warning's) becomes a link to the callback.
     */
    public static void setClickableSpanForTextView(Context context, TextView textView,
            String content, NoUnderlineSpan.IHyperlinkToActivity privacyAction) {
        SpannableString text = new SpannableString(content);
        String privacyName = context.getString(R.string.privacy_copyright_name);
        if (content.lastIndexOf(privacyName) < 0) {
            privacyName = context.getString(R.string.translate_privacy_statement);
        }
        setLink(context, text, content.lastIndexOf(privacyName), privacyName, privacyAction);
        showLinks(textView, text);
    }

    /**
     * Two links in the content: the translation service's name goes to the first callback, the
     * privacy statement's name to the second.
     */
    public static void setClickableSpanForTextView2(Context context, TextView textView,
            String content, NoUnderlineSpan.IHyperlinkToActivity noticeAction,
            NoUnderlineSpan.IHyperlinkToActivity privacyAction) {
        SpannableString text = new SpannableString(content);
        String serviceName = context.getString(R.string.aitranslate_label);
        String privacyName = context.getString(R.string.privacy_copyright_name);
        setLink(context, text, content.indexOf(serviceName), serviceName, noticeAction);
        setLink(context, text, content.lastIndexOf(privacyName), privacyName, privacyAction);
        showLinks(textView, text);
    }

    private static void setLink(Context context, SpannableString text, int start, String name,
            NoUnderlineSpan.IHyperlinkToActivity action) {
        if (start < 0 || TextUtils.isEmpty(name)) {
            LogUtils.w(TAG, "setLink: the content holds no " + name);
            return;
        }
        text.setSpan(new NoUnderlineSpan(context, action), start, start + name.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private static void showLinks(TextView textView, CharSequence text) {
        textView.setText(text);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
