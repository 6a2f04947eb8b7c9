/*
 * Binds the shadowVisible flag to the toolbar through
 * SignatureBindingAdapterKt.setToolbarSafetyTitle. setShadowVisible records the value and a dirty
 * bit. executeBindings later applies the value when that bit or the invalidateAll bit is set.
 */
package com.android.email.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.android.email.R;
import com.android.email.signature.SignatureBindingAdapterKt;
import com.garberex.appcompat.toolbar.COUIToolbar;
import com.google.android.material.appbar.AppBarLayout;

public class SignatureToolbarBindingImpl extends SignatureToolbarBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts;
    @Nullable
    private static final SparseIntArray sparseIntArray;

    static {
        includedLayouts = null;
        // Maps the divider's view id to index 2, so mapBindings puts that view in the slot the
        // constructor reads as the divider.
        sparseIntArray = new SparseIntArray();
        sparseIntArray.put(R.id.divider_toolbar, 2);
    }

    public SignatureToolbarBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Requests three slots: index 0 is the app bar, 1 the toolbar and 2 the divider, matching
        // the casts in the private constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, includedLayouts, sparseIntArray));
    }

    private SignatureToolbarBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (AppBarLayout) bindings[0]
            , (View) bindings[2]
            , (COUIToolbar) bindings[1]
        );
        // Only the app bar and toolbar get their tags cleared; executeBindings never writes to the
        // divider.
        this.appBarLayout.setTag(null);
        this.toolbar.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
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
        // The id 11 is the same number setShadowVisible passes to notifyPropertyChanged. Any other
        // id returns false.
        if (11 == variableId) {
            setShadowVisible((boolean) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setShadowVisible(boolean ShadowVisible) {
        this.mShadowVisible = ShadowVisible;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean shadowVisible = this.mShadowVisible;
        // Mask 0x3 joins the shadow bit 0x1 and the invalidateAll bit 0x2. After only
        // setShadowVisible the flags are 0x1, and 0x1 & 0x3 is non-zero, so the toolbar is
        // updated.
        if ((dirtyFlags & 0x3L) != 0) {
            SignatureBindingAdapterKt.setToolbarSafetyTitle(this.toolbar, shadowVisible);
        }
    }
    // dirty flags: 0x1 shadowVisible, 0x2 set by invalidateAll
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
