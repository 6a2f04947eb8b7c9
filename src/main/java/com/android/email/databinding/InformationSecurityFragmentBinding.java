package com.android.email.databinding;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.android.email.signature.SignatureViewModel;
import com.android.email.signature.SignatureWebView;
import com.garberex.appcompat.cardlist.COUICardListSelectedItemLayout;
import com.garberex.appcompat.couiswitch.COUISwitch;

/**
 * Data binding of information_security_fragment: the safety switch in its card, the signature
 * preview and the included toolbar.
 */
public abstract class InformationSecurityFragmentBinding extends ViewDataBinding {
  @NonNull
  public final COUICardListSelectedItemLayout cardLayout;

  @NonNull
  public final COUISwitch encryptSwitch;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final SignatureToolbarBinding toolbarBinding;

  @NonNull
  public final TextView tvSimple;

  @NonNull
  public final SignatureWebView webView;

  @Bindable
  protected SignatureViewModel mViewModel;

  @Bindable
  protected CompoundButton.OnCheckedChangeListener mCheckedChangeListener;

  @Bindable
  protected View.OnClickListener mClickListener;

  protected InformationSecurityFragmentBinding(Object _bindingComponent, View _root,
      int _localFieldCount, COUISwitch encryptSwitch, COUICardListSelectedItemLayout cardLayout,
      ScrollView scrollView, SignatureToolbarBinding toolbarBinding, TextView tvSimple,
      SignatureWebView webView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.encryptSwitch = encryptSwitch;
    this.cardLayout = cardLayout;
    this.scrollView = scrollView;
    this.toolbarBinding = toolbarBinding;
    this.tvSimple = tvSimple;
    this.webView = webView;
  }

  public abstract void setViewModel(@Nullable SignatureViewModel viewModel);

  @Nullable
  public SignatureViewModel getViewModel() {
    return mViewModel;
  }

  public abstract void setCheckedChangeListener(
      @Nullable CompoundButton.OnCheckedChangeListener checkedChangeListener);

  @Nullable
  public CompoundButton.OnCheckedChangeListener getCheckedChangeListener() {
    return mCheckedChangeListener;
  }

  public abstract void setClickListener(@Nullable View.OnClickListener clickListener);

  @Nullable
  public View.OnClickListener getClickListener() {
    return mClickListener;
  }
}
