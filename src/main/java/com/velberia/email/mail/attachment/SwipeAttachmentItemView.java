package com.velberia.email.mail.attachment;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.email.R;

/**
 * Frame holding an attachment item with mail and delete icons. The three child fields stay null
 * until onFinishInflate binds them.
 */
public class SwipeAttachmentItemView extends FrameLayout {
    ImageView mailIcon;
    ImageView deleteIcon;
    AttachmentItemView container;

    public SwipeAttachmentItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Hides both icons and drops their listeners, so a reused row keeps no actions from its
     * previous item.
     */
    public void resetButtons() {
        mailIcon.setVisibility(GONE);
        deleteIcon.setVisibility(GONE);
        mailIcon.setOnClickListener(null);
        deleteIcon.setOnClickListener(null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mailIcon = (ImageView) findViewById(R.id.attachment_mail);
        deleteIcon = (ImageView) findViewById(R.id.attachment_delete);
        container = (AttachmentItemView) findViewById(R.id.attachment_container);
    }
}
