/*
 * Drives a hint bar above a WebView and its single action button through the int state codes.
 * setTopBarState first shows or hides the bar, then runs the handler for the new state. A handler
 * may change the button, inject script into the page through
 * PadQQWebView.mainThreadEvaluateJavascript, or show guide pop-ups. Each records the new
 * settedState, and some steps depend on the previous state. Counters record how often the login
 * and base-code states were entered, and getCount reads the one for the current state. destroy
 * dismisses whichever guide pop-ups are still showing.
 */
package com.norvavio.multiwindow.ui.login.oauthview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.email.R;
import com.velberia.email.statistics.KingsoftAgent;
import com.velberia.log.utils.LogUtils;
import com.velberia.mail.utils.CustomPopWindow;
import com.velberia.mail.utils.CustomPopWindowUtils;

import java.util.List;

public class PadQQTopBarController {
    /**
     * State codes passed to setTopBarState. FIRST_SEND_MMS is only an entry code, because it is
     * stored as SEND_MMS.
     */
    public static final int BASE_CODE = 1;
    public static final int FIRST_SEND_MMS = 7;
    public static final int LOADING = 6;
    public static final int LOGIN = 0;
    public static final int NONE = -1;
    public static final int OPEN_IMAP = 3;
    public static final int SEND_MMS = 4;
    public static final int VERIFY = 2;
    public static final int VERIFY_MMS = 5;
    Context context;
    PadQQWebView qqView;
    View hintBar;
    Button actionButton;
    /**
     * Last state recorded by setTopBarState, starting at NONE; the SEND_MMS case and getCount read
     * it.
     */
    private int settedState = -1;
    /**
     * Entry counts: index 0 for LOGIN and index 1 for BASE_CODE.
     */
    private int[] pageCounter = new int[]{0, 0};
    /**
     * Only the first OPEN_IMAP runs the script automatically after a delay; later ones show the
     * open-IMAP button with its guide instead.
     */
    private boolean isFirstLogin = true;
    /**
     * Anchored to the hint bar; each pop-up is dismissed before it is replaced, so at most one of
     * each field is on screen.
     */
    private CustomPopWindow mCustomPopWindow;
    /**
     * Anchored to the WebView in setMessageOpen; it is skipped when mPswType is 2.
     */
    private CustomPopWindow mCustomPopWindow2;
    private int mPswType;

    public PadQQTopBarController(Context context, PadQQWebView padQQWebView, View rootView) {
        this.context = context;
        this.qqView = padQQWebView;
        hintBar = rootView.findViewById(R.id.qq_top_bar);
        actionButton = hintBar.findViewById(R.id.qq_get_help_button);
    }

    public int getState() {
        return settedState;
    }

    /**
     * Hides the WebView as well. The next setTopBarState call makes it visible again, because both
     * show() and hide() set it visible.
     */
    private void setLoading() {
        actionButton.setVisibility(View.GONE);
        qqView.mWebView.setVisibility(View.GONE);
    }

    public void setPswType(int pswType) {
        mPswType = pswType;
    }

    public void show() {
        hintBar.setVisibility(View.VISIBLE);
        qqView.mWebView.setVisibility(View.VISIBLE);
    }

    private void hide() {
        hintBar.setVisibility(View.GONE);
        // Only the bar goes away; the WebView stays visible.
        qqView.mWebView.setVisibility(View.VISIBLE);
    }

    public void hideTopBarFromHeight() {
        ViewGroup.LayoutParams layoutParams = hintBar.getLayoutParams();
        // Collapses the bar by zeroing its layout height, which keeps it in the hierarchy, unlike
        // hide().
        layoutParams.height = 0;
    }

    public void setAuthCode() {
    }

