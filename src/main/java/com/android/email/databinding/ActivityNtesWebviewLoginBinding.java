/*
 * Binds the activity_ntes_webview_login layout, a RelativeLayout root with a WpsProgressBar, a
 * TextView and a LinearLayout container, to typed fields. inflate creates the tree and calls bind,
 * which finds the three children by ID and throws a NullPointerException naming the first one
 * missing. The root is also published as ntesWebviewLayout, so that field and getRoot return the
 * same object.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;
import com.norvavio.mail.appcompat.app.WpsProgressBar;

public final class ActivityNtesWebviewLoginBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final WpsProgressBar loadingProcessBar;

  @NonNull
  public final TextView netOauthTip;

  @NonNull
  public final LinearLayout ntesLoginWebviewContainer;

  /**
   * Not a child view: bind fills this field from the root view itself.
   */
  @NonNull
  public final RelativeLayout ntesWebviewLayout;

  private ActivityNtesWebviewLoginBinding(@NonNull RelativeLayout rootView,
      @NonNull WpsProgressBar loadingProcessBar, @NonNull TextView netOauthTip,
      @NonNull LinearLayout ntesLoginWebviewContainer, @NonNull RelativeLayout ntesWebviewLayout) {
    this.rootView = rootView;
    this.loadingProcessBar = loadingProcessBar;
    this.netOauthTip = netOauthTip;
    this.ntesLoginWebviewContainer = ntesLoginWebviewContainer;
    this.ntesWebviewLayout = ntesWebviewLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNtesWebviewLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNtesWebviewLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent provides layout params only; when attachToParent is true, it must be non-null for the
    // addView below.
    View root = inflater.inflate(R.layout.activity_ntes_webview_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNtesWebviewLoginBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.loading_process_bar;
      // The cast needs the layout to declare this exact WpsProgressBar class or a subclass, since
      // it is a separate class from android.widget.ProgressBar.
      WpsProgressBar loadingProcessBar = (WpsProgressBar) rootView.findViewById(id);
      if (loadingProcessBar == null) {
        break missingId;
      }

      id = R.id.net_oauth_tip;
      TextView netOauthTip = (TextView) rootView.findViewById(id);
      if (netOauthTip == null) {
        break missingId;
      }

      id = R.id.ntes_login_webview_container;
      LinearLayout ntesLoginWebviewContainer = (LinearLayout) rootView.findViewById(id);
      if (ntesLoginWebviewContainer == null) {
        break missingId;
      }

      // Taken from rootView by a cast instead of an ID lookup, so it has no null check and leaves
      // id unchanged.
      RelativeLayout ntesWebviewLayout = (RelativeLayout) rootView;

      return new ActivityNtesWebviewLoginBinding((RelativeLayout) rootView, loadingProcessBar,
          netOauthTip, ntesLoginWebviewContainer, ntesWebviewLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
