/*
 * Shows an attachment as a compact icon with a progress overlay and turns taps into download or
 * open requests. refreshState sets the icon from the MIME type and maps the attachment's UI state
 * onto the progress image and clickability. updateProgress drives the overlay during a download.
 * Both listeners are set through setters after construction, and both must be set before a tap on
 * a not-downloaded or failed attachment, because that tap calls both.
 */
package com.android.email.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.android.email.MzUtility;
import com.android.email.activity.AttachmentActionListener;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.utility.UsageStatsManager;

public class AttachmentShortcutView extends FrameLayout implements View.OnClickListener {

    protected AttachmentActionListener actionListener;
    protected EmailContent.Attachment attachment;
    protected AttachmentShortcutViewListener shortcutListener;
    /**
     * Fills the whole frame and carries both the file icon and the progress drawing.
     */
    private ProgressImageView progressImage;

    public AttachmentShortcutView(Context context, EmailContent.Attachment attachment) {
        super(context);
        init(attachment);
    }

    private void addProgressImage() {
        progressImage = new ProgressImageView(getContext());
        addView(progressImage, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    private void init(EmailContent.Attachment attachment) {
        this.attachment = attachment;
        // The progress image has to exist before refreshState runs, because refreshState writes to
        // it.
        addProgressImage();
        setOnClickListener(this);
        refreshState();
    }

    // progressType: 0 in progress, 1 finished, 2 failed
    public void updateProgress(int progressType, int progress) {
        switch (progressType) {
            case 0:
                progressImage.setAnimating(true);
                if (attachment.mSize > 0) {
                    // Progress is a fraction of the attachment size, so 512 of 2048 gives 0.25.
                    // When the size is 0 or less the value is left unchanged, which avoids
                    // dividing by zero.
                    progressImage.setProgress((double) progress / attachment.mSize);
                }
                break;
            case 1:
                progressImage.setProgress(1);
                break;
            case 2:
                progressImage.reset();
                break;
            default:
                break;
        }
    }

    // uiState: 0 not downloaded, 1 downloading, 2 downloaded, 3 download failed
    public final void refreshState() {
        progressImage.setImageResource(MzUtility.getAttachmentIconRes(attachment.mMimeType));
        switch (attachment.mUiState) {
            case 0: {
                setClickable(true);
                progressImage.reset();
                break;
            }
            case 1: {
                // Taps are not accepted while a download is running.
                setClickable(false);
                progressImage.setAnimating(true);
                break;
            }
            case 3: {
                setClickable(true);
                progressImage.reset();
                break;
            }
            case 2: {
                setClickable(true);
                progressImage.setProgress(1);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == this) {
            switch (attachment.mUiState) {
                case 0:
                case 3: {
                    // The shortcut listener is told first, then the download is requested and a
                    // usage event is recorded with the value 0.
                    shortcutListener.onAttachmentAction(attachment);
                    actionListener.downloadAttachment(attachment);
                    UsageStatsManager.getInstance().submitUsageIfEnabled(
                            "attach_download",
                            String.valueOf(0));
                    break;
                }
                case 1:
                    break;
                case 2: {
                    // A downloaded attachment opens directly instead.
                    actionListener.openAttachment(attachment);
                    UsageStatsManager.getInstance().submitUsageIfEnabled(
                            "attach_open",
                            String.valueOf(0));
                    break;
                }
                default:
                    break;
            }
        }
    }

    public void setAttachmentActionListener(AttachmentActionListener listener) {
        this.actionListener = listener;
    }

    public void setAttachmentShortcutViewListener(AttachmentShortcutViewListener listener) {
        this.shortcutListener = listener;
    }

    public interface AttachmentShortcutViewListener {
        void onAttachmentAction(EmailContent.Attachment attachment);
    }
}
