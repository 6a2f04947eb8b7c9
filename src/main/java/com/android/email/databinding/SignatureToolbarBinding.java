/*
 * Abstract base for the toolbar binding that exposes the app bar, divider and toolbar views as
 * final fields and holds a bindable shadow flag. A subclass implements setShadowVisible.
 */
package com.android.email.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.garberex.appcompat.toolbar.COUIToolbar;
import com.google.android.material.appbar.AppBarLayout;

public abstract class SignatureToolbarBinding extends ViewDataBinding {

    @NonNull
    public final AppBarLayout appBarLayout;
    @NonNull
    public final View divider;
    @Bindable
    protected boolean mShadowVisible;
    @NonNull
    public final COUIToolbar toolbar;

    /**
     * Stores the views the subclass has already located and passes _localFieldCount to
     * ViewDataBinding unchanged.
     */
    protected SignatureToolbarBinding(Object _bindingComponent, View _root, int _localFieldCount, AppBarLayout appBarLayout, View divider, COUIToolbar toolbar) {
        super(_bindingComponent, _root, _localFieldCount);
        this.appBarLayout = appBarLayout;
        this.divider = divider;
        this.toolbar = toolbar;
    }

    public abstract void setShadowVisible(boolean shadowVisible);
}
