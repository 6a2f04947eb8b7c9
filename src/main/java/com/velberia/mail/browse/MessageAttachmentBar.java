package com.velberia.mail.browse;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.email.R;
import com.android.email.providers.Account;
import com.android.email.providers.Attachment;
import com.velberia.email.mail.attachment.ProgressImageView;
import com.velberia.mail.utils.AttachmentUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** A row of an attachment in a WPS/MIUI message: icon, name, size and its download state. */
public class MessageAttachmentBar extends FrameLayout {
    private androidx.fragment.app.Fragment mFragment;
    private Attachment mAttachment;

    public MessageAttachmentBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** A new bar (conversation_message_attachment_bar) for the given list, not yet added to it. */
    public static MessageAttachmentBar inflate(LayoutInflater inflater, ViewGroup parent) {
        return (MessageAttachmentBar) inflater.inflate(R.layout.conversation_message_attachment_bar, parent, false);
    }

    /**
     * Drops every bar of both lists when one of them shows an attachment that is no longer among the given ones
     * (bars are tagged with their attachment's identifier uri); the cached list, if any, is cleared with them.
     * True when the bars were dropped.
     */
    public static boolean clearAttachmentBar(List<Attachment> attachments, LinearLayout attachmentsList,
            LinearLayout originInvisible, List<Attachment> cachedAttachments) {
        Set<Uri> incoming = new HashSet<>();
        for (Attachment attachment : attachments) {
            incoming.add(attachment.getIdentifierUri());
        }
        if (!hasStaleBars(incoming, attachmentsList) && !hasStaleBars(incoming, originInvisible)) {
            return false;
        }
        attachmentsList.removeAllViews();
        originInvisible.removeAllViews();
        if (cachedAttachments != null) {
            cachedAttachments.clear();
        }
        return true;
    }

    private static boolean hasStaleBars(Set<Uri> incoming, LinearLayout list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (!incoming.contains(list.getChildAt(i).getTag())) {
                return true;
            }
        }
        return false;
    }

    /** The fragment the bar opens its attachment from (a tap on a saved attachment views it). */
    public void initialize(androidx.fragment.app.Fragment fragment, Account account) {
        mFragment = fragment;
        setOnClickListener(v -> viewAttachment());
    }

    /**
     * Shows the attachment: its name, its size and its download state on the save icon (saved, downloading with
     * its progress, or not saved). The clicked id marks the attachment whose download the user started (-2: none).
     */
    public void render(Attachment attachment, boolean isLayoutRequired, long clickedAttachmentId) {
        mAttachment = attachment;
        ((TextView) findViewById(R.id.attachment_title)).setText(attachment.getName());
        ((TextView) findViewById(R.id.attachment_subtitle)).setText(
                AttachmentUtils.convertToHumanReadableSize(getContext(), attachment.size));
        ProgressImageView saveIcon = findViewById(R.id.savedStatusIcon);
        if (attachment.state == Attachment.STATE_SAVED) {
            saveIcon.setDownloadState(1);
        } else if (attachment.state == Attachment.STATE_DOWNLOADING) {
            saveIcon.setProgress(attachment.size > 0 ? (int) (attachment.downloadedSize * 100 / attachment.size) : 0);
            saveIcon.setDownloadState(2);
        } else {
            saveIcon.setDownloadState(0);
        }
        if (isLayoutRequired) {
            requestLayout();
        }
    }

    public void setSaveStatusIconLongClickListener(View.OnLongClickListener listener) {
        findViewById(R.id.savedStatusIcon).setOnLongClickListener(listener);
    }

    public void setSaveStatusIconClickable(boolean clickable) {
        findViewById(R.id.savedStatusIcon).setClickable(clickable);
    }

    public void setSaveStatusIconLongClickable(boolean longClickable) {
        findViewById(R.id.savedStatusIcon).setLongClickable(longClickable);
    }

    /** A saved attachment opens in the app that views its type. */
    private void viewAttachment() {
        if (mFragment == null || mAttachment == null || mAttachment.state != Attachment.STATE_SAVED || mAttachment.contentUri == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(mAttachment.contentUri, mAttachment.contentType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            mFragment.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no app views this type: the bar stays as it is
        }
    }

    /** The SDK attachment the bar shows (the WPS reading screen's footer renders those). */
    private com.email.sdk.api.Attachment mSdkAttachment;
    private MessageFooterView.AttachmentClickDownloadCallBack mDownloadCallBack;

    /** The footer's form of initialize: the fragment the bar opens from; a tap on an unsaved attachment downloads it. */
    public void bind(androidx.fragment.app.Fragment fragment, com.email.sdk.api.Account2 account) {
        mFragment = fragment;
        setOnClickListener(v -> onSdkBarTapped());
    }

    public void setAttachmentClickDownLoadCallBack(MessageFooterView.AttachmentClickDownloadCallBack callBack) {
        mDownloadCallBack = callBack;
    }

    public com.email.sdk.api.Attachment getAttachment() {
        return mSdkAttachment;
    }

    /** Shows the SDK attachment as the program's row (name, size, state, uris), kept for taps and drags. */
    public void render(com.email.sdk.api.Attachment attachment, boolean isLayoutRequired, long clickedAttachmentId) {
        mSdkAttachment = attachment;
        render(toBarAttachment(attachment), isLayoutRequired, clickedAttachmentId);
    }

    private void onSdkBarTapped() {
        if (mSdkAttachment != null && !mSdkAttachment.isSaved()) {
            com.velberia.email.mail.attachment.utils.UIAttachmentUtils.INSTANCE.downloadAttachment(getContext(), mSdkAttachment);
            if (mDownloadCallBack != null) {
                mDownloadCallBack.onAttachmentIdResolved(mSdkAttachment.getId());
            }
            return;
        }
        viewAttachment();
    }

    /** The program's attachment row of the SDK's (same row id, name, size, state, type and uris); null for null. */
    public static Attachment toBarAttachment(com.email.sdk.api.Attachment source) {
        if (source == null) {
            return null;
        }
        Attachment attachment = new Attachment();
        attachment.id = source.getId();
        attachment.name = source.getName();
        attachment.size = source.getSize();
        attachment.state = source.getState();
        attachment.downloadedSize = source.getDownloadedSize();
        attachment.contentType = source.getContentType();
        attachment.contentId = source.getContentId();
        attachment.flags = source.getFlags();
        attachment.uri = util.ToastUtils.toUri(source.getUri());
        attachment.contentUri = util.ToastUtils.toUri(source.getContentUri());
        return attachment;
    }
}
