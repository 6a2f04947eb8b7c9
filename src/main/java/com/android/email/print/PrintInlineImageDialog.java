/*
 * Asks the user whether to download inline image attachments that are not yet downloaded, or to
 * print without them. newInstance checks its input, puts the attachment ids and the message and
 * button string ids in the argument bundle, and sets the caller as target fragment. onCreate reads
 * these values back, and onCreateDialog builds the AlertDialog from them. A button click is passed
 * to the target fragment through Callback, after which the dialog dismisses itself. The three
 * resource ids are static fields, so all instances share them.
 */
package com.android.email.print;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.android.email.R;

/**
 * If downloaded attachments contains inline images, this dialog confirm the user to download them
 * and re-print eml messages.
 */
public class PrintInlineImageDialog extends DialogFragment implements DialogInterface.OnClickListener {

    private static final String BUNDLE_UNLOADED_IMEGE_ATTACHMENTS = "unloaded_image_attachments";
    private static final String BUNDLE_MSG_RES_ID = "msg_res_id";
    private static final String BUNDLE_POSITIVE_TEXT_RES_ID = "positive_text_res_id";
    private static final String BUNDLE_NEGTIVE_TEXT_RES_ID = "negtive_text_res_id";
    /**
     * Static, so the last value set by newInstance or onCreate is seen by every instance; onCreate
     * sets them again from the bundle.
     */
    private static int mMsgResId = 0;
    private static int mPositiveTextResId = 0;
    private static int mNegtiveTextResId = 0;
    /**
     * Ids of the image attachments not yet downloaded; handed to onDownloadImageAttachments.
     */
    private long[] mAttachments;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PrintHelper.logd("PrintInlineImageDialog onCreate");
        Bundle args = getArguments();
        mAttachments = args.getLongArray(BUNDLE_UNLOADED_IMEGE_ATTACHMENTS);
        // The current static value is the default, used only when the key is missing from the
        // arguments.
        mMsgResId = args.getInt(BUNDLE_MSG_RES_ID, mMsgResId);
        mPositiveTextResId = args.getInt(BUNDLE_POSITIVE_TEXT_RES_ID, mPositiveTextResId);
        mNegtiveTextResId = args.getInt(BUNDLE_NEGTIVE_TEXT_RES_ID, mNegtiveTextResId);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Holo_Light);
    }

    /**
     * Implemented by the target fragment. The positive button calls onDownloadImageAttachments and
     * the negative button calls onPrintWithoutImages.
     */
    public interface Callback {
        public void onPrintWithoutImages();
        public void onDownloadImageAttachments(long[] attachments);
    }

    /**
     * The generic bound makes the compiler require a Fragment that also implements Callback, which
     * the cast in onClick relies on. Throws IllegalArgumentException for a null fragment or a null
     * or empty attachment array.
     */
    public static <T extends Fragment & Callback> PrintInlineImageDialog newInstance(
            long[] unloadedImageAttachments, int msgId, int positiveId, int negtiveId, T callbackFragment) {
        if (null == callbackFragment) {
            throw new IllegalArgumentException();
        }
        if (null == unloadedImageAttachments || unloadedImageAttachments.length == 0) {
            throw new IllegalArgumentException();
        }
        mMsgResId = msgId;
        mPositiveTextResId = positiveId;
        mNegtiveTextResId = negtiveId;

        PrintInlineImageDialog f = new PrintInlineImageDialog();
        Bundle args = new Bundle();
        args.putLongArray(BUNDLE_UNLOADED_IMEGE_ATTACHMENTS, unloadedImageAttachments);
        args.putInt(BUNDLE_MSG_RES_ID, msgId);
        args.putInt(BUNDLE_POSITIVE_TEXT_RES_ID, positiveId);
        args.putInt(BUNDLE_NEGTIVE_TEXT_RES_ID, negtiveId);
        f.setArguments(args);
        f.setTargetFragment(callbackFragment, 0);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        PrintHelper.logd("PrintInlineImageDialog onCreateDialog ");
        // Uses the ids read in onCreate; this dialog is the click listener for both buttons.
        AlertDialog dialog = (new AlertDialog.Builder(getActivity()))
                .setTitle(R.string.zz_dell_print_dialog_title_msg)
                .setMessage(mMsgResId)
                .setPositiveButton(mPositiveTextResId, this)
                .setNegativeButton(mNegtiveTextResId, this)
                .create();
        return dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case AlertDialog.BUTTON_POSITIVE:
                ((Callback)getTargetFragment()).onDownloadImageAttachments(mAttachments);
                break;

            case AlertDialog.BUTTON_NEGATIVE:
                ((Callback)getTargetFragment()).onPrintWithoutImages();
                break;

            // Any other button value skips the callbacks but still dismisses.
            default:
                break;
        }
        // Runs after any click, once the callback has returned.
        dismiss();
    }

}
