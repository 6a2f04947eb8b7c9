/*
 * Declares the typed view fields and bindable variables of one event row: a selectable card layout
 * with a reminder text and a secondary text. A subclass stores the three variables and pushes them
 * to these views.
 */
package com.android.email.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.android.email.compose.event.EventViewModel;
import com.garberex.appcompat.cardlist.COUICardListSelectedItemLayout;

public abstract class ComposeEventItemBinding extends ViewDataBinding {
    @NonNull
    public final COUICardListSelectedItemLayout timeRemind;
    @NonNull
    public final TextView reminderText;
    @NonNull
    public final TextView secondaryText;
    @Bindable
    protected int mPosition;
    @Bindable
    protected android.view.View.OnClickListener mClickListener;
    @Bindable
    protected EventViewModel mViewModel;
    /**
     * _localFieldCount is the number of observable local fields; the subclass passes 0.
     */
    protected ComposeEventItemBinding(Object _bindingComponent, View _root, int _localFieldCount
        , COUICardListSelectedItemLayout timeRemind
        , TextView reminderText
        , TextView secondaryText
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.timeRemind = timeRemind;
        this.reminderText = reminderText;
        this.secondaryText = secondaryText;
    }
    public abstract void setPosition(int Position);
    public abstract void setClickListener(@Nullable android.view.View.OnClickListener ClickListener);
    public abstract void setViewModel(@Nullable EventViewModel ViewModel);
}
