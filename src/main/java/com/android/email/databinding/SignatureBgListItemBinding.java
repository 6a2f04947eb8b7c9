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
import com.android.email.signature.CircularImageView;

public abstract class SignatureBgListItemBinding extends ViewDataBinding {
  @NonNull
  public final CircularImageView circleImage;

  /**
   * Read by the concrete binding and applied to circleImage as its chosen state.
   */
  @Bindable
  protected boolean selected;

  @Bindable
  protected View.OnClickListener clickListener;

  @Bindable
  protected int colorValue;

  /**
   * The caller passes _localFieldCount as the number of observable slots; the single view comes in
   * already located.
   */
  protected SignatureBgListItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CircularImageView circleImage) {
    super(_bindingComponent, _root, _localFieldCount);
    this.circleImage = circleImage;
  }

  public abstract void setClickListener(@Nullable View.OnClickListener clickListener);

  @NonNull
  public static SignatureBgListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the process-wide default DataBindingComponent, so any binding adapters set on it apply
    // to this item.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static SignatureBgListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the inflated view is added to root; passing a null root leaves layout
    // params unresolved.
    return ViewDataBinding.inflateInternal(inflater, R.layout.signature_bg_list_item, root, attachToRoot, component);
  }
}
