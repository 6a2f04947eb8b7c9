package com.android.email.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.android.email.signature.Signature;
import com.android.email.signature.SignatureDisplayInfoItem;
import com.garberex.appcompat.cardlist.COUICardListSelectedItemLayout;

public abstract class SignatureDisplayInfoDetailBinding extends ViewDataBinding {
  @NonNull
  public final COUICardListSelectedItemLayout cardLayout;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final SignatureDisplayInfoItem firstItem;

  @NonNull
  public final SignatureDisplayInfoItem secondItem;

  @NonNull
  public final SignatureDisplayInfoItem thirdItem;

  /**
   * A null value is allowed; the parent binding passes null when no editable signature is
   * available.
   */
  @Bindable
  protected Signature signature;

  @Bindable
  protected View.OnClickListener clickListener;

  /**
   * The card, content layout and item rows arrive already resolved and are only stored here.
   */
  protected SignatureDisplayInfoDetailBinding(Object _bindingComponent, View _root,
      int _localFieldCount, COUICardListSelectedItemLayout cardLayout, LinearLayout contentLayout,
      SignatureDisplayInfoItem firstItem, SignatureDisplayInfoItem secondItem,
      SignatureDisplayInfoItem thirdItem) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cardLayout = cardLayout;
    this.contentLayout = contentLayout;
    this.firstItem = firstItem;
    this.secondItem = secondItem;
    this.thirdItem = thirdItem;
  }

  public abstract void setSignature(@Nullable Signature signature);

  public abstract void setClickListener(@Nullable View.OnClickListener clickListener);
}
