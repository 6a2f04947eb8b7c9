/*
 * Shows one attachment row with an icon or image thumbnail, the file name, the extension and size,
 * and a circular progress button. bindAttachment fills the row from the attachment and its UI
 * state. updateDownloadProgress moves the row through a download, and updateButtonState maps a
 * state onto the button and the failure text. Taps on the row or the button ask the listener to
 * download or open the file. A long press on a downloaded file offers save or open, and repeated
 * taps within 500 ms are ignored.
 */
package com.android.email.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.email.MzUtility;
import com.android.email.R;
import com.android.email.activity.AttachmentActionListener;
import com.android.email.activity.MessageViewPager;
import com.android.emailcommon.internet.MimeUtility;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.utility.UsageStatsManager;
import com.android.emailcommon.utility.Utility;
import com.meizu.common.drawble.StrokeGradientDrawable;
import com.meizu.common.widget.CircularProgressButton;

import flyme.support.v7.app.AlertDialog;

import java.lang.reflect.Field;

/**
 * View to show a single attachment.
 */
public class AttachmentView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {

    protected TextView fileNameView;
    protected TextView fileSizeView;
    private ImageView iconView;
    private TextView failedText;
    protected CircularProgressButton progressButton;
    protected EmailContent.Attachment attachment;
    protected AttachmentActionListener listener;
    /**
     * Time of the most recent tap in milliseconds, updated on every tap, including ignored ones.
     */
    private long lastClickTime;
    /**
     * Reflection handles to the button's private stroke-width and background fields, looked up
     * once and then reused.
     */
    private Field strokeWidthField = null;
    private Field backgroundField = null;
    /**
     * The button's background, cached the first time it is found to be a StrokeGradientDrawable,
     * so later width changes can reach it directly.
     */
    private StrokeGradientDrawable strokeDrawable = null;

