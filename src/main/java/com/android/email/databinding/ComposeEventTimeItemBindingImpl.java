/*
 * Binds one time row. The date button shows a value text and the time button a time text, both
 * derived by EventUtils from the position and the view model; the summary shows the position's
 * field label, and the group takes the click listener. Button clicks go through two fixed listener
 * objects that call onClicked(), which reads the click callback at click time. Setters mark dirty
 * bits, and executeBindings() updates only the views whose inputs changed.
 */
package com.android.email.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.android.email.BR;
import com.android.email.compose.event.ComposeEventFragment;
import com.android.email.compose.event.EventTimeGroupLayout;
import com.android.email.compose.event.EventUtils;
import com.android.email.compose.event.EventViewModel;
import com.garberex.appcompat.button.COUIButton;

public class ComposeEventTimeItemBindingImpl extends ComposeEventTimeItemBinding implements com.android.email.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    /**
     * Built once in the constructor with source ids 1 and 2. executeBindings() installs them on
     * the buttons on a full refresh, and onClicked() uses the id to tell them apart.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback9;
    @Nullable
    private final android.view.View.OnClickListener mCallback10;

    public ComposeEventTimeItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ComposeEventTimeItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The array order is 0 the time group (the root), 1 the summary text, 2 the date button
        // and 3 the time button; the casts reorder them to the base constructor's order of date,
        // time, group, summary.
        super(bindingComponent, root, 0
            , (COUIButton) bindings[2]
            , (COUIButton) bindings[3]
            , (EventTimeGroupLayout) bindings[0]
            , (android.widget.TextView) bindings[1]
            );
        this.btnDate.setTag(null);
        this.btnTime.setTag(null);
        this.timeGroup.setTag(null);
        this.summaryText.setTag(null);
        setRootTag(root);
        // Created before invalidateAll() requests the first pass, which installs them on the
        // buttons.
        mCallback9 = new com.android.email.generated.callback.OnClickListener(this, 1);
        mCallback10 = new com.android.email.generated.callback.OnClickListener(this, 2);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 is the refresh bit; it passes every mask in executeBindings() (0x1a, 0x10, 0x14, 0x12).
                mDirtyFlags = 0x10L;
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
        // Variable ids are BR's: 7 clickCallback, 16 position, 8 clickListener, 20 viewModel.
        if (7 == variableId) {
            setClickHandler((ComposeEventFragment.ClickCallback) variable);
        }
        else if (BR.position == variableId) {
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
    public void setClickHandler(@Nullable ComposeEventFragment.ClickCallback ClickCallback) {
        this.mClickCallback = ClickCallback;
        synchronized(this) {
            // Bit 0x1 is in none of the masks in executeBindings(): the button listeners read
            // mClickCallback when clicked, so a new callback needs no view update.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }
    @Override
    public void setPosition(int Position) {
        this.mPosition = Position;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.position);
        super.requestRebind();
    }
    @Override
    public void setViewModel(@Nullable EventViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
    /**
     * Bit 0x4 reaches only the 0x14 mask, so a new listener replaces the group's listener without
     * touching any text.
     */
    public void setClickListener(@Nullable android.view.View.OnClickListener ClickListener) {
        this.mClickListener = ClickListener;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.clickListener);
        super.requestRebind();
    }

    /**
     * Cases 1 and 2 run the same code. Whichever button fired passes its view to the current
     * callback, and a null callback makes the click do nothing. The field is copied to a local
     * first, so the check and the call use the same object.
     */
    @Override
    public final void onClicked(int sourceId, android.view.View callbackView) {
        switch(sourceId) {
            case 1: {
                ComposeEventFragment.ClickCallback clickCallback = mClickCallback;
                boolean clickCallbackJavaLangObjectNull = false;
                clickCallbackJavaLangObjectNull = (clickCallback) != (null);
                if (clickCallbackJavaLangObjectNull) {
                    clickCallback.onClick(callbackView);
                }
                break;
            }
            case 2: {
                ComposeEventFragment.ClickCallback clickCallback = mClickCallback;
                boolean clickCallbackJavaLangObjectNull = false;
                clickCallbackJavaLangObjectNull = (clickCallback) != (null);
                if (clickCallbackJavaLangObjectNull) {
                    clickCallback.onClick(callbackView);
                }
                break;
            }
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Flags are taken and cleared under the lock, so bits set by setters during this pass stay
        // for the next one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int position = mPosition;
        android.view.View.OnClickListener clickListener = mClickListener;
        EventViewModel viewModel = mViewModel;
        // Example: setPosition(1) alone gives 0x2, which passes 0x1a and 0x12, so both button
        // texts and the summary label are rebuilt while the listeners stay as they are.
        String firstButtonViewModelGetTime2 = null;
        String groupTimeViewModelGetTime1 = null;
        String summaryTextViewModelGetFieldLabelLiteralV2 = null;

        // 0x1a covers refresh, view model and position, the inputs of both button texts; the inner
        // 0x12 drops the view model because the label needs the position only.
        if ((dirtyFlags & 0x1aL) != 0) {

                if ((dirtyFlags & 0x12L) != 0) {

                    summaryTextViewModelGetFieldLabelLiteralV2 = EventUtils.getFieldLabel(position);
                }

                // Both texts use the same position and view model: btnTime gets the time
                // text, btnDate the value text.
                groupTimeViewModelGetTime1 = EventUtils.getEventTimeText(position,viewModel);
                    firstButtonViewModelGetTime2 = EventUtils.getEventValueText(position,viewModel);
        }
        // Uses the same mask as the computation, so null locals are never written when nothing
        // relevant changed.
        if ((dirtyFlags & 0x1aL) != 0) {
                TextViewBindingAdapter.setText(this.btnDate, firstButtonViewModelGetTime2);
                TextViewBindingAdapter.setText(this.btnTime, groupTimeViewModelGetTime1);
        }
        // Only a full refresh installs the button listeners; they are fixed objects and need no
        // reinstall when the callback changes.
        if ((dirtyFlags & 0x10L) != 0) {
                this.btnDate.setOnClickListener(mCallback9);
                this.btnTime.setOnClickListener(mCallback10);
        }
        if ((dirtyFlags & 0x14L) != 0) {
                this.timeGroup.setOnClickListener(clickListener);
        }
        if ((dirtyFlags & 0x12L) != 0) {
                TextViewBindingAdapter.setText(this.summaryText, summaryTextViewModelGetFieldLabelLiteralV2);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): clickCallback
        flag 1 (0x2L): position
        flag 2 (0x4L): clickListener
        flag 3 (0x8L): viewModel
        flag 4 (0x10L): null
    flag mapping end*/
}
