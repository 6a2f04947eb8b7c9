/*
 * Fills one event row from three inputs: a position, a click listener and a view model. Each
 * setter stores its value, sets one dirty bit and requests a rebind. executeBindings() then takes
 * the bits and recomputes only the texts whose inputs changed: EventUtils turns the position into
 * a label, and the position plus the view model into a value text. The click listener goes on the
 * root card.
 */
package com.android.email.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.android.email.BR;
import com.android.email.compose.event.EventUtils;
import com.android.email.compose.event.EventViewModel;
import com.garberex.appcompat.cardlist.COUICardListSelectedItemLayout;

public class ComposeEventItemBindingImpl extends ComposeEventItemBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // There are no included layouts and no id-only views, so mapBindings finds all three views
        // by their binding tags.
        sIncludes = null;
        sViewsWithIds = null;
    }

    public ComposeEventItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ComposeEventItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The array order is 0 the root card, 1 the secondary text and 2 the reminder text; the
        // base constructor takes card, reminder, secondary, so indices 2 and 1 appear swapped
        // here.
        super(bindingComponent, root, 0
            , (COUICardListSelectedItemLayout) bindings[0]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            );
        this.timeRemind.setTag(null);
        this.reminderText.setTag(null);
        this.secondaryText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 is the refresh bit; it passes every mask in executeBindings() (0xd, 0xa, 0x9).
                mDirtyFlags = 0x8L;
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
        if (BR.position == variableId) {
            // Unboxes an Integer, so a null value throws NullPointerException.
            setPosition((int) variable);
        }
        else if (BR.clickListener == variableId) {
            setClickListener((android.view.View.OnClickListener) variable);
        }
        else if (BR.viewModel == variableId) {
            setViewModel((com.android.email.compose.event.EventViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setPosition(int Position) {
        this.mPosition = Position;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.position);
        super.requestRebind();
    }
    @Override
    public void setClickListener(@Nullable android.view.View.OnClickListener ClickListener) {
        this.mClickListener = ClickListener;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.clickListener);
        super.requestRebind();
    }
    @Override
    public void setViewModel(@Nullable EventViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    /**
     * There are no observable local fields (the count is 0), so no change event is ever recorded.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Flags are taken and cleared under the lock, so setters that run during this pass leave
        // bits for the next one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int position = mPosition;
        android.view.View.OnClickListener clickListener = mClickListener;
        EventViewModel viewModel = mViewModel;
        // Example: setViewModel() alone gives 0x4, so only reminderText is rebuilt from
        // getEventValueText(position, viewModel), and secondaryText keeps its label.
        String primaryTextViewModelGetEventValue1 = null;
        String secondaryTextViewModelGetFieldLabelLiteralV2 = null;

        // Mask 0xd covers position, view model or refresh, the inputs of the value text; 0x9
        // leaves out the view model because the label depends on the position only.
        if ((dirtyFlags & 0xdL) != 0) {

                if ((dirtyFlags & 0x9L) != 0) {

                    secondaryTextViewModelGetFieldLabelLiteralV2 = EventUtils.getFieldLabel(position);
                }

                    primaryTextViewModelGetEventValue1 = EventUtils.getEventValueText(position,viewModel);
        }
        // 0xa covers the click listener or a refresh, so a new listener is set without recomputing
        // any text.
        if ((dirtyFlags & 0xaL) != 0) {
                this.timeRemind.setOnClickListener(clickListener);
        }
        // The text setters reuse the masks of the computations, so a null local is never written
        // over a text that was not recomputed.
        if ((dirtyFlags & 0xdL) != 0) {
                TextViewBindingAdapter.setText(this.reminderText, primaryTextViewModelGetEventValue1);
        }
        if ((dirtyFlags & 0x9L) != 0) {
                TextViewBindingAdapter.setText(this.secondaryText, secondaryTextViewModelGetFieldLabelLiteralV2);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): position
        flag 1 (0x2L): clickListener
        flag 2 (0x4L): viewModel
        flag 3 (0x8L): null
    flag mapping end*/
}
