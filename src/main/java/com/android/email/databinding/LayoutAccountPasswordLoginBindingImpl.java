/*
 * A binding for the account-and-password login layout that has no variables and observes no data.
 * The root at slot 0 and the ten ids in sViewsWithIds fill the 11-slot array that mapBindings()
 * returns, and the constructor passes each slot to the parent in the parent's argument order. The
 * dirty flag is set by invalidateAll() and cleared by executeBindings(), which applies nothing
 * else.
 */
package com.android.email.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class LayoutAccountPasswordLoginBindingImpl extends LayoutAccountPasswordLoginBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // This layout has no included layouts, so the table is null.
        sIncludes = null;
        // Each id maps to a slot, and these slot numbers must match the indices in the private
        // constructor. For example, et_login_pwd goes to slot 7 and becomes passwordEditText, and
        // cb_login_see_pwd goes to slot 8 and becomes seePasswordCheckBox.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.android.email.R.id.single_card_account, 1);
        sViewsWithIds.put(com.android.email.R.id.et_login_account, 2);
        sViewsWithIds.put(com.android.email.R.id.tv_account_err_msg, 3);
        sViewsWithIds.put(com.android.email.R.id.tv_account_tip_msg, 4);
        sViewsWithIds.put(com.android.email.R.id.single_card_pwd, 5);
        sViewsWithIds.put(com.android.email.R.id.input_layout, 6);
        sViewsWithIds.put(com.android.email.R.id.et_login_pwd, 7);
        sViewsWithIds.put(com.android.email.R.id.cb_login_see_pwd, 8);
        sViewsWithIds.put(com.android.email.R.id.btn_expand, 9);
        sViewsWithIds.put(com.android.email.R.id.btn_login, 10);
    }

    private long mDirtyFlags = -1L;

    public LayoutAccountPasswordLoginBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 11 is the root at slot 0 plus the ten id slots 1 to 10.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private LayoutAccountPasswordLoginBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count is 0 because nothing is observed, which is why onFieldChange() always returns
        // false.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[9]
            , (com.garberex.appcompat.button.COUIButton) bindings[10]
            , (android.widget.CheckBox) bindings[8]
            , (com.android.email.oplusui.widget.COUIEditTextEx) bindings[2]
            , (com.android.email.oplusui.widget.COUIEditTextEx) bindings[7]
            , (android.widget.FrameLayout) bindings[6]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (com.garberex.appcompat.cardlist.COUICardListSelectedItemLayout) bindings[1]
            , (com.garberex.appcompat.cardlist.COUICardListSelectedItemLayout) bindings[5]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            );
        // Only the root is cleared here; every other view was located by id.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * 0x1 is the only flag this binding uses. hasPendingBindings() stays true from here until executeBindings() clears it.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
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
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * With no expressions to apply, the pass only resets the flag, which makes
     * hasPendingBindings() false.
     */
    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
