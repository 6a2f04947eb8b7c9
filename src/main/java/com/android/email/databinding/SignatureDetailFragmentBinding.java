package com.android.email.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.android.email.signature.SignatureViewModel;
import com.android.email.signature.SignatureWebView;
import com.android.email.ui.CloseDialogCoordinatorLayout;

public abstract class SignatureDetailFragmentBinding extends ViewDataBinding {
  @NonNull
  public final CloseDialogCoordinatorLayout dialogLayout;

  /**
   * An included layout's own binding, not a View; its root sits inside containerLayout.
   */
  @NonNull
  public final SignatureDisplayInfoDetailBinding displayInfoBinding;

  @NonNull
  public final SignatureInformationSecurityLayoutBinding securityBinding;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final RecyclerView leftRecycler;

  @NonNull
  public final RecyclerView rightRecycler;

  @NonNull
  public final LinearLayout containerLayout;

  @NonNull
  public final SignatureToolbarBinding toolbarBinding;

  @NonNull
  public final TextView countText;

  @NonNull
  public final TextView typeTitleText;

  @NonNull
  public final SignatureWebView webView;

  /**
   * Read by the concrete binding's inverse listeners and executeBindings; null means no signature
   * data is shown.
   */
  @Bindable
  protected SignatureViewModel mViewModel;

  /**
   * Every view and included binding arrives already resolved; this constructor only stores them.
   */
  protected SignatureDetailFragmentBinding(Object _bindingComponent, View _root,
      int _localFieldCount, CloseDialogCoordinatorLayout dialogLayout,
      SignatureDisplayInfoDetailBinding displayInfoBinding,
      SignatureInformationSecurityLayoutBinding securityBinding, NestedScrollView scrollView,
      RecyclerView leftRecycler, RecyclerView rightRecycler, LinearLayout containerLayout,
      SignatureToolbarBinding toolbarBinding, TextView countText, TextView typeTitleText,
      SignatureWebView webView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.dialogLayout = dialogLayout;
    this.displayInfoBinding = displayInfoBinding;
    this.securityBinding = securityBinding;
    this.scrollView = scrollView;
    this.leftRecycler = leftRecycler;
    this.rightRecycler = rightRecycler;
    this.containerLayout = containerLayout;
    this.toolbarBinding = toolbarBinding;
    this.countText = countText;
    this.typeTitleText = typeTitleText;
    this.webView = webView;
  }

  @Nullable
  public SignatureViewModel getViewModel() {
    return mViewModel;
  }

  public abstract void setViewModel(@Nullable SignatureViewModel viewModel);
}
