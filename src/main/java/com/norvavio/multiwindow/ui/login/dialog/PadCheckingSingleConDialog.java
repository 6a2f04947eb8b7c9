/*
 * Progress dialog that names the current server-check stage and forwards cancellation through
 * OnCheckingDialogCallBack. The constructor shows the message for the given state, falling back to
 * STATE_START for null, and adds a cancel button; updateState later swaps the text as the check
 * advances. The callback stays null until setCallBack is called.
 */
package com.norvavio.multiwindow.ui.login.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.android.email.R;
import com.email.sdk.mail.setup.AccountServerConfigCheckTask.LoginState;
import com.velberia.email.EmailApplication;

import com.norvavio.mail.appcompat.app.WpsProgressDialog;

public class PadCheckingSingleConDialog extends WpsProgressDialog {
    private LoginState loginState = LoginState.STATE_START;
    private String currentMessage;
    OnCheckingDialogCallBack callBack;

    public PadCheckingSingleConDialog(Context context, LoginState loginState) {
        super(context);
        if (loginState != null) {
            this.loginState = loginState;
        }
        init();
    }

    private void init() {
        setIndeterminate(true);
        // For the default STATE_START this sets a null message.
        setMessage(getMessageForState(loginState));
        setCanceledOnTouchOutside(false);
        setButton(DialogInterface.BUTTON_NEGATIVE,
                getContext().getString(R.string.cancel_action),
                (dialog, which) -> onCancelClicked(dialog, which));
        // The dismiss listener fires for any dismissal, so the callback also learns of closes that
        // do not come from the cancel button.
        setOnDismissListener(dialog -> onDismissed(dialog));
    }

    /**
     * Only the autodiscover, incoming and outgoing stages have text; any other state yields null.
     * state must be non-null, because a switch on a null enum throws.
     */
    private String getMessageForState(LoginState state) {
        int messageId = 0;
        switch (state) {
            case STATE_CHECK_AUTODISCOVER:
                messageId = R.string.account_setup_check_settings_retr_info_msg;
                break;
            case STATE_CHECK_INCOMING:
                messageId = R.string.account_setup_check_settings_check_incoming_msg;
                break;
            case STATE_CHECK_OUTGOING:
                messageId = R.string.account_setup_check_settings_check_outgoing_msg;
                break;
        }
        return messageId == 0 ? null : EmailApplication.getInstance().getString(messageId);
    }

    private void onCancelClicked(DialogInterface dialog, int which) {
        dismiss();
        if (callBack != null) {
            callBack.onCancel();
        }
    }

    private void onDismissed(DialogInterface dialog) {
        if (callBack != null) {
            callBack.onCancel();
        }
    }

    public void setCallBack(OnCheckingDialogCallBack callBack) {
        this.callBack = callBack;
    }

    public void updateState(LoginState state) {
        currentMessage = getMessageForState(state);
        // A null message keeps the previous text, so a state without text does not blank the
        // dialog. Example: moving from STATE_CHECK_INCOMING to a state outside the switch keeps
        // the incoming message.
        if (currentMessage != null) {
            setMessage(currentMessage);
        }
    }

    public interface OnCheckingDialogCallBack {
        void onCancel();
    }
}
