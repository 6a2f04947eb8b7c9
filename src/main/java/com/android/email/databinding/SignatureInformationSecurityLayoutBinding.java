/*
 * Declares the base binding for the information security card. It fixes the card layout and the
 * title view for subclasses and holds the bindable signature and click callback; a subclass must
 * implement both setters.
 */
package com.android.email.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.android.email.signature.Signature;
import com.android.email.signature.SignatureDetailFragment;
import com.garberex.appcompat.cardlist.COUICardListSelectedItemLayout;

public abstract class SignatureInformationSecurityLayoutBinding extends ViewDataBinding {
    @NonNull
    public final COUICardListSelectedItemLayout cardLayout;
    @NonNull
    public final TextView titleView;
    /**
     * SignatureInformationSecurityLayoutBindingImpl writes these two fields only in its setters,
     * which also set the dirty bits that drive rebinding.
     */
    @Bindable
    protected Signature signature;
    @Bindable
    protected SignatureDetailFragment.Callback callback;
    protected SignatureInformationSecurityLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount
        , COUICardListSelectedItemLayout cardLayout
        , TextView titleView
    ) {
        // _localFieldCount is the number of LiveData slots the subclass registers; the Impl passes
        // 2.
        super(_bindingComponent, _root, _localFieldCount);
        this.cardLayout = cardLayout;
        this.titleView = titleView;
    }
    public abstract void setSignature(@Nullable Signature signature);
    public abstract void setCallback(@Nullable SignatureDetailFragment.Callback callback);
}
