/*
 * Turns an AttachmentBean and the list adapter into the row's four text values through
 * ViewDataBinding's deferred rebind. Setters store a value, OR a bit into mDirtyFlags under the
 * object's lock and request a rebind; executeBindings later takes and clears the flags and writes
 * only the views whose inputs changed. Flag 4 comes from invalidateAll, so a full refresh passes
 * every mask, while title and subtitle follow the bean alone and size and date pass through
 * adapter.highlightSearchText.
 */
package com.android.email.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.android.email.BR;
import com.android.email.R;
import com.android.email.providers.AttachmentBean;
import com.android.email.ui.attachment.AttachmentManagerRecyclerAdapter;
import com.android.email.widget.AttachmentStateButton;
import com.garberex.appcompat.checkbox.COUICheckBox;

public class AttachmentManagerRecycleItemBindingImpl extends AttachmentManagerRecycleItemBinding {

    // views
    @Nullable
    private static final ViewDataBinding.IncludedLayouts INCLUDES = null;
    /**
     * Places the views without bound text in fixed slots 5 to 10 of the bindings array; the
     * constructor casts each slot to its field type, so the slots and casts must change together.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.img_attachment_manager_item_icon, 5);
        sViewsWithIds.put(R.id.attach_content_layout, 6);
        sViewsWithIds.put(R.id.fl_attachment_manager_item_right, 7);
        sViewsWithIds.put(R.id.btn_attachment_state, 8);
        sViewsWithIds.put(R.id.cb_attachment_manager_item, 9);
        sViewsWithIds.put(R.id.attach_item_div, 10);
    }

    /**
     * Starts with every bit set so a binding is pending from construction; the constructor's
     * invalidateAll then replaces it with 4.
     */
    private long mDirtyFlags = -1L;

    public AttachmentManagerRecycleItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Scans the row's tree into an array of 11 slots: slot 0 holds the root, 1 to 4 the size,
        // date, title and subtitle views, and 5 to 10 the ids listed in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, INCLUDES, sViewsWithIds));
    }

    private AttachmentManagerRecycleItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (LinearLayout) bindings[6], (View) bindings[10], (AttachmentStateButton) bindings[8], (COUICheckBox) bindings[9], (FrameLayout) bindings[7], (ImageView) bindings[5], (RelativeLayout) bindings[0], (TextView) bindings[3], (TextView) bindings[4], (TextView) bindings[1], (TextView) bindings[2]);
        // Clears the tags of the slot 0 to 4 views once they are mapped; setRootTag then records
        // this binding on the root view.
        this.rootLayout.setTag(null);
        this.titleTextView.setTag(null);
        this.subtitleTextView.setTag(null);
        this.sizeTextView.setTag(null);
        this.dateTextView.setTag(null);
        setRootTag(root);
        // Schedules the first executeBindings with flag 4, which passes both the 7 and 6 masks, so
        // all four text views are written once.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Returns false for ids it does not own, so the caller can tell the variable was ignored;
        // id 4 routes to setAttachmentBean.
        if (BR.adapter == variableId) {
            setAdapter((AttachmentManagerRecyclerAdapter) variable);
        }
        else if (4 == variableId) {
            setAttachmentBean((AttachmentBean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setAdapter(@Nullable AttachmentManagerRecyclerAdapter Adapter) {
        this.mAdapter = Adapter;
        synchronized(this) {
            mDirtyFlags |= 1L;
        }
        notifyPropertyChanged(BR.adapter);
        super.requestRebind();
    }

    @Override
    public void setAttachmentBean(@Nullable AttachmentBean AttachmentBean) {
        this.mAttachmentBean = AttachmentBean;
        synchronized(this) {
            // Bit 2 alone still passes mask 7, so the next pass recomputes size and date as well
            // as title and subtitle.
            mDirtyFlags |= 2L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            default:
                return false;
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reads and clears the flags in one locked step, so a setter running meanwhile leaves its
        // bit for the next pass instead of losing it.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // field references
        AttachmentManagerRecyclerAdapter adapter = this.mAdapter;
        AttachmentBean bean = this.mAttachmentBean;
        // binding source
        CharSequence dateText = null;
        String beanTitle = null;
        CharSequence sizeText = null;
        String beanSubtitle = null;
        String beanDate = null;
        String beanSize = null;
        CharSequence titleText = null;
        String subtitleText = null;
        // bit 1: adapter changed, bit 2: bean changed
        if ((dirtyFlags & 7) != 0) {
            if (bean != null) {
                beanDate = bean.getDate();
                beanSize = bean.getSize();
            }

            if (adapter != null) {
                // With a null adapter these stay null, so size and date are cleared even when the
                // bean holds values.
                dateText = adapter.highlightSearchText(beanDate);
                sizeText = adapter.highlightSearchText(beanSize);
            }
            if ((dirtyFlags & 6) != 0) {
                if (bean != null) {
                    beanSubtitle = bean.getSubtitle();
                    beanTitle = bean.getTitle();
                }
            }
        }
        if ((dirtyFlags & 6) != 0) {
            titleText = beanTitle;
            subtitleText = beanSubtitle;
        }
        // perform required ui
        if ((dirtyFlags & 6) != 0) {
            TextViewBindingAdapter.setText(this.titleTextView, titleText);
        }
        if ((dirtyFlags & 6) != 0) {
            TextViewBindingAdapter.setText(this.subtitleTextView, subtitleText);
        }
        if ((dirtyFlags & 7) != 0) {
            TextViewBindingAdapter.setText(this.sizeTextView, sizeText);
        }
        if ((dirtyFlags & 7) != 0) {
            TextViewBindingAdapter.setText(this.dateTextView, dateText);
        }
    }
}
