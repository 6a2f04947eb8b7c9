/*
 * Binds the information-security screen to a SignatureViewModel. The editable signature's
 * information-security flag drives a switch, a text view and a web view, and the signature itself
 * goes to the included content binding and the web view. Setters and LiveData callbacks OR bits
 * into mDirtyFlags and request a rebind. executeBindings() takes and clears those bits under the
 * lock, reads the view-model chain once, and applies only the groups whose mask meets the bits.
 * The switch also writes back through its inverse listener, and the two included bindings (toolbar
 * and content) are invalidated, given the lifecycle owner and executed along with this one.
 */
package com.android.email.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.email.BR;

/**
 * The superclass holds the view fields and the variables mViewModel, mClickListener and
 * mCheckedChangeListener, which this class assigns and reads.
 */
public class InformationSecurityFragmentBindingImpl extends InformationSecurityFragmentBinding {

    /**
     * mapBindings() uses this table to build the two child bindings: the toolbar include sits in
     * the view at slot 0 and gets slot 6, and the content include sits in slot 1 and gets slot 7.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Views that have no expressions are found by id instead of by tag: the scroll view gets slot
     * 8 and the simple text view gets slot 9.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Sized 10, the same slot count that the public constructor passes to mapBindings().
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(10);
        sIncludes.setIncludes(0,
            new String[] {"signature_toolbar"},
            new int[] {6},
            new int[] {com.android.email.R.layout.signature_toolbar});
        sIncludes.setIncludes(1,
            new String[] {"information_security_content"},
            new int[] {7},
            new int[] {com.android.email.R.layout.information_security_content});
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.android.email.R.id.scroll_view_information_security, 8);
        sViewsWithIds.put(com.android.email.R.id.tv_simple, 9);
    }
    @NonNull
    private final androidx.coordinatorlayout.widget.CoordinatorLayout mboundView0;
    @NonNull
    private final android.widget.LinearLayout mboundView1;
    /**
     * The content include's binding, which gets the signature in executeBindings() and is
     * invalidated, executed and given the lifecycle owner together with this binding.
     */
    @Nullable
    private final com.android.email.databinding.InformationSecurityContentBinding mboundView7;
    /**
     * A text view whose visibility follows the information-security flag, like webView.
     */
    @NonNull
    private final android.widget.TextView mboundView4;
    // Writes the switch's checked state back into the edited signature
    private androidx.databinding.InverseBindingListener switchInverseBindingListener = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // The checked state is read first. If the view model, the signature LiveData, its
            // value or the flag LiveData is null, the change is dropped with no error.
            boolean informationSecurityViewModelEditableSignatureGetInformationSecurity = encryptSwitch.isChecked();
            com.android.email.signature.SignatureViewModel viewModel = mViewModel;
            if (viewModel != null) {
                androidx.lifecycle.LiveData<com.android.email.signature.Signature> viewModelEditableSignature = viewModel.getEditableSignature();
                if (viewModelEditableSignature != null) {
                    com.android.email.signature.Signature viewModelEditableSignatureGetValue = viewModelEditableSignature.getValue();
                    if (viewModelEditableSignatureGetValue != null) {
                        androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelEditableSignatureInformationSecurity = viewModelEditableSignatureGetValue.getInformationSecurity();
                        if (viewModelEditableSignatureInformationSecurity != null) {
                            // LiveData.setValue() must run on the main thread. When a lifecycle
                            // owner is set, the registration at slot 2 then sets bit 0x4, so the
                            // next pass sets the switch to the value it already shows.
                            viewModelEditableSignatureInformationSecurity.setValue(informationSecurityViewModelEditableSignatureGetInformationSecurity);
                        }
                    }
                }
            }
        }
    };

    // Bits mark which bindings have to be executed again
    private long mDirtyFlags = -1L;

    /**
     * Builds the 10-slot bindings array from the inflated root, using the two tables above, and
     * hands it to the private constructor.
     */
    public InformationSecurityFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private InformationSecurityFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 3 local fields match the slots handled in onFieldChange(): 0 editable signature, 1 toolbar, 2
        // information-security flag.
        super(bindingComponent, root, 3
            , (com.garberex.appcompat.couiswitch.COUISwitch) bindings[3]
            , (com.garberex.appcompat.cardlist.COUICardListSelectedItemLayout) bindings[2]
            , (android.widget.ScrollView) bindings[8]
            , (com.android.email.databinding.SignatureToolbarBinding) bindings[6]
            , (android.widget.TextView) bindings[9]
            , (com.android.email.signature.SignatureWebView) bindings[5]
            );
        // Clears the tags that mapBindings() used to find these bound views.
        this.encryptSwitch.setTag(null);
        this.cardLayout.setTag(null);
        this.mboundView0 = (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView7 = (com.android.email.databinding.InformationSecurityContentBinding) bindings[7];
        // Makes this binding the content include's container, so rebind requests from the child go
        // through this binding.
        setContainedBinding(this.mboundView7);
        this.mboundView4 = (android.widget.TextView) bindings[4];
        this.mboundView4.setTag(null);
        setContainedBinding(this.toolbarBinding);
        this.webView.setTag(null);
        // Stores this binding as the root view's tag, where DataBindingUtil.getBinding() can find
        // it.
        setRootTag(root);
        // Must run last, because invalidateAll() dereferences toolbar and mboundView7, which have to be
        // assigned first. It also replaces the initial -1 flags with 0x40.
        invalidateAll();
    }

    /**
     * Sets only 0x40. Every mask in executeBindings() (0x65, 0x48, 0x50, 0x61) contains it, so the next pass
     * reapplies every binding. Both includes are reset as well.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x40L;
        }
        toolbarBinding.invalidateAll();
        mboundView7.invalidateAll();
        requestRebind();
    }

    /**
     * Returns true while any flag of its own is set or either include has pending work. The flags
     * are read under the lock, and the includes are asked outside it.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (toolbarBinding.hasPendingBindings()) {
            return true;
        }
        if (mboundView7.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    /**
     * Returns false for an id this layout does not declare, so the caller can tell that the
     * variable was not taken.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 6 is the same literal that setCheckedChangeListener() passes to
        // notifyPropertyChanged(). Each branch casts, so a value of the wrong type throws
        // ClassCastException.
        if (6 == variableId) {
            setCheckedChangeListener((android.widget.CompoundButton.OnCheckedChangeListener) variable);
        }
        else if (BR.clickListener == variableId) {
            setClickListener((android.view.View.OnClickListener) variable);
        }
        else if (BR.viewModel == variableId) {
            setViewModel((com.android.email.signature.SignatureViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Sets bit 0x8, which executeBindings() tests through mask 0x48.
     */
    @Override
    public void setCheckedChangeListener(@Nullable android.widget.CompoundButton.OnCheckedChangeListener CheckedChangeListener) {
        this.mCheckedChangeListener = CheckedChangeListener;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }
    /**
     * Sets bit 0x10, which executeBindings() tests through mask 0x50.
     */
    @Override
    public void setClickListener(@Nullable android.view.View.OnClickListener ClickListener) {
        this.mClickListener = ClickListener;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(BR.clickListener);
        super.requestRebind();
    }
    /**
     * Sets bit 0x20, which is in masks 0x65 and 0x61. A new view model therefore re-reads the
     * signature and its flag, re-registers both LiveData slots and resends everything but the
     * listeners.
     */
    @Override
    public void setViewModel(@Nullable com.android.email.signature.SignatureViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    /**
     * LiveData slots 0 and 2 are observed only while an owner is set. Both includes get the same
     * owner so that their own LiveData works too.
     */
    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        toolbarBinding.setLifecycleOwner(lifecycleOwner);
        mboundView7.setLifecycleOwner(lifecycleOwner);
    }

    /**
     * Routes by slot number: 0 and 2 are the LiveData slots registered in executeBindings(), and 1
     * is the toolbar binding. Each handler accepts only fieldId 0 and then returns true, which
     * asks for a rebind; every other case returns false.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelEditableSignature((androidx.lifecycle.MutableLiveData<com.android.email.signature.Signature>) object, fieldId);
            case 1 :
                return onChangeToolbar((com.android.email.databinding.SignatureToolbarBinding) object, fieldId);
            case 2 :
                return onChangeViewModelEditableSignatureInformationSecurity((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    /**
     * Bit 0x1 is in masks 0x65 and 0x61. A new signature value re-reads its flag and resends the
     * signature to the content include and the web view.
     */
    private boolean onChangeViewModelEditableSignature(androidx.lifecycle.MutableLiveData<com.android.email.signature.Signature> ViewModelEditableSignature, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Sets bit 0x2, which keeps hasPendingBindings() true until the next pass clears it.
     */
    private boolean onChangeToolbar(com.android.email.databinding.SignatureToolbarBinding Toolbar, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x4 is only in mask 0x65. A change of the flag alone updates the switch and the
     * visibility, but it does not resend the signature.
     */
    private boolean onChangeViewModelEditableSignatureInformationSecurity(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelEditableSignatureInformationSecurity, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    /**
     * The flags are copied and zeroed under the lock. A change that arrives during the pass sets
     * fresh bits and schedules another pass instead of being lost.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Each variable is read into a local once, so every group in this pass uses the same
        // values.
        android.widget.CompoundButton.OnCheckedChangeListener checkedChangeListener = mCheckedChangeListener;
        com.android.email.signature.SignatureViewModel viewModel = mViewModel;
        android.view.View.OnClickListener clickListener = mClickListener;
        // viewModel.editableSignature.getValue() != null
        boolean viewModelEditableSignatureJavaLangObjectNull = false;
        androidx.lifecycle.LiveData<com.android.email.signature.Signature> viewModelEditableSignature = null;
        boolean viewModelEditableSignatureInformationSecurity = false;
        com.android.email.signature.Signature viewModelEditableSignatureGetValue = null;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelEditableSignatureInformationSecurity1 = null;

        // 0x65 combines 0x40 invalidate-all, 0x20 view model, 0x4 flag LiveData and 0x1 signature
        // LiveData. For example, if only the flag LiveData changed, the flags are 0x4 and 0x4 &
        // 0x65 = 0x4, so this block and the next run. Masks 0x48, 0x50 and 0x61 then give 0, which
        // leaves the listeners and the signature untouched.
        if ((dirtyFlags & 0x65L) != 0) {
                if (viewModel != null) {
                    viewModelEditableSignature = viewModel.getEditableSignature();
                }
                // Registering slot 0 with a null LiveData drops any earlier observer, so a
                // replaced or missing view model stops sending updates here.
                updateLiveDataRegistration(0, viewModelEditableSignature);

                if (viewModelEditableSignature != null) {
                    viewModelEditableSignatureGetValue = viewModelEditableSignature.getValue();
                }
                viewModelEditableSignatureJavaLangObjectNull = (viewModelEditableSignatureGetValue) != (null);

                if (viewModelEditableSignatureJavaLangObjectNull) {
                    viewModelEditableSignatureInformationSecurity1 = viewModelEditableSignatureGetValue.getInformationSecurity();
                }
                // Slot 2 now follows the flag LiveData of the current signature. If there is no
                // signature, the slot is registered with null.
                updateLiveDataRegistration(2, viewModelEditableSignatureInformationSecurity1);

                // The unboxing helper turns a null Boolean into false. With no view model,
                // signature or value, false goes to the switch and to both visibility adapters.
                viewModelEditableSignatureInformationSecurity = androidx.databinding.ViewDataBinding.safeUnbox(viewModelEditableSignatureInformationSecurity1 != null ? viewModelEditableSignatureInformationSecurity1.getValue() : null);
        }
        // This test uses the same mask as the read block above, so the values applied here were
        // computed in this pass.
        if ((dirtyFlags & 0x65L) != 0) {
            com.android.email.signature.CompoundButtonBindingAdapter.setChecked(this.encryptSwitch, viewModelEditableSignatureInformationSecurity);
            com.android.email.signature.SignatureBindingAdapterKt.setVisibleOrHidden(this.mboundView4, viewModelEditableSignatureInformationSecurity);
            com.android.email.signature.SignatureBindingAdapterKt.setVisibleOrHidden(this.webView, viewModelEditableSignatureInformationSecurity);
        }
        // 0x48 is invalidate-all 0x40 plus the listener bit 0x8. The inverse listener is passed
        // together with the user's listener so that toggles reach the view model.
        if ((dirtyFlags & 0x48L) != 0) {
            com.android.email.signature.CompoundButtonBindingAdapter.bindCheckedListener(this.encryptSwitch, checkedChangeListener, switchInverseBindingListener);
        }
        // 0x50 is invalidate-all 0x40 plus the click-listener bit 0x10. A null listener is passed
        // straight to setOnClickListener().
        if ((dirtyFlags & 0x50L) != 0) {
            this.cardLayout.setOnClickListener(clickListener);
        }
        // 0x61 leaves out 0x4, so only a new signature value (0x1), a new view model (0x20) or
        // invalidate-all resends the signature. Null is sent when there is no signature.
        if ((dirtyFlags & 0x61L) != 0) {
            this.mboundView7.setSignature(viewModelEditableSignatureGetValue);
            com.android.email.signature.SignatureBindingAdapterKt.setSignature(this.webView, viewModelEditableSignatureGetValue);
        }
        // Both child bindings are executed on every pass, after this binding's own views are set,
        // whatever the flags were.
        androidx.databinding.ViewDataBinding.executeBindingsOn(this.toolbarBinding);
        androidx.databinding.ViewDataBinding.executeBindingsOn(this.mboundView7);
    }
}
