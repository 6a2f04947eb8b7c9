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

/**
 * Abstract data binding for the event compose fragment. Fields typed as bindings belong to
 * included layouts.
 */
public abstract class ComposeEventFragmentBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final ComposeEventTimeItemBinding endTimeItem;

  @NonNull
  public final View divider;

  @NonNull
  public final EnterSubject subjectEnter;

  @NonNull
  public final EnterSubject locationEnter;

  @NonNull
  public final LinearLayout timeLayout;

  @NonNull
  public final EventToolbarLayoutBinding toolbarBinding;

  @NonNull
  public final LinearLayout attendeesLayout;

  @NonNull
  public final LinearLayout actionLayout;

  @NonNull
  public final ComposeEventItemBinding itemBinding;

  @NonNull
  public final ComposeEventTimeItemBinding startTimeItem;

  @NonNull
  public final NestedScrollView scrollView;

  /**
   * Set through the abstract setters so the generated subclass can flag a rebind.
   */
  @Bindable
  protected EventViewModel mViewModel;

  @Bindable
  protected View.OnClickListener mClickHandler;

  /**
   * Parameter order differs from field order: startTimeItem follows endTimeItem, and scrollView
   * comes before actionLayout. Subclasses must pass views in this parameter order.
   */
  protected ComposeEventFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout contentLayout, ComposeEventTimeItemBinding endTimeItem,
      ComposeEventTimeItemBinding startTimeItem, View divider,
      EnterSubject subjectEnter, EnterSubject locationEnter, LinearLayout timeLayout,
      EventToolbarLayoutBinding toolbarBinding, LinearLayout attendeesLayout,
      NestedScrollView scrollView, LinearLayout actionLayout, ComposeEventItemBinding itemBinding) {
    super(_bindingComponent, _root, _localFieldCount);
    this.contentLayout = contentLayout;
    this.endTimeItem = endTimeItem;
    this.startTimeItem = startTimeItem;
    this.divider = divider;
    this.subjectEnter = subjectEnter;
    this.locationEnter = locationEnter;
    this.timeLayout = timeLayout;
    this.toolbarBinding = toolbarBinding;
    this.attendeesLayout = attendeesLayout;
    this.scrollView = scrollView;
    this.actionLayout = actionLayout;
    this.itemBinding = itemBinding;
  }

  /**
   * Both setters accept null.
   */
  public abstract void setViewModel(@Nullable EventViewModel viewModel);

  public abstract void setClickHandler(@Nullable View.OnClickListener clickHandler);
}
