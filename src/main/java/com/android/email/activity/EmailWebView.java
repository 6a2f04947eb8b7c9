package com.android.email.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.android.email.mail.internet.EmailHtmlUtil;
import com.android.emailcommon.utility.Utility;

import java.util.ArrayList;

/**
 *Email message detail content view,which can display the content of plain text message.
 */
public class EmailWebView extends WebView {

    public EmailWebView(Context context) {
        super(context);
    }

    public EmailWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmailWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Loads the data, highlighting links, e-mail addresses and phone numbers
     * when the content is plain text.
     *
     * @param textFlag The flag for text content or not.
     */
    public void loadDataWithBaseURL(String baseUrl, String data,
            String mimeType, String encoding, String historyUrl, boolean textFlag) {
        // Only plain text (textFlag true) is wrapped and linkified; other data goes to the WebView
        // unchanged.
        StringBuffer result = new StringBuffer();
        if (textFlag) {
            result.append("<html><body>");
            // Escaping runs before link detection, so the detectors work on the escaped text that
            // is shown.
            data = EmailHtmlUtil.escapeCharacterToDisplay(data);
            ArrayList<Integer> spans = new ArrayList<Integer>();
            // The URL pass writes into result and fills spans; the email and phone passes read the
            // same html and spans and add units, which rebuildBodyText then applies.
            Utility.reloadUiFromBodyProcessUrl(data,result,spans);
            String html = result.toString();
            ArrayList<Comparable> units = new ArrayList<Comparable>();
            Utility.reloadUiFromBodyProcessEmail(html,spans,units);
            Utility.reloadUiFromBodyProcessPhoneNumber(html,spans,units);
            result = new StringBuffer(Utility.rebuildBodyText(html, units));
            result.append("</body></html>");
            data = result.toString();
        }
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    /**
     * Catches ActivityNotFoundException thrown while dispatching key events.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Returning true marks the key as handled, so a key that would start an activity with no
        // handler is logged and dropped.
        boolean bResult = false;
        try {
            bResult = super.dispatchKeyEvent(event);
        } catch (final ActivityNotFoundException e) {
            bResult = true;
            Log.w("RigidWebView", " catch ActivityNotFoundException in dispatchKeyEvent : ", e);
        }
        return bResult;
    }
}
