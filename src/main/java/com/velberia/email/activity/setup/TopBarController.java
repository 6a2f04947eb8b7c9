/*
 * Drives a hint bar above an embedded web page through a numbered sequence of setup states,
 * toggling the bar, its action button and the web view, and injecting JavaScript into the page.
 * Callers pass a state constant to setTopBarState, which records it in settedState; later calls
 * such as SEND_MMS depend on that stored value. The OPEN_IMAP and FIRST_SEND_MMS paths show guide
 * popups held in two fields, which destroy() dismisses. Counters for the LOGIN and BASE_CODE
 * states record how many times those pages were entered, and getCount reports them.
 */
package com.velberia.email.activity.setup;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import com.android.email.R;
import com.velberia.email.statistics.KingsoftAgent;
import com.velberia.mail.utils.CustomPopWindow;
import com.velberia.mail.utils.CustomPopWindowUtils;
import com.velberia.mail.utils.Utils;

public class TopBarController {

    public static final int BASE_CODE = 1;
    public static final int FIRST_SEND_MMS = 7;
    public static final int LOADING = 6;
    public static final int LOGIN = 0;
    public static final int NONE = -1;
    public static final int OPEN_IMAP = 3;
    public static final int SEND_MMS = 4;
    public static final int VERIFY = 2;
    public static final int VERIFY_MMS = 5;
    Button actionButton;
    Context context;
    View hintBar;
    private CustomPopWindow mCustomPopWindow;
    private CustomPopWindow mCustomPopWindow2;
    private int mPswType;
    QQWebView qqView;
    /**
     * Last state recorded by setTopBarState; starts at NONE (-1) until the first call.
     */
    private int settedState = -1;

    public TopBarController(Context context, QQWebView qqWebView, View view) {
        this.context = context;
        this.qqView = qqWebView;
        this.hintBar = view.findViewById(R.id.qq_top_bar);
        this.actionButton = (Button) this.hintBar.findViewById(R.id.qq_get_help_button);
    }

    public int getState() {
        return this.settedState;
    }

    /**
     * Hides the web view and the button; the hint bar's visibility is left as it
     * is.
     */
    private void setLoading() {
        // The hint bar is not touched here; when reached through setTopBarState the bar has just
        // been made visible by show().
        this.qqView.mWebView.setVisibility(View.GONE);
        this.actionButton.setVisibility(View.GONE);
    }

    public void setPswType(int pswType) {
        this.mPswType = pswType;
    }

    public void show() {
        this.hintBar.setVisibility(View.VISIBLE);
        this.qqView.mWebView.setVisibility(View.VISIBLE);
    }

    /**
     * Only the bar goes; the web view is kept visible.
     */
    private void hide() {
        this.hintBar.setVisibility(View.GONE);
        this.qqView.mWebView.setVisibility(View.VISIBLE);
    }

    public void hideTopBarFromHeight() {
        // Only the stored height is changed; visibility and the web view are left as they are.
        this.hintBar.getLayoutParams().height = 0;
    }

    /**
     * Indexed by the LOGIN (0) and BASE_CODE (1) constants, so entries are only counted for those
     * two states.
     */
    private int[] pageCounter = {0, 0};

