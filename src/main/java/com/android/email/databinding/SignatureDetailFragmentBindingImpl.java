package com.android.email.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.android.email.BR;
import com.android.email.R;
import com.android.email.signature.Signature;
import com.android.email.signature.SignatureBindingAdapterKt;
import com.android.email.signature.SignatureViewModel;
import com.android.email.signature.SignatureWebView;
import com.android.email.ui.CloseDialogCoordinatorLayout;

public class SignatureDetailFragmentBindingImpl extends SignatureDetailFragmentBinding {
  @Nullable
  private static final IncludedLayouts includedLayouts;

  @Nullable
  private static final SparseIntArray viewIdMap;

  /**
   * Fires when leftRecycler reports a new selection. Each null check ends the write quietly, so a
   * selection made before setViewModel, or while the signature or its background LiveData is
   * missing, is dropped. Once written, the background LiveData notifies slot 3 and the next pass
   * sets the same index back on leftRecycler.
   */
  private InverseBindingListener leftSelectionListener = new InverseBindingListener() {
    @Override
    public void onChange() {
        // Writes the item selected in leftRecycler back to the editable signature's background
        int callbackArg_0 = SignatureBindingAdapterKt.getSelectedItem(leftRecycler);
        SignatureViewModel viewModel = SignatureDetailFragmentBindingImpl.this.mViewModel;
        if (viewModel != null) {
            LiveData<Signature> viewModelEditableSignature = viewModel.getEditableSignature();
            if (viewModelEditableSignature != null) {
                Signature signature = viewModelEditableSignature.getValue();
                if (signature != null) {
                    MutableLiveData<Integer> viewModelEditableSignatureBackground = signature.getBackground();
                    if (viewModelEditableSignatureBackground != null) {
                        viewModelEditableSignatureBackground.setValue(callbackArg_0);
                    }
                }
            }
        }
    }
  };
  /**
   * Mirror of leftSelectionListener for rightRecycler and the signature's style LiveData; the
   * write returns through slot 2 and the 0xc6 branches.
   */
  private InverseBindingListener rightSelectionListener = new InverseBindingListener() {
    @Override
    public void onChange() {
        // Writes the item selected in rightRecycler back to the editable signature's style
        int callbackArg_0 = SignatureBindingAdapterKt.getSelectedItem(rightRecycler);
        SignatureViewModel viewModel = SignatureDetailFragmentBindingImpl.this.mViewModel;
        if (viewModel != null) {
            LiveData<Signature> viewModelEditableSignature = viewModel.getEditableSignature();
            if (viewModelEditableSignature != null) {
                Signature signature = viewModelEditableSignature.getValue();
                if (signature != null) {
                    MutableLiveData<Integer> viewModelEditableSignatureStyle = signature.getStyle();
                    if (viewModelEditableSignatureStyle != null) {
                        viewModelEditableSignatureStyle.setValue(callbackArg_0);
                    }
                }
            }
        }
    }
  };
  // 0x1-0x20: observed fields, 0x40: viewModel, 0x80: full rebind
  private long dirtyFlags = -1;
  static {
      // The binding array has 11 slots. Index 0 (the root) includes the toolbar layout at slot 6,
      // and index 1 (containerLayout) includes the display-info and security layouts at slots 7
      // and 8.
      includedLayouts = new IncludedLayouts(11);
      includedLayouts.setIncludes(
          0
          , new String[] {"signature_toolbar"}
          , new int[] {6}
          , new int[] {R.layout.signature_toolbar});
      includedLayouts.setIncludes(
          1
          , new String[] {"signature_display_info_detail", "signature_information_security_layout"}
          , new int[] {7, 8}
          , new int[] {R.layout.signature_display_info_detail,
              R.layout.signature_information_security_layout});
      // Views with no binding expression are found by id and stored at slots 9 (scrollView) and 10
      // (typeTitleText).
      viewIdMap = new SparseIntArray();
      viewIdMap.put(R.id.nested_scroll_view_container, 9);
      viewIdMap.put(R.id.tv_signature_type_title, 10);
  }
  public SignatureDetailFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // mapBindings walks the view tree once, filling all 11 slots, including child bindings for the
    // included layouts.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 11, includedLayouts, viewIdMap));
  }

  private SignatureDetailFragmentBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Six local field slots back the six onFieldChange cases. The array indices here must agree
    // with the tables in the static block.
    super(bindingComponent, root, 6
        , (CloseDialogCoordinatorLayout) bindings[0]
        , (SignatureDisplayInfoDetailBinding) bindings[7]
        , (SignatureInformationSecurityLayoutBinding) bindings[8]
        , (NestedScrollView) bindings[9]
        , (RecyclerView) bindings[5]
        , (RecyclerView) bindings[3]
        , (LinearLayout) bindings[1]
        , (SignatureToolbarBinding) bindings[6]
        , (TextView) bindings[4]
        , (TextView) bindings[10]
        , (SignatureWebView) bindings[2]
        );
    // Clearing tags frees views that mapBindings found by tag; setContainedBinding makes each
    // included binding report changes to this one.
    this.dialogLayout.setTag(null);
    setContainedBinding(this.displayInfoBinding);
    setContainedBinding(this.securityBinding);
    this.leftRecycler.setTag(null);
    this.rightRecycler.setTag(null);
    this.containerLayout.setTag(null);
    setContainedBinding(this.toolbarBinding);
    this.countText.setTag(null);
    this.webView.setTag(null);
    setRootTag(root);
    // Starts with full invalidation so the first executeBindings runs every branch, including
    // attaching the selection listeners.
    invalidateAll();
  }

  @Override
  public boolean hasPendingBindings() {
    // Own bits are checked first, and then each included binding, because their pending work only
    // runs through executeBindingsOn at the end of executeBindings.
    synchronized(this) {
        if (dirtyFlags != 0) {
            return true;
        }
    }
    if (toolbarBinding.hasPendingBindings()) {
        return true;
    }
    if (displayInfoBinding.hasPendingBindings()) {
        return true;
    }
    if (securityBinding.hasPendingBindings()) {
        return true;
    }
    return false;
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // 128 is 0x80, which appears in every mask in executeBindings. Assigning it discards any
      // single-field bits, since they add nothing to a full rebind.
      dirtyFlags = 128;
    }
    this.toolbarBinding.invalidateAll();
    this.displayInfoBinding.invalidateAll();
    this.securityBinding.invalidateAll();
    requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Slots 1 to 3 are filled by updateLiveDataRegistration in executeBindings: 1 is
    // editableSignature, 2 the style LiveData and 3 the background LiveData. Unknown slots report
    // no change.
    switch (localFieldId) {
      case 0 :
        return onChangeSecurityBinding((SignatureInformationSecurityLayoutBinding) object, fieldId);
      case 1 :
        return onChangeSignatureData((androidx.lifecycle.MutableLiveData<com.android.email.signature.Signature>) object, fieldId);
      case 2 :
        return onChangeLeftCountData((androidx.lifecycle.MediatorLiveData<java.lang.Integer>) object, fieldId);
      case 3 :
        return onChangeTypeCountData((androidx.lifecycle.MutableLiveData<java.lang.Integer>) object, fieldId);
      case 4 :
        return onChangeDisplayInfoBinding((SignatureDisplayInfoDetailBinding) object, fieldId);
      case 5 :
        return onChangeToolbarBinding((SignatureToolbarBinding) object, fieldId);
    }
    return false;
  }

  /**
   * Only fieldId 0 marks the binding dirty; other field ids are ignored and return false. No mask
   * in executeBindings tests 0x1, 0x10 or 0x20, so these bits only keep hasPendingBindings true
   * until the next pass.
   */
  private boolean onChangeSecurityBinding(
      SignatureInformationSecurityLayoutBinding securityBinding, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          dirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }

  /**
   * Bit 0x2 is in every value mask, so a new editableSignature value re-reads style and background
   * and re-pushes the signature.
   */
  private boolean onChangeSignatureData(
      androidx.lifecycle.MutableLiveData<com.android.email.signature.Signature> signatureData,
      int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          dirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }

  /**
   * Slot 2 holds the style LiveData, so bit 0x4 selects the style work: masks 0xce and 0xc6 match,
   * while 0xca and 0xc2 do not.
   */
  private boolean onChangeLeftCountData(
      androidx.lifecycle.MediatorLiveData<java.lang.Integer> leftCountData, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          dirtyFlags |= 0x4L;
      }
      return true;
    }
    return false;
  }

  /**
   * Slot 3 holds the background LiveData, so bit 0x8 selects masks 0xce and 0xca, which re-read
   * the background and update leftRecycler's selection.
   */
  private boolean onChangeTypeCountData(
      androidx.lifecycle.MutableLiveData<java.lang.Integer> typeCountData, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          dirtyFlags |= 0x8L;
      }
      return true;
    }
    return false;
  }

  private boolean onChangeDisplayInfoBinding(
      SignatureDisplayInfoDetailBinding displayInfoBinding, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          dirtyFlags |= 0x10L;
      }
      return true;
    }
    return false;
  }

  private boolean onChangeToolbarBinding(SignatureToolbarBinding toolbarBinding, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          dirtyFlags |= 0x20L;
      }
      return true;
    }
    return false;
  }

  @Override
  public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
    // Passed on so LiveData observed by the included bindings follows the same lifecycle as this
    // binding.
    super.setLifecycleOwner(lifecycleOwner);
    this.toolbarBinding.setLifecycleOwner(lifecycleOwner);
    this.displayInfoBinding.setLifecycleOwner(lifecycleOwner);
    this.securityBinding.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    // Returns false for any other id, so a caller can tell that this layout has no such variable.
    boolean variableSet = true;
    // variable id 20: viewModel
    if (BR.viewModel == variableId) {
      setViewModel((com.android.email.signature.SignatureViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setViewModel(@Nullable SignatureViewModel viewModel) {
    this.mViewModel = viewModel;
    synchronized(this) {
      // Bit 0x40 is part of every value mask, so swapping the view model re-reads the whole
      // signature chain and re-registers all three LiveData slots.
      dirtyFlags |= 0x40L;
    }
    notifyPropertyChanged(BR.viewModel);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // The snapshot is taken and cleared under the lock; changes that arrive while bindings
      // execute set new bits and cause another pass.
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    SignatureViewModel viewModel = this.mViewModel;
    com.android.email.signature.Signature viewModelEditableSignatureF = null;
    int androidxDatabindingViewDataBindingSafeUnboxViewModelEditableSignatureBackgroundF = 0;
    int androidxDatabindingViewDataBindingSafeUnboxViewModelEditableSignatureStyleF = 0;
    androidx.lifecycle.MutableLiveData<java.lang.Integer> styleInt1 = null;
    java.lang.Integer viewModelEditableSignatureStyleF = null;
    java.lang.Integer viewModelEditableSignatureBackgroundF = null;
    androidx.lifecycle.MutableLiveData<java.lang.Integer> backgroundInt = null;
    androidx.lifecycle.LiveData<com.android.email.signature.Signature> viewModelEditableSignature1 = null;

    // 0xce is any of 0x2, 0x4, 0x8, 0x40 or 0x80. For example, a style change leaves 0x4, which
    // matches here and at 0xc6 but not at 0xca or 0xc2, so only style-dependent views update.
    if ((dirtyFlags & 0xceL) != 0) {
        if (viewModel != null) {
            // read viewModel.editableSignature
            viewModelEditableSignature1 = viewModel.getEditableSignature();
        }
        // Runs even when the LiveData is null, so slot 1 always tracks the current view model's
        // editableSignature rather than an old one.
        updateLiveDataRegistration(1, viewModelEditableSignature1);

        if (viewModelEditableSignature1 != null) {
            viewModelEditableSignatureF = viewModelEditableSignature1.getValue();
        }
        if ((dirtyFlags & 0xc6L) != 0) {

            if (viewModelEditableSignatureF != null) {
                // read viewModel.editableSignature.style
                styleInt1 = viewModelEditableSignatureF.getStyle();
            }
            // Re-pointing slot 2 at the style LiveData of the current signature makes later style
            // writes, including those from rightSelectionListener, reach onFieldChange case 2.
            updateLiveDataRegistration(2, styleInt1);

            if (styleInt1 != null) {
                viewModelEditableSignatureStyleF = styleInt1.getValue();
            }

            // A null style, from any missing link in the chain, unboxes to 0, so index 0 is
            // selected rather than throwing.
            androidxDatabindingViewDataBindingSafeUnboxViewModelEditableSignatureStyleF = ViewDataBinding.safeUnbox(viewModelEditableSignatureStyleF);
        }
        if ((dirtyFlags & 0xcaL) != 0) {

            if (viewModelEditableSignatureF != null) {
                // read viewModel.editableSignature.background
                backgroundInt = viewModelEditableSignatureF.getBackground();
            }
            // Slot 3 follows the current signature's background LiveData, which
            // leftSelectionListener writes to.
            updateLiveDataRegistration(3, backgroundInt);

            if (backgroundInt != null) {
                viewModelEditableSignatureBackgroundF = backgroundInt.getValue();
            }

            // A missing background also becomes 0 here.
            androidxDatabindingViewDataBindingSafeUnboxViewModelEditableSignatureBackgroundF = ViewDataBinding.safeUnbox(viewModelEditableSignatureBackgroundF);
        }
    }
    // 0xc2 is a new editableSignature value, a new view model or a full rebind; a change to style
    // or background alone does not re-send the signature.
    if ((dirtyFlags & 0xc2L) != 0) {
        this.displayInfoBinding.setSignature(viewModelEditableSignatureF);
        this.securityBinding.setSignature(viewModelEditableSignatureF);

        SignatureBindingAdapterKt.setSignature(this.webView, viewModelEditableSignatureF);
    }
    if ((dirtyFlags & 0xcaL) != 0) {
        // The background index drives leftRecycler's selection; both adapter calls receive the
        // same value.
        SignatureBindingAdapterKt.setSelectedItem(this.leftRecycler, androidxDatabindingViewDataBindingSafeUnboxViewModelEditableSignatureBackgroundF);
        SignatureBindingAdapterKt.updateSelectedItem(this.leftRecycler, androidxDatabindingViewDataBindingSafeUnboxViewModelEditableSignatureBackgroundF);
    }
    // Only a full rebind attaches the selection listeners and sets the toolbar shadow, because
    // they depend on no variable.
    if ((dirtyFlags & 0x80L) != 0) {
        SignatureBindingAdapterKt.setSelectedItemListener(this.leftRecycler, leftSelectionListener);
        SignatureBindingAdapterKt.setSelectedItemListener(this.rightRecycler, rightSelectionListener);
        this.toolbarBinding.setShadowVisible(true);
    }
    if ((dirtyFlags & 0xc6L) != 0) {
        // The style index drives leftRecycler's styling, rightRecycler's selection and countText's
        // styling, all in one branch.
        SignatureBindingAdapterKt.applyStyle(this.leftRecycler, androidxDatabindingViewDataBindingSafeUnboxViewModelEditableSignatureStyleF);
        SignatureBindingAdapterKt.setSelectedItem(this.rightRecycler, androidxDatabindingViewDataBindingSafeUnboxViewModelEditableSignatureStyleF);
        SignatureBindingAdapterKt.updateSelectedItem(this.rightRecycler, androidxDatabindingViewDataBindingSafeUnboxViewModelEditableSignatureStyleF);
        SignatureBindingAdapterKt.applyStyle(this.countText, androidxDatabindingViewDataBindingSafeUnboxViewModelEditableSignatureStyleF);
    }
    // The included bindings run last, after setSignature above, so they apply the new signature in
    // this same pass.
    ViewDataBinding.executeBindingsOn(this.toolbarBinding);
    ViewDataBinding.executeBindingsOn(this.displayInfoBinding);
    ViewDataBinding.executeBindingsOn(this.securityBinding);
  }
}
