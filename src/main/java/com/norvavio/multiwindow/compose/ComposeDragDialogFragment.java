/*
 * Asks, in a two-button alert dialog, how attachments dropped onto the compose screen should be
 * added. The answer goes out on the EventBus as a DragAddEvent that carries the list read from the
 * "attachmentUris" argument. Whatever subscribes to that event on the bus does the adding, so the
 * dialog holds no state beyond its arguments.
 */
package com.norvavio.multiwindow.compose;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.android.email.R;

import java.util.List;

import miuix.appcompat.app.WpsAlertDialog;

import bus.EventBus;

public class ComposeDragDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle data = getArguments();
        // Without arguments the plain DialogFragment dialog is returned, so no buttons show and no
        // event can ever be posted.
        if (data == null) {
            return super.onCreateDialog(savedInstanceState);
        }
        List attachments = data.getParcelableArrayList("attachmentUris");

        // Both buttons share this listener. The positive button posts confirmed = true and
        // the negative one posts false. Dismissing without a button posts nothing.
        DialogInterface.OnClickListener subscriber = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EventBus.getInstance().post(new DragAddEvent(attachments,which == DialogInterface.BUTTON_POSITIVE));
            }
        };

        WpsAlertDialog.Builder builder = new WpsAlertDialog.Builder(getActivity());
        builder.setMessage(R.string.attachment_drag_add_picture_prompt);

        builder.setNegativeButton(R.string.attachment_drag_add_inline, subscriber);
        builder.setPositiveButton(R.string.attachments_header, subscriber);
        return builder.create();
    }

    /**
     * The event keeps the list reference it was given and does not copy it, so subscribers get the
     * same list object read from the arguments.
     */
    public static class DragAddEvent {

        private final List attachments;

        private final boolean confirmed;

        public DragAddEvent(List attachments, boolean confirmed) {
            this.attachments = attachments;
            this.confirmed = confirmed;
        }

        public boolean isConfirmed() {
            return this.confirmed;
        }

        public List getAttachments() {
            return this.attachments;
        }
    }

}