    public void setTopBarState(final int state) {
        // NONE hides only the bar; every other value first makes both the bar and the web view
        // visible, and the switch below may hide them again, as LOADING does.
        if (state == NONE) {
            hide();
        } else {
            show();
        }
        switch (state) {
            case LOGIN /*0*/:
                setLoginContent();
                this.settedState = LOGIN;
                loginAppear();
                return;
            case BASE_CODE /*1*/:
                setBaseCodeContent();
                this.settedState = BASE_CODE;
                baseAppear();
                return;
            case VERIFY /*2*/:
                setVerifyBaseCode();
                this.settedState = VERIFY;
                return;
            case OPEN_IMAP /*3*/:
                this.settedState = OPEN_IMAP;
                // Only the first OPEN_IMAP arrival takes this branch; it neither sets the button
                // text nor attaches the click listener that setOpenImap adds.
                if (this.isFirstLogin) {
                    this.actionButton.setVisibility(View.VISIBLE);
                    // Open the IMAP/SMTP security dialog in the page automatically on first arrival
                    this.actionButton.postDelayed(new Runnable() {

                        public void run() {
                            // The script finds the settings link and the dialog and tip functions
                            // of the mainFrame frame; if neither function exists it navigates to
                            // the link, otherwise the page variable isDialog picks which one
                            // opens, and page callbacks on local_obj are hooked to the close and
                            // confirm buttons.
                            qqView.mainThreadEvaluateJavascript(qqView.getValue(),
                                    "javascript:var settingButton = document.getElementById('frame_html_setting');"
                                    + "if (settingButton){\n"
                                    + "  var dialogFunc = window.document.getElementById('mainFrame').contentWindow.openSecurityDialog;"
                                    + "  var tipFunc = window.document.getElementById('mainFrame').contentWindow.openSecurityTips;"
                                    + "  if (!(dialogFunc || tipFunc)){"
                                    + "    window.location.href = settingButton.href;"
                                    + "  } else {"
                                    + "    if (isDialog) {\n"
                                    + "        dialogFunc('imap_smtp', 'openimap', 1 ,'IMAP/SMTP');\n"
                                    + "        window.local_obj.showSendMsgButton();"
                                    + "        var closeButton = document.getElementById('security-dialog_QMDialog__closebtn_');"
                                    + "        if (closeButton){\n"
                                    + "             var originCloseFunc = closeButton.onclick;\n"
                                    + "             closeButton.onclick = function(event){\n"
                                    + "                 originCloseFunc(event);\n"
                                    + "                 window.local_obj.showOpenISButton();\n"
                                    + "             }\n"
                                    + "         }\n"
                                    + "    } else {\n"
                                    + "        tipFunc('genauthcode' , '' , '3' , '');\n"
                                    + "        window.document.getElementById('security-dialogOpen_QMDialog_confirm').onclick = function(){"
                                    + "            window.local_obj.wrongAuth();\n"
                                    + "        }"
                                    + "    }\n"
                                    + "  }\n"
                                    + "}\n");
                            KingsoftAgent.onEventHappened("WPSMAIL_QQ_AUTHCODE_0B");
                        }
                    }, 500);
                    // Cleared at once, not when the delayed script runs, so a second OPEN_IMAP
                    // call within the 500 ms goes to setOpenImap.
                    this.isFirstLogin = false;
                    return;
                }
                setOpenImap();
                return;
            case SEND_MMS /*4*/:
                // SEND_MMS only takes effect straight after OPEN_IMAP; from any other state the
                // call leaves settedState unchanged, though show() has already run.
                if (this.settedState == OPEN_IMAP) {
                    setMessageOpen();
                    this.settedState = SEND_MMS;
                    return;
                }
                return;
            case VERIFY_MMS /*5*/:
                setAuthCode();
                this.settedState = VERIFY_MMS;
                return;
            case LOADING /*6*/:
                setLoading();
                this.settedState = LOADING;
                return;
            // Unlike SEND_MMS this skips the OPEN_IMAP check, and it records SEND_MMS (4), not 7,
            // so getState never returns FIRST_SEND_MMS.
            case FIRST_SEND_MMS /*7*/:
                setMessageOpen();
                this.settedState = SEND_MMS;
                return;
            default:
                // Any other value, including NONE, is stored as is after the bar was hidden or
                // shown above.
                this.settedState = state;
                return;
        }
    }

    private void loginAppear() {
        this.pageCounter[LOGIN]++;
    }

    private void baseAppear() {
        this.pageCounter[BASE_CODE]++;
    }

    /**
     * Returns the entry count of the current page, for example 3 after three LOGIN calls while the
     * state is still LOGIN; for any other state it returns 0, written as the LOGIN constant.
     */
    public int getCount() {
        if (this.settedState == LOGIN) {
            return this.pageCounter[LOGIN];
        }
        return this.settedState == BASE_CODE ? this.pageCounter[BASE_CODE] : LOGIN;
    }

    public void setAuthCode() {
    }

    private void setLoginContent() {
        this.actionButton.setVisibility(View.GONE);
    }

    private void setBaseCodeContent() {
        this.actionButton.setVisibility(View.GONE);
        // Hide the announcement banner on the page
        this.qqView.mainThreadEvaluateJavascript(this.qqView.getValue(), ("javascript:var adNode = document.querySelector('div.top_announce');\n" + "if (adNode) {\n") + "     adNode.style.display = 'none';\n" + "}\n");
    }

    private void setVerifyBaseCode() {
        setLoading();
    }

