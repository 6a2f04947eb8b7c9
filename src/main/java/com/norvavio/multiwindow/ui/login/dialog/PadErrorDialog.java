/*
 * Pad variant of the login-failure alert: it shows the error message or a code-mapped layout, sets
 * a title and buttons from the exception id and error code, and reports choices through
 * OnErrorDialogCallBack. Unlike MultiThreadErrorDialog it ignores the mail domain and does not
 * override dismiss(), so there is no dismissal callback. Each click handler dismisses first and
 * then calls one notify method, which skips the call while no callback is set.
 */
package com.norvavio.multiwindow.ui.login.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.email.R;

import miuix.appcompat.app.WpsAlertDialog;

import utils.ErrorMessageUtils;

public class PadErrorDialog extends WpsAlertDialog {
    /**
     * Field initializers run after super(context) and before the constructor body, so this is set
     * by the time init() uses it.
     */
    private final Context context = getContext();
    /**
     * Gates the autodiscover request sent by the manual-setup button.
     */
    private final boolean autoDiscoverEnabled;
    OnErrorDialogCallBack callBack;
    private final boolean showRetry;
    private final String errorMessage;
    private final int exceptionId;
    private final String errorCode;

    public PadErrorDialog(Context context, String errorMessage, String errorCode,
                          int exceptionId, boolean showRetry, boolean autoDiscoverEnabled) {
        super(context);
        this.errorMessage = errorMessage;
        this.errorCode = errorCode;
        this.exceptionId = exceptionId;
        this.showRetry = showRetry;
        this.autoDiscoverEnabled = autoDiscoverEnabled;
        init();
    }

    private void notifyRetry() {
        if (callBack != null) callBack.onRetry();
    }

    private void notifyAuthHelp() {
        if (callBack != null) callBack.onAuthHelp();
    }

    private void notifySmsOpen() {
        if (callBack != null) callBack.onSmsOpen();
    }

    private void notifyEdit() {
        if (callBack != null) callBack.onEdit();
    }

    /**
     * Used for exception ids other than 16 and -1: the two ErrorMessageUtils checks choose a help
     * pair or an IMAP pair, and any other code gets a single edit-details button.
     */
    private void addErrorButtons(final String errorCode) {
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
            addPositiveButton(context.getString(R.string.account_setup_failed_dlg_edit_details_action),
                    (dialog, which) -> onConfirmClicked(dialog, which));
        }
    }

    private void notifyAutoDiscover(boolean manual) {
        if (callBack != null) callBack.onAutoDiscover(manual);
    }

    private void init() {
        setCancelable(true);

        String customErrorMsg = ErrorMessageUtils.getErrorMessage(errorCode);
        // Unlike MultiThreadErrorDialog, this accepts a null mapped message: a null or unchanged
        // result means no custom message, and the plain layout then shows errorMessage.
        boolean hasCustomMsg = customErrorMsg == null || customErrorMsg.equals(errorCode) ? false : true;
        View contentView;
        if (hasCustomMsg) {
            contentView = LayoutInflater.from(context).inflate(R.layout.login_alert_dialog_compose_unnormal, null);
        } else {
            contentView = LayoutInflater.from(context).inflate(R.layout.login_alert_dialog, null);
            //消息体
            TextView textView = contentView.findViewById(R.id.tv_show_alert_msg);
            textView.setText(errorMessage);
            textView.setAutoLinkMask(Linkify.ALL);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        //底部
        TextView detailMsg = contentView.findViewById(R.id.tv_show_detail_msg);
        // The detail line appears only for a non-empty code and shows the mapped message, which
        // may be null or the code itself.
        if (!TextUtils.isEmpty(errorCode)) {
            detailMsg.setVisibility(View.VISIBLE);
            detailMsg.setText(customErrorMsg);
        }

        //title
        if (exceptionId == 11) {
            setTitle(R.string.account_setup_autodiscover_dlg_authfail_title);
        } else {
            setTitle(getContext().getString(R.string.account_setup_failed_dlg_title));
        }

        //按钮设置
        if (exceptionId == 16) {
            addPositiveButton(context.getString(R.string.ok),
                    (dialog, which) -> onRetryClicked(dialog, which));
            addNegativeButton(context.getString(android.R.string.cancel),
                    (dialog, which) -> onCancelClicked(dialog, which));
        } else if (exceptionId == -1) {
            addPositiveButton(context.getString(R.string.confirm),
                    (dialog, which) -> onEditClicked(dialog, which));
            addNegativeButton(context.getString(R.string.account_setup_basics_manual_setup_action),
                    (dialog, which) -> onManualSetupClicked(dialog, which));
        } else {
            addErrorButtons(errorCode);
        }
        setView(WpsAlertDialog.Builder.getRootForCustomView(contentView));
    }

    private void onRetryClicked(DialogInterface dialog, int which) {
        dismiss();
        notifyRetry();
    }

    /**
     * Cancel, confirm, OK and edit buttons all end in onEdit; only retry, help and open-IMAP raise
     * their own callbacks.
     */
    private void onCancelClicked(DialogInterface dialog, int which) {
        dismiss();
        notifyEdit();
    }

    private void onEditClicked(DialogInterface dialog, int which) {
        dismiss();
        notifyEdit();
    }

    /**
     * Requests autodiscover with manual false only when autoDiscoverEnabled; an exception from
     * that callback is swallowed so onEdit still runs.
     */
    private void onManualSetupClicked(DialogInterface dialog, int which) {
        dismiss();
        try {
            if (autoDiscoverEnabled) {
                notifyAutoDiscover(false);
            }
        } catch (Exception ignore) {
        }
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

    void addNegativeButton(CharSequence message, DialogInterface.OnClickListener listener) {
        setButton(BUTTON_NEGATIVE, message, listener);
    }

    public void setCallBack(OnErrorDialogCallBack callBack) {
        this.callBack = callBack;
    }

    void addPositiveButton(CharSequence message, DialogInterface.OnClickListener listener) {
        setButton(BUTTON_POSITIVE, message, listener);
    }

    /**
     * onAutoDiscover is raised only by the manual-setup button and onSmsOpen only by the open-IMAP
     * button.
     */
    public interface OnErrorDialogCallBack {
        void onEdit();

        void onRetry();

        void onAutoDiscover(boolean manual);

        void onSmsOpen();

        void onAuthHelp();
    }
}
