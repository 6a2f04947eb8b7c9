/*
 * Declares the data-bound view set for one attachment list row: public final fields expose the
 * row's eleven views, and two bindable slots hold the row's AttachmentBean and the list adapter.
 * The Impl subclass in this package fills the fields from its mapped views and turns changes to
 * those two slots into text updates on the title, subtitle, size and date views.
 */
package com.android.email.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.android.email.providers.AttachmentBean;
import com.android.email.ui.attachment.AttachmentManagerRecyclerAdapter;
import com.android.email.widget.AttachmentStateButton;
import com.garberex.appcompat.checkbox.COUICheckBox;

public abstract class AttachmentManagerRecycleItemBinding extends ViewDataBinding {
    @NonNull
    public final LinearLayout attachContentLayout;
    @NonNull
    public final View attachItemDivider;
    @NonNull
    public final AttachmentStateButton attachStateButton;
    @NonNull
    public final COUICheckBox itemCheckBox;
    @NonNull
    public final FrameLayout rightContainer;
    @NonNull
    public final ImageView itemIcon;
    @NonNull
    public final RelativeLayout rootLayout;
    @NonNull
    public final TextView titleTextView;
    @NonNull
    public final TextView subtitleTextView;
    @NonNull
    public final TextView sizeTextView;
    @NonNull
    public final TextView dateTextView;
    /**
     * Read by the subclass on each rebind; while it is null the title and subtitle are set to null
     * text.
     */
    @Bindable
    protected AttachmentBean mAttachmentBean;
    /**
     * Used to highlight search text in size and date; this type declares no setter for it, so it
     * is set through the subclass's setAdapter or setVariable.
     */
    @Bindable
    protected AttachmentManagerRecyclerAdapter mAdapter;

    /**
     * Takes the views in its own parameter order and stores each in the field of the same name;
     * localFieldCount goes to ViewDataBinding unchanged.
     */
    protected AttachmentManagerRecycleItemBinding(Object bindingComponent, View root, int localFieldCount, LinearLayout attachContentLayout, View attachItemDivider, AttachmentStateButton attachStateButton, COUICheckBox itemCheckBox, FrameLayout rightContainer, ImageView itemIcon, RelativeLayout rootLayout, TextView titleTextView, TextView subtitleTextView, TextView sizeTextView, TextView dateTextView) {
        super(bindingComponent, root, localFieldCount);
        this.attachContentLayout = attachContentLayout;
        this.attachItemDivider = attachItemDivider;
        this.attachStateButton = attachStateButton;
        this.itemCheckBox = itemCheckBox;
        this.rightContainer = rightContainer;
        this.itemIcon = itemIcon;
        this.rootLayout = rootLayout;
        this.titleTextView = titleTextView;
        this.subtitleTextView = subtitleTextView;
        this.sizeTextView = sizeTextView;
        this.dateTextView = dateTextView;
    }

    /**
     * The Impl stores the bean, marks it dirty and requests a rebind instead of touching the views
     * at once.
     */
    public abstract void setAttachmentBean(@Nullable AttachmentBean attachmentBean);
}
