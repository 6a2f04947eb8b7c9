/*
 * Shows a horizontal, indeterminate progress dialog while an attachment is fetched. The dialog
 * uses the fetching-attachment title and shows the name of the Attachment passed under the
 * "attachment" argument. Cancelling it writes state 0 to that attachment's URI. onCreate reads the
 * attachment and onActivityCreated builds the command handler, so both must have run before the
 * dialog can be cancelled.
 */
package com.android.email.browse;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.android.email.R;
import com.android.email.providers.Attachment;

/**
 * Displays a progress dialog for the attachment passed in the 'attachment' argument.
 *
 * <p>Cancelling the dialog cancels the download of the attachment.
 */
public class AttachmentProgressDialogFragment extends DialogFragment {

    private Attachment attachment;
    private ProgressDialog progressDialog;
    private AttachmentCommandHandler commandHandler;

    /**
     * Sends a one-value update that sets state to 0 on the attachment's URI through the command
     * handler. attachment and commandHandler stay null until onCreate and onActivityCreated have
     * run.
     */
    public void cancelDownload() {
        ContentValues values = new ContentValues(1);
        values.put("state", 0);

        commandHandler.updateAttachment(attachment.uri, values);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        commandHandler = new AttachmentCommandHandler(getActivity());
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        progressDialog = null;
        cancelDownload();
        super.onCancel(dialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        attachment = getArguments().getParcelable("attachment");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(R.string.fetching_attachment);
        progressDialog.setMessage(attachment.getName());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setIndeterminate(true);
        // The size is cast to int for the max. With indeterminate mode on and a null number
        // format, no count is displayed.
        progressDialog.setMax((int) attachment.size);
        progressDialog.setProgressNumberFormat(null);
        return progressDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        progressDialog = null;
        super.onDismiss(dialog);
    }
}
