/*
 * Binds the information security card to a Signature. The card's visibility call uses the
 * signature's style LiveData, a TwoStateTextView gets the informationSecurity boolean, and a click
 * on the card reaches the SignatureDetailFragment.Callback. Setters and LiveData changes set bits
 * in mDirtyFlags and request a rebind; executeBindings takes and clears those bits and updates
 * only the affected views. The card's click listener, mCallback2, is built once with this binding
 * as its listener, and onClicked reads the current callback at click time.
 */
package com.android.email.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.email.BR;
import com.android.email.R;
import com.garberex.appcompat.cardlist.COUICardListSelectedItemLayout;

public class SignatureInformationSecurityLayoutBindingImpl extends SignatureInformationSecurityLayoutBinding implements com.android.email.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    @NonNull
    private final com.android.email.signature.TwoStateTextView mboundView1;
    @Nullable
    private final android.view.View.OnClickListener mCallback2;
    // dirty flag
    private long mDirtyFlags = -1L;

    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // tv_title is found by view id as slot 2, which becomes titleView in the base class.
        sViewsWithIds.put(R.id.tv_title, 2);
    }

    public SignatureInformationSecurityLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 3 is the size of the bindings array, covering slots 0 to 2.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private SignatureInformationSecurityLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // There are two local fields: the style LiveData is id 0 here and informationSecurity is
        // id 1, matching the cases in onFieldChange.
        super(bindingComponent, root, 2
            , (COUICardListSelectedItemLayout) bindings[0]
            , (TextView) bindings[2]
            );
        this.cardLayout.setTag(null);
        this.mboundView1 = (com.android.email.signature.TwoStateTextView) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        // listeners
        mCallback2 = new com.android.email.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 is part of every mask checked in executeBindings (0x17, 0x15, 0x16, 0x10),
                // so a full rebind redoes everything; the plain assignment also replaces the
                // initial -1L.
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
        // Routes a variable id to its setter; any other id returns false.
        if (BR.signature == variableId) {
            setSignature((com.android.email.signature.Signature) variable);
        }
        else if (BR.callback == variableId) {
            setCallback((com.android.email.signature.SignatureDetailFragment.Callback) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setSignature(@Nullable com.android.email.signature.Signature Signature) {
        this.signature = Signature;
        synchronized(this) {
            // 0x4 sits in both 0x15 and 0x16, so a new signature re-reads and re-registers both
            // LiveData without touching the click listener.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.signature);
        super.requestRebind();
    }
    @Override
    public void setCallback(@Nullable com.android.email.signature.SignatureDetailFragment.Callback Callback) {
        this.callback = Callback;
        synchronized(this) {
            // 0x8 is in none of the masks in executeBindings, so no view is updated; that is
            // enough because onClicked reads this.callback when a click arrives.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.callback);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The ids come from updateLiveDataRegistration in executeBindings: 0 maps to bit 0x1 and 1
        // maps to 0x2; any other id returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeSignatureStyle((androidx.lifecycle.MediatorLiveData<java.lang.Integer>) object, fieldId);
            case 1 :
                return onChangeSignatureInformationSecurity((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeSignatureStyle(androidx.lifecycle.MediatorLiveData<java.lang.Integer> SignatureStyle, int fieldId) {
        // Only fieldId 0 counts as a change; returning true tells the base class a rebind is
        // needed.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSignatureInformationSecurity(androidx.lifecycle.MutableLiveData<java.lang.Boolean> SignatureInformationSecurity, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies and clears the flags in one locked step, so changes that arrive during the pass
        // start a new pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        androidx.lifecycle.MediatorLiveData<java.lang.Integer> signatureStyle = null;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> signatureInformationSecurity = null;
        com.android.email.signature.Signature signature = this.signature;
        int signatureStyleViewVISIBLEViewGone = 0;
        boolean signatureInformationSecurityBooleanBoolean = false;
        // Holds mCallback2, not the Callback field; the Callback is reached only through
        // onClicked.
        android.view.View.OnClickListener callback = this.mCallback2;

        // 0x17 covers every bit except 0x8, so a callback-only change skips the reads. For
        // example, a change of informationSecurity sets 0x2, which hits 0x16 but not 0x15, so only
        // the boolean is re-read.
        if ((dirtyFlags & 0x17L) != 0) {
                if ((dirtyFlags & 0x15L) != 0) {

                        if (signature != null) {
                            // read signature.styleInfo
                            signatureStyle = signature.getStyle();
                        }
                    // Registration runs even when the LiveData is null, so the previous
                    // signature's style LiveData stops reporting; safeUnbox then turns a missing
                    // value into 0.
                    updateLiveDataRegistration(0, signatureStyle);

                        // read safeUnbox(signature.styleInfo.getValue())
                        signatureStyleViewVISIBLEViewGone = androidx.databinding.ViewDataBinding.safeUnbox(signatureStyle != null ? signatureStyle.getValue() : null);
                }
                if ((dirtyFlags & 0x16L) != 0) {

                        if (signature != null) {
                            // read signature.informationSecurity
                            signatureInformationSecurity = signature.getInformationSecurity();
                        }
                    // With no signature, no LiveData or no value, safeUnbox gives false.
                    updateLiveDataRegistration(1, signatureInformationSecurity);

                        // read safeUnbox(signature.informationSecurity.getValue())
                        signatureInformationSecurityBooleanBoolean = androidx.databinding.ViewDataBinding.safeUnbox(signatureInformationSecurity != null ? signatureInformationSecurity.getValue() : null);
                }
        }
        // Set only under 0x10; because mCallback2 never changes, attaching it once after
        // invalidateAll is enough.
        if ((dirtyFlags & 0x10L) != 0) {
            this.cardLayout.setOnClickListener(callback);
        }
        if ((dirtyFlags & 0x15L) != 0) {
            // The style int goes to setVisibleIfNotZero for the whole card; with no signature it
            // is 0.
            com.android.email.signature.SignatureBindingAdapterKt.setVisibleIfNotZero(this.cardLayout, signatureStyleViewVISIBLEViewGone);
        }
        if ((dirtyFlags & 0x16L) != 0) {
            com.android.email.signature.SignatureBindingAdapterKt.setSafetyText(this.mboundView1, signatureInformationSecurityBooleanBoolean);
        }
    }
    @Override
    public final void onClicked(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        com.android.email.signature.SignatureDetailFragment.Callback callback = this.callback;
        // With no callback set, the click is ignored; otherwise the clicked view is passed on as
        // is.
        if (callback != null) {
            callback.onItemClick(callbackArg_0);
        }
    }
    /* flag mapping
        flag 0 (0x1L): signature.styleInfo
        flag 1 (0x2L): signature.informationSecurity
        flag 2 (0x4L): signature
        flag 3 (0x8L): callback
        flag 4 (0x10L): null
    flag mapping end*/
}
