/*
 * Builds a compose confirmation dialog from navigation arguments and reports the user's choice
 * through the activity-scoped ShareComposeViewModel. Every reported choice posts a status code
 * followed by -1, leaving -1 as the resting value. A positive choice posts the argument's type as
 * the status, and a discard posts 3.
 */
package com.norvavio.multiwindow.compose;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.android.email.R;

import helper.DialogHelper;

import miuix.appcompat.app.WpsAlertDialog;
import miuix.core.util.p_2;

import com.norvavio.multiwindow.compose.viewmode.ShareComposeViewModel;

/**
 * 写信的dialog
 */
public class ComposeDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ComposeDialogFragmentArgs args = ComposeDialogFragmentArgs.fromBundle(getArguments());

        String message = args.getMessage();
        // An explicit message string takes precedence. The resource id is used only when the
        // string is empty and the id is positive.
        if (TextUtils.isEmpty(message) && args.getMessageId() > 0) {
            message = getString(args.getMessageId());
        }

        String title = getString(args.getTitleId());
        int positive = args.getPositiveId();
        int negative = args.getNegativeId();
        //这里是requestId 用于标识进行那个兜底id使用
        int requestId = args.getType();

        // Obtained from the activity, so the compose screen that opened the dialog reads the same
        // instance.
        ShareComposeViewModel activityViewModel = new ViewModelProvider(getActivity())
                .get(ShareComposeViewModel.class);

        // When p_2.a() returns more than 2 and the message id is the save-confirmation title, a
        // dedicated save dialog replaces the generic builder. Its save action posts the request
        // id, and its discard action posts 3.
        if (p_2.a() > 2 && args.getMessageId() == R.string.confirm_save_message_title) {
            return DialogHelper.createSaveDialog(
                    getActivity(),
                    () -> selectAndDismiss(activityViewModel, requestId),
                    () -> selectDiscard(activityViewModel));
        }

        WpsAlertDialog.Builder builder = new WpsAlertDialog.Builder(getActivity());
        builder.setTitle(title);
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }

        // A button is added only for a positive resource id; zero or a negative id leaves that
        // button out.
        if (positive > 0) {
            int positiveText = positive == 0 ? R.string.send : positive;
            builder.setPositiveButton(positiveText, (dialog, which) -> handlePositive(activityViewModel, requestId,dialog, which));
        }
        if (negative > 0) {
            int negativeText = negative == 0 ? R.string.cancel : negative;
            builder.setNegativeButton(negativeText, (dialog, which) -> handleNegative(requestId,activityViewModel,dialog,which));
        }
        return builder.create();
    }

    private static void selectAndDismiss(ShareComposeViewModel activityViewModel, int requestId) {
        activityViewModel.setComposeSendStatus(requestId);
        activityViewModel.setComposeSendStatus(-1);
    }

    private static void selectDiscard(ShareComposeViewModel activityViewModel) {
        activityViewModel.setComposeSendStatus(3);
        activityViewModel.setComposeSendStatus(-1);
    }

    /**
     * Cancelling reports discard (3) only when the request id is 2. For any other id the dialog
     * closes without posting a status.
     */
    private static void handleNegative(int requestId, ShareComposeViewModel activityViewModel, DialogInterface dialog, int which) {
        if (requestId == 2) {
            activityViewModel.setComposeSendStatus(3);
            activityViewModel.setComposeSendStatus(-1);
        }
    }

    private static void handlePositive(ShareComposeViewModel activityViewModel, int requestId,DialogInterface dialog, int which) {
        activityViewModel.setComposeSendStatus(requestId);
        activityViewModel.setComposeSendStatus(-1);
    }

}
