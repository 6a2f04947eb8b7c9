/*
 * Keeps the signature detail card's views in step with a Signature whose fields are LiveData, in
 * both directions. Setters and LiveData callbacks only set bits in mDirtyFlags and ask for a
 * rebind. executeBindings later takes and clears those bits, then re-reads and re-applies just the
 * groups whose bits are set. Each of the nine LiveData fields is registered under its own local
 * field id, 0 to 8, and onFieldChange maps a change on that id back to its bit. In the other
 * direction, seven InverseBindingListener fields are attached to the info items on a full rebind;
 * each reads an item's text and writes it into the matching MutableLiveData of the current
 * signature.
 */
package com.android.email.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.email.BR;
import com.android.email.R;
import com.garberex.appcompat.cardlist.COUICardListSelectedItemLayout;

/**
 * Besides the views held by its base class, it keeps the LinearLayout mboundView0, the
 * CoroutineImageView mboundView2 that gets the avatar, and four SignatureDisplayInfoItem views;
 * executeBindings gives mboundView6 to mboundView9 the company, office, address and signature
 * text.
 */
public class SignatureDisplayInfoDetailBindingImpl extends SignatureDisplayInfoDetailBinding  {

    /**
     * Null because the layout has no included layouts for mapBindings to resolve.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final com.android.email.signature.CoroutineImageView mboundView2;
    @NonNull
    private final com.android.email.signature.SignatureDisplayInfoItem mboundView6;
    @NonNull
    private final com.android.email.signature.SignatureDisplayInfoItem mboundView7;
    @NonNull
    private final com.android.email.signature.SignatureDisplayInfoItem mboundView8;
    @NonNull
    private final com.android.email.signature.SignatureDisplayInfoItem mboundView9;
    // dirty flag
    private long mDirtyFlags = -1L;

    static {
        sIncludes = null;
        // Slot 10 of the bindings array is found by view id rather than by tag; the constructor
        // hands that slot to the base class as its LinearLayout argument.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.information_layout, 10);
    }

    public SignatureDisplayInfoDetailBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 11 is the size of the bindings array, indexes 0 to 10, and it must cover every slot
        // the private constructor reads.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private SignatureDisplayInfoDetailBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 9 is the number of local fields, one for each LiveData id 0 to 8 that is passed to
        // updateLiveDataRegistration and switched on in onFieldChange; adding a tenth LiveData
        // would mean raising it.
        super(bindingComponent, root, 9
            , (COUICardListSelectedItemLayout) bindings[1]
            , (android.widget.LinearLayout) bindings[10]
            , (com.android.email.signature.SignatureDisplayInfoItem) bindings[4]
            , (com.android.email.signature.SignatureDisplayInfoItem) bindings[3]
            , (com.android.email.signature.SignatureDisplayInfoItem) bindings[5]
            );
        // mapBindings found these views through their layout tags; once each view is held in a
        // field, its tag is cleared with setTag(null).
        this.cardLayout.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (com.android.email.signature.CoroutineImageView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView6 = (com.android.email.signature.SignatureDisplayInfoItem) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView7 = (com.android.email.signature.SignatureDisplayInfoItem) bindings[7];
        this.mboundView7.setTag(null);
        this.mboundView8 = (com.android.email.signature.SignatureDisplayInfoItem) bindings[8];
        this.mboundView8.setTag(null);
        this.mboundView9 = (com.android.email.signature.SignatureDisplayInfoItem) bindings[9];
        this.mboundView9.setTag(null);
        this.firstItem.setTag(null);
        this.secondItem.setTag(null);
        this.thirdItem.setTag(null);
        // setRootTag stores this binding on the root view so it can be looked up from that view
        // later.
        setRootTag(root);
        // Runs last, after every view field is assigned, so the first executeBindings can reach
        // all of them. Java runs the field initialisers, including mDirtyFlags = -1L and the seven
        // InverseBindingListener fields, right after the base constructor returns, so those
        // listeners already exist at this point.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment rather than OR is enough here. Every mask tested in
                // executeBindings includes 0x800, so this one bit makes the next pass re-read all
                // nine LiveData, reset the click listener and attach the inverse listeners. It
                // also replaces the initial -1L.
                mDirtyFlags = 0x800L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts, including 0x400 on its own, even though that bit only reapplies
            // the click listener.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Routes a variable id to its setter and returns false for any other id, so the caller can
        // tell the value was not taken. A value of the wrong type fails the cast with
        // ClassCastException. For example, setVariable(13, listener) calls setClickListener and
        // returns true.
        if (BR.signature == variableId) {
            setSignature((com.android.email.signature.Signature) variable);
        }
        else if (13 == variableId) {
            setClickListener((android.view.View.OnClickListener) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setSignature(@Nullable com.android.email.signature.Signature Signature) {
        // The field is written before the flag, so a pass triggered by the flag reads the new
        // object.
        this.signature = Signature;
        synchronized(this) {
            // Bit 0x200 is in every LiveData mask (0xa01 to 0xb00) but not in 0xc00 or 0x800. A
            // new signature therefore makes all nine LiveData be read and registered again from
            // it, while the click listener and the inverse listeners stay as they are.
            mDirtyFlags |= 0x200L;
        }
        // Tells callbacks registered on this binding that BR.signature changed.
        notifyPropertyChanged(BR.signature);
        // requestRebind schedules executeBindings instead of running it now, so several setter
        // calls made before the pass fold into one update.
        super.requestRebind();
    }
    @Override
    public void setClickListener(@Nullable android.view.View.OnClickListener ClickListener) {
        this.clickListener = ClickListener;
        synchronized(this) {
            // Bit 0x400 appears only in mask 0xc00, so a new listener touches nothing but
            // cardLayout's click listener.
            mDirtyFlags |= 0x400L;
        }
        // Uses the same id 13 that setVariable routes to setClickListener.
        notifyPropertyChanged(13);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the id under which executeBindings registered the LiveData, and each
        // case sets bit 1 << id. For example, phone is registered as 6 and sets 0x40. Unknown ids
        // return false, so nothing is scheduled.
        switch (localFieldId) {
            case 0 :
                return onChangeSignatureAvatar((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeSignatureStyle((androidx.lifecycle.MediatorLiveData<java.lang.Integer>) object, fieldId);
            case 2 :
                return onChangeSignatureCompany((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 3 :
                return onChangeSignatureEmail((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 4 :
                return onChangeSignatureName((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 5 :
                return onChangeSignatureSignature((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 6 :
                return onChangeSignaturePhone((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 7 :
                return onChangeSignatureAddress((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 8 :
                return onChangeSignatureOffice((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeSignatureAvatar(androidx.lifecycle.MutableLiveData<java.lang.String> SignatureAvatar, int fieldId) {
        // Only fieldId 0 is treated as a change; any other id returns false and leaves the flags
        // alone. Returning true tells the base class that a rebind is needed.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSignatureStyle(androidx.lifecycle.MediatorLiveData<java.lang.Integer> SignatureStyle, int fieldId) {
        // Style is registered as id 1 in executeBindings, so its change sets 0x2; the seven
        // handlers below follow the same pattern, each with its own bit.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSignatureCompany(androidx.lifecycle.MutableLiveData<java.lang.String> SignatureCompany, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSignatureEmail(androidx.lifecycle.MutableLiveData<java.lang.String> SignatureEmail, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSignatureName(androidx.lifecycle.MutableLiveData<java.lang.String> SignatureName, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSignatureSignature(androidx.lifecycle.MutableLiveData<java.lang.String> SignatureSignature, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSignaturePhone(androidx.lifecycle.MutableLiveData<java.lang.String> SignaturePhone, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSignatureAddress(androidx.lifecycle.MutableLiveData<java.lang.String> SignatureAddress, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSignatureOffice(androidx.lifecycle.MutableLiveData<java.lang.String> SignatureOffice, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flags are copied and cleared in one locked step. A change that lands while this pass
        // runs sets fresh bits and asks for another pass, so it is not lost between the read and
        // the clear.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Reading the fields once keeps the whole pass on one signature and one listener, even if
        // a setter runs meanwhile.
        com.android.email.signature.Signature signature = this.signature;
        android.view.View.OnClickListener clickListener = this.clickListener;
        // These defaults apply when the signature or a LiveData is null: style 0 and null strings.
        // A value outside the dirty groups keeps its default, but its view is not touched either,
        // because each apply block below tests the same mask as its read.
        int signatureStyleIntValue = 0;
        java.lang.String signatureAvatarStringValue = null;
        java.lang.String signatureCompanyStringValue = null;
        java.lang.String signatureEmailStringValue = null;
        java.lang.String signatureNameStringValue = null;
        java.lang.String signatureSignatureStringValue = null;
        java.lang.String signaturePhoneStringValue = null;
        java.lang.String signatureAddressStringValue = null;
        java.lang.String signatureOfficeStringValue = null;

        // 0xbff is every bit except 0x400, so a change of the click listener alone skips all
        // LiveData reads.
        if ((dirtyFlags & 0xbffL) != 0) {
            // 0xa01 is 0x800 | 0x200 | 0x1, so the avatar is read on a full rebind, after
            // setSignature, or when the avatar LiveData itself changes. A change of the phone
            // LiveData (0x40), for example, does not reach here.
            if ((dirtyFlags & 0xa01L) != 0) {
                androidx.lifecycle.LiveData<java.lang.String> signatureAvatar = null;
                if (signature != null) {
                    // read signature.avatar
                    signatureAvatar = signature.getAvatar();
                }
                // Registration runs even when signatureAvatar is null, so the avatar LiveData of a
                // previous signature stops reporting under id 0; the id must match case 0 in
                // onFieldChange.
                updateLiveDataRegistration(0, signatureAvatar);
                if (signatureAvatar != null) {
                    // read signature.avatar.getValue()
                    signatureAvatarStringValue = signatureAvatar.getValue();
                }
            }
            if ((dirtyFlags & 0xa02L) != 0) {
                androidx.lifecycle.LiveData<java.lang.Integer> signatureStyle = null;
                if (signature != null) {
                    // read signature.styleInfo
                    signatureStyle = signature.getStyle();
                }
                // safeUnbox turns a null signature, a null LiveData or a null value into 0, so
                // with no signature the style handed to setCardStyle and setVisibleIfNotZero is 0.
                updateLiveDataRegistration(1, signatureStyle);
                // read safeUnbox(signature.styleInfo.getValue())
                signatureStyleIntValue = androidx.databinding.ViewDataBinding.safeUnbox(signatureStyle != null ? signatureStyle.getValue() : null);
            }
            if ((dirtyFlags & 0xa04L) != 0) {
                androidx.lifecycle.LiveData<java.lang.String> signatureCompany = null;
                if (signature != null) {
                    // read signature.company
                    signatureCompany = signature.getCompany();
                }
                updateLiveDataRegistration(2, signatureCompany);
                if (signatureCompany != null) {
                    // read signature.company.getValue()
                    signatureCompanyStringValue = signatureCompany.getValue();
                }
            }
            if ((dirtyFlags & 0xa08L) != 0) {
                androidx.lifecycle.LiveData<java.lang.String> signatureEmail = null;
                if (signature != null) {
                    // read signature.email
                    signatureEmail = signature.getEmail();
                }
                updateLiveDataRegistration(3, signatureEmail);
                if (signatureEmail != null) {
                    // read signature.email.getValue()
                    signatureEmailStringValue = signatureEmail.getValue();
                }
            }
            if ((dirtyFlags & 0xa10L) != 0) {
                androidx.lifecycle.LiveData<java.lang.String> signatureName = null;
                if (signature != null) {
                    // read signature.name
                    signatureName = signature.getName();
                }
                updateLiveDataRegistration(4, signatureName);
                if (signatureName != null) {
                    // read signature.name.getValue()
                    signatureNameStringValue = signatureName.getValue();
                }
            }
            if ((dirtyFlags & 0xa20L) != 0) {
                androidx.lifecycle.LiveData<java.lang.String> signatureSignature = null;
                if (signature != null) {
                    // read signature.signature
                    signatureSignature = signature.getSignature();
                }
                updateLiveDataRegistration(5, signatureSignature);
                if (signatureSignature != null) {
                    // read signature.signature.getValue()
                    signatureSignatureStringValue = signatureSignature.getValue();
                }
            }
            if ((dirtyFlags & 0xa40L) != 0) {
                androidx.lifecycle.LiveData<java.lang.String> signaturePhone = null;
                if (signature != null) {
                    // read signature.phone
                    signaturePhone = signature.getPhone();
                }
                updateLiveDataRegistration(6, signaturePhone);
                if (signaturePhone != null) {
                    // read signature.phone.getValue()
                    signaturePhoneStringValue = signaturePhone.getValue();
                }
            }
            if ((dirtyFlags & 0xa80L) != 0) {
                androidx.lifecycle.LiveData<java.lang.String> signatureAddress = null;
                if (signature != null) {
                    // read signature.address
                    signatureAddress = signature.getAddress();
                }
                updateLiveDataRegistration(7, signatureAddress);
                if (signatureAddress != null) {
                    // read signature.address.getValue()
                    signatureAddressStringValue = signatureAddress.getValue();
                }
            }
            // The office bit 0x100 shares a hex digit with 0x800 and 0x200, so its mask 0x800 +
            // 0x200 + 0x100 reads 0xb00 rather than following the 0xa.. pattern of the others.
            if ((dirtyFlags & 0xb00L) != 0) {
                androidx.lifecycle.LiveData<java.lang.String> signatureOffice = null;
                if (signature != null) {
                    // read signature.office
                    signatureOffice = signature.getOffice();
                }
                updateLiveDataRegistration(8, signatureOffice);
                if (signatureOffice != null) {
                    // read signature.office.getValue()
                    signatureOfficeStringValue = signatureOffice.getValue();
                }
            }
        }
        // 0xc00 is 0x800 | 0x400, so the click listener is set on a full rebind or after
        // setClickListener, but not after setSignature. A null listener is passed on as is.
        if ((dirtyFlags & 0xc00L) != 0) {
            this.cardLayout.setOnClickListener(clickListener);
        }
        // One style value drives both the card style of cardLayout and the visibility call on the
        // root mboundView0.
        if ((dirtyFlags & 0xa02L) != 0) {
            com.android.email.signature.SignatureBindingAdapterKt.setCardStyle(this.cardLayout, signatureStyleIntValue);
            com.android.email.signature.SignatureBindingAdapterKt.setVisibleIfNotZero(this.mboundView0, signatureStyleIntValue);
        }
        if ((dirtyFlags & 0xa01L) != 0) {
            // Receives null when there is no signature or no avatar value.
            com.android.email.signature.SignatureBindingAdapterKt.setImageData(this.mboundView2, signatureAvatarStringValue);
        }
        if ((dirtyFlags & 0xa04L) != 0) {
            com.android.email.signature.SignatureBindingAdapterKt.setContent(this.mboundView6, signatureCompanyStringValue);
        }
        // The inverse listeners are attached only under 0x800, that is, after invalidateAll. They
        // need no re-attaching when the signature changes, because each one reads this.signature
        // at the moment it fires.
        if ((dirtyFlags & 0x800L) != 0) {
            com.android.email.signature.SignatureBindingAdapterKt.bindContentListener(this.mboundView6, mboundView6androidComEmailSignatureSignatureDisplayInfoItemContentAttrChanged);
            com.android.email.signature.SignatureBindingAdapterKt.bindContentListener(this.mboundView7, mboundView7androidComEmailSignatureSignatureDisplayInfoItemContentAttrChanged);
            com.android.email.signature.SignatureBindingAdapterKt.bindContentListener(this.mboundView8, mboundView8androidComEmailSignatureSignatureDisplayInfoItemContentAttrChanged);
            com.android.email.signature.SignatureBindingAdapterKt.bindContentListener(this.mboundView9, mboundView9androidComEmailSignatureSignatureDisplayInfoItemContentAttrChanged);
            com.android.email.signature.SignatureBindingAdapterKt.bindContentListener(this.firstItem, firstItemandroidComEmailSignatureSignatureDisplayInfoItemContentAttrChanged);
            com.android.email.signature.SignatureBindingAdapterKt.bindContentListener(this.secondItem, secondItemandroidComEmailSignatureSignatureDisplayInfoItemContentAttrChanged);
            com.android.email.signature.SignatureBindingAdapterKt.bindContentListener(this.thirdItem, thirdItemandroidComEmailSignatureSignatureDisplayInfoItemContentAttrChanged);
        }
        // Each apply block tests the same mask as the read of its value, so a view is only ever
        // handed a string computed in this pass.
        if ((dirtyFlags & 0xb00L) != 0) {
            com.android.email.signature.SignatureBindingAdapterKt.setContent(this.mboundView7, signatureOfficeStringValue);
        }
        if ((dirtyFlags & 0xa80L) != 0) {
            com.android.email.signature.SignatureBindingAdapterKt.setContent(this.mboundView8, signatureAddressStringValue);
        }
        if ((dirtyFlags & 0xa20L) != 0) {
            com.android.email.signature.SignatureBindingAdapterKt.setContent(this.mboundView9, signatureSignatureStringValue);
        }
        if ((dirtyFlags & 0xa08L) != 0) {
            com.android.email.signature.SignatureBindingAdapterKt.setContent(this.firstItem, signatureEmailStringValue);
        }
        if ((dirtyFlags & 0xa10L) != 0) {
            com.android.email.signature.SignatureBindingAdapterKt.setContent(this.secondItem, signatureNameStringValue);
        }
        if ((dirtyFlags & 0xa40L) != 0) {
            com.android.email.signature.SignatureBindingAdapterKt.setContent(this.thirdItem, signaturePhoneStringValue);
        }
    }
    /**
     * Writes the text of mboundView6 back into signature.company. Nothing is stored if there is no
     * signature or its company LiveData is null. MutableLiveData.setValue must be called on the
     * main thread.
     */
    private androidx.databinding.InverseBindingListener mboundView6androidComEmailSignatureSignatureDisplayInfoItemContentAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of signature.company
            java.lang.String callbackArg_0 = com.android.email.signature.SignatureBindingAdapterKt.readContent(mboundView6);
            // localize variables for thread safety
            com.android.email.signature.Signature signature = SignatureDisplayInfoDetailBindingImpl.this.signature;
            if (signature != null) {
                androidx.lifecycle.MutableLiveData<java.lang.String> signatureCompany = signature.getCompany();
                // try to push a value to signature.company
                if (signatureCompany != null) {
                    // While the company LiveData is registered, this write can come back through
                    // onFieldChange as bit 0x4, which later hands mboundView6 the same text
                    // through setContent.
                    signatureCompany.setValue(callbackArg_0);
                }
            }
        }
    };
    /**
     * Same pattern for mboundView7, written into signature.office; with no signature the edit is
     * dropped.
     */
    private androidx.databinding.InverseBindingListener mboundView7androidComEmailSignatureSignatureDisplayInfoItemContentAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of signature.office
            java.lang.String callbackArg_0 = com.android.email.signature.SignatureBindingAdapterKt.readContent(mboundView7);
            // localize variables for thread safety
            com.android.email.signature.Signature signature = SignatureDisplayInfoDetailBindingImpl.this.signature;
            if (signature != null) {
                androidx.lifecycle.MutableLiveData<java.lang.String> signatureOffice = signature.getOffice();
                // try to push a value to signature.office
                if (signatureOffice != null) {
                    signatureOffice.setValue(callbackArg_0);
                }
            }
        }
    };
    /**
     * Same pattern for mboundView8, written into signature.address.
     */
    private androidx.databinding.InverseBindingListener mboundView8androidComEmailSignatureSignatureDisplayInfoItemContentAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of signature.address
            java.lang.String callbackArg_0 = com.android.email.signature.SignatureBindingAdapterKt.readContent(mboundView8);
            // localize variables for thread safety
            com.android.email.signature.Signature signature = SignatureDisplayInfoDetailBindingImpl.this.signature;
            if (signature != null) {
                androidx.lifecycle.MutableLiveData<java.lang.String> signatureAddress = signature.getAddress();
                // try to push a value to signature.address
                if (signatureAddress != null) {
                    signatureAddress.setValue(callbackArg_0);
                }
            }
        }
    };
    /**
     * Same pattern for mboundView9, written into the signature's own signature LiveData.
     */
    private androidx.databinding.InverseBindingListener mboundView9androidComEmailSignatureSignatureDisplayInfoItemContentAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of signature.signature
            java.lang.String callbackArg_0 = com.android.email.signature.SignatureBindingAdapterKt.readContent(mboundView9);
            // localize variables for thread safety
            com.android.email.signature.Signature signature = SignatureDisplayInfoDetailBindingImpl.this.signature;
            if (signature != null) {
                androidx.lifecycle.MutableLiveData<java.lang.String> signatureSignature = signature.getSignature();
                // try to push a value to signature.signature
                if (signatureSignature != null) {
                    signatureSignature.setValue(callbackArg_0);
                }
            }
        }
    };
    /**
     * Same pattern for firstItem, written into signature.email.
     */
    private androidx.databinding.InverseBindingListener firstItemandroidComEmailSignatureSignatureDisplayInfoItemContentAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of signature.email
            java.lang.String callbackArg_0 = com.android.email.signature.SignatureBindingAdapterKt.readContent(firstItem);
            // localize variables for thread safety
            com.android.email.signature.Signature signature = SignatureDisplayInfoDetailBindingImpl.this.signature;
            if (signature != null) {
                androidx.lifecycle.MutableLiveData<java.lang.String> signatureEmail = signature.getEmail();
                // try to push a value to signature.email
                if (signatureEmail != null) {
                    signatureEmail.setValue(callbackArg_0);
                }
            }
        }
    };
    /**
     * Same pattern for secondItem, written into signature.name.
     */
    private androidx.databinding.InverseBindingListener secondItemandroidComEmailSignatureSignatureDisplayInfoItemContentAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of signature.name
            java.lang.String callbackArg_0 = com.android.email.signature.SignatureBindingAdapterKt.readContent(secondItem);
            // localize variables for thread safety
            com.android.email.signature.Signature signature = SignatureDisplayInfoDetailBindingImpl.this.signature;
            if (signature != null) {
                androidx.lifecycle.MutableLiveData<java.lang.String> signatureName = signature.getName();
                // try to push a value to signature.name
                if (signatureName != null) {
                    signatureName.setValue(callbackArg_0);
                }
            }
        }
    };
    /**
     * Same pattern for thirdItem, written into signature.phone.
     */
    private androidx.databinding.InverseBindingListener thirdItemandroidComEmailSignatureSignatureDisplayInfoItemContentAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of signature.phone
            java.lang.String callbackArg_0 = com.android.email.signature.SignatureBindingAdapterKt.readContent(thirdItem);
            // localize variables for thread safety
            com.android.email.signature.Signature signature = SignatureDisplayInfoDetailBindingImpl.this.signature;
            if (signature != null) {
                androidx.lifecycle.MutableLiveData<java.lang.String> signaturePhone = signature.getPhone();
                // try to push a value to signature.phone
                if (signaturePhone != null) {
                    signaturePhone.setValue(callbackArg_0);
                }
            }
        }
    };
    /* flag mapping
        flag 0 (0x1L): signature.avatar
        flag 1 (0x2L): signature.styleInfo
        flag 2 (0x4L): signature.company
        flag 3 (0x8L): signature.email
        flag 4 (0x10L): signature.name
        flag 5 (0x20L): signature.signature
        flag 6 (0x40L): signature.phone
        flag 7 (0x80L): signature.address
        flag 8 (0x100L): signature.office
        flag 9 (0x200L): signature
        flag 10 (0x400L): clickListener
        flag 11 (0x800L): null
    flag mapping end*/
}