    private void setOpenImap() {
        // Each OPEN_IMAP call after the first ends here, dismissing the send-message guide before
        // showing the IMAP guide.
        this.actionButton.setText(R.string.qq_bar_open_imap);
        this.actionButton.setVisibility(View.VISIBLE);
        if (this.mCustomPopWindow2 != null) {
            this.mCustomPopWindow2.dissmiss();
        }
        // The guide is created in a runnable queued on the button's UI thread rather than inline;
        // any guide already in mCustomPopWindow is dismissed first so only one is kept there.
        this.actionButton.post(new Runnable() {
            public void run() {
                if (TopBarController.this.mCustomPopWindow != null) {
                    TopBarController.this.mCustomPopWindow.dissmiss();
                }
                TopBarController.this.mCustomPopWindow = CustomPopWindowUtils.showUserGuide(TopBarController.this.context,
                        TopBarController.this.hintBar, CustomPopWindow.SMTP_IMAP);
            }
        });
        this.actionButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The same script as the first-arrival path in setTopBarState, run here each time
                // the user taps the button.
                qqView.mainThreadEvaluateJavascript(qqView.getValue(),
                        "javascript:var settingButton = document.getElementById('frame_html_setting');"
                                + "if (settingButton){\n"
                                + "  var dialogFunc = window.document.getElementById('mainFrame').contentWindow.openSecurityDialog;"
                                + "  var tipFunc = window.document.getElementById('mainFrame').contentWindow.openSecurityTips;"
                                + "  if (!(dialogFunc || tipFunc)){"
                                + "    window.location.href = settingButton.href;"
                                + "  } else {"
                                + "    if (isDialog) {\n"
                                + "        dialogFunc('imap_smtp', 'openimap', 1 ,'IMAP/SMTP');\n"
                                + "        window.local_obj.showSendMsgButton();"
                                + "        var closeButton = document.getElementById('security-dialog_QMDialog__closebtn_');"
                                + "        if (closeButton){\n"
                                + "             var originCloseFunc = closeButton.onclick;\n"
                                + "             closeButton.onclick = function(event){\n"
                                + "                 originCloseFunc(event);\n"
                                + "                 window.local_obj.showOpenISButton();\n"
                                + "             }\n"
                                + "         }\n"
                                + "    } else {\n"
                                + "        tipFunc('genauthcode' , '' , '3' , '');\n"
                                + "        window.document.getElementById('security-dialogOpen_QMDialog_confirm').onclick = function(){"
                                + "            window.local_obj.wrongAuth();\n"
                                + "        }"
                                + "    }\n"
                                + "  }\n"
                                + "}\n");
                KingsoftAgent.onEventHappened("WPSMAIL_QQ_AUTHCODE_0B");
            }
        });
    }

    private boolean isFirstLogin = true;

    public void setMessageOpen() {
        // With the tablet UI this method does nothing, so the button, guides and state shown
        // before stay as they were.
        if (!Utils.useTabletUI(this.context.getResources())) {
            this.actionButton.setText(R.string.qq_bar_send_message);
            this.actionButton.setVisibility(View.VISIBLE);
            if (this.mCustomPopWindow != null) {
                this.mCustomPopWindow.dissmiss();
            }
            if (this.mCustomPopWindow2 != null) {
                this.mCustomPopWindow2.dissmiss();
            }
            // The after-send guide, anchored on the web view, is skipped only when the password
            // type equals VERIFY (2); the send guide on the bar is always shown.
            if (this.mPswType != VERIFY) {
                this.mCustomPopWindow2 = CustomPopWindowUtils.showUserGuide(this.context, this.qqView.mWebView,
                        CustomPopWindow.AFTER_SEND_MSG);
            }
            this.mCustomPopWindow = CustomPopWindowUtils.showUserGuide(this.context, this.hintBar,
                    CustomPopWindow.SEND_MSG);
            this.actionButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Sends a fixed number and body through sendMessage.
                    TopBarController.this.sendMessage("1069070069", "配置邮件客户端");
                    KingsoftAgent.onEventHappened("WPSMAIL_OPT19");
                }
            });
        }
    }

    private void sendMessage(String number, String body) {
        // SENDTO with an smsto URI opens a messaging app with the recipient and sms_body filled
        // in; startActivity throws if no app handles it.
        Intent intent = new Intent("android.intent.action.SENDTO", Uri.parse("smsto:" + number));
        intent.putExtra("sms_body", body);
        this.context.startActivity(intent);
    }

    /**
     * Dismisses both guides; the fields keep their references afterwards.
     */
    public void destroy() {
        if (this.mCustomPopWindow != null) {
            this.mCustomPopWindow.dissmiss();
        }
        if (this.mCustomPopWindow2 != null) {
            this.mCustomPopWindow2.dissmiss();
        }
    }
}
