package com.android.email.view;

import android.app.Activity;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.email.MzUtility;
import com.android.emailcommon.provider.EmailContent;

/**
 * One attachment of the message being written: its icon, name and size, a progress bar until it
 * has been added, and a remove button. A tap opens it.
 */
public class EditAttachmentView extends LinearLayout {

    /** What the compose screen does with an attachment of the list. */
    public interface EditAttachmentActionListener {
        void onOpenAttachment(EmailContent.Attachment attachment);

        void onAttachmentDownloaded(EditAttachmentView view, EmailContent.Attachment attachment,
                String fileName);

        void onRemoveAttachment(EmailContent.Attachment attachment);
    }

    private final EmailContent.Attachment mAttachment;
    private final ImageView mIcon;
    private final TextView mName;
    private final TextView mSize;
    private final ProgressBar mProgress;

    public EditAttachmentView(Activity activity, final EmailContent.Attachment attachment,
            final EditAttachmentActionListener listener) {
        super(activity);
        mAttachment = attachment;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mIcon = new ImageView(activity);
        mIcon.setImageResource(MzUtility.getAttachmentIconRes(attachment.mMimeType));
        LinearLayout texts = new LinearLayout(activity);
        texts.setOrientation(VERTICAL);
        mName = new TextView(activity);
        mName.setSingleLine();
        mName.setText(attachment.mFileName);
        mSize = new TextView(activity);
        mSize.setText(Formatter.formatFileSize(activity, attachment.mSize));
        texts.addView(mName);
        texts.addView(mSize);
        mProgress = new ProgressBar(activity);
        mProgress.setIndeterminate(true);
        TextView remove = new TextView(activity);
        remove.setText("\u00d7");
        remove.setPadding(24, 0, 24, 0);
        remove.setContentDescription(activity.getString(android.R.string.cancel));
        remove.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRemoveAttachment(mAttachment);
            }
        });
        addView(mIcon);
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(mProgress);
        addView(remove);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onOpenAttachment(mAttachment);
            }
        });
    }

    public void onLoadSucceeded() {
        mSize.setText(Formatter.formatFileSize(getContext(), mAttachment.mSize));
        mName.setText(mAttachment.mFileName);
    }

    public void onLoadFailed() {
        mName.setEnabled(false);
        mSize.setEnabled(false);
    }

    public void onLoadFinished() {
        mProgress.setVisibility(GONE);
    }
}
