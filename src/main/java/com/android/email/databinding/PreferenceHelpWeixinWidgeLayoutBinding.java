/*
 * Wraps a layout whose whole content is a single ImageView, so the binding holds only that root
 * and looks up no children. inflate creates the view and passes it to bind, which only checks for
 * null and casts.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

public final class PreferenceHelpWeixinWidgeLayoutBinding implements ViewBinding {
  @NonNull
  private final ImageView rootView;

  private PreferenceHelpWeixinWidgeLayoutBinding(@NonNull ImageView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static PreferenceHelpWeixinWidgeLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a detached ImageView, since there is no parent to attach it to.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PreferenceHelpWeixinWidgeLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.preference_help_weixin_widge_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PreferenceHelpWeixinWidgeLayoutBinding bind(@NonNull View rootView) {
    // With no child lookups there is no missing-ID path, so a null root is the only case reported
    // with a NullPointerException and the message is just "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other view type fails here with ClassCastException.
    return new PreferenceHelpWeixinWidgeLayoutBinding((ImageView) rootView);
  }
}
