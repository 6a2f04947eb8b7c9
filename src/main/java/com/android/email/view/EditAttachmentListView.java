package com.android.email.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.LinkedHashMap;

/** The column of the compose screen's attachment views, each known by its attachment's id. */
public class EditAttachmentListView extends LinearLayout {
    private final LinkedHashMap<Long, View> mViews = new LinkedHashMap<>();

    public EditAttachmentListView(Context context) {
        this(context, null);
    }

    public EditAttachmentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void addAttachmentView(View view, long attachmentId) {
        removeAttachmentView(attachmentId);
        mViews.put(attachmentId, view);
        addView(view);
    }

    public void removeAttachmentView(long attachmentId) {
        View view = mViews.remove(attachmentId);
        if (view != null) {
            removeView(view);
        }
    }

    public boolean containsAttachment(long attachmentId) {
        return mViews.containsKey(attachmentId);
    }

    public void clearAttachmentViews() {
        mViews.clear();
        removeAllViews();
    }

    public int getAttachmentViewCount() {
        return mViews.size();
    }
}
