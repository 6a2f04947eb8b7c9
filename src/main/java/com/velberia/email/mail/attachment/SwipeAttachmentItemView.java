/*
 * Frame layout that wraps an attachment item and two icon buttons. onFinishInflate finds the three
 * children by id, so resetButtons and clearClick work only after inflation. resetButtons hides
 * both icons and then removes their click listeners.
 */
package com.velberia.email.mail.attachment;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.email.R;

public class SwipeAttachmentItemView extends FrameLayout {
    ImageView toMail;
    ImageView deletion;
    AttachmentItemView attachmentItemView;

    public SwipeAttachmentItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void resetButtons() {
        toMail.setVisibility(GONE);
        deletion.setVisibility(GONE);
        clearClick();
    }

    /** Drops the icons' click listeners, so a tap on a closed row's icons does nothing. */
    public void clearClick() {
        toMail.setOnClickListener(null);
        deletion.setOnClickListener(null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The casts rely on the inflated layout having an ImageView for each icon id and an
        // AttachmentItemView for the container id.
        toMail = (ImageView) findViewById(R.id.attachment_mail);
        deletion = (ImageView) findViewById(R.id.attachment_delete);
        attachmentItemView = (AttachmentItemView) findViewById(R.id.attachment_container);
    }
}
