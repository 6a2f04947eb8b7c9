/*
 * Dialog fragment wrapping PadCheckingSingleConDialog: it builds the dialog from the serialized
 * login-state argument, applies each progress event from EventBus to it, and posts
 * OnSignlConfigCheckingDialogCancelEvent when the user cancels. getDialog() must return the
 * checking dialog, so applyLoginState only works after createDialog has run.
 */
package com.norvavio.multiwindow.ui.login.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.email.sdk.mail.setup.AccountServerConfigCheckTask.LoginState;

import com.norvavio.multiwindow.ui.login.busevent.OnSignlConfigCheckingDialogCancelEvent;
import com.norvavio.multiwindow.ui.login.busevent.OnSignlConfigCheckingDialogProgressEvent;

import com.norvavio.multiwindow.ui.login.dialogFragment.BaseDialogFragment;

import bus.EventBus;

public class PadCheckingSingleConfigDialogFragment extends BaseDialogFragment {

    private void onCheckCancelled() {
        onDismiss();
    }

    private void onStateChanged(OnSignlConfigCheckingDialogProgressEvent event) {
        LoginState state = event.getProgress();
        applyLoginState(state);
    }

    private void onDismiss() {
        EventBus.getInstance().post(new OnSignlConfigCheckingDialogCancelEvent());
    }

    @Override
    public Dialog createDialog(Bundle savedInstanceState) {
        //登陆验证进度
        LoginState loginState = (LoginState) getSerializableArg("CheckProgressProgress");
        return
                new PadCheckingSingleConDialog(getContext(), loginState);
    }

    PadCheckingSingleConDialog getCheckingDialog() {
        return
                (PadCheckingSingleConDialog) getDialog();
    }

    public void applyLoginState(LoginState loginState) {
        getCheckingDialog().updateState(loginState);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        onDismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Cancellation reaches the bus both through this dialog callback, set in onStart, and
        // through the fragment's onCancel override.
        getCheckingDialog().setCallBack(() -> onCheckCancelled());
        EventBus.getInstance().observe(this, OnSignlConfigCheckingDialogProgressEvent.class).subscribe(e -> onStateChanged(e));
    }
}
