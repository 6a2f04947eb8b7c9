/*
 * Declares the base data binding for a signature style list item. It exposes imgSignatureStyle and
 * holds bindable style, chosen and clickListener values, but declares a setter only for
 * clickListener. Both inflate methods inflate signature_style_list_item through
 * ViewDataBinding.inflateInternal and cast the result to this type.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.android.email.R;
import com.android.email.signature.SignatureImageView;

public abstract class SignatureStyleListItemBinding extends ViewDataBinding {
    @NonNull
    public final SignatureImageView imgSignatureStyle;
    @Bindable
    protected int style;
    @Bindable
    protected boolean chosen;
    @Bindable
    protected View.OnClickListener clickListener;
    protected SignatureStyleListItemBinding(Object _bindingComponent, View _root, int _localFieldCount
        , SignatureImageView imgSignatureStyle
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.imgSignatureStyle = imgSignatureStyle;
    }
    public abstract void setClickListener(@Nullable View.OnClickListener clickListener);
    @NonNull
    public static SignatureStyleListItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses whatever default component DataBindingUtil currently holds, which is null if none
        // was set.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static SignatureStyleListItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The cast throws ClassCastException if the binding made for this layout is not a
        // SignatureStyleListItemBinding.
        return ((SignatureStyleListItemBinding)ViewDataBinding.inflateInternal(inflater, R.layout.signature_style_list_item, root, attachToRoot, component));
    }

}
