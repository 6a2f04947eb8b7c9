/*
 * Declares the data-bound view set for the event form: fields for its cards, title and location
 * inputs, time and reminder rows and toolbar, plus two bindable slots for an EventViewModel and a
 * click listener. Subclasses supply the views through the constructor and implement the two
 * setters, while the getters here just return whatever the slots hold.
 */
package com.android.email.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.android.email.compose.EnterSubject;
import com.android.email.compose.event.EventViewModel;

public abstract class ComposeEventFragmentBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout dateCardBg;

  /**
   * Nested binding for an included time row; start and end share the ComposeEventTimeItemBinding
   * type, so swapping them in a constructor call still compiles.
   */
  @NonNull
  public final ComposeEventTimeItemBinding layoutEndTime;

  @NonNull
  public final View divider;

  @NonNull
  public final EnterSubject editTitle;

  @NonNull
  public final EnterSubject editLocation;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final EventToolbarLayoutBinding toolbarLayout;

  @NonNull
  public final LinearLayout locationCardBg;

  @NonNull
  public final LinearLayout scheduleNameCardBg;

  @NonNull
  public final ComposeEventItemBinding layoutReminder;

  @NonNull
  public final ComposeEventTimeItemBinding layoutStartTime;

  @NonNull
  public final NestedScrollView scrollView;

  /**
   * Null until a subclass's setViewModel stores a value; getViewModel returns it as is.
   */
  @Bindable
  protected EventViewModel mViewModel;

  /**
   * Likewise for the click listener, which is null both before any set and after setting null.
   */
  @Bindable
  protected View.OnClickListener mClickHandler;

  /**
   * Parameter order differs from field order: layoutStartTime follows layoutEndTime, and scrollView
   * comes before scheduleNameCardBg. Subclasses must pass views in this parameter order.
   */
  protected ComposeEventFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout dateCardBg, ComposeEventTimeItemBinding layoutEndTime,
      ComposeEventTimeItemBinding layoutStartTime, View divider,
      EnterSubject editTitle, EnterSubject editLocation, LinearLayout contentLayout,
      EventToolbarLayoutBinding toolbarLayout, LinearLayout locationCardBg,
      NestedScrollView scrollView, LinearLayout scheduleNameCardBg, ComposeEventItemBinding layoutReminder) {
    // Hands the binding component, root and local field count to ViewDataBinding before any field
    // is assigned, as Java requires of a super call.
    super(_bindingComponent, _root, _localFieldCount);
    this.dateCardBg = dateCardBg;
    this.layoutEndTime = layoutEndTime;
    this.layoutStartTime = layoutStartTime;
    this.divider = divider;
    this.editTitle = editTitle;
    this.editLocation = editLocation;
    this.contentLayout = contentLayout;
    this.toolbarLayout = toolbarLayout;
    this.locationCardBg = locationCardBg;
    this.scrollView = scrollView;
    this.scheduleNameCardBg = scheduleNameCardBg;
    this.layoutReminder = layoutReminder;
  }

  @Nullable
  public EventViewModel getViewModel() {
    return mViewModel;
  }

  @Nullable
  public View.OnClickListener getClickHandler() {
    return mClickHandler;
  }

  /**
   * Abstract here, so how a new value reaches the views is decided by the subclass.
   */
  public abstract void setViewModel(@Nullable EventViewModel viewModel);

  public abstract void setClickHandler(@Nullable View.OnClickListener clickHandler);
}
