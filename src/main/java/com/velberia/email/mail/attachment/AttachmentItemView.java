/*
 * Inflates the attachment row layout into itself and keeps package-visible references to its
 * checkbox, save icon, thumbnail and text views, for other classes in the package to fill.
 */
package com.velberia.email.mail.attachment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.email.R;

public class AttachmentItemView extends FrameLayout {
    ImageView checkBox;
    ProgressImageView saveIcon;
    View formatImageContainer;
    AttachmentThumbnailView thumbnailView;
    TextView nameView;
    TextView senderView;
    TextView receiveTimeView;
    TextView sizeView;

    /**
     * Only the two-argument constructor used by XML inflation is defined; it inflates the children
     * immediately.
     */
    public AttachmentItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        // With attachToRoot true the layout's views are added under this FrameLayout and the
        // returned root is this view, so each lookup searches the new children.
        View root = LayoutInflater.from(getContext())
                .inflate(R.layout.attachment_item_view_refactor, this, true);
        saveIcon = root.findViewById(R.id.attachment_mgr_save_icon);
        formatImageContainer = root.findViewById(R.id.attachment_mgr_format_image_container);
        thumbnailView = root.findViewById
                (R.id.attachment_thumbnail);
        nameView = root.findViewById(R.id.attachment_mgr_name);
        senderView = root.findViewById(R.id.attachment_mgr_sender);
        receiveTimeView = root.findViewById(R.id.attachment_mgr_recv_time);
        sizeView = root.findViewById(R.id.attachment_mgr_size);
        checkBox = root.findViewById(R.id.attachment_mgr_item_cb);
    }
}
