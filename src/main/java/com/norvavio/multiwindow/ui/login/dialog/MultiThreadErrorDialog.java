/*
 * Builds a login-failure alert whose message, title and buttons depend on the error code, the
 * exception id and the account's mail domain, and reports the user's choice to one
 * onMultiErrorDialogListener. The constructor stores its inputs and calls init(), which picks the
 * layout and text, then attaches buttons whose handlers dismiss the dialog and forward to a notify
 * method. dismiss() is overridden so the listener's onDismiss runs on every dismissal, before the
 * callback of the tapped button. The listener stays null until setDialogListener is called, and
 * each notify method skips the call while it is null.
 */
package com.norvavio.multiwindow.ui.login.dialog;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.email.R;
import com.email.sdk.mail.setup.SetupData;
import com.email.sdk.utils.AccountUtils;
import com.velberia.email.statistics.event.PageClickEvent;
import com.velberia.mailstat.EventId;

import logging.Logger2;

import statistics.StatisticsTracker;

import miuix.appcompat.app.WpsAlertDialog;

import utils.ErrorMessageUtils;

public class MultiThreadErrorDialog extends WpsAlertDialog {

    /**
     * Domains for which an authentication error keeps its special handling; each entry has a
     * matching page in openForgetPasswordPage.
     */
    private final String[] knownDomains = new String[]{
            "189.cn",
            "139.com",
            "wo.cn",
            "sohu.com",
    };
    private final int exceptionId;
    private final SetupData setupData;
    private final boolean fromLoginBasic;
    private final String errorMessage;
    private final String errorCode;
    /**
     * Filled in init() from getContext() and used for string lookups and layout inflation.
     */
    private Context context;
    private onMultiErrorDialogListener listener;

    protected MultiThreadErrorDialog(Context context,
                                     String errorMessage,
                                     String errorCode,
                                     int exceptionId,
                                     SetupData setupData,
                                     boolean fromIdpLogin) {
        super(context);
        this.errorMessage = errorMessage;
        this.errorCode = errorCode;
        this.exceptionId = exceptionId;
        this.setupData = setupData;
        // The fromIdpLogin argument is stored as fromLoginBasic, which gates the extra action of
        // the manual-setup button in onManualSetupClicked.
        this.fromLoginBasic = fromIdpLogin;
        // init() runs inside the constructor, so layout, title and buttons are fixed before any
        // listener can be set; only the click callbacks read listener later.
        init();
    }

    private void notifyRetry() {
        if (listener != null) listener.onRetry();
    }

    private void notifyAuthHelp() {
        if (listener != null) listener.onAuthCodeHelp();
    }

    private void notifySmsOpen() {
        if (listener != null) listener.onOpenSms();
    }

    private void notifyEdit() {
        if (listener != null) listener.onEdit();
    }

    /**
     * Chooses buttons for exceptionId -1 from the error code: the two ErrorMessageUtils checks are
     * tried in order, and any other code gets a confirm button plus a negative button whose label
     * and action depend on authErrMsg. Example: an auth error on a domain in knownDomains shows
     * the forgot-password label, and tapping it opens that domain's recovery page.
     */
    private void addNetworkErrorButtons(final String emailDomain,
                                        boolean authErrMsg, final String errorCode) {
        if (ErrorMessageUtils.isQqAuthCodeError(errorCode)) {
            addNegativeButton(context.getString(R.string.disallow_qq_auth_how_get_auth_code),
                    (dialog, which) -> onAuthHelpClicked(dialog, which));
            addPositiveButton(context.getString(R.string.ok),
                    (dialog, which) -> onOkClicked(dialog, which));
        } else if (ErrorMessageUtils.isImapDisabledError(errorCode)) {
            addNegativeButton(context.getString(R.string.qq_bar_open_imap),
                    (dialog, which) -> onOpenImapClicked(dialog, which));
            addPositiveButton(context.getString(R.string.ok),
                    (dialog, which) -> onImapOkClicked(dialog, which));
        } else {
            addPositiveButton(context.getString(R.string.confirm),
                    (dialog, which) -> onConfirmClicked(dialog, which));
            addNegativeButton(
                    context.getString(authErrMsg ? R.string.forget_app_password
                            : R.string.account_setup_basics_manual_setup_action),
                    (dialog, which) -> onManualSetupClicked(authErrMsg, emailDomain, dialog, which));
        }
    }

    private void notifyAutoDiscover(boolean manual) {
        if (listener != null) listener.onAutoDiscover(manual);
    }

