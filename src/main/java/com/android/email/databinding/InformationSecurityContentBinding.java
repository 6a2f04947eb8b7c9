package com.android.email.databinding;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.android.email.signature.Signature;

/**
 * Data binding of information_security_content, the explanation included in the information
 * security screen; the screen hands it the edited signature.
 */
public abstract class InformationSecurityContentBinding extends ViewDataBinding {
  @Bindable
  protected Signature mSignature;

  protected InformationSecurityContentBinding(Object _bindingComponent, View _root,
      int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setSignature(@Nullable Signature signature);

  @Nullable
  public Signature getSignature() {
    return mSignature;
  }
}
