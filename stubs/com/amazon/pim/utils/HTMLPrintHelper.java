// Stand-in for the Amazon PIM platform's HTMLPrintHelper (served by no registry): prints a message as a web page
// through the platform's print manager (a page of the title, the account, the header lines and the body).
package com.amazon.pim.utils;

import android.app.Activity;
import android.content.Context;
import android.print.PrintManager;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Map;

public class HTMLPrintHelper {
    private static HTMLPrintHelper sInstance;

    /** The page being printed: kept until it is handed to the print manager, or until destroy. */
    private WebView mWebView;

    public static synchronized HTMLPrintHelper getInstance() {
        if (sInstance == null) {
            sInstance = new HTMLPrintHelper();
        }
        return sInstance;
    }

    public boolean isPrintingSupported() {
        return true;
    }

    public void print(final Activity activity, final String title, String accountName, String htmlBody,
            Map<String, String> generalInfo) {
        StringBuilder page = new StringBuilder("<html><body><h2>")
                .append(TextUtils.htmlEncode(title == null ? "" : title)).append("</h2>");
        if (accountName != null) {
            page.append("<p>").append(TextUtils.htmlEncode(accountName)).append("</p>");
        }
        if (generalInfo != null) {
            for (Map.Entry<String, String> line : generalInfo.entrySet()) {
                page.append("<div><b>").append(TextUtils.htmlEncode(String.valueOf(line.getKey())))
                        .append("</b> ").append(TextUtils.htmlEncode(String.valueOf(line.getValue())))
                        .append("</div>");
            }
        }
        page.append("<hr/>").append(htmlBody == null ? "" : htmlBody).append("</body></html>");

        destroy();
        mWebView = new WebView(activity);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                PrintManager printManager =
                        (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
                if (printManager != null) {
                    printManager.print(title, view.createPrintDocumentAdapter(title), null);
                }
            }
        });
        mWebView.loadDataWithBaseURL(null, page.toString(), "text/html", "utf-8", null);
    }

    public void destroy() {
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
    }
}
