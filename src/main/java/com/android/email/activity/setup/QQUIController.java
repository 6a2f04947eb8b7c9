/*
 * Drives the top bar, help button, web view visibility and two pop windows of the web login flow
 * as a small state machine keyed by the QQLoginConstants step values. QQWebJsBridge and
 * QQWebViewHandler call setStep, and setStep first picks either web-view-only or
 * top-bar-plus-web-view visibility, then runs the step's action and records the step. Some steps
 * depend on the recorded one, since SEND_SMS_SHOWING acts only right after WAIT_TO_GET_AUTH_CODE.
 * The help button switches between a send-SMS action, which opens the messaging app with a preset
 * number and text, and a continue action, which runs a page script.
 */
package com.android.email.activity.setup;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import com.android.email.R;
import com.android.email.utils.ActExtends;
import com.android.email.utils.CustomPopWindow;
import com.android.email.utils.CustomPopWindowUtils;
import com.android.email.utils.LogUtils;
import com.android.email.utils.ScreenUtils;
import com.android.email.utils.dcs.DcsUtils;

public class QQUIController {
    // webViewHandler
    private QQWebViewHandler webViewHandler;
    // top tab on web container
    private View topBar;
    // help button in the top bar
    private Button getHelpButton;
    // current page step
    private int step = -1;
    // popup window anchored to the top bar
    private CustomPopWindow sendSmsPopWindow;
    // popup window anchored to the web view
    private CustomPopWindow webPopWindow;
    /**
     * Used to build pop windows and to start the messaging app; sendSms returns early when it is
     * null.
     */
    private Context context;

    /**
     * findViewById also matches the view it is called on, so when QQWebViewHandler passes the
     * qq_top_bar view itself, topBar is that same view and the help button has to sit inside it.
     */
    public QQUIController(Context context, QQWebViewHandler webViewHandler, View containerView) {
        this.context = context;
        this.webViewHandler = webViewHandler;
        topBar = containerView.findViewById(R.id.qq_top_bar);
        getHelpButton = containerView.findViewById(R.id.qq_get_help_button);
    }

    /**
     * The top bar stays as it is; only the help button and the web view are taken out of layout.
     */
    private void hideAllViews() {
        getHelpButton.setVisibility(View.GONE);
        webViewHandler.getWebView().setVisibility(View.GONE);
    }

    /**
     * The page script hides the div.top_announce node if one exists, and it is posted through
     * evaluateJsLater so it runs on the web view's queue.
     */
    private void hideAdBanner() {
        hideGetHelpButton();
        String hideAdBannerScript = "javascript:var adNode = document.querySelector('div.top_announce');\n"
                + "if (adNode) {\n"
                + "     adNode.style.display = 'none';\n"
                + "}\n";
        webViewHandler.evaluateJsLater(webViewHandler.getWebView(), hideAdBannerScript);
    }

    private void hideGetHelpButton() {
        getHelpButton.setVisibility(View.GONE);
    }

    private void onSendSmsClicked(View view) {
        DcsUtils.trackEvent("Login", "login_qqlogin_sender", null);
        sendSms(QQMailConstants.SEND_MESSAGE_PHONE, QQMailConstants.SEND_MESSAGE_TEXT);
    }