    /**
     * Maps the domain to a recovery page and a short tracking label; listed domains need an exact
     * match, the last branch only a prefix match. An unmapped domain returns before tracking or
     * launching anything, and a missing browser is logged instead of thrown. domain must be
     * non-null.
     */
    private void openForgetPasswordPage(String domain) {
        String openUrl = null;
        String domainName = null;
        if (domain.equals("189.cn")) {
            openUrl = "https://e.189.cn/getPassword.do?";
            domainName = "189";
        } else if (domain.equals("139.com")) {
            openUrl = "https://mail.10086.cn/default.html?type=reset";
            domainName = "139";
        } else if (domain.equals("wo.cn")) {
            openUrl = "https://mail.10086.cn/default.html?type=reset";
            domainName = "wo";
        } else if (domain.equals("sohu.com")) {
            openUrl = "https://h5.passport.sohu.com/app/forgetPassword/1";
            domainName = "sohu";
        } else if (domain.startsWith("outlook.")) {
            openUrl = "https://account.live.com/proofs/EnableTfa";
            domainName = "outlook";
        }
        if (openUrl == null) {
            return;
        }

        StatisticsTracker.getInstance().trackEvent("page_click_button_forgetpw", domainName);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(openUrl));
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger2.logError("MultiThreadErrorDialog", e);
        }
    }

    /**
     * Builds the content in three steps: classify the error, pick and fill the layout, then set
     * title and buttons from exceptionId.
     */
    private void init() {
        context = getContext();
        setCancelable(true);

        // The domain must be non-null, since startsWith and equals are called on it below.
        final String emailDomain = AccountUtils.INSTANCE.getEmailDomain(setupData);

        // 错误类型判断
        String customErrorMsg = ErrorMessageUtils.getErrorMessage(errorCode);
        boolean authErrMsg = false;
        // An error counts as an auth error when the message equals the generic auth-failure string
        // or the code maps to one of three specific revert strings.
        if (context.getString(R.string.account_setup_failed_dlg_auth_message).equals(errorMessage)
                || context.getString(R.string.error_message_respond_revert_01).equals(customErrorMsg)
                || context.getString(R.string.error_message_respond_revert_06).equals(customErrorMsg)
                || context.getString(R.string.error_message_respond_revert_16).equals(customErrorMsg)) {
            authErrMsg = true;
        }
        // errorCode must be non-null here; MultiThreadErrorDialogFragment.createArgs stores an
        // empty string in place of null. A code that ErrorMessageUtils returns unchanged counts as
        // having no custom message.
        boolean hasCustomMsg = !errorCode.equals(customErrorMsg);
        boolean isOutlook = false;
        // Narrows the auth flag: the prefix-matched domain family keeps it and also sets
        // isOutlook, while any other domain keeps it only when listed in knownDomains. Example: an
        // auth error for an unlisted domain ends with authErrMsg false, so the manual-setup button
        // is shown instead of the forgot-password one.
        if (authErrMsg) {
            if (emailDomain.startsWith("outlook.")) {
                isOutlook = true;
            } else {
                // 非 outlook 域名只对已知域名保留授权错误处理
                authErrMsg = false;
                for (String domain : knownDomains) {
                    if (domain.equals(emailDomain)) {
                        authErrMsg = true;
                        break;
                    }
                }
            }
        }
        View contentView;
        // With a custom message the alternate layout is used and its main text is not set here;
        // otherwise errorMessage is shown with its links made clickable.
        if (hasCustomMsg) {
            contentView = LayoutInflater.from(context).inflate(R.layout.login_alert_dialog_compose_unnormal, null);
        } else {
            contentView = LayoutInflater.from(context).inflate(R.layout.login_alert_dialog, null);
            //消息体
            TextView textView = contentView.findViewById(R.id.tv_show_alert_msg);
            textView.setText(errorMessage);
            textView.setAutoLinkMask(Linkify.ALL);
            textView.setMovementMethod(LinkMovementMethod.getInstance());

            // 特定域名的提示内容
            int errorMsgResId = ErrorMessageUtils.getDomainErrorResId(emailDomain);
            // Later setText calls replace earlier ones: a domain-specific resource overrides the
            // raw message, and the prefix-matched family's message overrides both, each formatting
            // errorMessage into its text.
            if (errorMsgResId > 0) {
                textView.setText(context.getString(errorMsgResId, errorMessage));
            }
            if (isOutlook) {
                textView.setText(context.getString(R.string.login_err_outlook_msg, errorMessage));
            }
        }
        //底部
        TextView detailMsg = contentView.findViewById(R.id.tv_show_detail_msg);
        // The detail line stays hidden for a null or empty code; otherwise it shows the mapped
        // message, which may be the code itself.
        if (!TextUtils.isEmpty(errorCode)) {
            detailMsg.setVisibility(View.VISIBLE);
            detailMsg.setText(customErrorMsg);
        }
        //设置布局
        setView(WpsAlertDialog.Builder.getRootForCustomView(contentView));
        // Exception id 11 gets the autodiscover auth-failure title; every other id gets the
        // generic failure title.
        if (exceptionId == 11) {
            setTitle(R.string.account_setup_autodiscover_dlg_authfail_title);
        } else {
            setTitle(context.getString(R.string.account_setup_failed_dlg_title));
        }

        // Button sets: 16 offers retry or cancel, -1 delegates to addNetworkErrorButtons, and any
        // other id gets a single edit-details button. Both cancel and edit-details end in onEdit.
        if (exceptionId == 16) {
            addPositiveButton(context.getString(R.string.ok),
                    (dialog, which) -> onRetryClicked(dialog, which));
            addNegativeButton(context.getString(android.R.string.cancel),
                    (dialog, which) -> onCancelClicked(dialog, which));
        } else if (exceptionId == -1) {
            addNetworkErrorButtons(emailDomain, authErrMsg, errorCode);
        } else {
            addPositiveButton(context.getString(R.string.account_setup_failed_dlg_edit_details_action),
                    (dialog, which) -> onEditDetailsClicked(dialog, which));
        }
    }

    private void onRetryClicked(DialogInterface dialog, int which) {
        dismiss();
        notifyRetry();
    }

    private void onCancelClicked(DialogInterface dialog, int which) {
        dismiss();
        notifyEdit();
    }

    private void onEditDetailsClicked(DialogInterface dialog, int which) {
        dismiss();
        notifyEdit();
    }

    private void onAuthHelpClicked(DialogInterface dialog, int which) {
        dismiss();
        notifyAuthHelp();
    }

    private void onOkClicked(DialogInterface dialog, int which) {
        dismiss();
        notifyEdit();
    }

    private void onOpenImapClicked(DialogInterface dialog, int which) {
        dismiss();
        notifySmsOpen();
    }

    private void onImapOkClicked(DialogInterface dialog, int which) {
        dismiss();
        notifyEdit();
    }

    private void onConfirmClicked(DialogInterface dialog, int which) {
        dismiss();
        notifyEdit();
    }

    /**
     * dismiss() runs first, so the listener's onDismiss fires before the other callbacks. The
     * extra action applies only when fromLoginBasic is set: auth errors open a recovery page,
     * other errors request autodiscover with manual false. Any exception there is swallowed, so
     * the click is still tracked and onEdit still fires.
     */
    private void onManualSetupClicked(boolean auth, String emailDomain, DialogInterface unused, int reason) {
        dismiss();
        try {
            if (fromLoginBasic) {
                if (auth) {
                    openForgetPasswordPage(emailDomain);
                } else {
                    notifyAutoDiscover(false);
                }
            }
        } catch (Exception ignore) {
        }
        StatisticsTracker.getInstance().track(new PageClickEvent("login",
                "set", EventId.emptyString));
        notifyEdit();
    }

    void addNegativeButton(CharSequence message, DialogInterface.OnClickListener listener) {
        setButton(DialogInterface.BUTTON_NEGATIVE, message, listener);
    }

    public void setDialogListener(onMultiErrorDialogListener listener) {
        this.listener = listener;
    }

    void addPositiveButton(CharSequence message, DialogInterface.OnClickListener listener) {
        setButton(DialogInterface.BUTTON_POSITIVE, message, listener);
    }

    /**
     * Every call to dismiss(), including the one at the start of each button handler, reaches the
     * listener's onDismiss after the superclass has closed the dialog.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (listener != null) listener.onDismiss();
    }

    /**
     * Callbacks the dialog raises: onDismiss accompanies each dismiss() call, and each of the
     * others follows a specific button.
     */
    public interface onMultiErrorDialogListener {
        void onOpenSms(); //打开短信

        void onRetry(); //重试

        void onAuthCodeHelp(); //去设置授权码

        void onEdit(); //编辑参数

        void onAutoDiscover(boolean value); //自动探测

        void onDismiss();
    }
}
