package com.android.email.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.android.email.BR;
import com.android.email.signature.CircularImageView;
import com.android.email.signature.SignatureBindingAdapterKt;

public class SignatureBgListItemBindingImpl extends SignatureBgListItemBinding {
  @Nullable
  private static final IncludedLayouts includedLayouts = null;

  @Nullable
  private static final SparseIntArray viewIdMap = null;

  // 0x1: selected, 0x2: clickListener, 0x8: full rebind
  private long dirtyFlags = -1;
  public SignatureBgListItemBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // mapBindings walks root and fills a one-slot array; slot 0 is the root itself, which is the
    // CircularImageView.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 1, includedLayouts, viewIdMap));
  }

  private SignatureBgListItemBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // A local field count of 0 matches onFieldChange having no observable fields to handle.
    super(bindingComponent, root, 0
        , (CircularImageView) bindings[0]
        );
    // Clearing the tag that mapBindings relied on frees the view's tag for other use.
    this.circleImage.setTag(null);
    setRootTag(root);
    // Sets the full-rebind bit so the first executeBindings applies both the listener and the
    // selected state.
    invalidateAll();
  }

  @Override
  public boolean hasPendingBindings() {
    // Read under the lock because setters may write dirtyFlags from another thread.
    synchronized(this) {
        if (dirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Replaces, rather than ORs, the flags: 8 alone satisfies both masks used in
      // executeBindings, 0x9 and 0xa.
      dirtyFlags = 8;
    }
    requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // variable ids: 10 selected, 8 clickListener, 16 colorValue
    if (10 == variableId) {
      // The cast unboxes, so a null variable for this id throws NullPointerException.
      setSelected((Boolean) variable);
    }
    else if (BR.clickListener == variableId) {
      setClickListener((View.OnClickListener) variable);
    }
    else if (16 == variableId) {
      // Unboxing here also throws on a null variable.
      setColorValue((Integer) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  public void setSelected(boolean Selected) {
    // The field is written before the dirty bit so a rebind triggered by another setter still
    // reads the new value.
    this.selected = Selected;
    synchronized(this) {
      dirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(10);
    super.requestRebind();
  }
  @Override
  public void setClickListener(@Nullable View.OnClickListener ClickListener) {
    this.clickListener = ClickListener;
    synchronized(this) {
      dirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(BR.clickListener);
    super.requestRebind();
  }
  public void setColorValue(int ColorValue) {
    // Only the field changes here; no dirty bit is set and no rebind is requested.
    this.colorValue = ColorValue;
  }

  @Override
  protected void executeBindings() {
    // The snapshot is taken and cleared under the lock, so a setter that runs during this method
    // sets fresh bits and causes another pass instead of being lost.
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    boolean selected = this.selected;
    View.OnClickListener clickListener = this.clickListener;
    // 0x9 is selected (0x1) or full rebind (0x8); for example, after setSelected(true) the flags
    // are 0x1, so 0x1 & 0x9 is non-zero and setChosen runs, while 0x1 & 0xa is zero and the
    // listener is left alone.
    long j3 = dirtyFlags & 0x9L;
    // 0xa is clickListener (0x2) or full rebind (0x8).
    if ((dirtyFlags & 0xaL) != 0) {
        this.circleImage.setOnClickListener(clickListener);
    }
    if (j3 != 0) {
        SignatureBindingAdapterKt.setChosen(this.circleImage, selected);
    }
  }


}