    public void setTopBarState(int status) {

        // Visibility is set before the switch so that a state handler can override it, as
        // setLoading does for the WebView.
        if (status == NONE) {
            hide();
        } else {
            show();
        }

        switch (status) {
            case FIRST_SEND_MMS:
                setMessageOpen();
                settedState = SEND_MMS;
                break;
            case SEND_MMS:
                // SEND_MMS acts only right after OPEN_IMAP; from any other state the bar is shown
                // but the button and state are left unchanged.
                if (settedState == OPEN_IMAP) {
                    setMessageOpen();
                    settedState = SEND_MMS;
                }
                break;
            case OPEN_IMAP:
                settedState = OPEN_IMAP;
                if (isFirstLogin) {
                    actionButton.setVisibility(View.VISIBLE);
                    // After 500 ms the script runs. It opens the page's security dialog or tips if
                    // these exist, or else follows the settings link, and it hooks callbacks on
                    // window.local_obj.
                    actionButton.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            qqView.mainThreadEvaluateJavascript(qqView.getValue(), "javascript:var settingButton = document.getElementById('frame_html_setting');if (settingButton){\n  var dialogFunc = window.document.getElementById('mainFrame').contentWindow.openSecurityDialog;  var tipFunc = window.document.getElementById('mainFrame').contentWindow.openSecurityTips;  if (!(dialogFunc || tipFunc)){    window.location.href = settingButton.href;  } else {    if (isDialog) {\n        dialogFunc('imap_smtp', 'openimap', 1 ,'IMAP/SMTP');\n        window.local_obj.showSendMsgButton();        var closeButton = document.getElementById('security-dialog_QMDialog__closebtn_');        if (closeButton){\n             var originCloseFunc = closeButton.onclick;\n             closeButton.onclick = function(event){\n                 originCloseFunc(event);\n                 window.local_obj.showOpenISButton();\n             }\n         }\n    } else {\n        tipFunc('genauthcode' , '' , '3' , '');\n        window.document.getElementById('security-dialogOpen_QMDialog_confirm').onclick = function(){            window.local_obj.wrongAuth();\n        }    }\n  }\n}\n");
                            KingsoftAgent.onEventHappened("WPSMAIL_QQ_AUTHCODE_0B");
                        }
                    }, 500);
                    isFirstLogin = false;
                } else {
                    setOpenImap();
                }
                break;
            case LOGIN:
                setLoginContent();
                settedState = LOGIN;
                loginAppear();
                break;
            case BASE_CODE:
                setBaseCodeContent();
                settedState = BASE_CODE;
                baseAppear();
                break;
            case VERIFY:
                setVerifyBaseCode();
                settedState = VERIFY;
                break;
            case VERIFY_MMS:
                setAuthCode();
                settedState = VERIFY_MMS;
                break;
            case LOADING:
                setLoading();
                settedState = LOADING;
                break;
            default:
                // NONE and unknown codes are stored as given, so getCount returns 0 for them.
                settedState = status;
        }
    }

    private void loginAppear() {
        ++pageCounter[0];
    }

    private void baseAppear() {
        ++pageCounter[1];
    }

    /**
     * For example, after LOGIN, BASE_CODE, LOGIN the state is LOGIN and this returns
     * pageCounter[0] = 2; in any state other than LOGIN or BASE_CODE it returns 0.
     */
    public int getCount() {
        int index;
        index = settedState == LOGIN ? 0
                : (settedState == BASE_CODE) ?
                1 : -1;

        return index < 0 ? 0 : pageCounter[index];
    }

    private void setLoginContent() {
        actionButton.setVisibility(View.GONE);
    }

    private void setBaseCodeContent() {
        actionButton.setVisibility(View.GONE);
        // Hides the page's top announcement element if it is present.
        qqView.mainThreadEvaluateJavascript(qqView.getValue(), "javascript:var adNode = document.querySelector('div.top_announce');\nif (adNode) {\n     adNode.style.display = 'none';\n}\n");
    }

    private void setVerifyBaseCode() {
        setLoading();
    }

    private void setOpenImap() {
        actionButton.setText(R.string.qq_bar_open_imap);
        actionButton.setVisibility(View.VISIBLE);
        if (mCustomPopWindow2 != null) {
            mCustomPopWindow2.dissmiss();
        }
        // Posted to the button's queue so the guide is shown after the current frame's layout,
        // anchored to the hint bar.
        actionButton.post(() -> {
            if (mCustomPopWindow != null) {
                mCustomPopWindow.dissmiss();
            }
            mCustomPopWindow = CustomPopWindowUtils.showUserGuide(context, hintBar, CustomPopWindow.SMTP_IMAP);
        });
        // Each click re-runs the script used by the first automatic OPEN_IMAP and logs a
        // statistics event.
        actionButton.setOnClickListener(v -> {
            qqView.mainThreadEvaluateJavascript(qqView.getValue(), "javascript:var settingButton = document.getElementById('frame_html_setting');if (settingButton){\n  var dialogFunc = window.document.getElementById('mainFrame').contentWindow.openSecurityDialog;  var tipFunc = window.document.getElementById('mainFrame').contentWindow.openSecurityTips;  if (!(dialogFunc || tipFunc)){    window.location.href = settingButton.href;  } else {    if (isDialog) {\n        dialogFunc('imap_smtp', 'openimap', 1 ,'IMAP/SMTP');\n        window.local_obj.showSendMsgButton();        var closeButton = document.getElementById('security-dialog_QMDialog__closebtn_');        if (closeButton){\n             var originCloseFunc = closeButton.onclick;\n             closeButton.onclick = function(event){\n                 originCloseFunc(event);\n                 window.local_obj.showOpenISButton();\n             }\n         }\n    } else {\n        tipFunc('genauthcode' , '' , '3' , '');\n        window.document.getElementById('security-dialogOpen_QMDialog_confirm').onclick = function(){            window.local_obj.wrongAuth();\n        }    }\n  }\n}\n");
            KingsoftAgent.onEventHappened("WPSMAIL_QQ_AUTHCODE_0B");
        });
    }

    public void setMessageOpen() {
        // When no app can handle smsto:, the button is hidden and the guide pop-ups are left as
        // they are.
        if (canSendMsg()) {
            actionButton.setText(R.string.qq_bar_send_message);
            actionButton.setVisibility(View.VISIBLE);
            if (mCustomPopWindow != null) {
                mCustomPopWindow.dissmiss();
            }
            if (mCustomPopWindow2 != null) {
                mCustomPopWindow2.dissmiss();
            }
            if (mPswType != 2) {
                mCustomPopWindow2 = CustomPopWindowUtils.showUserGuide(context, qqView.mWebView, CustomPopWindow.AFTER_SEND_MSG);
            }
            mCustomPopWindow = CustomPopWindowUtils.showUserGuide(context, hintBar, CustomPopWindow.SEND_MSG);

            actionButton.setOnClickListener(v -> {
                // Opens the SMS composer with a fixed number and body; the user still has to send
                // the message.
                sendMessage("1069070069", "配置邮件客户端");
                KingsoftAgent.onEventHappened("WPSMAIL_OPT19");
            });
        } else {
            actionButton.setVisibility(View.GONE);
        }
    }

    private boolean canSendMsg() {
        // Asks the package manager for any activity that handles ACTION_SENDTO with an empty
        // smsto: URI.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        List resInfos = context.getPackageManager().queryIntentActivities(intent, 0);
        return !resInfos.isEmpty();
    }

    private void sendMessage(String number, String content) {
        try {
            Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
            smsIntent.putExtra("sms_body", content);
            context.startActivity(smsIntent);
        } catch (Exception e) {
            LogUtils.e(LogUtils.TAG, e, "error when sendMessage!");
        }
    }

    /**
     * Dismisses both guide pop-ups; the fields and the button's listener are kept.
     */
    public void destroy() {
        if (mCustomPopWindow != null) {
            mCustomPopWindow.dissmiss();
        }
        if (mCustomPopWindow2 != null) {
            mCustomPopWindow2.dissmiss();
        }
    }
}
