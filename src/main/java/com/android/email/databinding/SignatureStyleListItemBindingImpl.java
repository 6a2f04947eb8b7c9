/*
 * Binds one SignatureImageView root to a checked flag and a click listener. Each setter stores its
 * value, sets a bit in mDirtyFlags under the object lock and requests a rebind. executeBindings
 * then snapshots and clears those bits and pushes only the changed values onto the view.
 */
package com.android.email.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.android.email.BR;
import com.android.email.signature.SignatureBindingAdapterKt;
import com.android.email.signature.SignatureImageView;

public class SignatureStyleListItemBindingImpl extends SignatureStyleListItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    @Nullable
    private static final SparseIntArray sparseIntArray = null;

    public SignatureStyleListItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Asks for one binding slot with no included layouts and no id map, so index 0 of the
        // array holds the root view.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, includedLayouts, sparseIntArray));
    }

    private SignatureStyleListItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (SignatureImageView) bindings[0]
        );
        this.imgSignatureStyle.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Sets only the 0x8 bit. Both masks in executeBindings include that bit, so the next
            // pass applies every value.
            mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Any id that matches no branch returns false, so the caller knows this binding did not
        // take the variable.
        if (10 == variableId) {
            setChecked((boolean) variable);
        } else if (BR.clickListener == variableId) {
            setClickListener((View.OnClickListener) variable);
        } else if (BR.position == variableId) {
            setPosition((int) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setClickListener(@Nullable View.OnClickListener ClickListener) {
        this.clickListener = ClickListener;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.clickListener);
        super.requestRebind();
    }
    public void setChecked(boolean Checked) {
        this.chosen = Checked;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }
    public void setPosition(int Position) {
        this.style = Position;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reading and clearing the flags in one locked step means a setter that runs mid-bind sets
        // its bit again. Its change is then applied on the next pass rather than lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean checked = this.chosen;
        View.OnClickListener clickListener = this.clickListener;
        // Mask 0xa is the listener bit 0x2 plus the invalidateAll bit 0x8, and mask 0x9 below
        // pairs 0x8 with the checked bit 0x1. After only setClickListener the flags are 0x2, so
        // the listener is set and setChosen is skipped.
        if ((dirtyFlags & 0xaL) != 0) {
            this.imgSignatureStyle.setOnClickListener(clickListener);
        }
        if ((dirtyFlags & 0x9L) != 0) {
            SignatureBindingAdapterKt.setChosen(this.imgSignatureStyle, checked);
        }
    }
    // dirty flags: 0x1 checked, 0x2 clickListener, 0x8 set by invalidateAll
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
