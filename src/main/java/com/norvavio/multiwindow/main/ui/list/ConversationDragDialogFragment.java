/*
 * Asks the user to confirm writing an email with dragged attachments, and on confirm opens compose
 * with them. The attachment URIs and the sending account are read from the arguments under
 * attachmentUris and account when the dialog is built.
 */
package com.norvavio.multiwindow.main.ui.list;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.navigation.Navigation;

import com.android.email.R;
import com.email.sdk.api.Account2;
import com.norvavio.multiwindow.compose.ComposeBuilder;

import com.norvavio.multiwindow.ui.login.dialogFragment.BaseDialogFragment;

import java.util.List;

import miuix.appcompat.app.WpsAlertDialog;

import com.norvavio.multiwindow.utils.NavigationUtils;

import util.ToastUtils;

@SuppressWarnings("WeakerAccess")
public class ConversationDragDialogFragment extends BaseDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle argument = getArguments();
        // Without arguments, the base class builds the dialog, and none of this fragment's prompt
        // or buttons are added.
        if (argument == null) {
            return super.onCreateDialog(savedInstanceState);
        }
        final List uriList = argument.getParcelableArrayList("attachmentUris");
        final Account2 account2 = argument.getParcelable("account");
        final WpsAlertDialog.Builder builder = new WpsAlertDialog.Builder(getActivity());
        builder.setMessage(R.string.attachment_drag_create_email_prompt);
        // A null listener means cancel only dismisses the dialog.
        builder.setNegativeButton(R.string.cancel, null);
        // The lambda keeps the URI list and account read above, so confirm uses the arguments as
        // they were when the dialog was created.
        builder.setPositiveButton(R.string.confirm,
            (dialog, which) -> startComposeWithAttachments(uriList, account2, dialog, which));
        return builder.create();
    }

    private void startComposeWithAttachments(List uriList, Account2 account2, DialogInterface dialog, int which) {
        ComposeBuilder composeBuilder = ComposeBuilder.create();
        // The raw list from the arguments is converted with ToastUtils.toUriList before being set.
        // The account is null if the arguments lack that key, since Bundle.getParcelable returns
        // null then.
        composeBuilder.setAttachments(ToastUtils.toUriList(uriList)).setAccount(account2);

        // Compose opens inside the activity's nav_host_fragment with the shared navigation
        // options.
        Navigation.findNavController(getActivity(), R.id.nav_host_fragment)
            .navigate(composeBuilder.build(), NavigationUtils.getNavOptions().build());
    }
}