    /**
     * Opens an smsto: intent with the text prefilled as sms_body, so the user still sends the
     * message from the messaging app.
     */
    private void sendSms(String phone, String content) {
        if (context == null) {
            LogUtils.debug("QQUIController",
                    "context lost when send qq message,may exception happened!");
            return;
        }
        String smsToStr = "smsto:" + phone;
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(smsToStr));
        intent.putExtra("sms_body", content);
        ActExtends.startOutActivity(context, intent);
    }

    /**
     * Turns the help button into the continue action: a click runs the page's
     * autoClickAuthCodeLink, hides the top bar and closes both pop windows.
     */
    private void showGetAuthCodeButton() {
        getHelpButton.setText(R.string.continue_to_get_auth_code);
        getHelpButton.setVisibility(View.VISIBLE);
        // Window creation runs later on the button's queue, and any open windows are dismissed
        // first, so each field holds at most one open window.
        getHelpButton.post(new Runnable() {
            @Override
            public void run() {
                if (sendSmsPopWindow != null) {
                    sendSmsPopWindow.dismiss();
                }
                if (webPopWindow != null) {
                    webPopWindow.dismiss();
                }

                sendSmsPopWindow = CustomPopWindowUtils.getPopWindow(context, topBar,
                        CustomPopWindow.TYPE_GET_AUTH_CODE);
            }
        });
        getHelpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // let the page click the auth code link
                webViewHandler.evaluateJsLater(webViewHandler.getWebView(), "javascript:autoClickAuthCodeLink()");
                showWebView();
                dismissPopWindows();
            }
        });
    }

    /**
     * The send-SMS button appears only on non-tablet devices that support SMS; otherwise the help
     * button becomes INVISIBLE, keeping its space, and only the web pop window is shown.
     */
    private void showPopWindows() {
        boolean isTablet = ScreenUtils.isTabletUiEnabled();
        LogUtils.debug("QQUIController", "showPopWindowAndSetButtonClickEvent isTablet: %b",
                isTablet);

        if (ActExtends.isSmsSupported(context) && !isTablet) {
            showSendSmsButton();
        } else {
            LogUtils.debug("QQUIController", "showPopWindowAndSetButtonClickEvent not support send sms");
            getHelpButton.setVisibility(View.INVISIBLE);
        }

        showWebPopWindow();
    }

    private void showSendSmsButton() {
        getHelpButton.setText(R.string.qq_bar_send_message);
        getHelpButton.setVisibility(View.VISIBLE);
        if (sendSmsPopWindow != null) {
            sendSmsPopWindow.dismiss();
        }
        sendSmsPopWindow = CustomPopWindowUtils.getPopWindow(context, topBar,
                CustomPopWindow.TYPE_SEND_SMS);
        getHelpButton.setOnClickListener(this::onSendSmsClicked);
    }

    private void showWebPopWindow() {
        if (webPopWindow != null) {
            webPopWindow.dismiss();
        }
        webPopWindow = CustomPopWindowUtils.getPopWindow(context, webViewHandler.getWebView(),
                CustomPopWindow.TYPE_WEB_VIEW);
    }

    /**
     * Visibility is set before the switch, so cases that hide views, such as IMAP_PAGE_JS_LOADED,
     * override showTopBar. Example: SHOW_RESOURCE_LOAD_FAILED_SHOW_TOP_BAR (-1) shows only the web
     * view, then falls to default and records -1.
     */
    public void setStep(int newStep) {
        // handle topBar/webView visibility based on current step
        if (newStep == QQLoginConstants.SHOW_RESOURCE_LOAD_FAILED_SHOW_TOP_BAR) {
            // show the web view
            showWebView();
        } else {
            // show the top bar
            showTopBar();
        }

        // handle current step change
        switch (newStep) {
            case QQLoginConstants.RELOAD_LOGIN_PAGE:
                hideGetHelpButton();
                step = QQLoginConstants.RELOAD_LOGIN_PAGE;
                break;

            case QQLoginConstants.IMAP_PAGE_LOADED:
                hideAdBanner();
                step = QQLoginConstants.IMAP_PAGE_LOADED;
                break;

            case QQLoginConstants.IMAP_PAGE_JS_LOADED:
                hideAllViews();
                step = QQLoginConstants.IMAP_PAGE_JS_LOADED;
                break;

            case QQLoginConstants.WAIT_TO_GET_AUTH_CODE:
                step = QQLoginConstants.WAIT_TO_GET_AUTH_CODE;
                showGetAuthCodeButton();
                break;

            case QQLoginConstants.SEND_SMS_SHOWING:
                // Acts only right after WAIT_TO_GET_AUTH_CODE, so repeated or out-of-order calls
                // change neither the step nor the windows.
                if (step == QQLoginConstants.WAIT_TO_GET_AUTH_CODE) {
                    showPopWindows();
                    step = QQLoginConstants.SEND_SMS_SHOWING;
                }
                break;

            case QQLoginConstants.AUTH_CODE_GETTING:
                // do nothing while the auth code is getting
                step = QQLoginConstants.AUTH_CODE_GETTING;
                break;

            case QQLoginConstants.SHOW_RESOURCE_LOAD_FAILED:
                hideAllViews();
                step = QQLoginConstants.SHOW_RESOURCE_LOAD_FAILED;
                break;

            case QQLoginConstants.STEP_ERROR:
                // Shows the pop windows whatever the previous step was, and records
                // SEND_SMS_SHOWING rather than STEP_ERROR, so a following SEND_SMS_SHOWING call
                // does nothing.
                showPopWindows();
                step = QQLoginConstants.SEND_SMS_SHOWING;
                break;
            default:
                step = newStep;
                break;
        }
    }

    public void dismissPopWindows() {
        if (sendSmsPopWindow != null) {
            sendSmsPopWindow.dismiss();
        }
        if (webPopWindow != null) {
            webPopWindow.dismiss();
        }
    }

    public int getStep() {
        return step;
    }

    public void showWebView() {
        topBar.setVisibility(View.GONE);
        webViewHandler.getWebView().setVisibility(View.VISIBLE);
    }

    /**
     * Sets the height to 0 through the existing layout params without touching visibility.
     */
    public void collapseTopBar() {
        topBar.getLayoutParams().height = 0;
    }

    /**
     * Unlike showWebView, this keeps both the top bar and the web view visible.
     */
    public void showTopBar() {
        topBar.setVisibility(View.VISIBLE);
        webViewHandler.getWebView().setVisibility(View.VISIBLE);
    }
}
