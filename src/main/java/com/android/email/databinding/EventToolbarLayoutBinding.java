package com.android.email.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.garberex.appcompat.toolbar.COUIToolbar;
import com.google.android.material.appbar.AppBarLayout;

/** Data binding of event_toolbar_layout, the app bar included at the top of the event editor. */
public abstract class EventToolbarLayoutBinding extends ViewDataBinding {
  @NonNull
  public final COUIToolbar toolbar;

  @NonNull
  public final AppBarLayout toolbarContainer;

  protected EventToolbarLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      COUIToolbar toolbar, AppBarLayout toolbarContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.toolbar = toolbar;
    this.toolbarContainer = toolbarContainer;
  }
}