    public AttachmentView(Context context, EmailContent.Attachment attachment,
                          AttachmentActionListener callback) {
        super(context);
        setupAttachment(attachment, callback);
    }

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.attachment_view, this);
        iconView = view.findViewById(R.id.image_layout);
        fileNameView = view.findViewById(R.id.file_name);
        fileSizeView = view.findViewById(R.id.file_size);
        progressButton = view.findViewById(R.id.circular_progress_button);
        // The button gets the same listener as the row; onClick tells the two apart by view
        // identity and by id.
        progressButton.setOnClickListener(this);
        failedText = view.findViewById(R.id.download_failed_text);
        getResources().getDimensionPixelSize(R.dimen.message_attachment_avatar_width);
        setOnLongClickListener(this);
    }

    private void setupAttachment(EmailContent.Attachment attachment,
                                 AttachmentActionListener callback) {
        this.attachment = attachment;
        this.listener = callback;
        // Views must be inflated before bindAttachment, which writes into them. The attachment and
        // listener must be set before that, since binding reads both.
        initViews();
        setOnClickListener(this);
        bindAttachment();
    }

    private boolean isDoubleClick() {
        long clickTime = System.currentTimeMillis();
        // Any tap within 500 ms of the previous one counts as a double click. Because the time is
        // stored even for ignored taps, taps at 0, 300 and 700 ms leave only the first one acted
        // on.
        boolean doubleClick = clickTime - lastClickTime < 500;
        lastClickTime = clickTime;
        return doubleClick;
    }

    /**
     * Updates the button for a state: 0 idle, 1 downloading, 2 downloaded, 3 download failed.
     */
    private void updateButtonState(int progressType) {
        boolean animated;
        switch (progressType) {
            case 0: {
                progressButton.setState(CircularProgressButton.State.IDLE, true, true);
                failedText.setVisibility(View.GONE);
                break;
            }
            case 2: {
                // The stroke width is switched before the state change, so the complete shape is
                // drawn with the button stroke width rather than the circle one.
                setCircularProgressButtonStrokeWidth(CircularProgressButton.State.COMPLETE);
                //View.getWidth()==0 means View is not laid out, don't perform animation
                animated = !progressButton.isMorphing() && progressButton.getWidth() != 0;
                progressButton.setState(CircularProgressButton.State.COMPLETE, animated, false);
                failedText.setVisibility(View.GONE);
                break;
            }
            case 1: {
                setCircularProgressButtonStrokeWidth(CircularProgressButton.State.PROGRESS);
                // Progress values arrive later through setCircularProgress, called from
                // updateDownloadProgress.
                progressButton.setState(CircularProgressButton.State.PROGRESS, true, false);
                failedText.setVisibility(View.GONE);
                break;
            }
            case 3: {
                progressButton.setState(CircularProgressButton.State.ERROR, true, true);
                progressButton.setProgress(-1, true);
                failedText.setVisibility(View.VISIBLE);
                break;
            }
            default:
                break;
        }
    }

    private void showOpenSaveDialog() {
        AlertDialog.Builder builder
                = new AlertDialog.Builder(listener.getActivity());
        // Item 0 saves and item 1 opens the attachment. Either way a usage event is sent, tagged
        // by whether the host activity is a MessageViewPager.
        builder.setItems(R.array.open_and_save_attachment_array,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String action = null;
                        switch (which) {
                            case 0:
                                listener.saveAttachment(attachment);
                                action = "attach_long_press_save";
                                break;
                            case 1:
                                listener.openAttachment(attachment);
                                action = "attach_long_press_open";
                                break;
                        }
                        String enterWay = listener.getActivity() instanceof MessageViewPager?
                                "details_mode"
                                : "topic_follow";
                        UsageStatsManager.getInstance().submitUsageIfEnabled(action, enterWay);
                    }
                });
        builder.create().show();
    }

    private void setCircularProgress(int progress) {
        // Takes the percentage computed by updateDownloadProgress, which runs from 0 to 100 while
        // progress does not pass the size.
        progressButton.setProgressForState(progress);
    }

    private void setCircularProgressButtonStrokeWidth(CircularProgressButton.State state) {
        boolean isCompleteType = (state == CircularProgressButton.State.COMPLETE) ? true : false;
        // Does nothing when the button is already in the target state, so repeated progress
        // updates skip the reflection work.
        if (progressButton.getState() == state) {
            return;
        }
        // Both widths come from dimension resources in pixels. COMPLETE takes the button width and
        // every other state takes the circle width.
        int buttonWidth = getResources().getDimensionPixelSize(
                R.dimen.mz_btn_stroke_width_button);
        int circleWidth = getResources().getDimensionPixelSize(
                R.dimen.mz_btn_stroke_width_circle);

        try {
            // The fields are private to the button class, so they are made accessible once and
            // cached in this view.
            if (strokeWidthField == null) {
                strokeWidthField = progressButton.getClass()
                    .getDeclaredField("mStrokeWidth");
                strokeWidthField.setAccessible(true);
            }
            if (backgroundField == null) {
                backgroundField = CircularProgressButton.class
                    .getDeclaredField("mBackground");
                backgroundField.setAccessible(true);
            }
            // The background is cached only when it is a StrokeGradientDrawable. Otherwise only
            // the width field is written and the drawn stroke keeps its width.
            if (strokeDrawable == null && (backgroundField.get(progressButton)
                    instanceof StrokeGradientDrawable)){
                strokeDrawable = (StrokeGradientDrawable) backgroundField.get(progressButton);
            }
            if(isCompleteType) {
                strokeWidthField.set(progressButton, buttonWidth);
                if (strokeDrawable != null) {
                    strokeDrawable.setStrokeWidth(buttonWidth);
                }
            } else {
                strokeWidthField.set(progressButton, circleWidth);
                if (strokeDrawable != null) {
                    strokeDrawable.setStrokeWidth(circleWidth);
                }
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public void refreshFileIcon() {
        // Sets the generic type icon for the MIME type, replacing any thumbnail image.
        iconView.setImageResource(MzUtility.getAttachmentIconRes(attachment.mMimeType));
    }

    /**
     * update attachment download state, include progress and failed
     * (progressType: 0 in progress, 1 finished, 2 failed)
     */
    public void updateDownloadProgress(int progressType, int progress) {
        // Cases 0 and 1 leave attachment.mUiState unchanged; only the failure case writes it.
        switch (progressType) {
            case 0: {
                // During a download the row ignores taps and the button shows progress as a
                // percentage, so 750 of 3000 gives 25.
                setClickable(false);
                updateButtonState(1);
                // Multiplying by 100L works in long, so large progress values do not overflow int
                // before the division. A size of 0 shows 0.
                setCircularProgress(attachment.mSize != 0
                        ? (int) ((progress * 100L) / attachment.mSize) : 0);
                break;
            }
            case 1: {
                setClickable(true);

                //show the attachment extension and actual size again
                final String attchExtension = MzUtility
                                .getFileExtension(attachment.mFileName);
                final String attchSize = MzUtility.formatFileSize(attachment.mSize);
                String attchFileName = attchSize;
                if (!Utility.isEmpty(attchExtension)) {
                    attchFileName = attchExtension + " " + attchFileName;
                }
                fileSizeView.setText(attchFileName);

                // A thumbnail is shown only for image MIME types with a live bitmap; otherwise the
                // type icon is used, as in bindAttachment.
                Bitmap bitmap = listener.getThumbnail(attachment.mId);
                if (MimeUtility.mimeTypeMatchesAny(attachment.mMimeType,
                        MzUtility.imageMimeTypes)
                        && bitmap != null
                        && !bitmap.isRecycled()) {
                    BitmapDrawable avatar = new BitmapDrawable(getContext()
                            .getResources(), bitmap);
                    iconView.setVisibility(View.VISIBLE);
                    iconView.setBackgroundResource(R.drawable.attachment_avatar_bg);
                    iconView.setImageDrawable(avatar);
                    iconView.setContentDescription(attachment.mFileName);
                } else {
                    iconView.setImageResource(MzUtility
                                    .getAttachmentIconRes(attachment.mMimeType));
                }
                updateButtonState(2);
                break;
            }
            case 2: {
                setClickable(true);
                // Marks the attachment as failed, so the next tap retries the download through the
                // state 0 and 3 branch in onClick.
                attachment.mUiState = 3;
                updateButtonState(3);
                break;
            }
            default:
                break;
        }
    }

    public final void bindAttachment() {
        // The listener supplies a thumbnail by attachment id. A recycled bitmap is skipped,
        // because drawing it would fail.
        Bitmap bitmap = listener.getThumbnail(attachment.mId);

        if (MimeUtility.mimeTypeMatchesAny(attachment.mMimeType,
                MzUtility.imageMimeTypes)
                && bitmap != null
                && !bitmap.isRecycled()) {
            BitmapDrawable avatar = new BitmapDrawable(getContext()
                    .getResources(), bitmap);
            iconView.setVisibility(View.VISIBLE);
            iconView.setBackgroundResource(R.drawable.attachment_avatar_bg);
            iconView.setImageDrawable(avatar);
            iconView.setContentDescription(attachment.mFileName);
        } else {
            iconView.setImageResource(MzUtility.getAttachmentIconRes(attachment.mMimeType));
        }

        fileNameView.setText(attachment.mFileName);
        // The button takes the stored UI state directly, so states 0 to 3 map as in
        // updateButtonState.
        updateButtonState(attachment.mUiState);
        final String attchExtension = MzUtility.getFileExtension(attachment.mFileName);
        final String attchSize = MzUtility.formatFileSize(attachment.mSize);
        String attchFileName = attchSize;
        if (!Utility.isEmpty(attchExtension)) {
            attchFileName = attchExtension + " " + attchFileName;
        }
        fileSizeView.setText(attchFileName);
    }

    @Override
    public void onClick(View v) {
        // To avoid double click execute two actions
        if (isDoubleClick()) {
            return;
        }
        // A tap on the row downloads when the attachment is idle or failed, refreshes the button
        // while downloading, and opens it when downloaded. Usage events here carry 1, where the
        // shortcut view sends 0.
        if (v == this) {
            switch (attachment.mUiState) {
                case 0:
                case 3: {
                    listener.downloadAttachment(attachment);
                    UsageStatsManager.getInstance().submitUsageIfEnabled(
                            "attach_download",
                            String.valueOf(1));
                    // Redraws the button from mUiState as it stands after the download request.
                    updateButtonState(attachment.mUiState);
                    break;
                }
                case 1: {
                    updateButtonState(attachment.mUiState);
                    break;
                }
                case 2: {
                    listener.openAttachment(attachment);
                    UsageStatsManager.getInstance().submitUsageIfEnabled(
                            "attach_open",
                            String.valueOf(1));
                    break;
                }
                default:
                    break;
            }
        }
        // The button has its own id, so taps on it are handled here with the same actions as the
        // row.
        if (v.getId() == R.id.circular_progress_button) {
            switch (attachment.mUiState) {
                case 0:
                case 3:
                    listener.downloadAttachment(attachment);
                    UsageStatsManager.getInstance().submitUsageIfEnabled(
                            "attach_download",
                            String.valueOf(1));
                    // fall through to refresh the button
                case 1:
                    updateButtonState(attachment.mUiState);
                    break;
                case 2: {
                    listener.openAttachment(attachment);
                    UsageStatsManager.getInstance().submitUsageIfEnabled(
                            "attach_open",
                            String.valueOf(1));
                    break;
                }
                default:
                    break;
            }
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // Re-reads the maximum width, because the dimension can have a different value in the new
        // configuration.
        fileNameView.setMaxWidth(getResources()
                .getDimensionPixelSize(R.dimen.message_attachment_file_name_max_width));
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onLongClick(View v) {
        if (v == this) {
            // Only downloaded attachments offer the save or open dialog. In other states false is
            // returned, so the long press is not consumed.
            if (attachment.mUiState == 2) {
                showOpenSaveDialog();
                return true;
            }
        }
        return false;
    }
}
