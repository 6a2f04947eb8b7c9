package com.android.email.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.android.email.BR;
import com.android.email.signature.Signature;

/** Binds information_security_content: its root carries the tag, nothing else is bound. */
public class InformationSecurityContentBindingImpl extends InformationSecurityContentBinding {
  // 0x1 signature, 0x2 invalidateAll
  private long mDirtyFlags = -1L;

  public InformationSecurityContentBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    super(bindingComponent, root, 0);
    root.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      return mDirtyFlags != 0;
    }
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    if (BR.signature == variableId) {
      setSignature((Signature) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setSignature(@Nullable Signature signature) {
    this.mSignature = signature;
    synchronized (this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.signature);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      mDirtyFlags = 0;
    }
  }
}
