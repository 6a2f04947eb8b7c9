package com.velberia.mail.compose;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.email.R;

/**
 * The quoted text of a reply or forward below the compose body: a check box that says whether the
 * quote goes into the message, a button that moves the quote into the body (respond inline), and
 * the quote itself. A quote is the HTML that starts with the quote_begin string; its attribution
 * line ends with HEADER_SEPARATOR.
 */
public class QuotedTextView extends LinearLayout {

    public interface RespondInlineListener {
        void onRespondInline(String text);
    }

    private static final String HEADER_SEPARATOR = "<br type='attribution'>";

    private final View upperDivider;
    private final CheckBox includeCheck;
    private final Button respondInline;
    private final TextView quotedTextWeb;
    private CharSequence quotedText;
    private RespondInlineListener respondInlineListener;

    public QuotedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        quotedTextWeb = new TextView(context);
        upperDivider = new View(context);
        addView(upperDivider, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
        includeCheck = new CheckBox(context);
        includeCheck.setText(R.string.include_quoted_text);
        includeCheck.setChecked(true);
        includeCheck.setOnCheckedChangeListener((button, checked) -> quotedTextWeb.setVisibility(checked ? VISIBLE : GONE));
        addView(includeCheck);
        respondInline = new Button(context);
        respondInline.setText(R.string.respond_inline);
        respondInline.setOnClickListener(v -> {
            if (respondInlineListener != null && quotedText != null) {
                respondInlineListener.onRespondInline(quotedText.toString());
            }
        });
        addView(respondInline);
        addView(quotedTextWeb);
    }

    /** Where the quoted body starts in a quote: just after its attribution line. */
    public static int getQuotedTextOffset(String htmlText) {
        return htmlText.indexOf(HEADER_SEPARATOR) + HEADER_SEPARATOR.length();
    }

    /** Where the quote starts in a message body, or -1 when the body holds none. */
    public static int findQuotedTextIndex(Context context, CharSequence htmlText) {
        return htmlText.toString().indexOf(context.getString(R.string.quote_begin));
    }

    public void setRespondInlineListener(RespondInlineListener listener) {
        respondInlineListener = listener;
    }

    public void setQuotedTextFromDraft(CharSequence htmlText, boolean forward) {
        quotedText = htmlText;
        quotedTextWeb.setText(Html.fromHtml(htmlText.toString(), Html.FROM_HTML_MODE_LEGACY));
        // A forward always carries its quote: it can't be left out or moved into the body.
        includeCheck.setVisibility(forward ? GONE : VISIBLE);
        respondInline.setVisibility(forward ? GONE : VISIBLE);
        setVisibility(VISIBLE);
    }

    public CharSequence getQuotedText() {
        return quotedText;
    }

    /** The quote when it goes into the message, else null. */
    public CharSequence getQuotedTextIfIncluded() {
        return isQuoteHidden() ? null : quotedText;
    }

    public boolean isQuoteHidden() {
        return !includeCheck.isChecked();
    }

    public void updateCheckedState(boolean checked) {
        includeCheck.setChecked(checked);
    }

    public void setResInlineVisibility(int visibility) {
        respondInline.setVisibility(visibility);
    }

    public void setUpperDividerVisible(boolean visible) {
        upperDivider.setVisibility(visible ? VISIBLE : GONE);
    }

    public void hideView() {
        quotedText = null;
        setVisibility(GONE);
    }
}
