/*
 * Declares the typed views and bindable variables of one time row: date and time buttons, the
 * surrounding time group and a summary text. The subclass stores the position, click listener,
 * click callback and view model here and pushes them to the views.
 */
package com.android.email.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.android.email.compose.event.ComposeEventFragment;
import com.android.email.compose.event.EventTimeGroupLayout;
import com.android.email.compose.event.EventViewModel;
import com.garberex.appcompat.button.COUIButton;

public abstract class ComposeEventTimeItemBinding extends ViewDataBinding {
    @NonNull
    public final COUIButton btnDate;
    @NonNull
    public final COUIButton btnTime;
    @NonNull
    public final EventTimeGroupLayout timeGroup;
    @NonNull
    public final TextView summaryText;
    @Bindable
    protected int mPosition;
    @Bindable
    protected android.view.View.OnClickListener mClickListener;
    /**
     * The abstract setter for this field is setClickHandler; mClickListener has no abstract setter
     * here and is set only through the subclass.
     */
    @Bindable
    protected ComposeEventFragment.ClickCallback mClickCallback;
    @Bindable
    protected EventViewModel mViewModel;
    /**
     * The subclass passes 0 for _localFieldCount because it observes no fields.
     */
    protected ComposeEventTimeItemBinding(Object _bindingComponent, View _root, int _localFieldCount
        , COUIButton btnDate
        , COUIButton btnTime
        , EventTimeGroupLayout timeGroup
        , TextView summaryText
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnDate = btnDate;
        this.btnTime = btnTime;
        this.timeGroup = timeGroup;
        this.summaryText = summaryText;
    }
    public abstract void setPosition(int Position);
    public abstract void setClickHandler(@Nullable ComposeEventFragment.ClickCallback ClickCallback);
    public abstract void setViewModel(@Nullable EventViewModel ViewModel);
}
