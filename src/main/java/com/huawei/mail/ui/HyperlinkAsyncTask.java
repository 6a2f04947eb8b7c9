/*
 * Adds hyperlinks and highlighting to a mail body off the UI thread. onPreExecute cancels the task
 * for a null callback or empty body; doInBackground runs linkBody, which rewrites each
 * HyperLinker.HTML_CONTENT_PATTERN match through the HwCustUtility hooks and HyperLinker and
 * splices changed pieces back. onPostExecute reports the result to Callback only when the length
 * changed or overview mode is on.
 */
package com.huawei.mail.ui;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.email.HwCustUtility;
import com.huawei.emailcommon.utility.HwUtils;

import java.util.regex.Matcher;

/**
 * Handle body hyperlink Async Task
 */
public class HyperlinkAsyncTask extends AsyncTask<Void, Void, String> {
    private final Callback mCallback;
    private final String mBody;
    /**
     * Set in the background by linkBody and read in onPostExecute.
     */
    private boolean mHasBodyChanged = false;
    private boolean mIsOverviewMode = false;

    public HyperlinkAsyncTask(Callback callback, String body, boolean isOverviewMode) {
        mCallback = callback;
        mBody = body;
        mIsOverviewMode = isOverviewMode;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (mCallback == null || TextUtils.isEmpty(mBody)) {
            // Cancelling before the background step means doInBackground does not run and
            // onPostExecute is not called.
            cancel(true);
        }
    }

    @Override
    protected String doInBackground(Void... params) {
        String body = null;
        try {
            // Any exception leaves body null, which onPostExecute then ignores.
            body = linkBody(mBody);
        } catch (final Exception ex) {
            LogUtils.w("HyperlinkAsyncTask", ex, "doInBackground->");
        }
        return body;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // In overview mode the result is reported even when nothing changed.
        if (!TextUtils.isEmpty(result) && (mHasBodyChanged || mIsOverviewMode)) {
            mCallback.onAddHyperlinkFinished(result);
        }
    }

    // Compose body with hyperlink
    public String linkBody(String body) {
        String hyperlinkBody;
        // Such bodies are returned as they are, leaving mHasBodyChanged false.
        if (HwUtils.containsUnsupportedCharacters(body)) {
            return body;
        }
        hyperlinkBody = body;
        long bodyLengthBefore = hyperlinkBody.length();
        hyperlinkBody = linkHTMLNodeContent(hyperlinkBody);
        // Only length is compared, so an edit that keeps the length the same counts as no change.
        mHasBodyChanged = (bodyLengthBefore != hyperlinkBody.length());
        return hyperlinkBody;
    }

    private String linkHTMLNodeContent(String text) {
        final StringBuffer psb = new StringBuffer("");
        final Matcher pm = HyperLinker.HTML_CONTENT_PATTERN.matcher(text);
        long start = System.currentTimeMillis();
        while (pm.find()) {
            if (isCancelled()) {
                LogUtils.w("LogUtils", "task is cancelled, return directly");
                // On cancel the original text is returned and any partial work is discarded.
                return text;
            }
            String content = pm.group();
            final int preLength = content.length();
            // Matches of two characters or fewer are left as they are.
            if (preLength <= 2) {
                continue;
            }
            content = HyperLinker.link(HwCustUtility.getInstance().customLinkBody(content));
            content = HyperLinker.highlightBody(HwCustUtility.getInstance().customLinkDate(content));
            // Unchanged matches are skipped; the next appendReplacement or appendTail copies them
            // from the source.
            if (content.length() == preLength) {
                continue;
            }
            // appendReplacement treats backslash and dollar as special, so both are escaped first:
            // a$1 is inserted literally rather than as a group reference.
            content = content.replaceAll("\\\\", "\\\\\\\\").replaceAll("\\$", "\\\\\\$");
            pm.appendReplacement(psb, content);
        }
        // Copies the text after the last replaced match; with no replacement at all, the whole
        // input is copied.
        pm.appendTail(psb);
        LogUtils.i("LogUtils", "linkHTMLNodeContent end " + (System.currentTimeMillis() - start));
        return psb.toString();
    }

    public interface Callback {
        void onAddHyperlinkFinished(String processedText);
    }
}
