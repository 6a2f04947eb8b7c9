/*
 * Shows a list dialog titled with an attachment's name and subtitled with its formatted size, and
 * hands the tapped item to a MessagesController, which opens or saves the attachment. newInstance
 * puts the name, size and id into the argument bundle and sets the controller, and onCreateDialog
 * reads the bundle back. The controller lives only in a field, so it is lost when the fragment is
 * re-created.
 */
package com.android.email.activity;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.amazon.pim.platform.widget.PlatDialogBuilder;
import com.android.email.AttachmentInfo;
import com.android.email.R;
import com.android.email.util.UiUtilities;

public class AttachmentDialogFragment extends DialogFragment
    implements DialogInterface.OnClickListener {
    // Argument strings
    private static final String ARG_ATTACHMENT_ID = "attId";
    private static final String ARG_TITLE = "title";
    private static final String ARG_SIZE = "size";
    // Member data
    private long mId;
    /**
     * Set only through setController; it is not in the arguments, so it is null after re-creation.
     */
    private MessagesController mController;
    // Attachment possible actions
    private static final int OPTION_OPEN = 0;
    private static final int OPTION_SAVE = 1;

    public AttachmentDialogFragment() {
    }

    public void setController(MessagesController controller) {
        mController = controller;
    }

    /**
     * Create a new dialog with our arguments
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle b = getArguments();
        // Kept so onClick can look the attachment up again by id.
        mId = b.getLong(ARG_ATTACHMENT_ID);
        Context context = getActivity();
        PlatDialogBuilder builder = new PlatDialogBuilder(context);
        builder.setTitle(b.getString(ARG_TITLE));
        builder.setTitleAsSingleLine(true);
        builder.ellipsizeTitle(TextUtils.TruncateAt.MIDDLE);
        builder.setSubtitle(UiUtilities.formatSize(context, b.getLong(ARG_SIZE)));
        builder.setItems(R.array.attachment_options, this);
        return builder.create();
    }

    /**
     * Create a fragment offering to open or save an attachment.
     * @param info AttachmentInfo for attachment we are opening
     * @param controller Controller used to handle callback
     */
    public static AttachmentDialogFragment newInstance(AttachmentInfo info,
            MessagesController controller) {
        AttachmentDialogFragment frag = new AttachmentDialogFragment();
        Bundle b = new Bundle();
        b.putString(ARG_TITLE, info.mName);
        b.putLong(ARG_SIZE, info.mSize);
        b.putLong(ARG_ATTACHMENT_ID, info.mId);
        frag.setArguments(b);
        frag.setController(controller);
        return frag;
    }

    // Without a controller (e.g. after re-instantiation) the dialog cannot act, so close it
    @Override
    public void onResume() {
        super.onResume();
        if (mController == null) {
            dismiss();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The attachment is looked up fresh at click time; if the controller no longer knows this
        // id, the click does nothing and the dialog stays open.
        AttachmentInfo info = mController.findAttachmentInfo(mId);
        if (info != null) {
            switch (which) {
                case OPTION_OPEN:
                    mController.openAttachment(info);
                    break;
                case OPTION_SAVE:
                    mController.saveAttachment(info);
                    break;
                default:
                    break;
            }
            // Any other row index also closes the dialog, but only when the attachment was found.
            dismiss();
        }
    }
}
