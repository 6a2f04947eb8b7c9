/*
 * Binds the service_webview layout: a ScrollView root containing a Button and a WebView. bind
 * finds config_btn and then webView by id and throws a NullPointerException naming the first one
 * missing. Otherwise it returns a holder whose fields are all set.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

public final class ServiceWebviewBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button configBtn;

  @NonNull
  public final WebView webView;

  private ServiceWebviewBinding(@NonNull ScrollView rootView, @NonNull Button configBtn,
      @NonNull WebView webView) {
    this.rootView = rootView;
    this.configBtn = configBtn;
    this.webView = webView;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ServiceWebviewBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent, so the caller must attach the returned root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ServiceWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build fitting layout params; addView below
    // attaches the root when asked.
    View root = inflater.inflate(R.layout.service_webview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ServiceWebviewBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error message.
    int id;
    missingId: {
      id = R.id.config_btn;
      Button configBtn = (Button) rootView.findViewById(id);
      if (configBtn == null) {
        break missingId;
      }

      id = R.id.webView;
      WebView webView = (WebView) rootView.findViewById(id);
      if (webView == null) {
        break missingId;
      }

      // The root must be a ScrollView; any other root class throws ClassCastException.
      return new ServiceWebviewBinding((ScrollView) rootView, configBtn, webView);
    }
    // id holds config_btn or webView, whichever lookup returned null first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
